/*
 * Binds a list of Store objects to cart-store rows in a RecyclerView. onCreateViewHolder inflates
 * a row and saves the parent's Context, and onBindViewHolder passes that Context and the store at
 * the position to the holder. The holder loads the store image with Glide and sets the title. A
 * tap on a row sends the bound Store to the listener given through setOnStoreSelectedListener, so
 * that setter has to be called before rows can be tapped.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.listener.OnStoreSelectedListener;
import quabelia.city.passenger.models.Store;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sydanex.user.R;

import java.util.ArrayList;

/**
 * Adapter class of RecyclerView, showing list of stores in my carts.
 */
public class CartStoreAdapter extends RecyclerView.Adapter<CartStoreAdapter.MyViewHolder> {

    /**
     * Stored by reference from the constructor, so the rows always read the caller's current list;
     * the size and content come from whatever it holds when RecyclerView asks.
     */
    private ArrayList<Store> stores;
    /**
     * Receives the tapped Store. It stays null until setOnStoreSelectedListener is called.
     */
    private OnStoreSelectedListener onStoreSelectedListener;
    private Context context;

    public CartStoreAdapter(ArrayList<Store> stores) {
        this.stores = stores;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_cart_store, viewGroup, false);

        // Saved here so onBindViewHolder can hand it to Glide. A holder is always created before
        // it is bound, so the field is set by the first bind.
        context = viewGroup.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        Store s = stores.get(position);
        vh.setData(context, s);
        // The lambda captures the Store object, not the position, so the listener gets the item
        // that was bound to this row.
        vh.itemView.setOnClickListener(view -> onStoreSelectedListener.onSelected(s));
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    public void setOnStoreSelectedListener(OnStoreSelectedListener onStoreSelectedListener) {
        this.onStoreSelectedListener = onStoreSelectedListener;
    }

    /**
     * ViewHolder class
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textTitle,textContactName, textDesc, textLocation;
        private ImageView imgStore;

        public MyViewHolder(View itemView) {
            super(itemView);

            textTitle       = itemView.findViewById(R.id.textTitle);
            textContactName = itemView.findViewById(R.id.textContactName);
            textDesc       = itemView.findViewById(R.id.textDesc);
            textLocation    = itemView.findViewById(R.id.textLocation);
            imgStore        = itemView.findViewById(R.id.imgStore);
        }

        /**
         * The image URL is BaseURL.IMG_STORE_URL followed by the store's image name. The
         * placeholder colour shows until the load finishes, DiskCacheStrategy.ALL keeps both the
         * fetched and the resized image on disk, and dontAnimate skips the fade when a recycled
         * row gets a new picture.
         */
        private void setData(Context context, Store s) {

            // Store Image
            Glide.with(context)
                    .load(BaseURL.IMG_STORE_URL + s.getImage())
                    .placeholder(R.color.colorImgPlaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imgStore);

            // Title
            textTitle.setText(s.getStore_name());
        }
    }
}
