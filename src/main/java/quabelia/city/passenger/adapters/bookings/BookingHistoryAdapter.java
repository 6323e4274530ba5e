/*
 * Shows past orders as rows with the order id, the status, the payment method, the date, the
 * delivery window, the total, the item count, the store and a feedback button. A switch on the
 * status code colours the status text. It also colours a chain of connector views and step images
 * to match how far the order got. Taps on a row and on its feedback button report the bound
 * position to two separate listeners, each set through its own setter.
 */
package quabelia.city.passenger.adapters.bookings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.listener.OnFeedbackClickListener;
import quabelia.city.passenger.listener.OnItemClickListener;
import quabelia.city.passenger.models.PastOrder;
import quabelia.city.passenger.utils.TimeUtils;

import com.sydanex.user.R;

import java.util.ArrayList;
import java.util.Objects;

public class BookingHistoryAdapter extends RecyclerView.Adapter<BookingHistoryAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<PastOrder> pastOrders;
    private OnItemClickListener onItemClickListener;
    private OnFeedbackClickListener onFeedbackClickListener;

    public BookingHistoryAdapter(ArrayList<PastOrder> pastOrders) {
        this.pastOrders =pastOrders;
    }

    @NonNull
    @Override
    public BookingHistoryAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_booking_history,parent,false);
        context=parent.getContext();
        return new BookingHistoryAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final BookingHistoryAdapter.MyViewHolder holder, int position) {
        final PastOrder pastOrder= pastOrders.get(position);
        //set data
        holder.tv_orderno.setText(pastOrder.getSale_id());
        //set current status of order
        switch (pastOrder.getStatus()) {
            case "0":

                holder.textStatus.setText(context.getResources().getString(R.string.pending));
                holder.textStatus.setTextColor(context.getResources().getColor(R.color.colorBlack));
                break;

            case "1":
                holder.view1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                // Giving a colour resource to setImageResource fills the step image with that
                // solid colour.
                holder.Confirm.setImageResource(R.color.colorPrimary);

                holder.textStatus.setText(context.getResources().getString(R.string.accepted));
                holder.textStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                break;
            case "2":

                holder.view1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.view2.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.Confirm.setImageResource(R.color.colorPrimary);
                holder.Out_For_Deliverde.setImageResource(R.color.colorPrimary);

                holder.textStatus.setText(context.getResources().getString(R.string.scheduled));
                holder.textStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                break;
            case "4":

                holder.view1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.view2.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.view3.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.Confirm.setImageResource(R.color.colorPrimary);
                holder.Out_For_Deliverde.setImageResource(R.color.colorPrimary);
                holder.Delivered.setImageResource(R.color.colorPrimary);

                holder.textStatus.setText(context.getResources().getString(R.string.completed));
                holder.textStatus.setTextColor(context.getResources().getColor(R.color.colorGreen));
                break;
            case "3":
                holder.textStatus.setText(context.getResources().getString(R.string.str_canceled));
                holder.textStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
                break;
        }
        // The progress card is hidden on every history row, whatever the status.
        holder.layoutChart.setVisibility(View.GONE);
        holder.tv_methid1.setText(pastOrder.getPayment_method());
        // Only the first part of the formatted date is used; requireNonNull throws a
        // NullPointerException if the formatter returns null.
        holder.tv_date.setText(Objects.requireNonNull(TimeUtils.getFormattedDate(pastOrder.getOn_date()))[0]);
        String timefrom=pastOrder.getDelivery_time_from();
        String timeto=pastOrder.getDelivery_time_to();
        // The window is the two times joined by a dash, for example "10:00" and "12:00" give
        // "10:00-12:00".
        String time=timefrom+"-"+timeto;
        holder.tv_time.setText(time);
        // The total is put into the str_amount format string, the same one used for product
        // prices.
        holder.tv_price.setText(context.getString(R.string.str_amount,pastOrder.getTotal_amount()));
        holder.textTotalItems.setText(pastOrder.getTotal_items());
        //set store
        String store=pastOrder.getStore_name();
        // An order with no store name shows the not_assigned text.
        if (store !=null && !store.isEmpty()) holder.textStore.setText(store);
        else holder.textStore.setText(context.getString(R.string.not_assigned));

        // Feedback is hidden once it has been submitted ("1") or when the order was cancelled
        // ("3"), and shown in every other case.
        if (pastOrder.getFeedback_submited().equals("1") || pastOrder.getStatus().equals("3"))
            holder.btnFeedback.setVisibility(View.GONE);
        else holder.btnFeedback.setVisibility(View.VISIBLE);

        //set onItemClick listener
        holder.itemView.setOnClickListener(view -> onItemClickListener.onClicked(position));

        //set onFeedbackClick listener
        holder.btnFeedback.setOnClickListener(v -> onFeedbackClickListener.onClicked(position));

    }

    /**
     * The listener is read when the tap happens, so it must be set before rows can be tapped.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Like the item listener, this is called with the bound position when the feedback text is
     * tapped.
     */
    public void setOnFeedbackClickListener(OnFeedbackClickListener onFeedbackClickListener) {
        this.onFeedbackClickListener = onFeedbackClickListener;
    }

    @Override
    public int getItemCount() {
        return pastOrders.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_orderno,tv_date,tv_time,tv_price,textTotalItems,textStore,textStatus,tv_methid1,btnFeedback;
        CardView cardView;
        public String method;
        private CardView layoutChart;
        public View view1, view2,view3;
        public ImageView Confirm, Out_For_Deliverde,Delivered;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutChart =itemView.findViewById(R.id.layoutChart);
            tv_orderno =itemView.findViewById(R.id.textOrderId);
            textStore =itemView.findViewById(R.id.textStore);
            textStatus =itemView.findViewById(R.id.textOrderStatus);
            tv_date =itemView.findViewById(R.id.tv_order_date);
            tv_time =itemView.findViewById(R.id.tv_order_time);
            tv_price =itemView.findViewById(R.id.tv_order_price);
            textTotalItems =itemView.findViewById(R.id.tv_order_item);
            cardView =itemView.findViewById(R.id.layoutParent);
            btnFeedback =itemView.findViewById(R.id.btnFeedback);
            tv_methid1 =itemView.findViewById(R.id.method1);
            view1 =itemView.findViewById(R.id.view1);
            view2=itemView.findViewById(R.id.view2);
            view3=itemView.findViewById(R.id.view3);
            // The three step images are looked up from confirm_image, delivered_image and
            // cancal_image, in that order.
            Confirm =itemView.findViewById(R.id.confirm_image);
            Out_For_Deliverde =itemView.findViewById(R.id.delivered_image);
            Delivered=itemView.findViewById(R.id.cancal_image);
        }
    }
}
