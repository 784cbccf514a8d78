/*
 * Draws a divider of a fixed pixel height below each list row except the last. getItemOffsets
 * reserves the space, and onDraw fills it at each attached child's bottom. Both use the same
 * position test, so drawn lines and reserved gaps always match.
 */
package jn.app.mp3allinonepro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import jn.app.mp3allinonepro.R;

/**
 * A line in the listdivider colour under every row but the last of a vertical list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    /**
     * A line 1dp high.
     */
    public DividerDecoration(Context context) {
        // Density is rounded and kept at least 1 pixel, so a density of 2.625 gives a 3-pixel
        // line.
        this(context, Math.max(1, Math.round(context.getResources().getDisplayMetrics().density)));
    }

    /**
     * A line the given number of pixels high.
     */
    public DividerDecoration(Context context, int height) {
        this.height = height;
        paint.setColor(ContextCompat.getColor(context, R.color.listdivider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows with NO_POSITION, such as rows being removed in an animation, get no gap.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // Adding translationY keeps the line attached to rows that are moving during item
            // animations.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
