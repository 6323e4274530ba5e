/*
 * Shows related products as cards, each with a title and an image, and gives the first and last
 * cards wider outer margins so the row has extra space at its start and end. onCreateViewHolder
 * stores the parent's Context. The inner MyViewHolder reads that Context in setData for the
 * network check and Picasso, and onBindViewHolder uses it for dp-to-pixel conversion. Tapping a
 * card passes its bound position to the listener given to setOnItemClickListener.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.listener.OnItemClickListener;
import quabelia.city.passenger.models.Product;
import quabelia.city.passenger.utils.Converter;
import quabelia.city.passenger.utils.NetworkUtils;

import com.sydanex.user.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RelatedProductAdapter extends RecyclerView.Adapter<RelatedProductAdapter.MyViewHolder> {

    private static String TAG = AddressAdapter.class.getSimpleName();
    private List<Product> items;
    private OnItemClickListener onItemClickListener;
    private Context context;

    public RelatedProductAdapter(List<Product> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_related_product, parent,
                false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Product item = items.get(position);
        holder.setData(item);
        // The whole item view is the click target, so a tap anywhere on the card reports this
        // position.
        holder.itemView.setOnClickListener(view -> onItemClickListener.onClicked(position));

        // The cast requires the card's parent to give it margin-aware layout params. The params
        // object is changed in place, not replaced.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.layoutParent.
                getLayoutParams();

        // Values are dp, converted to pixels with Converter.dpToPx. Margins run left, top, right,
        // bottom: the first card gets 16, 8, 8, 16; the last gets 8, 8, 16, 16; the others get 8,
        // 8, 8, 16. A one-item list takes the position 0 branch, so its card gets 16 on the left
        // and 8 on the right.
        int normalCorner = 8, largeCorner = 16;
        if (position == 0) {
            params.setMargins(Converter.dpToPx(context, largeCorner),
                    Converter.dpToPx(context, normalCorner), Converter.dpToPx(context, normalCorner),
                    Converter.dpToPx(context, largeCorner));
        } else if (position == items.size() - 1) {
            params.setMargins(Converter.dpToPx(context, normalCorner),
                    Converter.dpToPx(context, normalCorner), Converter.dpToPx(context, largeCorner),
                    Converter.dpToPx(context, largeCorner));
        } else {
            params.setMargins(Converter.dpToPx(context, normalCorner),
                    Converter.dpToPx(context, normalCorner), Converter.dpToPx(context, normalCorner),
                    Converter.dpToPx(context, largeCorner));
        }
        // setMargins only changes the params object and does not start a layout pass. Without this
        // call, a recycled card could keep the margins of its previous position.
        holder.layoutParent.requestLayout();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static so that setData can read the adapter's context, which is set in
     * onCreateViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textTitle;
        private ImageView imgProduct;
        private CardView layoutParent;

        public MyViewHolder(View view) {
            super(view);
            layoutParent = view.findViewById(R.id.layoutParent);
            textTitle = view.findViewById(R.id.textTitle);
            imgProduct = view.findViewById(R.id.imgProduct);
        }

        private void setData(Product item) {
            textTitle.setText(item.getTitle());
            // Built like the other adapters' URLs: the image path is appended straight to
            // IMG_PRODUCT_URL.
            String imgUrl = BaseURL.IMG_PRODUCT_URL + item.getImgUrl();
            Log.d(TAG, "onBindViewHolder: imgUrl = " + imgUrl);
            // When offline, no load starts. Any pending load for this view is cancelled and the
            // placeholder is shown.
            if (NetworkUtils.isConnected(context)) {
                Picasso.with(context)
                        .load(imgUrl)
                        .placeholder(R.color.colorImgPlaceholder)
                        .into(imgProduct, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // A failed load shows the broken-image drawable in place of the
                                // colour placeholder.
                                imgProduct.setImageResource(R.drawable.img_broken);
                            }
                        });
            }else {
                Picasso.with(context).cancelRequest(imgProduct);
                imgProduct.setImageResource(R.color.colorImgPlaceholder);
                // Offline binding only logs here. No dialog is raised, so the user just sees the
                // placeholder.
                Log.e(TAG, "setData: No internet");
            }
        }
    }
}
