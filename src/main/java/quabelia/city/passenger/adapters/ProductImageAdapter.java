/*
 * Shows a horizontal strip of product image thumbnails in a RecyclerView and reports taps by
 * position to an OnItemClickListener. Each thumbnail loads from the product image base URL through
 * Picasso when the device is online, and shows a colour placeholder when offline. Its background
 * shows whether the ProductImage is marked selected. The edge margins depend on the position, so
 * the first and last thumbnails get wider outer gaps.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.listener.OnItemClickListener;
import quabelia.city.passenger.models.ProductImage;
import quabelia.city.passenger.utils.Converter;
import quabelia.city.passenger.utils.NetworkUtils;

import com.sydanex.user.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductImageAdapter extends RecyclerView.Adapter<ProductImageAdapter.MyViewHolder> {

    private static String TAG = ProductImageAdapter.class.getSimpleName();

    /**
     * Taken from the parent in onCreateViewHolder and used by setData and the dp conversions, so
     * it is null until a holder has been created.
     */
    private Context context;
    private List<ProductImage> items;
    private OnItemClickListener onItemClickListener;

    public ProductImageAdapter(List<ProductImage> items) {
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_product_image, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ProductImage item = items.get(position);
        holder.setData(item);

        // Reports only the bind-time position. The listener must be set before a thumbnail is
        // tapped.
        holder.layoutParent.setOnClickListener(view -> {
            onItemClickListener.onClicked(position);
        });

        ViewGroup.MarginLayoutParams layoutParams
                = (ViewGroup.MarginLayoutParams) holder.layoutParent.getLayoutParams();

        // Values are in dp and converted per bind. Every item gets 4 dp on top and 8 dp below; the
        // first item gets 8 dp on the left and the last 8 dp on the right, with 4 dp elsewhere. A
        // one-item list takes the first-element branch.
        int marginParent = 4;
        int margin8 = 8;

        if(position == 0) {//First element
            layoutParams.setMargins(Converter.dpToPx(context, margin8),
                    Converter.dpToPx(context, marginParent),
                    Converter.dpToPx(context, marginParent),
                    Converter.dpToPx(context, margin8));
        } else if(position == items.size() - 1) {//Last element
            layoutParams.setMargins(Converter.dpToPx(context, marginParent),
                    Converter.dpToPx(context, marginParent),
                    Converter.dpToPx(context, margin8),
                    Converter.dpToPx(context, margin8));
        } else {
            layoutParams.setMargins(Converter.dpToPx(context, marginParent),
                    Converter.dpToPx(context, marginParent),
                    Converter.dpToPx(context, marginParent),
                    Converter.dpToPx(context, margin8));
        }

        // Margins changed on existing layout params only take effect after a new layout pass.
        holder.layoutParent.requestLayout();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layoutParent;
        private ImageView imgProduct;

        public MyViewHolder(View view) {
            super(view);

            layoutParent = view.findViewById(R.id.layoutParent);
            imgProduct = view.findViewById(R.id.imgProduct);
        }

        private void setData(ProductImage item) {
            String imgUrl = BaseURL.IMG_PRODUCT_URL + item.getUrl();
            Log.d(TAG, "onBindViewHolder: imgUrl = " + imgUrl);

            // When offline, no request is made and imgProduct shows the placeholder.
            if(NetworkUtils.isConnected(context)) {
                Picasso.with(context)
                        .load(imgUrl)
                        .placeholder(R.color.colorImgPlaceholder)
                        .into(imgProduct, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                imgProduct.setImageResource(R.drawable.img_broken);
                            }
                        });
            } else {
                Log.e(TAG, "setData: No internet");
                // Cancels any Picasso load still pending for this recycled ImageView, so it cannot
                // replace the offline placeholder when it finishes.
                Picasso.with(context).cancelRequest(imgProduct);
                imgProduct.setImageResource(R.color.colorImgPlaceholder);
            }

            // Selection is read from the model on every bind, so changing it needs the adapter to
            // be notified before the background updates.
            if(item.isSelected()) {
                layoutParent.setBackgroundResource(R.drawable.bg_product_image_selected);
            } else {
                layoutParent.setBackgroundResource(R.drawable.bg_product_image_default);
            }
        }
    }
}
