package sectioned;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over groups: each group is a header row followed by its child rows.
 * Subclasses say how many groups there are and how many children each has, and bind headers and
 * children; the flat list positions are worked out here. Header rows have view type -2
 * (VIEW_TYPE_HEADER), child rows -1 (VIEW_TYPE_ITEM), which onCreateViewHolder switches on.
 */
public abstract class GroupedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int VIEW_TYPE_HEADER = -2;
    protected static final int VIEW_TYPE_ITEM = -1;

    /** For each flat position: its group, and -1 for the header or the child index. */
    private final List<int[]> positions = new ArrayList<>();

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract void onBindGroupViewHolder(VH holder, int groupPosition);

    public abstract void onBindChildViewHolder(VH holder, int groupPosition, int childPosition, int absolutePosition);

    /** Whether the row at this list position is a group header. */
    public boolean isHeader(int position) {
        return locate(position)[1] < 0;
    }

    @Override
    public int getItemCount() {
        positions.clear();
        int groups = getGroupCount();
        for (int group = 0; group < groups; group++) {
            int children = getChildCount(group);
            if (children == 0 && !showHeadersForEmptySections) {
                continue;
            }
            positions.add(new int[]{group, -1});
            for (int child = 0; child < children; child++) {
                positions.add(new int[]{group, child});
            }
        }
        return positions.size();
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] place = locate(position);
        if (place[1] < 0) {
            onBindGroupViewHolder(holder, place[0]);
        } else {
            onBindChildViewHolder(holder, place[0], place[1], position);
        }
    }

    private int[] locate(int position) {
        if (position < 0 || position >= positions.size()) {
            getItemCount();
        }
        return positions.get(position);
    }

    /** Whether a group without children still shows its header row (true unless set otherwise). */
    private boolean showHeadersForEmptySections = true;

    public void shouldShowHeadersForEmptySections(boolean show) {
        showHeadersForEmptySections = show;
        notifyDataSetChanged();
    }
}
