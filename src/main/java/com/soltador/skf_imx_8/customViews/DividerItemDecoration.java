package com.soltador.skf_imx_8.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a thin horizontal line between the rows of a vertical list, none above the first row.
 * A null divider means the theme's android:listDivider.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    /**
     * At least one pixel, so a divider without an intrinsic height (e.g. a plain colour) still
     * shows.
     */
    private int dividerHeight;

    public DividerItemDecoration(Context context, Drawable divider) {
        if (divider == null) {
            TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
            divider = typedArray.getDrawable(0);
            typedArray.recycle();
        }
        this.divider = divider;
        dividerHeight = Math.max(divider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Room for the line is made above every row but the first.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.set(0, dividerHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) > 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int bottom = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
                int top = bottom - dividerHeight;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
