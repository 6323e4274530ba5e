/*
 * Lists saved favourite places, each row showing a place name and either its stored details or,
 * when those are missing, its coordinates. Only the row's create-trip button reacts to taps: it
 * passes the position captured at bind time to the listener from setOnItemClickListener. That
 * listener must be set before the button is pressed. The inflating parent's Context is saved when
 * rows are created.
 */
package quabelia.city.passenger.vehicle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.listener.OnItemClickListener;
import quabelia.city.passenger.vehicle.models.FavPlace;

import com.sydanex.user.R;

import java.util.ArrayList;

public class FavPlaceAdapter extends RecyclerView.Adapter<FavPlaceAdapter.MyViewHolder> {

    private String TAG = FavPlaceAdapter.class.getSimpleName();
    /**
     * The caller's list is kept by reference; rows and the item count read it directly.
     */
    private ArrayList<FavPlace> items;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public FavPlaceAdapter(ArrayList<FavPlace> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_fav_place, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final FavPlace item = items.get(position);

        holder.setData(item);

        // The listener sits on the create-trip button rather than the whole row, so only that
        // button starts the callback.
        holder.itemView.findViewById(R.id.btnCreateTrip).setOnClickListener(v -> onItemClickListener.onClicked(position));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the name and details views once per inflated row so that binding only sets text.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutParent;
        private TextView textPlaceName;
        private TextView textPlaceDetails;

        private MyViewHolder(@NonNull View view) {
            super(view);
            layoutParent = view.findViewById(R.id.layoutParent);
            textPlaceName = view.findViewById(R.id.textPlaceName);
            textPlaceDetails = view.findViewById(R.id.textPlaceDetails);
        }

        private void setData(FavPlace item) {
            textPlaceName.setText(item.getPlaceName());
            // Null and empty details both fall back to coordinates, so a latitude of 12.5 and a
            // longitude of 77.1 show as "12.5, 77.1".
            textPlaceDetails.setText((item.getPlaceDetails() == null || item.getPlaceDetails().isEmpty()) ? item.getLat() + ", " + item.getLng() : item.getPlaceDetails());
        }
    }
}
