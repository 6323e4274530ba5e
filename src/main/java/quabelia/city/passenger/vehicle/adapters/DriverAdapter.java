/*
 * Shows a list of drivers in a RecyclerView, each row with a photo loaded by Picasso, a rating bar
 * and a highlight when the driver is marked selected. Tapping a row opens a full-width dialog with
 * the driver's name, distance, vehicle and number plate. The dialog's select button closes it and
 * passes the row's position to the listener from setOnItemClickListener. The Context saved when
 * rows are created is shared by row binding and the dialog, and the listener must be set before
 * any select button is pressed.
 */
package quabelia.city.passenger.vehicle.adapters;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.listener.OnItemClickListener;
import quabelia.city.passenger.vehicle.models.Driver;

import com.sydanex.user.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Objects;

public class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.MyViewHolder> {

    private String TAG = VehicleTypeAdapter.class.getSimpleName();
    /**
     * The caller's list instance is kept as is, so rows and the item count always reflect its
     * current contents.
     */
    private ArrayList<Driver> items;
    /**
     * Assigned from the parent in onCreateViewHolder, which runs before any holder is bound, so
     * every later image load, string lookup or dialog finds it set.
     */
    private Context context;
    private OnItemClickListener onItemClickListener;

    public DriverAdapter(ArrayList<Driver> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_driver, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final Driver item = items.get(position);

        holder.setData(item);

        // Each tap builds a fresh dialog, and the position captured in the lambda is the one this
        // row had when it was last bound.
        holder.itemView.setOnClickListener(v -> {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_driver_details);
            // requireNonNull makes a missing window fail here instead of inside setLayout; the
            // dialog spans the screen width and wraps its content height.
            Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();

            // These lookups find views because setContentView has already inflated the dialog
            // layout, even though the dialog is already showing.
            CircleImageView imgProfile = dialog.findViewById(R.id.imgProfile);
            TextView textName = dialog.findViewById(R.id.textName);
            TextView textAway = dialog.findViewById(R.id.textAway);
            TextView textVehicleDetails = dialog.findViewById(R.id.textVehicleDetails);
            TextView textNumberPlate = dialog.findViewById(R.id.textNumberPlate);
            RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);

            // The rating arrives as text and is parsed, so it must be a numeric string such as
            // "4.5".
            ratingBar.setRating(Float.parseFloat(item.getDriverRating()));

            String imgUrl = BaseURL.IMG_STORE_URL + item.getImage();

            Log.d(TAG, "setData: imgUrl = " + imgUrl);
            Picasso.with(context).load(imgUrl).into(imgProfile);

            textName.setText(item.getContactName());
            // A distance of "2.3" with unit "km" reads "2.3 km away".
            textAway.setText(item.getDistance() + " " + item.getDistanceUnit() + " away");

            // Brand, model and colour are joined as "Brand Model (red)".
            String vehicleDetails = item.getBrand() + " " + item.getModel() + " (" + item.getColor() + ")";
            textVehicleDetails.setText(vehicleDetails);

            textNumberPlate.setText(item.getNumberPlate());

            // The dialog is dismissed first, and only then is the listener given the captured
            // position.
            dialog.findViewById(R.id.btnSelect).setOnClickListener(view -> {
                dialog.dismiss();

                onItemClickListener.onClicked(position);
            });
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that each bind only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgVehicle;
        private ImageView imgSelected;
        private LinearLayout layoutParent;
        private RatingBar ratingBar;
        private TextView textTitle;

        private MyViewHolder(@NonNull View view) {
            super(view);
            imgVehicle = view.findViewById(R.id.imgVehicle);
            imgSelected = view.findViewById(R.id.imgSelected);
            layoutParent = view.findViewById(R.id.layoutParent);
            ratingBar = view.findViewById(R.id.ratingBar);
        }

        /**
         * Relies on the adapter's context, which onCreateViewHolder sets before any holder exists.
         */
        private void setData(Driver item) {
            String imgUrl = BaseURL.IMG_STORE_URL + item.getImage();

            Log.d(TAG, "setData: imgUrl = " + imgUrl);
            Picasso.with(context).load(imgUrl).into(imgVehicle);

            ratingBar.setRating(Float.parseFloat(item.getDriverRating()));

            // Both branches set the background and the tick visibility, so a recycled row never
            // keeps the selected look of a driver bound to it earlier.
            if (item.isSelected()) {
                layoutParent.setBackgroundResource(R.drawable.bg_vehicle_selected);
                imgSelected.setVisibility(View.VISIBLE);
            } else {
                layoutParent.setBackgroundResource(R.drawable.bg_vehicle);
                imgSelected.setVisibility(View.GONE);
            }
        }
    }
}
