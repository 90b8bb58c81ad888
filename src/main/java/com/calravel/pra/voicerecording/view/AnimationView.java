/*
 * Draws an expanding, fading circle behind its first child by drawing in dispatchDraw before the
 * children draw. One ValueAnimator running from 0 to 1 each second drives both the radius and the
 * alpha. Each animation frame invalidates the view so that it draws again.
 */
package com.calravel.pra.voicerecording.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.calravel.R;

/**
 * Holds the record button and, while animating, draws a pulse behind it: a circle that grows
 * from the button's size to the view's edge and fades out, once a second.
 */
public class AnimationView extends FrameLayout {
    private static final long PULSE_MS = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its value f in [0, 1] is the pulse's progress; it repeats until setAnimate(false) cancels
     * it.
     */
    private final ValueAnimator mPulse = ValueAnimator.ofFloat(0f, 1f);

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.voicerecording__pulse));
        mPulse.setDuration(PULSE_MS);
        mPulse.setRepeatCount(ValueAnimator.INFINITE);
        mPulse.addUpdateListener(a -> invalidate());
    }

    public void setAnimate(boolean animate) {
        if (animate) mPulse.start();
        else mPulse.cancel();
        // Invalidates on cancel as well, so the last drawn circle is cleared from the screen.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mPulse.isRunning()) {
            float f = (float) mPulse.getAnimatedValue();
            // The inner radius is half the first child's width, or 0 when there is no child.
            float inner = getChildCount() > 0 ? getChildAt(0).getWidth() / 2f : 0;
            float outer = Math.min(getWidth(), getHeight()) / 2f;
            // Example: in a 200 px view with an 80 px button at f = 0.5, the radius is 40 + (100 -
            // 40) * 0.5 = 70 and the alpha is (int) 127.5 = 127.
            mPaint.setAlpha((int) (255 * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, inner + (outer - inner) * f, mPaint);
        }
        super.dispatchDraw(canvas);
    }
}
