/*
 * Shows notifications as card rows in a RecyclerView. onBindViewHolder pulls the title, body and
 * date from each Notification and passes them to the holder, which formats the date. It also
 * attaches a tap handler that opens MyOrdersActivity only for notifications with a post id. The
 * card margins depend on whether the row is first, last or in between, and are set again on every
 * bind because holders are recycled.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.acts.order.MyOrdersActivity;
import quabelia.city.passenger.models.Notification;
import quabelia.city.passenger.utils.Converter;
import quabelia.city.passenger.utils.TimeUtils;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Adapter class of RecyclerView, showing list of Notifications
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.CustomViewHolder> {

    private ArrayList<Notification> notificationList;
    /**
     * Saved at creation and used for starting activities and for the dp-to-pixel conversions in
     * onBindViewHolder.
     */
    private Context ctx;

    public NotificationAdapter(ArrayList<Notification> list) {
        notificationList = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ctx = viewGroup.getContext();

        View itemView = LayoutInflater.from(ctx)
                .inflate(R.layout.list_item_notification, viewGroup, false);

        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder vh, final int pos) {
        final Notification notification = notificationList.get(pos);
        String title  = notification.getTitle();
        String body   = notification.getBody();
        String date   = notification.getDate();

        vh.setData(title, body, date);

        // An empty post id makes the tap do nothing. Otherwise the orders screen opens, and
        // Transitions.startActivity is called after startActivity on the same Context.
        vh.view.setOnClickListener(view -> {
            if (!notification.getPostId().isEmpty()) {
                ctx.startActivity(new Intent(ctx, MyOrdersActivity.class));
                Transitions.startActivity(ctx);
            }
        });

        // Margin settings
        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams)
                vh.layoutParent.getLayoutParams();
        // First row: top 0dp, bottom 4dp. Last row: top 2dp, bottom 0dp. Middle rows: top 2dp,
        // bottom 4dp, so neighbouring cards sit 6dp apart. A single-item list matches pos == 0
        // first and gets 0dp top and 4dp bottom.
        if (pos == 0) {
            vlp.setMargins(0, Converter.dpToPx(ctx, 0), 0, Converter.dpToPx(ctx, 4));
        }
        else if (pos == getItemCount()-1) {
            vlp.setMargins(0, Converter.dpToPx(ctx, 2), 0, Converter.dpToPx(ctx, 0));
        }
        else {
            vlp.setMargins(0, Converter.dpToPx(ctx, 2), 0, Converter.dpToPx(ctx, 4));
        }
        // The margins were changed on the existing LayoutParams object, which does not trigger a
        // layout pass by itself. requestLayout makes the new margins take effect.
        vh.layoutParent.requestLayout();
    }


    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        /**
         * Same object as itemView. The tap handler is attached to it.
         */
        private View view;
        private CardView layoutParent;
        private TextView textTitle, textBody, textDate;

        CustomViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            layoutParent = view.findViewById(R.id.layoutParent);
            textTitle    = view.findViewById(R.id.textTitle);
            textBody     = view.findViewById(R.id.textBody);
            textDate     = view.findViewById(R.id.textShowcaseDate);
        }

        /**
         * Only element 0 of the getFormattedDate result is shown. requireNonNull makes an
         * unparseable date throw NullPointerException instead of showing a blank.
         */
        private void setData(String title, String body, String date) {
            textTitle.setText(title);
            textBody.setText(body);

            String dateF = Objects.requireNonNull(TimeUtils.getFormattedDate(date))[0],
                   time  = Objects.requireNonNull(TimeUtils.getFormattedDate(date))[1];

            textDate.setText(dateF);
        }
    }
}
