/*
 * Fills a navigation drawer in which row 0 is a header with the signed-in user's name and picture
 * and every later row is a menu entry with a title and an icon. getItemViewType marks row 0 as
 * type 0 and all other rows as type 1, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder chooses its binding by the holder's class. The header reads from the shared
 * preferences object, and the menu rows read from drawerItems. The item count is the size of
 * drawerItems, so element 0 of drawerItems sits at the header's position and is never shown as a
 * menu entry.
 */
package app.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import models.DrawerItem;
import app.util.AppPreferences;
import com.bumptech.glide.Glide;

import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private MainDrawerActivity activity;

	private ArrayList<DrawerItem> drawerItems;

	private AppPreferences session;

	public DrawerAdapter(MainDrawerActivity activity, ArrayList<DrawerItem> drawerItems) {
		super();
		this.drawerItems = drawerItems;
		this.activity = activity;

		session = AppPreferences.getInstance(activity);
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header and type 1 is a menu entry; onCreateViewHolder depends on these
		// same two values.
		return isHeaderPosition(position) ? 0 : 1;
	}

	private boolean isHeaderPosition(int position) {
		return position == 0;
	}

	/**
	 * Finds a drawable by its resource name in the app package; getIdentifier returns 0 when no
	 * drawable has that name.
	 */
	public int getIconResId(String iconName) {
		return activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName());

	}

	@Override
	public long getItemId(int position) {
		// Every row reports an id of 0.
		return 0;
	}

	@Override
	public int getItemCount() {
		return drawerItems.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// The holder's class, not the position, decides which binding runs.
		if (holder instanceof DrawerAdapter.DrawerItemViewHolder) {
			DrawerAdapter.DrawerItemViewHolder holder1 = (DrawerAdapter.DrawerItemViewHolder) holder;

			DrawerItem item = drawerItems.get(position);
			holder1.titleText.setText(item.getTitle());
			Glide.with(activity).load(getIconResId(item.getIconName())).into(holder1.iconView);
		} else {
			DrawerAdapter.DrawerHeaderViewHolder iconView = (DrawerAdapter.DrawerHeaderViewHolder) holder;

			// The name is the first and last name joined by one space.
			iconView.nameText.setText(session.getFirstName() + " " + session.getLastName());
			try {
				// Loads the stored profile picture at 200 by 200 pixels, with the ellipse
				// placeholder shown until it arrives; an exception is printed, and the name set
				// just above stays in place.
				Glide.with(activity).load(session.getProfilePicture()).placeholder(R.drawable.ellipse).override(200, 200).into(iconView.avatarView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		View view;
		// Any view type other than 0 or 1 produces no holder.
		if (viewType == 1) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer, parent, false);
			holder = new DrawerAdapter.DrawerItemViewHolder(view);
		} else if (viewType == 0) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_drawer_header, parent, false);
			holder = new DrawerAdapter.DrawerHeaderViewHolder(view);
		} else {
			holder = null;
		}
		return holder;
	}

	/**
	 * Holds the child views of one menu row.
	 */
	protected class DrawerItemViewHolder extends RecyclerView.ViewHolder {

		MyFontTextView titleText;

		ImageView iconView;

		View divider;

		public DrawerItemViewHolder(View view) {
			super(view);

			titleText = (MyFontTextView) view.findViewById(R.id.tvDrawerItemTitle);
			iconView = (ImageView) view.findViewById(R.id.ivDrawerItemIcon);
			divider = view.findViewById(R.id.viewDivDrawer);
		}
	}

	protected class DrawerHeaderViewHolder extends RecyclerView.ViewHolder {

		ImageView avatarView;

		MyFontTextView nameText;

		public DrawerHeaderViewHolder(View view) {
			super(view);

			avatarView = (ImageView) view.findViewById(R.id.ivDrawerProfileImage);
			nameText = (MyFontTextView) view.findViewById(R.id.tvDrawerFirstName);

		}
	}
}
