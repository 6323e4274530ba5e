/*
 * Fills a RecyclerView with the lines of one order. Each row shows the product name, a quantity
 * line built from count, unit value and unit, the price formatted through the str_amount string,
 * and a product picture that Picasso loads from IMG_PRODUCT_URL. The context comes from the parent
 * in onCreateViewHolder and is reused in onBindViewHolder for both the string and the image.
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
import quabelia.city.passenger.models.OrderDetail;

import com.squareup.picasso.Picasso;
import com.sydanex.user.R;

import java.util.List;

/**
 * Adapter class of RecyclerView, showing the items of one order: product, quantity with its unit, and
 * price.
 */
public class MyOrderDetailAdapter extends RecyclerView.Adapter<MyOrderDetailAdapter.MyViewHolder> {

    private List<OrderDetail> orderDetails;
    private Context context;

    public MyOrderDetailAdapter(List<OrderDetail> orderDetails) {
        this.orderDetails = orderDetails;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_order_details, viewGroup, false);
        // Kept for onBindViewHolder; this works because a holder is always created before it is
        // bound.
        context = viewGroup.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        OrderDetail detail = orderDetails.get(position);
        vh.textProductName.setText(detail.getProduct_name());
        // For qty "2", unit_value "500" and unit "g" this reads "2 x 500 g"; a null field prints
        // as "null".
        vh.textQty.setText(detail.getQty() + " x " + detail.getUnit_value() + " " + detail.getUnit());
        // The price string is passed as the format argument of str_amount.
        vh.textPrice.setText(context.getString(R.string.str_amount, detail.getPrice()));
        // Only a placeholder is set here, unlike the category grid, which also sets an error
        // image.
        Picasso.with(context)
                .load(BaseURL.IMG_PRODUCT_URL + detail.getProduct_image())
                .placeholder(R.drawable.img_default)
                .into(vh.imgProduct);
    }

    @Override
    public int getItemCount() {
        return orderDetails.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textProductName, textQty, textPrice;
        private ImageView imgProduct;

        public MyViewHolder(View view) {
            super(view);
            textProductName = view.findViewById(R.id.textProductName);
            textQty = view.findViewById(R.id.textQty);
            textPrice = view.findViewById(R.id.textPrice);
            imgProduct = view.findViewById(R.id.imgProduct);
        }
    }
}
