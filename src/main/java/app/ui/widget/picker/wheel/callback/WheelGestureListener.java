/*
 * Turns a fling into a decaying scroll that runs every 5 ms on the wheel's scheduler thread. Each
 * step moves scrollOffset, clamps it for a non-cyclic wheel and posts a redraw through the
 * handler.
 */
package app.ui.widget.picker.wheel.callback;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renmevo.medicalkit.widget.time.wheel.WheelVew;

import java.util.concurrent.TimeUnit;

/**
 * A fling keeps the wheel turning on its scheduler, slowing down each step; when it has nearly
 * stopped, the wheel snaps to the nearest row (scheduleScroll FLING on the main thread).
 */
public final class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final WheelVew wheel;

    public WheelGestureListener(WheelVew wheel) {
        this.wheel = wheel;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any scroll still running is cancelled so the new task replaces it; returning true
        // consumes the fling.
        wheel.cancelFuture();
        wheel.scrollFuture = wheel.scheduler.scheduleWithFixedDelay(new Inertia(velocityY), 0, 5,
                TimeUnit.MILLISECONDS);
        return true;
    }

    private final class Inertia implements Runnable {
        private float velocity;

        Inertia(float velocityY) {
            // capped at 2000 px/s so one fling turns the wheel a bounded way
            velocity = Math.max(-2000f, Math.min(2000f, velocityY));
        }

        @Override
        public void run() {
            // With the 0.85 decay, a capped 2000 px/s fling moves for 29 steps, about 145 ms,
            // before it falls to 20 px/s or less.
            if (Math.abs(velocity) <= 20f) {
                wheel.cancelFuture();
                wheel.handler.sendEmptyMessage(WheelHandler.SCROLL_FLING);
                return;
            }
            // 5 ms a step: a finger moving down (velocity > 0) brings the earlier items in
            int dy = (int) (velocity * 5f / 1000f);
            wheel.scrollOffset -= dy;
            if (!wheel.cyclic && wheel.items != null) {
                float step = wheel.lineSpacingMultiplier * wheel.itemHeight;
                float top = -wheel.startPosition * step;
                float bottom = (wheel.items.size() - 1 - wheel.startPosition) * step;
                // Outside the first or last item the offset is clamped and velocity zeroed, so the
                // next run stops and snaps. For example, 10 items, startPosition 3 and a step of
                // 40 give a range of -120 to 240.
                if (wheel.scrollOffset < top || wheel.scrollOffset > bottom) {
                    wheel.scrollOffset = (int) Math.max(top, Math.min(bottom, wheel.scrollOffset));
                    velocity = 0f;
                }
            }
            velocity *= 0.85f;
            wheel.handler.sendEmptyMessage(WheelHandler.INVALIDATE);
        }
    }
}
