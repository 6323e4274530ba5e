/*
 * Shows deal products in RecyclerView rows. Each bind sets the product name, regular price and
 * start and end times. It then picks active or expired styling from the deal's status string, and
 * loads the product image with Picasso, falling back to a broken-image drawable on error. The
 * holder's views are public and written directly by onBindViewHolder. The strike-through on the
 * regular price is applied once, when each holder is created.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.TodaysDeal;

import com.sydanex.user.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter class for RecyclerView, showing list of Deals
 */
public class DealAdapter extends RecyclerView.Adapter<DealAdapter.MyViewHolder>{

    /**
     * Log tag for the image-URL debug line in onBindViewHolder.
     */
    private String TAG = DealAdapter.class.getSimpleName();
    private List<TodaysDeal> deals;
    private Context context;

    public DealAdapter(List<TodaysDeal> deals) {
        this.deals = deals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_deal, viewGroup, false);

        // Saved for resource lookups and for Picasso during binding.
        context = viewGroup.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        TodaysDeal product = deals.get(position);
        holder.textTitle.setText(product.getProduct_name());

        holder.textPrice.setText(context.getResources().getString(R.string.str_amount,
                                 product.getPrice()));

        holder.textStartTime.setText(product.getStart_time());
        holder.textEndTime.setText(product.getEnd_time());

        // Only the exact string "1" counts as an active deal. Any other value, including an empty
        // string, takes the expired branch, and a null status throws NullPointerException at
        // equals. Example: status "1", price 200, deal price 150 shows 150 in the price colour and
        // 200 struck through. Status "0" shows the expired text in grey and hides 200.
        if (product.getStatus().equals("1")) {
            holder.textOfferPrice.setText(context.getString(R.string.str_amount,
                                          product.getDeal_price()));
            holder.textOfferPrice.setTextColor(context.getResources()
                    .getColor(R.color.colorPrice));
            holder.textEndTime.setTextColor(context.getResources()
                    .getColor(R.color.colorForeground));

            // Each property changed in one branch (offer text, both text colours, price
            // visibility) is set again in the other branch. Recycled holders keep their last
            // values, so leaving one out would carry an earlier row's look into this one.
            holder.textPrice.setVisibility(View.VISIBLE);
        }
        else {
            // Expired
            holder.textOfferPrice.setText(context.getString(R.string.expired));
            holder.textOfferPrice.setTextColor(context.getResources()
                    .getColor(R.color.colorLightGray));
            holder.textEndTime.setTextColor(context.getResources()
                    .getColor(R.color.colorLightGray));

            // GONE, not INVISIBLE, so the hidden regular price takes no space in the row.
            holder.textPrice.setVisibility(View.GONE);
        }



        // Load Product Image
        String imgUrl = BaseURL.IMG_PRODUCT_URL + product.getProduct_image();
        Log.d(TAG, "onBindViewHolder: imgUrl = "+ imgUrl);

        // The placeholder shows while loading. The callback only handles failure, because on
        // success Picasso has already put the image into the view.
        Picasso.with(context)
                .load(imgUrl)
                .placeholder(R.drawable.img_default_land)
                .into(holder.imgProduct, new Callback() {
                    @Override
                    public void onSuccess() { }

                    @Override
                    public void onError() {
                        // The final holder is captured so the fallback drawable goes into the same
                        // ImageView the load was aimed at.
                        holder.imgProduct.setImageResource(R.drawable.img_broken_land);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    /**
     * ViewHolder class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textTitle, textStartTime, textEndTime, textOfferPrice, textPrice;
        public ImageView imgProduct;

        public MyViewHolder(View view) {
            super(view);

            textTitle     = view.findViewById(R.id.textTitle);
            textStartTime = view.findViewById(R.id.textStartTime);
            textEndTime   = view.findViewById(R.id.textEndTime);
            imgProduct    = view.findViewById(R.id.imgProduct);
            textOfferPrice= view.findViewById(R.id.textOfferPrice);
            textPrice     = view.findViewById(R.id.textPrice);

            // The strike-through flag is ORed in so the view's other paint flags stay set. It is
            // done once here because the price always shows struck through.
            textPrice.setPaintFlags(textPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
