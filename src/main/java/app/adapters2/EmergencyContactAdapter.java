/*
 * Lists emergency contacts with a name, a phone number and a share switch, and passes taps on
 * delete and on the switch to a subclass. The class is abstract: the screen that uses it supplies
 * onDeleteClicked and onShareToggled, and each receives the row's adapter position. The list is
 * held by reference, so any change the subclass makes to it shows once the adapter is notified.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.models.EmergencyContact;

import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import java.util.ArrayList;

abstract public class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactAdapter.ContactViewHolder> {

	private Context context;

	private ArrayList<EmergencyContact> contacts;

	public EmergencyContactAdapter(Context context, ArrayList<EmergencyContact> contacts) {
		this.context = context;
		this.contacts = contacts;
	}

	@Override
	public int getItemCount() {
		return contacts.size();
	}

	@Override
	public EmergencyContactAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emergency_contact, parent, false);
		return new EmergencyContactAdapter.ContactViewHolder(view);
	}

	@Override
	public void onBindViewHolder(EmergencyContactAdapter.ContactViewHolder holder, int position) {
		holder.nameText.setText(contacts.get(position).getName());
		holder.numberText.setText(contacts.get(position).getPhone());
		// The switch is on only when shareDetails is exactly 1; 0 or any other value turns it off.
		holder.shareSwitch.setChecked(contacts.get(position).getShareDetails() == 1);
	}

	protected class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		MyFontTextView nameText, numberText;

		ImageView deleteButton;

		SwitchCompat shareSwitch;

		public ContactViewHolder(View view) {
			super(view);

			nameText = (MyFontTextView) view.findViewById(R.id.tvContactName);
			numberText = (MyFontTextView) view.findViewById(R.id.tvContactNumber);
			deleteButton = (ImageView) view.findViewById(R.id.ivDeleteContact);
			shareSwitch = (SwitchCompat) view.findViewById(R.id.switchShareDetails);

			// One listener, the holder itself, serves both controls, and onClick tells them apart
			// by view id.
			deleteButton.setOnClickListener(this);
			shareSwitch.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {

			int id = view.getId();
			if (id == R.id.ivDeleteContact) {
				// getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the list is
				// changing, and that value is passed on unchanged.
				onDeleteClicked(getAdapterPosition());

			} else if (id == R.id.switchShareDetails) {
                // By the time a switch's click listener runs, the click has already toggled the
                // switch, so isChecked gives the new state.
                onShareToggled(getAdapterPosition(), shareSwitch.isChecked());
            }
        }
	}

	/**
	 * Receives the tapped row's position; removing the contact is left to the implementation.
	 */
	abstract public void onDeleteClicked(int position);

	abstract public void onShareToggled(int position, boolean isChecked);

}
