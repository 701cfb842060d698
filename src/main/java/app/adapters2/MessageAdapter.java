/*
 * Shows chat messages in a ListView, each held as a JSON object with sender_id, message and time
 * fields. getView uses list_item_message_right for messages whose sender_id equals the stored user
 * id and list_item_message_left for all others. It then fills in the message text and the time cut
 * down to hours and minutes.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppPreferences;

import com.feres.user.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {

	private Context context;

	private List<JSONObject> messages;

	private AppPreferences session;

	public MessageAdapter(Context context, List<JSONObject> objects) {
		this.context = context;
		messages = objects;
		session = AppPreferences.getInstance(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject current = messages.get(position);
		// Inflate the layout for each list row
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		try {
			// The layout is chosen per message by comparing sender ids, and a new row is inflated
			// on every call.
			if (session.getUserId().equals((messages.get(position)
					.getString("sender_id")))) {
				convertView = inflater.inflate(R.layout.list_item_message_right, null);

			} else {
				convertView = inflater.inflate(R.layout.list_item_message_left, null);
			}

			TextView messageText = (TextView) convertView
					.findViewById(R.id.txtMsg);
			TextView timeText = (TextView) convertView
					.findViewById(R.id.txt_timespam);
			messageText.setText(current.getString("message"));
			// time must have the form "yyyy-MM-dd HH:mm:ss"; a time part of 14:05:30 is shown as
			// "14:05".
			Date date_added = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(current.getString("time"));
			timeText.setText(new SimpleDateFormat("HH:mm").format(date_added));

		} catch (JSONException | ParseException e) {

			e.printStackTrace();
		}

		return convertView;
	}
}
