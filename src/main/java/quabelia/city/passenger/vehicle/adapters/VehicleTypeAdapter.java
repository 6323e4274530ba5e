/*
 * Lists the vehicle types a rider can choose, each row with a name, a rate formatted through the
 * str_amount string, a picture fetched by Picasso and a background marking the selected type.
 * Selection is read from each VehicleType rather than tracked by the adapter. A tap on any row
 * passes the position captured at bind time to the listener from setOnItemClickListener, which
 * must be set before rows are tapped. The Context saved while creating rows is what the holders
 * use for strings and image loading.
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
import quabelia.city.passenger.vehicle.models.VehicleType;

import com.sydanex.user.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.MyViewHolder> {

    private String TAG = VehicleTypeAdapter.class.getSimpleName();
    /**
     * The caller's list is kept by reference, so bound rows and the item count follow its current
     * contents.
     */
    private ArrayList<VehicleType> items;
    /**
     * Taken from the parent in onCreateViewHolder; setData needs it for the rate string and for
     * Picasso.
     */
    private Context context;
    private OnItemClickListener onItemClickListener;

    public VehicleTypeAdapter(ArrayList<VehicleType> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_vehicle, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final VehicleType item = items.get(position);

        holder.setData(item);

        // The whole row reports the index it had when it was bound.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onClicked(position));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the title, cost, image and container views once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgVehicle;
        private LinearLayout layoutParent;
        private TextView textCost;
        private TextView textTitle;

        private MyViewHolder(@NonNull View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            textCost = view.findViewById(R.id.textCost);
            imgVehicle = view.findViewById(R.id.imgVehicle);
            layoutParent = view.findViewById(R.id.layoutParent);
        }

        private void setData(VehicleType item) {
            textTitle.setText(item.getName());
            // The rate is inserted into the str_amount format string, so its display format comes
            // from that resource.
            textCost.setText(context.getString(R.string.str_amount, item.getRate()));

            // The image URL is the vehicle-type prefix followed by the item's file name, the same
            // prefix the ride list uses for vehicle pictures.
            String imgUrl = BaseURL.IMG_VEHICLE_TYPE + item.getImage();

            Log.d(TAG, "setData: imgUrl = " + imgUrl);
            Picasso.with(context).load(imgUrl).into(imgVehicle);

            // Both backgrounds are set explicitly, so a recycled row never keeps the highlight
            // from a type it showed earlier.
            if (item.isSelected()) {
                layoutParent.setBackgroundResource(R.drawable.bg_vehicle_selected);
            } else {
                layoutParent.setBackgroundResource(R.drawable.bg_vehicle);
            }
        }
    }
}
