/*
 * Shows a chat conversation held in a Gson JsonArray, styling each message by its sender field and
 * converting its UTC timestamp into local clock time. Two arrays are kept: chats holds every entry
 * and filteredChats holds what the list shows, and both start as the same array. The Filter from
 * getFilter builds a new array of matching entries in performFiltering, which Android runs on a
 * worker thread. publishResults then swaps that array into filteredChats and refreshes the list,
 * so getItemCount and onBindViewHolder both read the latest filter result.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.mart.ChatsDetailActivity;
import com.feres.user.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.util.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder>
        implements Filterable {
    /**
     * Activity used as the Context for drawables and for the preferences lookup.
     */
    ChatsDetailActivity activity;
    JsonArray chats;
    AppPreferences session;
    JsonArray filteredChats;
    /**
     * Set to "admin" on each bind of a message not sent by the user, then written into
     * youIconFirstWord.
     */
    String lastSender;

    public ChatAdapter(ChatsDetailActivity app, JsonArray chats) {
        this.activity = app;
        this.chats = chats;
        this.filteredChats = chats;
        this.session = AppPreferences.getInstance(activity);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        JsonObject chat = filteredChats.get(position).getAsJsonObject();
        // Only an explicit sender of "user" counts as the current user; a missing sender field
        // falls through to the other branch.
        if (chat.has("sender") && chat.get("sender").getAsString().equals("user")) {
            holder.messageMe.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_orange));
            holder.messageLayout.setGravity(Gravity.END);
            holder.messageTimeMe.setGravity(Gravity.END);
            holder.meIcon.setVisibility(View.VISIBLE);
            holder.meIcon.getBackground().setColorFilter(Color.parseColor("#F4F4F6"), PorterDuff.Mode.SRC_ATOP);
            holder.youIcon.setVisibility(View.GONE);
            // Requires a non-empty stored user name, because charAt(0) reads its first character.
            char firstWordMe = session.getUserName().charAt(0);
            holder.meIconFirstWord.setText(String.valueOf(firstWordMe));
            holder.meIconFirstWord.setVisibility(View.GONE);
        } else {
            holder.messageMe.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_app_color));
            holder.messageLayout.setGravity(Gravity.START);
            holder.messageTimeMe.setGravity(Gravity.START);
            holder.youIcon.setVisibility(View.GONE);
            holder.meIcon.setVisibility(View.GONE);
            lastSender = "admin";
            holder.youIconFirstWord.setText(String.valueOf(lastSender));
        }
        if (chat.has("text")) {
            holder.messageMe.setVisibility(View.VISIBLE);
            holder.messageMe.setText(chat.get("text").getAsString());

        }
        if (chat.has("timestamp")) {
            // The server's timestamp is UTC, so the source zone is set to UTC. The output format
            // uses the device's default time zone.
            SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            source.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // The value is normalized before parsing: a 'T' separator becomes a space, and
                // only the first 19 characters (yyyy-MM-dd HH:mm:ss) are kept. This drops
                // fractional seconds and any zone suffix, which the UTC source zone already
                // accounts for.
                Date date = source.parse(chat.get("timestamp").getAsString().replace("T", " ").substring(0, 19));
                // hh is a 12-hour field, so a 14:03 message shows as "02:03 PM".
                SimpleDateFormat format = new SimpleDateFormat("hh:mm aa");
                String now = format.format(date);
                holder.messageTimeMe.setText(now);
            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chats, parent, false);
        return new ChatAdapter.ChatViewHolder(v);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // An empty query restores the full array, so clearing the search shows every
                // message again.
                String charString = constraint.toString();
                JsonArray result;

                if (charString.isEmpty()) {
                    result = chats;
                } else {
                    JsonArray chatsList = new JsonArray();
                    for (int pos = 0; pos < chats.size(); pos++) {
                        JsonObject chat = chats.get(pos).getAsJsonObject();
                        // Matching is a case-insensitive substring test on each entry's hotel_name
                        // field.
                        if (chat.get("hotel_name").getAsString().toLowerCase().contains(charString.toLowerCase())) {
                            chatsList.add(chat);
                        }
                    }
                    result = chatsList;
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Runs on the UI thread, where replacing the shown array and notifying the
                // RecyclerView may happen.
                filteredChats = (JsonArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredChats.size();
    }

    /**
     * Holder caching the message bubble, its time line and the two avatar blocks; the bind toggles
     * which avatar is visible.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView messageMe;
        TextView messageTimeMe;
        TextView youIconFirstWord;
        TextView meIconFirstWord;
        LinearLayout chatsList;
        LinearLayout messageLayout;
        LinearLayout meIcon;
        LinearLayout youIcon;

        public ChatViewHolder(View itemView) {
            super(itemView);
            messageLayout = (LinearLayout) itemView.findViewById(R.id.layout_message);
            messageMe = (TextView) itemView.findViewById(R.id.message_me);
            chatsList = (LinearLayout) itemView.findViewById(R.id.layout_Chats_lists);
            messageTimeMe = (TextView) itemView.findViewById(R.id.message_time_me);
            meIconFirstWord = (TextView) itemView.findViewById(R.id.me_icon_first_word);
            meIcon = (LinearLayout) itemView.findViewById(R.id.me_icon);
            youIconFirstWord = (TextView) itemView.findViewById(R.id.you_icon_first_word);
            youIcon = (LinearLayout) itemView.findViewById(R.id.you_icon);
        }
    }
}
