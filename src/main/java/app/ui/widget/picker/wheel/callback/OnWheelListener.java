/*
 * The index is a position in the wheel's item list, as TimeEditDialog uses it.
 */
package app.ui.widget.picker.wheel.callback;

/**
 * Told by {@link WheelHandler} which item sits in the centre band once a scroll has settled.
 */
public interface OnWheelListener {
    void onItemSelected(int index);
}
