/*
 * Shows open orders as rows with the order id, the status, a short payment label, the date, the
 * delivery window, the total, the item count and the store. Each holder saves the starting
 * drawables of its three connector views and three step images when it is built. On each bind,
 * resetProgress restores fresh copies of those drawables before the status switch colours the
 * steps. Because of this, a recycled row that last showed an order with code "4" does not keep its
 * filled steps when it is bound to a pending order. A row tap reports the bound position to the
 * listener.
 */
package quabelia.city.passenger.adapters.bookings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.listener.OnItemClickListener;
import quabelia.city.passenger.models.PendingOrder;
import quabelia.city.passenger.utils.TimeUtils;

import com.sydanex.user.R;

import java.util.ArrayList;
import java.util.Objects;

public class PendingBookingsAdapter extends RecyclerView.Adapter<PendingBookingsAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<PendingOrder> pendingOrders;
    private OnItemClickListener onItemClickListener;

    public PendingBookingsAdapter(ArrayList<PendingOrder> pendingOrders) {
        this.pendingOrders = pendingOrders;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pending_booking,parent,false);
        // The context is kept to read strings and colours, and to format the amount, when rows are
        // bound.
        context=parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final PendingOrder currentOrder= pendingOrders.get(position);
        //set data
        holder.tv_orderno.setText(currentOrder.getSale_id());
        //set current status of order
        holder.resetProgress();
        // Status codes: "0" pending, "1" fills one step, "2" two, "4" all three and completed, "3"
        // cancelled. Unlike the history list, the status text colour is not changed here.
        switch (currentOrder.getStatus()) {
            case "0":

                holder.textStatus.setText(context.getResources().getString(R.string.pending));

                break;

            case "1":
                holder.view1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.Confirm.setImageResource(R.color.colorPrimary);

                holder.textStatus.setText(context.getResources().getString(R.string.accepted));
                break;
            case "2":

                holder.view1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.view2.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.Confirm.setImageResource(R.color.colorPrimary);
                holder.Out_For_Deliverde.setImageResource(R.color.colorPrimary);

                holder.textStatus.setText(context.getResources().getString(R.string.scheduled));
                break;
            case "4":

                holder.view1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.view2.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.view3.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.Confirm.setImageResource(R.color.colorPrimary);
                holder.Out_For_Deliverde.setImageResource(R.color.colorPrimary);
                holder.Delivered.setImageResource(R.color.colorPrimary);

                holder.textStatus.setText(context.getResources().getString(R.string.completed));

                break;
            case "3":
                holder.textStatus.setText(context.getResources().getString(R.string.str_canceled));

                break;
        }

        // Server payment names are shortened: "Cash On Delivery" becomes "COD", "Store Pick Up"
        // becomes "Store Pickup", and both bank and card payments become "PrePaid". Any other
        // value leaves the label as it was.
        switch (currentOrder.getPayment_method()) {
            case "Cash On Delivery":
                holder.textPaymentMode.setText("COD");
                break;
            case "Store Pick Up":
                holder.textPaymentMode.setText("Store Pickup");
                break;
            case "Net Banking":
            case "Debit / Credit Card":
                holder.textPaymentMode.setText("PrePaid");
                break;
        }
        // requireNonNull throws a NullPointerException if the date cannot be formatted; otherwise
        // the first part is shown.
        holder.tv_date.setText(Objects.requireNonNull(TimeUtils.getFormattedDate(currentOrder.getOn_date()))[0]);
        String timeFrom=currentOrder.getDelivery_time_from();
        String timeto=currentOrder.getDelivery_time_to();
        // The delivery window is shown as "from-to", for example "09:00-11:00".
        String time=timeFrom+"-"+timeto;
        holder.tv_time.setText(time);
        holder.tv_price.setText(context.getString(R.string.str_amount,currentOrder.getTotal_amount()));
        holder.textTotalItems.setText(currentOrder.getTotal_items());
        //set store
        String store=currentOrder.getStore_name();
        // A missing or empty store name falls back to the not_assigned text.
        if (store !=null && !store.isEmpty()) holder.textStore.setText(store);
        else holder.textStore.setText(context.getString(R.string.not_assigned));

        //set onItemClick listener
        holder.itemView.setOnClickListener(v -> onItemClickListener.onClicked(position));

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return pendingOrders.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_orderno,tv_date,tv_time,tv_price,textTotalItems,textStore,textStatus,textPaymentMode;
        CardView cardView;
        public String method;
        public View view1, view2,view3;
        public ImageView Confirm, Out_For_Deliverde,Delivered;
        /**
         * These hold the starting drawable states from the layout and are used to restore the
         * progress views each time the row is rebound.
         */
        private Drawable.ConstantState view1Bg, view2Bg, view3Bg, confirmImg, outImg, deliveredImg;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_orderno =itemView.findViewById(R.id.textOrderId);
            textStore =itemView.findViewById(R.id.textStore);
            textStatus =itemView.findViewById(R.id.textOrderStatus);
            tv_date =itemView.findViewById(R.id.tv_order_date);
            tv_time =itemView.findViewById(R.id.tv_order_time);
            tv_price =itemView.findViewById(R.id.tv_order_price);
            textTotalItems =itemView.findViewById(R.id.tv_order_item);
            cardView =itemView.findViewById(R.id.layoutParent);
            textPaymentMode =itemView.findViewById(R.id.method1);
            view1 =itemView.findViewById(R.id.view1);
            view2=itemView.findViewById(R.id.view2);
            view3=itemView.findViewById(R.id.view3);
            Confirm =itemView.findViewById(R.id.confirm_image);
            Out_For_Deliverde =itemView.findViewById(R.id.delivered_image);
            Delivered=itemView.findViewById(R.id.cancal_image);
            // They are captured in the constructor, before any bind changes them, so they are the
            // layout's own default drawables.
            view1Bg = stateOf(view1.getBackground());
            view2Bg = stateOf(view2.getBackground());
            view3Bg = stateOf(view3.getBackground());
            confirmImg = stateOf(Confirm.getDrawable());
            outImg = stateOf(Out_For_Deliverde.getDrawable());
            deliveredImg = stateOf(Delivered.getDrawable());
        }

        /**
         * A view with no drawable gives null here, and later restoring it from null clears that
         * view's drawable.
         */
        private Drawable.ConstantState stateOf(Drawable d) {
            return d == null ? null : d.getConstantState();
        }

        private Drawable fresh(Drawable.ConstantState state) {
            // newDrawable builds a separate Drawable instance on each call, so restored views do
            // not share one drawable object.
            return state == null ? null : state.newDrawable();
        }

        /**
         * Each of the six progress views gets a fresh copy of its starting drawable, which undoes
         * any colour set by an earlier bind.
         */
        void resetProgress() {
            view1.setBackground(fresh(view1Bg));
            view2.setBackground(fresh(view2Bg));
            view3.setBackground(fresh(view3Bg));
            Confirm.setImageDrawable(fresh(confirmImg));
            Out_For_Deliverde.setImageDrawable(fresh(outImg));
            Delivered.setImageDrawable(fresh(deliveredImg));
        }
    }
}
