package jn.app.mp3allinonepro.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A play triangle that morphs into two pause bars and back. Each shape is drawn as two
 * four-point halves, and every point moves in a straight line between the two shapes.
 */
public class PlayPauseDrawable extends Drawable {

    // x,y pairs in a unit box: the two halves of the play triangle, then the two pause bars.
    private static final float[] PLAY = {0.25f, 0.15f, 0.55f, 0.325f, 0.55f, 0.675f, 0.25f, 0.85f,
            0.55f, 0.325f, 0.85f, 0.5f, 0.85f, 0.5f, 0.55f, 0.675f};
    private static final float[] PAUSE = {0.2f, 0.15f, 0.4f, 0.15f, 0.4f, 0.85f, 0.2f, 0.85f,
            0.6f, 0.15f, 0.8f, 0.15f, 0.8f, 0.85f, 0.6f, 0.85f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * 0 is the play shape, 1 the pause shape.
     */
    private float fraction;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
    }

    public void transformToPause(boolean animated) {
        transformTo(1f, animated);
    }

    public void transformToPlay(boolean animated) {
        transformTo(0f, animated);
    }

    /**
     * A new transform replaces one that is still running and starts from where that one was.
     */
    private void transformTo(float target, boolean animated) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animated) {
            fraction = target;
            invalidateSelf();
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height()) * 0.5f;
        float left = b.exactCenterX() - size / 2, top = b.exactCenterY() - size / 2;
        path.reset();
        for (int i = 0; i < PLAY.length; i += 2) {
            float x = left + size * (PLAY[i] + (PAUSE[i] - PLAY[i]) * fraction);
            float y = top + size * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * fraction);
            if (i % 8 == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            if (i % 8 == 6) {
                path.close();
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
