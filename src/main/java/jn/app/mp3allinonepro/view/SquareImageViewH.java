/*
 * Image view that always measures square, using the height that the normal measure pass chose for
 * both sides.
 */
package jn.app.mp3allinonepro.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A square image whose width follows its measured height.
 */
public class SquareImageViewH extends AppCompatImageView {

    public SquareImageViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width spec is overridden after measuring, so the width can exceed what the parent
        // offered.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
    }
}
