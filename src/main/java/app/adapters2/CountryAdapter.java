/*
 * Backs a ListView of countries with text search and a fast-scroll index over the letters A to Z.
 * The constructor keeps the caller's list as the visible list and copies it into allItems. filter
 * can then clear and refill the visible list from that full copy without losing any entries. The
 * SectionIndexer methods let a fast scroller jump to the first country under a chosen letter.
 * getView reuses rows through a view holder stored in each row's tag.
 */
package app.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import models.Country;
import app.util.StringUtils;

import com.feres.user.R;

import java.util.ArrayList;
import java.util.Locale;

public class CountryAdapter extends BaseAdapter implements SectionIndexer {

	private final Activity activity;

	/**
	 * The visible, possibly filtered list; it is the same object the caller passed in, so filter
	 * also changes the caller's list.
	 */
	ArrayList<Country> items;

	int layoutId;

	/**
	 * An unfiltered copy taken once at construction; later changes to items do not reach it.
	 */
	private ArrayList<Country> allItems;

	/**
	 * Gives one section label per letter; getSections shows index 0 as "A", while
	 * getPositionForSection matches section 0 against digits.
	 */
	private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public CountryAdapter(Activity activity, int layout, ArrayList<Country> items) {
		this.layoutId = layout;
		this.activity = activity;
		this.items = items;
		allItems = new ArrayList<>();
		if (items != null) {
			this.allItems.addAll(items);
		}
	}

	/**
	 * This method is used for searching and filtering.
	 * 
	 * @param queryText
	 *            String entered by user
	 */
	public void filter(String queryText) {

		// Case is ignored by lowercasing both the query and each name with the default locale, so
		// "GER" becomes "ger" and matches "Germany".
		queryText = queryText.toLowerCase(Locale.getDefault());
		items.clear();
		// An empty query restores the full list.
		if (queryText.length() == 0) {
			items.addAll(allItems);
		} else {
			for (Country country : allItems) {
				if (country
						.getName().toLowerCase(Locale.getDefault())
						.contains(queryText)) {
					items.add(country);
				}
			}
		}
		// Makes the ListView read getCount again and redraw its rows.
		notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Country getItem(int position) {
		return items.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SectionIndexer#getPositionForSection(int)
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		// Walks from the requested section back towards section 0 and returns the first row whose
		// first character StringUtils.matches against that section's letter. For example, if no
		// name matches for section 2, the search moves on to section 1 and then to section 0.
		// Section 0 is tested against the digits 0 to 9 instead of a letter, and if nothing
		// matches at all the result is row 0.
		for (int i = sectionIndex; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {

					for (int k = 0; k <= 9; k++) {
						if (StringUtils.matches(String.valueOf(getItem(j).getName()
								.charAt(0)), String.valueOf(k))) {
							return j;
						}
					}
				} else {
					if (StringUtils.matches(String
							.valueOf(getItem(j).getName().charAt(0)), String
							.valueOf(alphabet.charAt(i)))) {
						return j;
					}
				}
			}
		}
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SectionIndexer#getSectionForPosition(int)
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 0.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SectionIndexer#getSections()
	 */
	@Override
	public Object[] getSections() {
		// Builds one single-letter label for each character of alphabet, 26 in all.
		String[] sections = new String[alphabet.length()];
		for (int i = 0; i < alphabet.length(); i++)
			sections[i] = String.valueOf(alphabet.charAt(i));
		return sections;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CountryViewHolder holder;
		View view = convertView;
		// A new row is inflated only when no recycled view is offered; its child views are found
		// once and stored in the tag, and recycled rows read them back from there.
		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(layoutId, null);
			holder = new CountryViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.tv_country_name);
			holder.codeText = (TextView) view.findViewById(R.id.tvCountryCode);
			holder.flagView = (ImageView) view.findViewById(R.id.iv_flag);
			view.setTag(holder);
		} else {
			holder = (CountryViewHolder) view.getTag();
		}
		// Any exception raised while binding is printed, and the view is still returned.
		try {
			Country country = getItem(position);
			holder.nameText.setText(country.getName());
			holder.codeText.setText(country.getCode());
			holder.flagView.setImageResource(country.getFlagResId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Holds the child views of one row and is kept in that row's tag.
	 */
	static class CountryViewHolder {
		public TextView nameText;

		public TextView codeText;

		public ImageView flagView;
	}
}
