package jn.app.mp3allinonepro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * A decorative row of bars that jump to new random heights while the view can be seen. It plays
 * no part in playback: the screen fades it in and out with its alpha.
 */
public class MusicVisualizer extends View {
    private static final int BARS = 5;
    private final Paint paint = new Paint();
    private final Random random = new Random();

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BARS;
        for (int i = 0; i < BARS; i++) {
            float top = getHeight() * (0.1f + 0.8f * random.nextFloat());
            canvas.drawRect(i * slot + slot * 0.15f, top, (i + 1) * slot - slot * 0.15f, getHeight(), paint);
        }
        // The next frame is asked for only while the bars show; setting the alpha back redraws.
        if (getVisibility() == VISIBLE && getAlpha() > 0) {
            postInvalidateDelayed(150);
        }
    }
}
