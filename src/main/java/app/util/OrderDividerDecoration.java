package app.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a thin divider line under each row of an order list. When the list's adapter is a
 * HeaderLookup, header rows (a date or store title) get no line; the answers are cached per
 * position until reset(), which the list calls when its rows change.
 */
public class OrderDividerDecoration extends RecyclerView.ItemDecoration {

    /** Told by an adapter whether the row at a list position is a header. */
    public interface HeaderLookup {
        boolean isHeader(int position);
    }

    private static final int DIVIDER_COLOR = 0x1F000000;

    private final Paint paint = new Paint();
    private final SparseBooleanArray headerCache = new SparseBooleanArray();

    public OrderDividerDecoration() {
        paint.setColor(DIVIDER_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Forgets the cached header answers. */
    public void reset() {
        headerCache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && !isHeader(parent, position)) {
            outRect.set(0, 0, 0, dividerHeight(parent));
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int height = dividerHeight(parent);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || isHeader(parent, position)) {
                continue;
            }
            int top = child.getBottom() + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }

    private boolean isHeader(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (!(adapter instanceof HeaderLookup)) {
            return false;
        }
        int index = headerCache.indexOfKey(position);
        if (index >= 0) {
            return headerCache.valueAt(index);
        }
        boolean header = ((HeaderLookup) adapter).isHeader(position);
        headerCache.put(position, header);
        return header;
    }

    private static int dividerHeight(RecyclerView parent) {
        return Math.max(1, Math.round(parent.getResources().getDisplayMetrics().density));
    }
}
