/*
 * Lists payment methods, each row with a name, an icon fetched by Picasso from the payment-type
 * image location and a background that marks the selected method. Selection is read from each
 * PaymentType, so the adapter only draws it. A tap on a row passes the position captured at bind
 * time to the listener from setOnItemClickListener, which must be set first. The Context saved in
 * onCreateViewHolder is used by the holders for image loading.
 */
package quabelia.city.passenger.vehicle.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.listener.OnItemClickListener;
import quabelia.city.passenger.vehicle.models.PaymentType;

import com.sydanex.user.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PaymentTypeAdapter extends RecyclerView.Adapter<PaymentTypeAdapter.MyViewHolder> {

    private String TAG = VehicleTypeAdapter.class.getSimpleName();
    /**
     * The caller's list is used directly; the adapter reads both the rows and the count from it.
     */
    private ArrayList<PaymentType> items;
    /**
     * Taken from the parent while rows are created, and needed by setData to start Picasso loads.
     */
    private Context context;
    private OnItemClickListener onItemClickListener;

    public PaymentTypeAdapter(ArrayList<PaymentType> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_payment_type, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final PaymentType item = items.get(position);

        holder.setData(item);

        // The whole row is tappable, and it reports the index it had when it was bound.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onClicked(position));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgVehicle;
        private LinearLayout layoutParent;
        private TextView textTitle;

        private MyViewHolder(@NonNull View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            imgVehicle = view.findViewById(R.id.imgVehicle);
            layoutParent = view.findViewById(R.id.layoutParent);
        }

        /**
         * Fills every view on each bind, so nothing from a previously bound payment type stays on
         * a recycled row.
         */
        private void setData(PaymentType item) {
            textTitle.setText(item.getName());

            // The icon URL is the payment-type image prefix followed by the item's stored file
            // name.
            String imgUrl = BaseURL.IMG_PAYMENT_TYPES + item.getImage();

            Log.d(TAG, "setData: imgUrl = " + imgUrl);
            Picasso.with(context).load(imgUrl).into(imgVehicle);

            // The background is set in both cases so the selected style never lingers on a
            // recycled row.
            if (item.isSelected()) {
                layoutParent.setBackgroundResource(R.drawable.bg_vehicle_selected);
            } else {
                layoutParent.setBackgroundResource(R.drawable.bg_vehicle);
            }
        }
    }
}
