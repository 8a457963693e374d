/*
 * Keeps the selection as two fractions of the range, 0..1, converted to values of the range's type
 * by normalize and denormalize and to pixels by toScreenX and toNormalized, both inset by the
 * thumb radius. setRangeValues must come before any setSelected call, draw or touch, as those read
 * the absolute ends. Touches pass from onTouchEvent to trackTouch, which moves only the pressed
 * thumb and redraws.
 */
package talbevan.dategram.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A two-thumb range bar: a line between the range's ends, the selected segment, a circle for
 * each thumb with its value above it. A drag moves the thumb nearest the touch; releasing it
 * reports the selected values, of the range's own type, to the listener.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float thumbRadius;
    private final float textSize;

    private T absoluteMinValue;
    private T absoluteMaxValue;
    // Selected values as fractions of the range, 0..1
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    // The thumb being dragged: 0 none, 1 min, 2 max
    private int pressedThumb = 0;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        textSize = 14 * density;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Resets the selection to the full range, so a setSelectedMinValue or setSelectedMaxValue
     * meant for the new range has to follow this call.
     */
    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        normalizedMinValue = 0d;
        normalizedMaxValue = 1d;
        invalidate();
    }

    public void setSelectedMinValue(Number value) {
        normalizedMinValue = normalize(value);
        invalidate();
    }

    public void setSelectedMaxValue(Number value) {
        normalizedMaxValue = normalize(value);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Maps a value to its fraction of the range and clamps it: on 18..60, 30 gives 12/42 ≈ 0.286,
     * and 70 gives 1.
     */
    private double normalize(Number value) {
        double min = absoluteMinValue.doubleValue();
        double max = absoluteMaxValue.doubleValue();
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / (max - min)));
    }

    @SuppressWarnings("unchecked")
    private T denormalize(double normalized) {
        double min = absoluteMinValue.doubleValue();
        double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
        if (absoluteMinValue instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (absoluteMinValue instanceof Long) return (T) Long.valueOf(Math.round(value));
        if (absoluteMinValue instanceof Float) return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }

    /**
     * Insets both ends by the thumb radius so the end circles stay on screen: width 200, radius
     * 10, fraction 0.5 lands at 10 + 0.5 × 180 = 100.
     */
    private float toScreenX(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    /**
     * Inverse of toScreenX, clamped so a touch past either end pins the thumb at 0 or 1.
     */
    private double toNormalized(float x) {
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / (getWidth() - 2 * thumbRadius)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits the value text, a 4 dp gap and one thumb diameter; width falls back to 200
        // dp.
        int width = getDefaultSize((int) (200 * density), widthMeasureSpec);
        int height = resolveSize((int) (textSize + 4 * density + 2 * thumbRadius), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text baselines sit at textSize, so the line goes a gap plus one radius below them,
        // keeping the circles clear of the labels.
        float lineY = textSize + 4 * density + thumbRadius;
        float minX = toScreenX(normalizedMinValue);
        float maxX = toScreenX(normalizedMaxValue);

        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, lineY, getWidth() - thumbRadius, lineY, paint);
        paint.setColor(Color.rgb(233, 30, 99));
        canvas.drawLine(minX, lineY, maxX, lineY, paint);
        canvas.drawCircle(minX, lineY, thumbRadius, paint);
        canvas.drawCircle(maxX, lineY, thumbRadius, paint);

        paint.setColor(Color.DKGRAY);
        canvas.drawText(String.valueOf(denormalize(normalizedMinValue)), minX, textSize, paint);
        canvas.drawText(String.valueOf(denormalize(normalizedMaxValue)), maxX, textSize, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar takes no touches, leaving them to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Thumbs on one spot at the right end: choosing the max there would leave it
                // nowhere to go, while the min can still be pulled left.
                float minDistance = Math.abs(event.getX() - toScreenX(normalizedMinValue));
                float maxDistance = Math.abs(event.getX() - toScreenX(normalizedMaxValue));
                // Thumbs on one spot: a touch left of it, or at the right end, takes the min thumb
                pressedThumb = (minDistance < maxDistance || (minDistance == maxDistance
                        && (event.getX() < toScreenX(normalizedMinValue) || normalizedMaxValue >= 1d))) ? 1 : 2;
                // Stops scrolling parents from taking over the drag once it starts.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                // The release point is applied before reporting, and values are reported only
                // here, not while moving.
                trackTouch(event.getX());
                pressedThumb = 0;
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, denormalize(normalizedMinValue), denormalize(normalizedMaxValue));
                }
                return true;
            // A cancelled drag keeps the thumb where it reached but notifies nobody.
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackTouch(float x) {
        // A thumb cannot pass the other one
        if (pressedThumb == 1) {
            // Example: max at 0.3, dragging min to 0.5 leaves min at 0.3.
            normalizedMinValue = Math.min(toNormalized(x), normalizedMaxValue);
        } else if (pressedThumb == 2) {
            normalizedMaxValue = Math.max(toNormalized(x), normalizedMinValue);
        }
        invalidate();
    }
}
