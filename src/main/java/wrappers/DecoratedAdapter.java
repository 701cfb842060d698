/*
 * Lets one adapter's rows be shown through another adapter object, with nothing changed. Every
 * count, view type, id and bind call is forwarded to the wrapped adapter. Holder lifecycle
 * callbacks are forwarded too. An observer registered on the wrapped adapter re-sends each of its
 * change notifications from this adapter with the same positions, because positions map one to
 * one. The RecyclerView only ever talks to this adapter.
 */
package wrappers;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter that shows another adapter's rows unchanged: counts, view types, ids,
 * holders and change notifications all pass through to and from the wrapped adapter.
 */
public class DecoratedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The wrapped adapter owns the data and creates the holders. It is a raw type so that holders
     * of any subclass can be passed through.
     */
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter wrapped;

    @SuppressWarnings("rawtypes")
    public DecoratedAdapter(RecyclerView.Adapter wrapped) {
        this.wrapped = wrapped;
        // Stable ids are read once, here, before any RecyclerView observes this adapter;
        // RecyclerView rejects a change to this setting once observers exist.
        setHasStableIds(wrapped.hasStableIds());
        // Without this observer, changes in the wrapped adapter would never reach the
        // RecyclerView, which only watches this adapter.
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // notifyItemMoved moves a single item, so a range is re-sent one offset at a time.
                // For example, from 2 to 5 with a count of 2 becomes the moves 2→5 and 3→6; with a
                // count of 1 it is a single move.
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + i, toPosition + i);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are passed through unchanged, so the wrapped adapter receives the same types
        // it returned from getItemViewType.
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Forwarding the payload overload keeps partial rebinds partial; otherwise the base class
        // would send them to the full two-argument bind.
        wrapped.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Recycling is forwarded so the wrapped adapter can release whatever it attached to the
        // holder.
        wrapped.onViewRecycled(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrapped.onViewAttachedToWindow(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        wrapped.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The wrapped adapter is never set on the RecyclerView, so this is the only way it learns
        // which list shows it.
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrapped.onDetachedFromRecyclerView(recyclerView);
    }
}
