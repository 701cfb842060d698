/*
 * Shows the strings of one resource array as a RecyclerView list, one text row per entry. The
 * strings are copied out of the resource once in the constructor, so the list's size and contents
 * stay fixed for the adapter's lifetime.
 */
package app.adapters2;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

public class ComplainceTitleAdapter extends RecyclerView.Adapter<ComplainceTitleAdapter.TitleViewHolder> {

	private Context context;

	private TypedArray titles;

	private String[] titleTexts;

	public ComplainceTitleAdapter(Context context) {
		this.context = context;
		// Every entry is copied into a plain String array, so the TypedArray can be released; an
		// array of 5 entries gives titleTexts a length of 5.
		titles = context.getResources().obtainTypedArray(R.array.ComplainceTitle);
		titleTexts = new String[titles.length()];
		for (int i = 0; i < titleTexts.length; i++) {
			titleTexts[i] = titles.getString(i);
		}
		// Recycling hands the TypedArray back to the system, so it has to come after the copy
		// loop, and titles must not be read after this line.
		titles.recycle();

	}

	@Override
	public ComplainceTitleAdapter.TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complaince_title, parent, false);
		return new ComplainceTitleAdapter.TitleViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ComplainceTitleAdapter.TitleViewHolder holder, int position) {
		// position runs from 0 to titleTexts.length - 1, because getItemCount reports that length.
		holder.titleText.setText(titleTexts[position]);
	}

	@Override
	public int getItemCount() {
		return titleTexts.length;
	}

	protected class TitleViewHolder extends RecyclerView.ViewHolder {
		MyFontTextView titleText;

		public TitleViewHolder(View view) {
			super(view);

			titleText = (MyFontTextView) view.findViewById(R.id.tvItemComplaince);
		}
	}
}
