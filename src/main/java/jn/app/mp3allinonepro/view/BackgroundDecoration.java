/*
 * Item decoration that fills each attached row's bounds with one colour before the rows themselves
 * are drawn.
 */
package jn.app.mp3allinonepro.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Paints the given colour behind every row of the list.
 */
public class BackgroundDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public BackgroundDecoration(int color) {
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Drawing in onDraw puts the fill under the row views. It uses the rows' layout
            // bounds, so translation is not followed.
            c.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
        }
    }
}
