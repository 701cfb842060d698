/*
 * Non-cancellable, title-less yes/no prompt. The constructor sets the title, message and button
 * labels, applies a bundled font to the message, and sizes the window to full width with a
 * transparent background. Yes and no taps go to abstract callbacks that the subclass implements.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.feres.user.R;

public abstract class YesNoDialog extends Dialog implements View.OnClickListener {

    private MyAppTitleFontTextView titleView;
    private TextView messageView;
    private MyFontButton yesButton,noButton ;
    /**
     * Loaded once per dialog instance and applied only to the message view; the title keeps its
     * own component's font.
     */
    private Typeface typeface ;

    public YesNoDialog (Context context, String title, String message, String yesLabel, String NoLabel){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The font file must be bundled at this asset path, because Typeface creation fails at
        // construction if the asset is missing.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/inter_medium.ttf");
        this.setContentView(R.layout.dialog_big_label);
        titleView = (MyAppTitleFontTextView) this.findViewById(R.id.tvDialogLabel);
        messageView = (TextView) this.findViewById(R.id.tvDialogMessage);
        messageView.setTypeface(typeface);
        yesButton = (MyFontButton) this.findViewById(R.id.btnYes);
        yesButton.setText(yesLabel);
        noButton = (MyFontButton) this.findViewById(R.id.btnNo);
        noButton.setText(NoLabel);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);


        titleView.setText(title);
        messageView.setText(message);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // The yes and no ids each reach one callback, and nothing here dismisses the dialog.
        switch (v.getId()){
            case R.id.btnYes : onYesClick();
                break;
            case R.id.btnNo : onNoClick();
                break;
        }
    }

    public abstract void onYesClick();
    public abstract void onNoClick();

}
