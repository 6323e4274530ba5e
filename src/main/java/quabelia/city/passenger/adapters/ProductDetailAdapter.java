/*
 * Shows a product's title and description pairs as rows in a RecyclerView, with a divider between
 * rows but not after the last one.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.models.DetailItem;

import com.sydanex.user.R;

import java.util.List;

public class ProductDetailAdapter extends RecyclerView.Adapter<ProductDetailAdapter.MyViewHolder> {

    /**
     * Unused by the shown code, apart from being the class name.
     */
    private static String TAG = ProductDetailAdapter.class.getSimpleName();

    private Context context;
    private List<DetailItem> items;

    public ProductDetailAdapter(List<DetailItem> items) {
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept from the parent view. It is only assigned here and used for inflation.
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_product_detail, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DetailItem item = items.get(position);
        holder.setData(item);

        // Set in both branches because a recycled last-row holder may later show a middle row.
        // With 4 items, only position 3 hides its divider.
        if(position == items.size() - 1) {//Last element
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView textTitle;
        private TextView textDescription;
        private View divider;

        public MyViewHolder(View view) {
            super(view);

            textTitle = view.findViewById(R.id.textTitle);
            textDescription = view.findViewById(R.id.textDescription);
            divider = view.findViewById(R.id.divider);
        }

        /**
         * Text only; the divider's visibility is handled in onBindViewHolder because it depends on
         * the position.
         */
        private void setData(DetailItem item) {
            textTitle.setText(item.getTitle());
            textDescription.setText(item.getDescription());
        }
    }
}
