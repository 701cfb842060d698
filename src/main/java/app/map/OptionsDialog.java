/*
 * Builds a full-width dialog anchored to the bottom of the screen, with a title over a tappable
 * list of strings. Subclasses implement onOptionSelected to act on the chosen index. All setup
 * happens in the constructor, so the dialog is ready as soon as show is called.
 */
package app.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.feres.user.R;
import com.renlaro.rider.components.MyFontTextView;

/**
 * A bottom list of choices under a title (the map's extra ride options). A tap on a row goes to
 * onOptionSelected with its position; the dialog never dismisses itself, back cancels it.
 */
public abstract class OptionsDialog extends Dialog {

    public OptionsDialog(Context context, String title, String[] options) {
        super(context);
        // This must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_options);
        MyFontTextView titleText = findViewById(R.id.tvOptionsTitle);
        ListView optionList = findViewById(R.id.lvOptions);
        titleText.setText(title);
        // Each string fills tvOption inside item_option, and the order of the array fixes the
        // positions passed to onOptionSelected.
        optionList.setAdapter(new ArrayAdapter<>(context, R.layout.item_option, R.id.tvOption, options));
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onOptionSelected(position);
            }
        });

        // Window attributes are set after the content so the dialog spans the screen width and
        // sits at the bottom. The transparent background replaces the default dialog frame behind
        // the layout.
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Receives the zero-based index into the options array. Dismissing the dialog, if wanted, is
     * up to the subclass.
     */
    public abstract void onOptionSelected(int position);
}
