/*
 * Binds a list of AppNotification objects into RecyclerView rows that show a title, a shortened
 * message, the date with the time, and an optional remote image. The constructor takes the
 * ResponseParser singleton, initializes it with the activity and then copies its dateFormat field,
 * but binding shows the notification's own date and time strings. The list is kept by reference,
 * so changes made to it elsewhere appear here once the adapter is notified.
 */
package app.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network2.ResponseParser;
import com.bumptech.glide.Glide;

import com.renlaro.rider.NotificationsListActivity;
import com.feres.user.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.models.AppNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private NotificationsListActivity activity;
    private ArrayList<AppNotification> notifications;
    private ResponseParser manager;
    private SimpleDateFormat dateFormat;

    public NotificationsAdapter(NotificationsListActivity activity,
                                ArrayList<AppNotification> notifications) {
        this.activity = activity;
        this.notifications = notifications;
        manager = ResponseParser.getInstance();
        manager.initialize(activity);
        // This is read only after initialize has run on the manager.
        dateFormat = manager.dateFormat;

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // onCreateViewHolder creates only NotificationViewHolder instances, so rows made by this
        // adapter always pass this check.
        if (viewHolder instanceof NotificationViewHolder) {
            NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
            AppNotification notification = notifications.get(position);
            holder.titleText.setText(notification.getTitle());
            // Messages longer than 30 characters are cut and end in an ellipsis. For example, a
            // 45-character message shows its first 30 characters plus "...", which is 33 in all. A
            // message of exactly 30 characters is shown whole.
            if (notification.getMessage().length() > 30) {
                holder.bodyText.setText(notification.getMessage().substring(0, 30) + "...");
            } else {
                holder.bodyText.setText(notification.getMessage());
            }
            // The date and time strings are joined by a single space, for example "<date> 10:30".
            holder.dateText.setText(String.format("%s %s", notifications.get(position).getDate(), notifications.get(position).getTime()));
            // The image is shown only when its name is non-null and not empty. Objects.equals
            // tolerates a null name, and the second test then rejects it.
            if (!Objects.equals(notifications.get(position).getImage(), "") && notifications.get(position).getImage() != null) {
                // Recycled rows may have hidden the image before
                holder.shortcutImage.setVisibility(View.VISIBLE);
                try {
                    // The image name is appended to a fixed base address. The disk cache keeps
                    // every version while the memory cache is skipped, so each bind loads again
                    // from disk or from the network.
                    Glide.with(activity).load("https://uploads.rideapp.example/ride/" + notifications.get(position).getImage())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .into(holder.shortcutImage);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                // The view is hidden explicitly so that a recycled row does not keep the previous
                // notification's picture.
                holder.shortcutImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notifications, parent, false);
        return new NotificationViewHolder(itemView);
    }

    private class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView titleText,bodyText, dateText;
        ImageView logoImage,shortcutImage;

        public NotificationViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tvmessagetitle);

            bodyText = (TextView) view.findViewById(R.id.tvBody);
            dateText = (TextView) view.findViewById(R.id.tvDate);
            // logoImage is looked up here, but binding never sets it.
            logoImage = (ImageView) view.findViewById(R.id.logo);
            shortcutImage = (ImageView) view.findViewById(R.id.imageShortcutMessage);
        }

    }

}
