/*
 * Renders a history of rides, one row per ride. Each row shows a formatted request date, a
 * vehicle-type label with the ride's id, a cost, pick-up and drop addresses and a coloured status
 * label. The vehicle picture comes from the vehicle-type image location and the driver photo from
 * the store location, with a default profile image when there is none. A tap on a row passes its
 * bound position to the listener from setOnItemClickListener, which must be set before rows are
 * tapped. The Context saved in onCreateViewHolder supplies strings, colours and Picasso.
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
import quabelia.city.passenger.utils.TimeUtils;
import quabelia.city.passenger.vehicle.models.Ride;

import com.sydanex.user.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RideAdapter extends RecyclerView.Adapter<RideAdapter.MyViewHolder> {

    private String TAG = VehicleTypeAdapter.class.getSimpleName();
    private ArrayList<Ride> items;
    /**
     * Set in onCreateViewHolder; setData uses it for string and colour resources and for Picasso,
     * so it must be set before any bind.
     */
    private Context context;
    private OnItemClickListener onItemClickListener;

    public RideAdapter(ArrayList<Ride> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_ride, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Ride item = items.get(position);

        holder.setData(item);

        // The position is captured at bind time and handed to the listener unchanged.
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
     * Holds the row's views, found once per inflated layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgDriver;
        private ImageView imgVehicle;

        private LinearLayout layoutParent;
        private TextView textCost;
        private TextView textDate;
        private TextView textDropAtAddr;
        private TextView textId;
        private TextView textPickUpAddr;
        private TextView textStatus;

        private MyViewHolder(@NonNull View view) {
            super(view);
            layoutParent = view.findViewById(R.id.layoutParent);
            textDate = view.findViewById(R.id.textDate);
            textId = view.findViewById(R.id.textId);
            textPickUpAddr = view.findViewById(R.id.textPickUpAddress);
            textDropAtAddr = view.findViewById(R.id.textDropAtAddress);
            textCost = view.findViewById(R.id.textCost);
            textStatus = view.findViewById(R.id.textStatus);
            imgVehicle = view.findViewById(R.id.imgVehicle);
            imgDriver = view.findViewById(R.id.imgDriver);
        }

        private void setData(Ride item) {
            // getFormattedDate returns either null or an array whose first two entries are shown
            // as "first (second)". On null, the date view is left as it is.
            String[] date = TimeUtils.getFormattedDate(item.getRequestedDate());
            if (date != null) {
                textDate.setText(date[0] + " (" + date[1] + ")");
            }

            // Type and id are joined with " . ", so a type of "Sedan" and an id of "42" read
            // "Sedan . 42".
            textId.setText(item.getVehicleTypeName() + " . " + item.getUniqueId());
            // The amount is passed into the str_amount format string rather than concatenated, so
            // the format resource decides currency and layout.
            textCost.setText(context.getString(R.string.str_amount, item.getAmount()));
            textPickUpAddr.setText(item.getPickUpAddress());
            textDropAtAddr.setText(item.getDropUpAddress());

            // The status arrives as a string code. Codes "1" to "6" each choose a label and a
            // colour: red for cancelled, green for completed and blue for the rest. Other codes
            // change neither the label nor its colour here.
            switch (item.getStatus()) {
                case "1":
                    textStatus.setText(context.getString(R.string.pending));
                    textStatus.setTextColor(context.getResources().getColor(R.color.colorBlue));
                    break;
                case "2":
                    textStatus.setText(context.getString(R.string.canceled));
                    textStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
                    break;
                case "3":
                    textStatus.setText(context.getString(R.string.accepted));
                    textStatus.setTextColor(context.getResources().getColor(R.color.colorBlue));
                    break;
                case "4":
                    textStatus.setText(context.getString(R.string.ride_in_progress));
                    textStatus.setTextColor(context.getResources().getColor(R.color.colorBlue));
                    break;
                case "5":
                    textStatus.setText(context.getString(R.string.on_ride));
                    textStatus.setTextColor(context.getResources().getColor(R.color.colorBlue));
                    break;
                case "6":
                    textStatus.setText(context.getString(R.string.completed));
                    textStatus.setTextColor(context.getResources().getColor(R.color.colorGreen));
                    break;
            }

            // The vehicle picture always uses the vehicle-type prefix, while the driver photo
            // below uses the store prefix.
            String vehicleImage = BaseURL.IMG_VEHICLE_TYPE + item.getVehicleImage();

            Log.d(TAG, "setData: vehicleImage = " + vehicleImage);
            Picasso.with(context).load(vehicleImage).into(imgVehicle);

            final String driverImage = item.getDriverImage();
            // A null or empty file name skips the network load entirely.
            if (driverImage != null && !driverImage.isEmpty()) {
                final String driverImageUrl = BaseURL.IMG_STORE_URL + item.getDriverImage();

                Log.d(TAG, "setData: driverImage = " + driverImageUrl);
                // If the download fails, the default profile image is put into imgDriver, so the
                // row still shows a face.
                Picasso.with(context).load(driverImageUrl).into(imgDriver, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        Log.e(TAG, "Picasso > onError: imgDriver");
                        imgDriver.setImageResource(R.drawable.img_profile);
                    }
                });
            } else {
                // Cancelling first stops a request started for a ride previously bound to this
                // recycled holder from later overwriting the default image.
                Picasso.with(context).cancelRequest(imgDriver);
                imgDriver.setImageResource(R.drawable.img_profile);
            }
        }
    }
}
