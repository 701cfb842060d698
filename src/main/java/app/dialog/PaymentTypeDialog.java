/*
 * Presents three payment-type radio buttons in a full-width, title-less dialog that cannot be
 * cancelled. A tap on each button is forwarded to its own abstract callback for the subclass to
 * handle.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.feres.user.R;

public abstract class PaymentTypeDialog extends Dialog implements View.OnClickListener {
    RadioButton birRadio;
    RadioButton deliveryRadio;
    RadioButton pickRadio;

    public PaymentTypeDialog (Context context){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_big_label_option);
        birRadio =  this.findViewById(R.id.paymenttypeRadioBir);
        deliveryRadio = this.findViewById(R.id.paymenttypeRadioDelivery);
        pickRadio =  this.findViewById(R.id.paymenttypeRadioPick);
        birRadio.setOnClickListener(this);
        deliveryRadio.setOnClickListener(this);
        pickRadio.setOnClickListener(this);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses and outside touches are ignored, so the dialog closes only when a subclass
        // dismisses it from a callback.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and each of the bir, delivery and pick buttons reaches exactly
        // one callback.
        switch (v.getId()){
            case R.id.paymenttypeRadioBir : onBirSelected();
                break;
            case R.id.paymenttypeRadioDelivery : onDeliverySelected();
                break;
            case R.id.paymenttypeRadioPick : onPickSelected();
                break;
        }
    }

    /**
     * Each callback runs on every tap, including a repeat tap on an option that is already chosen.
     */
    public abstract void onBirSelected();
    public abstract void onDeliverySelected();
    public abstract void onPickSelected();

}
