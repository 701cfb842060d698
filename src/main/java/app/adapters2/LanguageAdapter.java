/*
 * Shows language names from a string-array resource as rows in a RecyclerView list. The
 * constructor loads a code array and a name array, and when AppUtils.isSupported() is true it
 * releases that pair and loads an alternative pair instead. Only the name array is read after
 * that: it sets both the row count and each row's text.
 */
package app.adapters2;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private Context context;
    private TypedArray codeArray;
    private TypedArray nameArray;

    public LanguageAdapter(Context context) {
        this.context = context;
        codeArray = context.getResources().obtainTypedArray(R.array.language_code);
        nameArray = context.getResources().obtainTypedArray(R.array.language_name);

        // The first pair is recycled before the fields are reassigned, which returns the storage
        // of arrays that would otherwise no longer be reachable.
        if (AppUtils.isSupported()) {
            codeArray.recycle();
            nameArray.recycle();
            codeArray = context.getResources().obtainTypedArray(R.array.language_code_feres);
            nameArray = context.getResources().obtainTypedArray(R.array.language_name_feres);
        }
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, int position) {
        // The row position is used directly as the index into the name array.
        holder.nameText.setText(nameArray.getString(position));
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_city_name, parent, false);
        return new LanguageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The count comes from the name array alone, and the code array's length is not compared
        // with it.
        return nameArray.length();
    }

    protected class LanguageViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView nameText;

        public LanguageViewHolder(View view) {
            super(view);
            nameText = (MyFontTextView) view
                    .findViewById(R.id.tvItemCityName);
        }
    }
}
