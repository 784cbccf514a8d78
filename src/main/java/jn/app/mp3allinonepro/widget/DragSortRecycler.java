package jn.app.mp3allinonepro.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag-to-reorder for a vertical RecyclerView, added as decoration, touch listener and scroll
 * listener. A press on a row's handle view lifts a picture of the row, which follows the finger
 * (the list scrolls when the finger nears its top or bottom edge). On release the listener hears
 * the row's old index and its final index: the index of the row it was dropped on.
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    private int viewHandleId = -1;
    private OnItemMovedListener moveListener;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private Bitmap floatingRow;
    private int floatingLeft;
    /**
     * Distance from the finger to the top of the lifted row.
     */
    private float fingerOffset;
    private float fingerY;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (selectedPosition != RecyclerView.NO_POSITION) {
                recyclerView.invalidate();
            }
        }
    };

    public void setViewHandleId(int id) {
        viewHandleId = id;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        moveListener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() != MotionEvent.ACTION_DOWN) {
            return selectedPosition != RecyclerView.NO_POSITION;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        View handle = row == null ? null : row.findViewById(viewHandleId);
        if (handle == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return false;
        }
        Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        rv.offsetDescendantRectToMyCoords(handle, r);
        if (!r.contains((int) e.getX(), (int) e.getY())) {
            return false;
        }
        selectedPosition = rv.getChildAdapterPosition(row);
        floatingRow = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatingRow));
        floatingLeft = row.getLeft();
        fingerOffset = e.getY() - row.getTop();
        fingerY = e.getY();
        rv.invalidate();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (selectedPosition == RecyclerView.NO_POSITION) {
            return;
        }
        fingerY = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int edge = rv.getHeight() / 10;
                if (fingerY < edge) {
                    rv.scrollBy(0, -edge / 4);
                } else if (fingerY > rv.getHeight() - edge) {
                    rv.scrollBy(0, edge / 4);
                }
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int to = dropPosition(rv);
                if (to != RecyclerView.NO_POSITION && to != selectedPosition && moveListener != null) {
                    moveListener.onItemMoved(selectedPosition, to);
                }
                // fall through: the drag ends either way
            case MotionEvent.ACTION_CANCEL:
                selectedPosition = RecyclerView.NO_POSITION;
                floatingRow = null;
                rv.invalidate();
                break;
        }
    }

    /**
     * The adapter position of the shown row whose centre is nearest to the lifted row's centre.
     * Removing the item and inserting it at that index puts it where that row was.
     */
    private int dropPosition(RecyclerView rv) {
        float centre = fingerY - fingerOffset + floatingRow.getHeight() / 2f;
        int best = RecyclerView.NO_POSITION;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            int position = rv.getChildAdapterPosition(child);
            float distance = Math.abs((child.getTop() + child.getBottom()) / 2f - centre);
            if (position != RecyclerView.NO_POSITION && distance < bestDistance) {
                best = position;
                bestDistance = distance;
            }
        }
        return best;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (floatingRow != null) {
            c.drawBitmap(floatingRow, floatingLeft, fingerY - fingerOffset, null);
        }
    }
}
