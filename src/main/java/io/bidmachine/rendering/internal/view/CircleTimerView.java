/*
 * Draws a circular countdown: a filled background disc, an arc whose sweep shrinks as time passes,
 * and the remaining whole seconds centred inside. Callers set a duration with setTimeSec or
 * setTimeMs (which also resets elapsed time) and then call start. start posts a TickRunnable that
 * reposts itself every 16 ms on the UI thread. Each tick advances the shared TimerState, passes
 * progress and seconds to setProgress, which asks for a redraw, and notifies the listener once
 * elapsed time reaches the duration. Size changes and appearance updates both go through
 * updateGeometry to recompute the drawing bounds and text size.
 */
package io.bidmachine.rendering.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import io.bidmachine.rendering.internal.f;
import io.bidmachine.rendering.internal.h;
import io.bidmachine.rendering.internal.i;
import io.bidmachine.rendering.model.AppearanceParams;
import io.bidmachine.rendering.model.FontStyleType;
import io.bidmachine.rendering.utils.UiUtils;

public class CircleTimerView extends View implements f {

    /**
     * The square area of the background disc. strokeBounds is the same square inset by half the
     * stroke width so the arc's stroke stays inside it.
     */
    private final     RectF             arcBounds     = new RectF();
    private final     RectF             strokeBounds  = new RectF();
    final             Paint             backgroundPaint;
    final             Paint             strokePaint;
    final             Paint             textPaint;

    private final     TimerState        timerState    = new TimerState();
    private           float             centerX, centerY;

    private           float             progress = 100;
    private           int               secondsLeft;

    private           OnFinishListener  listener;
    private           Runnable          tickRunnable;

    private           float strokeWidth;
    /**
     * Sign multiplied into the arc sweep in drawProgress. setClockwise sets it to -1 or 1.
     */
    private           byte  direction = -1;

