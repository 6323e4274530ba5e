/*
 * Shows notifications as cards with a title, a body and a short date, and opens a dialog with the
 * full body and a date when a card is tapped. The adapter keeps the caller's list by reference and
 * reads it on each bind and count. onCreateViewHolder caches the parent's Context, which
 * RecyclerView sets before any bind of that holder, and onBindViewHolder uses it both for the
 * dialog and for dp-to-pixel margins.
 */
package quabelia.city.passenger.news.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.models.Notification;
import quabelia.city.passenger.utils.Converter;
import quabelia.city.passenger.utils.TimeUtils;

import com.sydanex.user.R;

import java.util.ArrayList;
import java.util.Objects;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.CustomViewHolder> {

    private ArrayList<Notification> notificationList;
    /**
     * Set again on every onCreateViewHolder from the parent, so it stays null until the first
     * holder is created.
     */
    private Context ctx;

    public NotificationAdapter(ArrayList<Notification> notificationList) {
        this.notificationList = notificationList;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ctx = parent.getContext();
        View itemView = LayoutInflater.from(ctx).inflate(R.layout.list_item_notification, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder holder, final int position) {
        final Notification item = notificationList.get(position);
        String title = item.getTitle();
        String body = item.getBody();
        String date = item.getDate();

        holder.setData(title, body, date);

        // The listener is replaced on every bind, so a recycled holder opens the dialog for the
        // item it currently shows.
        holder.view.setOnClickListener(v -> {
            // Show the full notification in a dialog
            Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_notification_details);
            if (dialog.getWindow() != null) {
                // Spreads the dialog to full screen width while its height follows its content;
                // this is skipped when the dialog has no window.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }

            TextView textDate = dialog.findViewById(R.id.text_date);
            TextView textBody = dialog.findViewById(R.id.text_body);
            // The dialog shows element 0 of getFormattedDateTime, while the card shows element 0
            // of getFormattedDate; requireNonNull throws NullPointerException if that element is
            // null.
            textDate.setText(Objects.requireNonNull(TimeUtils.getFormattedDateTime(item.getDate())[0]));
            textBody.setText(item.getBody());

            dialog.show();
        });

        // Margins depend on position: the first item gets 0dp top and 4dp bottom, the last gets
        // 2dp top and 0dp bottom, and the rest get 2dp and 4dp. With a single item, position 0 is
        // also the last, but the first branch wins, giving 0dp and 4dp.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.layoutParent.getLayoutParams();
        if (position == 0)
            layoutParams.setMargins(0, Converter.dpToPx(ctx, 0), 0, Converter.dpToPx(ctx, 4));
        else if (position == getItemCount() - 1)
            layoutParams.setMargins(0, Converter.dpToPx(ctx, 2), 0, Converter.dpToPx(ctx, 0));
        else
            layoutParams.setMargins(0, Converter.dpToPx(ctx, 2), 0, Converter.dpToPx(ctx, 4));

        // Makes the new margins apply to a holder that is already laid out, such as a recycled
        // one.
        holder.layoutParent.requestLayout();
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView textTitle, textBody, textDate;
        private CardView layoutParent;

        CustomViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            layoutParent = view.findViewById(R.id.layoutParent);
            textTitle = view.findViewById(R.id.textTitle);
            textBody = view.findViewById(R.id.textBody);
            textDate = view.findViewById(R.id.textShowcaseDate);
        }

        private void setData(String title, String body, String date) {
            textTitle.setText(title);
            textBody.setText(body);
            // requireNonNull throws NullPointerException if getFormattedDate returns null; only
            // element 0 of the result reaches the card.
            String dateF = Objects.requireNonNull(TimeUtils.getFormattedDate(date))[0];
            String time = Objects.requireNonNull(TimeUtils.getFormattedDate(date))[1];
            textDate.setText(dateF);
        }
    }
}
