/*
 * Shows store cards in a RecyclerView with a selection marker and reports taps by position to an
 * OnItemClickListener. Selection lives in each Store's selected flag. The adapter only reflects
 * that flag and offers lookups of the first selected store's position and id. The outer margins
 * come from dimension resources and depend on the position, so the first and last cards get wider
 * outer gaps.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.listener.OnItemClickListener;
import quabelia.city.passenger.models.Store;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sydanex.user.R;

import java.util.ArrayList;

public class ProviderAdapter extends RecyclerView.Adapter<ProviderAdapter.MyViewHolder> {

    private ArrayList<Store> stores;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public ProviderAdapter(ArrayList<Store> stores) {
        this.stores = stores;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_provider, parent, false);
        // Stored for the margin lookups in onBindViewHolder and handed to the holder for Glide.
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Store store = stores.get(position);
        holder.setData(context, store);

        // The bind-time position goes to the listener, which must be set before a card is tapped.
        holder.itemView.setOnClickListener(view -> onItemClickListener.onClicked(position));

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.findViewById(R.id.layoutParent).getLayoutParams();

        // Both values are pixel sizes from resources. The first card gets padding on the left and
        // the last card gets padding on the right; inner sides use padding_sec, and every card
        // uses padding_sec on top and padding below.
        int padding5 = context.getResources().getDimensionPixelSize(R.dimen.padding_sec);
        int padding10 = context.getResources().getDimensionPixelSize(R.dimen.padding);

        if(position == 0) {//First element
            layoutParams.setMargins(padding10, padding5, padding5, padding10);
        } else if(position == getItemCount() - 1) {//Last element
            layoutParams.setMargins(padding5, padding5, padding10, padding10);
        } else {
            layoutParams.setMargins(padding5, padding5, padding5, padding10);
        }

        // Asks for a new layout pass so the changed margins take effect.
        holder.itemView.findViewById(R.id.layoutParent).requestLayout();
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textTitle;
        private ImageView imgStore;
        private RelativeLayout layoutSelected;

        public MyViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            imgStore = view.findViewById(R.id.imgStore);
            layoutSelected = view.findViewById(R.id.layoutSelected);
        }

        private void setData(Context context, Store store) {
            // Glide caches both the original and the resized image on disk. dontAnimate stops a
            // fade when recycled cards get new images.
            Glide.with(context)
                    .load(BaseURL.IMG_STORE_URL + store.getImage())
                    .placeholder(R.color.colorImgPlaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imgStore);

            String storeName = store.getStore_name();
            // The store name must not be null. An empty name hides the title rather than leaving a
            // blank line.
            if(!storeName.isEmpty()) {
                textTitle.setVisibility(View.VISIBLE);
                textTitle.setText(storeName);
            } else {
                textTitle.setVisibility(View.GONE);
            }

            if(store.isSelected()) {
                layoutSelected.setVisibility(View.VISIBLE);
            } else {
                layoutSelected.setVisibility(View.GONE);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the index of the first store whose selected flag is set, or -1 if none is selected.
     */
    public int getSelectItemPosition() {
        int pos = -1;
        for(int i=0; i<stores.size(); i++) {
            if(stores.get(i).isSelected()) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * Returns the store id of the first selected store, or an empty string when none is selected.
     * It scans in the same order as getSelectItemPosition, so both refer to the same store.
     */
    public String getSelectedProviderId() {
        String id = "";
        for(int i=0; i<stores.size(); i++) {
            if(stores.get(i).isSelected()) {
                id = stores.get(i).getStore_id();
                break;
            }
        }

        return id;
    }

}
