/*
 * Shows products as image tiles in a RecyclerView, loading each image with Picasso from
 * BaseURL.IMG_PRODUCT_URL plus the product's image path. onCreateViewHolder stores the parent's
 * Context, and onBindViewHolder then uses it for the network check, Picasso and the no-internet
 * dialog, so binding depends on a holder having been created first. Tapping a tile passes its
 * bound position to the listener given to setOnItemClickListener.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.listener.OnItemClickListener;
import quabelia.city.passenger.models.Product;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;

import com.sydanex.user.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecentlyViewedAdapter extends RecyclerView.Adapter<RecentlyViewedAdapter.MyViewHolder> {

    private String TAG = RecentlyViewedAdapter.class.getSimpleName();
    private Context context;
    /**
     * Holds the caller's list by reference, so getItemCount and binding see the caller's later
     * changes, and the caller must notify the adapter when it makes them.
     */
    private ArrayList<Product> products;
    private OnItemClickListener onItemClickListener;

    public RecentlyViewedAdapter(ArrayList<Product> products) {
        this.products = products;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored for onBindViewHolder, which has no parent view to take a Context from.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_recently_viewed,
                parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Product product = products.get(position);
        // Nothing is added between the base and the path: a path of "a.jpg" is appended straight
        // after IMG_PRODUCT_URL.
        String imgUrl = BaseURL.IMG_PRODUCT_URL + product.getImgUrl();
        Log.d(TAG, "onBindViewHolder: imgUrl = "+imgUrl);
        // When offline, no load is started and the view shows the default drawable. The
        // no-internet dialog is raised on every bind that happens offline.
        if (NetworkUtils.isConnected(context)) {
            Picasso.with(context)
                    .load(imgUrl)
                    .placeholder(R.drawable.img_default)
                    .into(holder.imgProduct, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // A failed load replaces the placeholder with the broken-image
                            // drawable, so a failure looks different from a load still in
                            // progress.
                            holder.imgProduct.setImageResource(R.drawable.img_broken);
                        }
                    });
        }else{
            // A recycled holder may still have a pending request from an earlier bind. Without the
            // cancel, that request could finish later and overwrite the default drawable.
            Picasso.with(context).cancelRequest(holder.imgProduct);
            holder.imgProduct.setImageResource(R.drawable.img_default);
            Alerts.dialogNoInternet(context);
        }

        // The click reports the position this holder was bound with, not a position looked up at
        // click time.
        holder.imgProduct.setOnClickListener(v -> onItemClickListener.onClicked(position));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Static holder that only looks up the imgProduct view.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgProduct;

        public MyViewHolder(View view) {
            super(view);
            imgProduct = view.findViewById(R.id.imgProduct);
        }
    }
}
