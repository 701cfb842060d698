package listeners;

import android.view.View;

/**
 * Taps on the rows of a RecyclerView, reported by RecyclerTouchListener with the row's view and
 * adapter position.
 */
public interface ItemClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
