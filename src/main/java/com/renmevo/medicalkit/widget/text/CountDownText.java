/*
 * Text view that, while running, shows the remaining seconds and counts down once a second, then
 * restores originalText and becomes clickable at zero. Counting needs running, a visible window
 * and isShown(); every visibility or detach change recomputes this in updateTicking.
 */
package com.renmevo.medicalkit.widget.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
@RemoteViews.RemoteView
public class CountDownText extends TextView {

    public long totalSeconds = 60;
    public String originalText;
    public long remainingSeconds;
    public boolean running;
    public boolean ticking;
    public boolean windowVisible;

    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // Checked on each run so a tick queued after ticking turned off does nothing.
            if (ticking) {
                // At zero, updateText calls reset, which turns ticking off, so the tick posted
                // right after finds it false and ends.
                remainingSeconds--;
                updateText();
                postDelayed(tickTask, 1000L);
            }
        }
    };

    public CountDownText(Context context) {
        this(context, null, 0);
    }

    public CountDownText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public void reset() {
        running = false;
        setClickable(true);
        // running is now false, so updateTicking() below stops any pending tick.
        setText(originalText);
        updateTicking();
    }

    public final void updateTicking() {
        boolean newTicking = windowVisible && running && isShown();
        // Acting only on a change avoids starting a second tickTask chain when an unchanged state
        // is checked again.
        if (newTicking != ticking) {
            if (newTicking) {
                // Shows the current value at once; the first decrement comes a second later.
                updateText();
                postDelayed(tickTask, 1000L);
            } else {
                removeCallbacks(tickTask);
            }
            ticking = newTicking;
        }
    }

    @SuppressLint("SetTextI18n")
    public final synchronized void updateText() {
        if (0L == remainingSeconds) {
            reset();
        } else {
            setText(remainingSeconds + "s");
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        windowVisible = false;
        updateTicking();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateTicking();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = visibility == VISIBLE;
        updateTicking();
    }
}
