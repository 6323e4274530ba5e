/*
 * Shows a fixed list of saved places in a RecyclerView, one row per FeqPlace with its name and
 * address, and hands the tapped place to a listener. The constructor takes a copy of the caller's
 * list, and that copy is what rows are built from and what clicks are resolved against. Each row's
 * view is inflated from list_item_place_autocomplete and bound by position. A tap turns the
 * holder's adapter position back into the FeqPlace at that index and passes it to the listener.
 */
package quabelia.city.passenger.vehicle.adapters.place_autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.vehicle.listeners.place_autocomplete.FeqPlaceClickListener;
import quabelia.city.passenger.vehicle.models.FeqPlace;

import com.sydanex.user.R;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;

public class PlaceHistoryAdapter extends RecyclerView.Adapter<PlaceHistoryAdapter.MyViewHolder> {
    private static String TAG = PlaceHistoryAdapter.class.getSimpleName();
    private Context mCtx;
    private List<FeqPlace> mMostList;
    /**
     * Must be set through setClickListener before any row is tapped, because onClick calls it
     * without a null check.
     */
    private FeqPlaceClickListener clickListener;
    private final PlacesClient placesClient;

    /**
     * Copies the list, so later changes to the caller's list do not reach the rows. The argument
     * must not be null, since the ArrayList copy constructor reads it.
     */
    public PlaceHistoryAdapter(Context ctx, List<FeqPlace> list) {
        mCtx = ctx;
        mMostList = new ArrayList<>(list);
        placesClient = Places.createClient(ctx);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView area, address;
        private ConstraintLayout mRow;

        public MyViewHolder(View view) {
            super(view);

            area = itemView.findViewById(R.id.place_area);
            address = itemView.findViewById(R.id.place_address);
            mRow = itemView.findViewById(R.id.place_item_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final FeqPlace selectedFeqPlace = mMostList.get(getAdapterPosition());
            // The click reaches the listener only when the row's root view carries the
            // place_item_view id. (R ids are not constants here, so no switch on them.)
            if (v.getId() == R.id.place_item_view) {
                clickListener.click(selectedFeqPlace);
            }
        }
    }

    public void setClickListener(FeqPlaceClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's. attachToRoot is false
        // because RecyclerView adds the row itself; the parent is passed only to supply layout
        // params.
        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.list_item_place_autocomplete, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The address goes into the address view and the name into the area view. Both are read by
        // position from the copied list.
        holder.address.setText(mMostList.get(position).getAddress());
        holder.area.setText(mMostList.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return mMostList.size();
    }
}
