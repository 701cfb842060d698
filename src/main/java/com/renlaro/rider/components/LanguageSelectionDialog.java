/*
 * Lets the user pick an app language from a list and reports the chosen display name and language
 * code through onLanguageSelected. Names and codes come from two parallel resource arrays read by
 * index, and a second pair is swapped in when AppUtils.isSupported() returns true. The constructor
 * builds the list. onCreate, run on first show, attaches the tap listener that reads both arrays
 * at the tapped position.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.LanguageAdapter;
import app.util.AppUtils;
import com.feres.user.R;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

public abstract class LanguageSelectionDialog extends Dialog {

    private Context context;
    /**
     * Kept open for the dialog's lifetime, unlike the copied titles in the complaint dialog,
     * because the click handler reads from it on each tap.
     */
    private TypedArray languageNames;
    private TypedArray languageCodes;
    private RecyclerView recyclerView;
    private LanguageAdapter adapter;
    private MyFontTextView titleView;

    public LanguageSelectionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language);
        languageCodes = context.getResources().obtainTypedArray(R.array.language_code);
        languageNames = context.getResources().obtainTypedArray(R.array.language_name);
        // The first pair is recycled before being replaced, so only the alternate arrays stay in
        // use.
        if (AppUtils.isSupported()) {
            languageCodes.recycle();
            languageNames.recycle();
            languageCodes = context.getResources().obtainTypedArray(R.array.language_code_feres);
            languageNames = context.getResources().obtainTypedArray(R.array.language_name_feres);
        }

        recyclerView = (RecyclerView) findViewById(R.id.rcvCountryCode);
        titleView = (MyFontTextView) findViewById(R.id.tvCountryDialogTitle);
        titleView.setText(context.getResources().getString(R.string.text_change_language));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new LanguageAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        this.context = context;

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        params.width = WindowManager.LayoutParams.MATCH_PARENT;


        this.getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new ItemClickListener() {

            @Override
            public void onClick(View view, int position) {

                // The same position indexes both arrays, so names and codes have to be listed in
                // matching order, and the adapter's rows have to follow that order too.
                onLanguageSelected(languageNames.getString(position), languageCodes.getString(position));

            }

            @Override
            public void onLongClick(View view, int position) {

            }

        }));

    }

    public abstract void onLanguageSelected(String language, String languageCode);
}
