/*
 * Meant to run again and again until it cancels itself; each run changes only scrollOffset and
 * asks WheelHandler for a redraw.
 */
package app.ui.widget.picker.wheel.callback;

import com.renmevo.medicalkit.widget.time.wheel.WheelVew;

/**
 * Moves the wheel by the given offset, a tenth of what is left (at least one pixel) every run, then
 * stops itself and reports the selection.
 */
public final class SmoothScrollTask implements Runnable {
    private final WheelVew wheel;
    private int remaining;

    public SmoothScrollTask(WheelVew wheel, int offset) {
        this.wheel = wheel;
        this.remaining = offset;
    }

    @Override
    public void run() {
        if (Math.abs(remaining) <= 1) {
            wheel.scrollOffset += remaining;
            remaining = 0;
            wheel.cancelFuture();
            wheel.handler.sendEmptyMessage(WheelHandler.INVALIDATE);
            wheel.handler.sendEmptyMessage(WheelHandler.ITEM_SELECTED);
            return;
        }
        // For an offset of 25 the steps are 2, 2, 2, then 1s. Under 10 the cast gives 0, so one
        // pixel is forced, and at one pixel or less the rest is added exactly.
        int step = (int) (remaining * 0.1f);
        if (step == 0) {
            step = remaining < 0 ? -1 : 1;
        }
        wheel.scrollOffset += step;
        remaining -= step;
        wheel.handler.sendEmptyMessage(WheelHandler.INVALIDATE);
    }
}