    @Override
    public void a(AppearanceParams appearance) {
        FontStyleType fontStyleType = appearance.getFontStyleType();
        if (fontStyleType != null) {
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, fontStyleType.getTypeface()));
        }

        Integer backgroundColor = appearance.getBackgroundColor();
        if (backgroundColor != null) {
            backgroundPaint.setColor(backgroundColor);
        }

        Integer strokeWidth = appearance.getStrokeWidthPx(getContext());
        if (strokeWidth != null) {
            this.strokeWidth = strokeWidth;
            strokePaint.setStrokeWidth(strokeWidth);
        }

        Integer strokeColor = appearance.getStrokeColor();
        if (strokeColor != null) {
            strokePaint.setColor(strokeColor);
        }
        updateGeometry();
    }

    /**
     * Stops any pending tick and drops the listener, so no finish callback can arrive afterwards.
     */
    public void release() {
        cancel();
        listener = null;
    }

    private void drawCount(Canvas canvas) {
        // ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
        // and centres the glyphs vertically on centerY.
        canvas.drawText(String.valueOf(secondsLeft), centerX,
                centerY - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }

    /**
     * postInvalidate only schedules a redraw, which lets this be called off the UI thread.
     */
    public void setProgress(final float progress, final int sec) {
        if (progress >= 0 || progress <= 100) {
            this.progress = progress;
        }
        this.secondsLeft = sec;
        postInvalidate();
    }

    void updateGeometry() {
        //we need square view for drawing
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());

        // The square is centred in the full view size. Example: a 120x108 view with no padding
        // gives size 108, offsetX 6 and offsetY 0.
        float offsetX = (getWidth() - size) / 2f;
        float offsetY = (getHeight() - size) / 2f;

        arcBounds.set(offsetX, offsetY, offsetX + size, offsetY + size);

        centerX = arcBounds.centerX();
        centerY = arcBounds.centerY();

        float half = strokeWidth / 2f;
        strokeBounds.set(
                arcBounds.left + half,
                arcBounds.top + half,
                arcBounds.right - half,
                arcBounds.bottom - half);

        // Example: with a 108 px square and a 3 px stroke, (108 - 6) * 0.70710677 * 0.9 gives a
        // text size of about 64.9 px.
        textPaint.setTextSize(getTextSize(arcBounds, true));
    }

    private void drawProgress(Canvas canvas) {
        // The sweep goes from a full circle down to nothing. Progress 0 gives a sweep of 360, 50
        // gives 180 and 100 gives 0, always starting at -90 (twelve o'clock), with the sign taken
        // from direction.
        float angle = direction * (360 - 360 * progress * 0.01f);

        canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);
        canvas.drawArc(strokeBounds, -90, angle, false, strokePaint);
    }


    float getTextSize(RectF bounds, boolean hasMargins) {
        float width = bounds.width();
        // side of the square inscribed in the circle, with a small margin
        return (hasMargins ? width - strokeWidth * 2 : width) * 0.70710677f * 0.9f;
    }

    private void init(Context context) {
        // Forces software rendering for this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        centerX = UiUtils.dpToPx(context, 54);
        centerY = UiUtils.dpToPx(context, 54);

        strokeWidth = UiUtils.dpToPx(context, 3);

        strokePaint.setStrokeWidth(strokeWidth);
        updateGeometry();
    }

    public CircleTimerView(Context context) {
        super(context);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(h.c);
        backgroundPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(h.b);
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(h.b);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        init(context);
    }

    private void notifyFinished() {
        if (listener == null) {
            return;
        }
        listener.onFinished();
    }

    /**
     * Cancels first so that only one tick chain runs at a time. If the duration is already used
     * up, including a duration of 0, nothing is posted and the listener is not called from here.
     * The first tick runs 1000 / 60 = 16 ms later.
     */
    public void start() {
        cancel();
        if (timerState.isFinished()) {
            return;
        }
        tickRunnable = new TickRunnable();
        UiUtils.onUiThread(tickRunnable, 1000 / 60L);
    }

    public void cancel() {
        if (tickRunnable == null) {
            return;
        }
        UiUtils.cancelOnUiThread(tickRunnable);
        tickRunnable = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // secondsLeft is 0 until the first tick, so nothing is drawn before that.
        if (getWidth() == 0 || getHeight() == 0 || secondsLeft == 0) {
            return;
        }
        drawProgress(canvas);
        drawCount(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGeometry();
    }

    public void setClockwise(boolean clockwiseDirection) {
        this.direction = (byte) (clockwiseDirection ? -1 : 1);
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void setTimeMs(long timeMs) {
        this.timerState.setDuration(timeMs);
    }

    public void setTimeSec(int sec) {
        // Multiplying by a long keeps large second counts from overflowing int. Example: 5 becomes
        // 5000 ms.
        this.timerState.setDuration(sec * 1000L);
    }

    /**
     * Holds the duration and elapsed time, both in milliseconds. Setting a new duration always
     * restarts elapsed at 0.
     */
    private static final class TimerState {

        private long duration = 0;
        private long elapsed = 0;

        public long getElapsed() {
            return elapsed;
        }

        public long getDuration() {
            return duration;
        }

        public void setElapsed(long elapsed) {
            this.elapsed = elapsed;
        }

        public void setDuration(long duration) {
            this.duration = duration;
            setElapsed(0);
        }

        public boolean isFinished() {
            return elapsed >= duration;
        }
    }

    public interface OnFinishListener {

        void onFinished();
    }

    private class TickRunnable implements Runnable {

        @Override
        public void run() {
            try {

                long duration = timerState.getDuration();
                long elapsed = timerState.getElapsed();

                // While the view is hidden, elapsed does not advance but the runnable keeps
                // reposting, so the countdown pauses instead of ending. Example: for 5000 ms, the
                // first shown tick reports progress 0 and 5 seconds. The tick at elapsed 4992
                // reports 99.84 and 1 second, then moves elapsed to 5008, which ends the chain.
                if (isShown()) {
                    float progress = (elapsed * 100f) / duration;
                    int sec = (int) Math.ceil((duration - elapsed) / 1000d);
                    elapsed += 1000 / 60L;
                    timerState.setElapsed(elapsed);
                    setProgress(progress, sec);
                }
                if (elapsed < duration) {
                    UiUtils.onUiThread(this, 1000 / 60L);
                } else {
                    notifyFinished();
                }
            } catch (Exception e) {
                // An exception skips the repost below, so the tick chain stops without notifying
                // the listener.
                i.b(e);
            }
        }
    }
}
