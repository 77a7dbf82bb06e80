/*
 * Each message is a bare what code with no payload; unknown codes are ignored.
 */
package app.ui.widget.picker.wheel.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renmevo.medicalkit.widget.time.wheel.WheelVew;

/**
 * Carries the scroll tasks' requests from the wheel's scheduler thread to the main thread.
 */
public final class WheelHandler extends Handler {
    public static final int INVALIDATE = 1000;
    public static final int SCROLL_FLING = 2000;
    public static final int ITEM_SELECTED = 3000;

    private final WheelVew wheel;

    public WheelHandler(WheelVew wheel) {
        // Bound to the main looper whatever thread creates it, so handleMessage always runs on the
        // UI thread, where invalidate and the listener belong.
        super(Looper.getMainLooper());
        this.wheel = wheel;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case INVALIDATE:
                wheel.invalidate();
                break;
            case SCROLL_FLING:
                wheel.scheduleScroll(WheelVew.ScrollAction.FLING);
                break;
            case ITEM_SELECTED:
                // The listener is read when the message is handled, and when none is set the
                // selection is not reported.
                if (wheel.listener != null) {
                    wheel.listener.onItemSelected(wheel.getSelectedItem());
                }
                break;
            default:
                break;
        }
    }
}
