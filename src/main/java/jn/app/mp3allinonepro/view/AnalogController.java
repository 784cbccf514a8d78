/*
 * Custom view that draws a knob whose indicator points at one of 20 steps spread over a 270-degree
 * arc centred on the top, with a text label below. setProgress clamps the step and redraws.
 * onTouchEvent turns the touch angle into a step, stores it through setProgress and tells the
 * listener only when the step changes. onDraw and onTouchEvent compute the same centre, with the
 * label's height reserved at the bottom.
 */
package jn.app.mp3allinonepro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rotary knob with steps 0..19 over a 270 degree sweep: an outer ring (ringPaint), the knob
 * (circlePaint), an indicator line (linePaint) and a label under it. Turning it by touch reports
 * the new step.
 */
public class AnalogController extends View {

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    /**
     * Steps run 0..19, so each step turns the indicator by 270 / 19 ≈ 14.2 degrees.
     */
    private static final int MAX = 19;
    public Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label = "";
    private int progress;
    private onProgressChangedListener listener;

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setColor(Color.parseColor("#222222"));
        ringPaint.setColor(Color.parseColor("#40ffffff"));
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setProgress(int progress) {
        // Values outside 0..MAX are clamped, so -3 becomes 0 and 25 becomes 19.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A band 1.5 text heights tall is kept at the bottom for the label, and the knob is
        // centred in the space above it.
        float textSpace = textPaint.getTextSize() * 1.5f;
        float cx = getWidth() / 2f;
        float cy = (getHeight() - textSpace) / 2f;
        // The outer ring fills 90% of the smaller half-dimension, and the knob face 80% of that
        // ring.
        float r = Math.min(getWidth() / 2f, cy) * 0.9f;
        canvas.drawCircle(cx, cy, r, ringPaint);
        canvas.drawCircle(cx, cy, r * 0.8f, circlePaint);
        // Step 0 gives -135 degrees (lower left), step 19 gives +135 (lower right), and step 10
        // gives about 7 degrees past the top.
        double angle = Math.toRadians(-135 + progress * 270.0 / MAX);
        // The angle is measured clockwise from up, so x uses sin and y subtracts cos (screen y
        // grows downward). The line runs from 30% to 70% of the radius.
        canvas.drawLine(cx + (float) (r * 0.3f * Math.sin(angle)), cy - (float) (r * 0.3f * Math.cos(angle)),
                cx + (float) (r * 0.7f * Math.sin(angle)), cy - (float) (r * 0.7f * Math.cos(angle)), linePaint);
        canvas.drawText(label, cx, getHeight() - textPaint.getTextSize() / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            // UP is reported as handled; every other action except DOWN and MOVE is passed on.
            return action == MotionEvent.ACTION_UP;
        }
        float cy = (getHeight() - textPaint.getTextSize() * 1.5f) / 2f;
        // Angle clockwise from the top, -180..180 degrees, limited to the knob's sweep.
        double deg = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, cy - event.getY()));
        // Touches in the gap at the bottom snap to the nearer end of the sweep.
        deg = Math.max(-135, Math.min(135, deg));
        // For example, a touch straight above the centre gives 0 degrees, (0 + 135) * 19 / 270 =
        // 9.5, which rounds to step 10.
        int step = (int) Math.round((deg + 135) * MAX / 270);
        if (step != progress) {
            setProgress(step);
            if (listener != null) {
                listener.onProgressChanged(step);
            }
        }
        return true;
    }
}
