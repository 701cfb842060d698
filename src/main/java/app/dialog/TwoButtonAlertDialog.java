/*
 * Non-cancellable, title-less alert that shows a caller-supplied title, message and two button
 * labels. Taps on the right and left buttons call onRightClick and onLeftClick, which subclasses
 * implement.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

public abstract class TwoButtonAlertDialog extends Dialog  implements View.OnClickListener {

    /**
     * Public so callers can restyle or relabel the views after construction.
     */
    public MyFontTextView titleView,messageView, leftButton, rightButton;

    public TwoButtonAlertDialog (Context context, String title, String message, String left, String right){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.dialog_custom_alert);
        messageView = (MyFontTextView) this.findViewById(R.id.tvDialogAlertMessage);
        titleView = (MyFontTextView) this.findViewById(R.id.tvDialogAlertTitle);
        leftButton = (MyFontTextView) this.findViewById(R.id.btnDialogAlertLeft);
        rightButton =(MyFontTextView) this.findViewById(R.id.btnDialogAlertRight);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        titleView.setText(title);
        messageView.setText(message);
        leftButton.setText(left);
        rightButton.setText(right);

        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        // Because the dialog cannot be cancelled, the only ways out are the two button callbacks
        // or an explicit dismiss.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Each button id reaches one callback; clicks from any other view id are ignored.
        switch (v.getId()){
            case R.id.btnDialogAlertRight : onRightClick();
                break;
            case R.id.btnDialogAlertLeft : onLeftClick();
                break;
        }
    }

    /**
     * Nothing here dismisses the dialog after a callback runs, so implementations close it when
     * needed.
     */
    public abstract void onRightClick();
    public abstract void onLeftClick();

}
