/*
 * Shows top-selling products as rows that each carry a formatted price, a name and an image loaded
 * by Picasso. A placeholder image shows while the image loads, and a broken-image drawable
 * replaces it if loading fails.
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
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.TopSellingProduct;

import com.sydanex.user.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TopSellingAdapter extends RecyclerView.Adapter<TopSellingAdapter.MyViewHolder> {

    private Context context;
    /**
     * This log tag is used to log each image URL as it is built.
     */
    private String TAG= TopSellingProduct.class.getSimpleName();
    private List<TopSellingProduct> topSellingProducts;

    public TopSellingAdapter(List<TopSellingProduct> topSellingProducts) {
        this.topSellingProducts = topSellingProducts;
    }

    @NonNull
    @Override
    public TopSellingAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_top_selling,parent,false);
        // The context is kept so that onBindViewHolder can format prices with a string resource
        // and give it to Picasso.
        context=parent.getContext();
        return new TopSellingAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TopSellingAdapter.MyViewHolder holder, final int position) {
        final TopSellingProduct topProduct=topSellingProducts.get(position);

        //set data
        holder.textPrice.setText(context.getString(R.string.str_amount,topProduct.getPrice()));

        // The full image address is the product image base URL with the product's image name
        // appended.
        String imgUrl=BaseURL.IMG_PRODUCT_URL+topProduct.getProduct_image();
        Log.d(TAG, "onBindViewHolder: imgUrl = "+imgUrl);
        // The placeholder is drawn until the load finishes; on success Picasso itself puts the
        // image into the view, so onSuccess has nothing to do.
        Picasso.with(context).load(imgUrl).placeholder(R.drawable.img_default_land).into(holder.imgProduct, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // A failed load swaps the placeholder for the broken-image drawable, so the row
                // does not look like it is still loading.
                holder.imgProduct.setImageResource(R.drawable.img_broken_land);
            }
        });

        // The product name is set as is, with no check for null or empty.
        holder.textTitle.setText(topProduct.getProduct_name());

    }

    @Override
    public int getItemCount() {
        return topSellingProducts.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView textTitle, textPrice;
        public ImageView imgProduct;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textTitle =itemView.findViewById(R.id.textTitle);
            textPrice =itemView.findViewById(R.id.textPrice);
            imgProduct =itemView.findViewById(R.id.imgProduct);
        }
    }

}
