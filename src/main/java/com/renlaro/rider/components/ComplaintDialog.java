/*
 * Lists complaint titles from a string array resource in a scrollable, divided list and reports
 * the title the user taps to the subclass through onComplaintSelected. The constructor copies the
 * titles into a plain array and builds the list. The touch listener that maps a tapped row to its
 * title is attached later in onCreate, which Dialog runs the first time the dialog is shown.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.ComplainceTitleAdapter;
import com.feres.user.R;
import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

public abstract class ComplaintDialog extends Dialog {

    private Context context;
    private RecyclerView recyclerView;
    private ComplainceTitleAdapter adapter;
    private MyFontTextView titleText;
    private TypedArray complaintTitles;
    private String[] complaintTitleStrings;

    public ComplaintDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_complaince);
        complaintTitles = context.getResources().obtainTypedArray(R.array.ComplainceTitle);
        // Titles are copied out so the TypedArray can be recycled at once. An empty resource array
        // gives a zero-length copy.
        complaintTitleStrings = new String[complaintTitles.length()];
        for (int i = 0; i < complaintTitleStrings.length; i++) {
            complaintTitleStrings[i] = complaintTitles.getString(i);
        }
        complaintTitles.recycle();
        recyclerView = (RecyclerView) findViewById(R.id.rcvComplaince);
        titleText = (MyFontTextView) findViewById(R.id.tvComplainceDialogTitle);
        titleText.setText(context.getResources().getString(R.string.text_complain_title));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new ComplainceTitleAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        this.context = context;

        WindowManager.LayoutParams wlp = this.getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(wlp);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tapped position indexes complaintTitleStrings directly, so the adapter's rows have
        // to be in the same order as the resource array. A position past its end throws
        // ArrayIndexOutOfBoundsException.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new ItemClickListener() {

            @Override
            public void onClick(View view, int position) {
                onComplaintSelected(complaintTitleStrings[position]);
            }

            @Override
            public void onLongClick(View view, int position) {

            }

        }));

    }

    public abstract void onComplaintSelected(String complaintTitle);
}
