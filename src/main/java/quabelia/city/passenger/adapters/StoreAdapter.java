/*
 * Shows a list of stores in a RecyclerView and lets it be narrowed by a name search. The
 * constructor points both the full list and the displayed list at the same list object. The Filter
 * from getFilter builds a new list of stores whose names contain the query and swaps it in as the
 * displayed list, so every bind and count reads that displayed list. Each row reports its store to
 * the listener set through setOnStoreSelectedListener when tapped. The row's info icon opens a
 * store details screen and passes the store to it as a JSON string.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.acts.store.StoreInfoActivity;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.listener.OnStoreSelectedListener;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.utils.Transitions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.ArrayList;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.MyViewHolder> implements Filterable {
    private Context context;
    /**
     * stores always holds the full set, and the filter reads from it; filteredStores is what the
     * adapter shows and is replaced on each filter run.
     */
    private ArrayList<Store> stores,filteredStores;
    private OnStoreSelectedListener onStoreSelectedListener;

    public StoreAdapter(ArrayList<Store> stores) {
        this.stores = stores;
        // Both fields hold the same list, so until a filter is published the adapter shows every
        // store passed in.
        this.filteredStores = stores;
    }

    @NonNull
    @Override
    public StoreAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_store,parent,false);
        // The context is kept from the parent so that setData can use it for Glide image loading
        // and for starting the details activity.
        context=parent.getContext();
        return new StoreAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StoreAdapter.MyViewHolder holder, int position) {
        // Positions index the filtered list, not the full one: if a search keeps 2 of 10 stores,
        // position 1 is the second match.
        final Store store=filteredStores.get(position);
        //set data
        holder.setData(context,store);
        //set clicklistener
        holder.itemView.setOnClickListener(view -> onStoreSelectedListener.onSelected(store));

    }

    @Override
    public int getItemCount() {
        return filteredStores.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // This runs off the main thread, and it only reads stores and builds a result, so the
            // displayed list does not change while the filter is working.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<Store> result;
                // An empty query returns the full list object itself, which restores the
                // unfiltered view.
                if (charString.isEmpty()) {
                    result = stores;
                } else {
                    ArrayList<Store> filteredList = new ArrayList<>();
                    for (Store row : stores) {
                        // Rows with a null name never match, and both sides are lower-cased, so
                        // the query "MART" matches a store named "Supermart".
                        if (row.getStore_name() != null && row.getStore_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    // A new list is built here so the full list is left unchanged for later
                    // searches.
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This runs on the main thread, so the displayed list is swapped there and then
                // the whole list is redrawn.
                filteredStores = (ArrayList<Store>) filterResults.values;
                notifyDataSetChanged();
            }
        };

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgStore,btnInfo;
        private TextView textTitle,textLocation,textDistance,textIndustry,textContactName;
        private LinearLayout layoutDistance;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgStore=itemView.findViewById(R.id.imgStore);
            btnInfo=itemView.findViewById(R.id.btnInfo);
            textTitle=itemView.findViewById(R.id.textTitle);
            textLocation=itemView.findViewById(R.id.textLocation);
            textDistance=itemView.findViewById(R.id.textDistance);
            textIndustry=itemView.findViewById(R.id.textIndustry);
            layoutDistance=itemView.findViewById(R.id.layoutDistance);
            textContactName=itemView.findViewById(R.id.textContactName);
        }

        /**
         * This runs on every bind, so it sets the info click, the image, and the visibility of
         * each text field, both shown and hidden, for the current store.
         */
        private void setData(Context context, Store store){
            //set store info click
            btnInfo.setOnClickListener(v -> {
                //open store info page
                context.startActivity(new Intent(context, StoreInfoActivity.class)
                        .putExtra("data",new Gson().toJson(store)));
                Transitions.startActivity(context);
            });
            //set store image
            Glide.with(context)
                    .load(BaseURL.IMG_STORE_URL+store.getImage())
                    .placeholder(R.color.colorImgPlaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imgStore);

            //set store name
            String name=store.getStore_name();
            // Each optional text is hidden with GONE when it is null or empty, and it is made
            // VISIBLE again otherwise, so a recycled row never keeps the previous store's
            // visibility.
            if (name !=null && !name.isEmpty()){
                textTitle.setVisibility(View.VISIBLE);
                textTitle.setText(name);
            }else textTitle.setVisibility(View.GONE);

            //set contact name
            String contact_name=store.getContact_name();
            if (contact_name !=null && !contact_name.isEmpty()){
                textContactName.setText(contact_name);
                textContactName.setVisibility(View.VISIBLE);
            }
            else textContactName.setVisibility(View.GONE);

            //set store location
            String location=store.getAddress();
            if (location!=null && !location.isEmpty()){
                textLocation.setVisibility(View.VISIBLE);
                textLocation.setText(location);
            }else textLocation.setVisibility(View.GONE);

            //set store distance
            String distance = store.getDistance();
            // An empty distance hides the whole distance container, not just the text.
            if (distance.isEmpty()) layoutDistance.setVisibility(View.GONE);
            else {
                layoutDistance.setVisibility(View.VISIBLE);
                // The value and its unit are joined with no separator, so "2.5" and "km" show as
                // "2.5km".
                textDistance.setText(distance + store.getDistanceunit());
            }

            //set store industry
            String industry=store.getIndustry();
            // An empty industry hides its label; otherwise the label is shown with the value.
            if (industry.isEmpty()) textIndustry.setVisibility(View.GONE);
            else {
                textIndustry.setVisibility(View.VISIBLE);
                textIndustry.setText(industry);
            }
        }

    }

    /**
     * Row taps call this listener when they happen, so it has to be set before the list can be
     * tapped.
     */
    public void setOnStoreSelectedListener(OnStoreSelectedListener onStoreSelectedListener) {
        this.onStoreSelectedListener = onStoreSelectedListener;
    }
}
