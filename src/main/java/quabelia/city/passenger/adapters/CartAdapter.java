/*
 * Shows cart lines, each a HashMap of string fields, with a quantity stepper, an add button and a
 * remove button, backed by MyDB as the stored cart. Quantity changes go through the row's count
 * text. The buttons edit textTotalUnit, then updateCart writes that number to MyDB, copies it into
 * the map's "qty", recomputes the subtotal from the stored quantity, and broadcasts
 * "Grocery_cart". Removing a line deletes it from MyDB and from the list, then calls the listener,
 * which must be set before any removal, and closes the screen once the list is empty.
 */
package quabelia.city.passenger.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.listener.OnItemRemovedListener;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Converter;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ProductHolder> {
    private String TAG = CartAdapter.class.getSimpleName();

    /**
     * Keys read from each map are product_id, store_id, product_name, price, unit, product_image,
     * qty and stock.
     */
    private ArrayList<HashMap<String, String>> cartItems;
    private Activity activity;
    /**
     * context is set in onCreateViewHolder, while activity comes from the constructor and is used
     * for strings and broadcasts.
     */
    private Context context;
    private MyDB myDB;

    private OnItemRemovedListener onItemRemovedListener;


    public CartAdapter(Activity activity, ArrayList<HashMap<String, String>> cartItems) {
        this.cartItems = cartItems;
        this.activity = activity;
        myDB = new MyDB(activity);
    }

    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_product, parent, false);

        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
        final HashMap<String, String> map = cartItems.get(position);

        holder.textTitle.setText(map.get("product_name"));
        holder.textTitle2.setText(map.get("product_name"));

        holder.textPrice.setText(activity.getString(R.string.str_amount, map.get("price")));
        holder.textPriceDesc.setText(map.get("unit"));

        // SUBTOTAL
        Double items = Double.parseDouble(myDB.getInCartItemQty(map.get("product_id"), map.get("store_id")));
        // requireNonNull throws if a map has no "price".
        Double price = Double.parseDouble(Objects.requireNonNull(map.get("price")));
        // The quantity comes from MyDB, not the map. The result is rounded to two decimals: 3 ×
        // 19.99 → 5997 → "59.97", and 2.5 × 1.333 = 3.3325 → 333 → "3.33". Whole amounts keep the
        // ".0", so 2 × 30 gives "60.0".
        String subTotal = String.valueOf(Math.round(items * price * 100) / 100.0);
        holder.textSubTotal.setText(activity.getString(R.string.str_amount, subTotal));

        String productImg = map.get("product_image");
        ViewGroup.LayoutParams params = holder.layoutHolder.getLayoutParams();
        if (productImg != null && !productImg.isEmpty()) {
            // Rows with an image are 140dp tall; rows without one are 144dp and show textTitle2
            // instead.
            params.height = Converter.dpToPx(context, 140);
            holder.layoutHolder.setLayoutParams(params);

            holder.imgProduct.setVisibility(View.VISIBLE);
            holder.textTitle.setVisibility(View.VISIBLE);
            holder.textTitle2.setVisibility(View.GONE);

            String imgUrl = BaseURL.IMG_PRODUCT_URL + productImg;
            Log.d(TAG, "onBindViewHolder: imgUrl = " + imgUrl);
            // The placeholder shows while the image loads; a failed load swaps in the broken-image
            // drawable.
            Picasso.with(context).load(imgUrl).placeholder(R.drawable.img_default)
                    .into(holder.imgProduct, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            holder.imgProduct.setImageResource(R.drawable.img_broken);
                        }
                    });
        } else {
            params.height = Converter.dpToPx(context, 144);
            holder.layoutHolder.setLayoutParams(params);

            holder.imgProduct.setVisibility(View.GONE);
            holder.textTitle.setVisibility(View.GONE);
            holder.textTitle2.setVisibility(View.VISIBLE);
        }

        // The shown count comes from the map's "qty", which updateCart keeps in step. The add button is shown only
        // when that count is 0.
        String quantity = map.get("qty");
        // With no "qty", the count text and add button keep whatever the recycled holder last
        // showed.
        if (quantity != null) {
            holder.textTotalUnit.setText(quantity);
            if (Integer.parseInt(quantity) > 0)
                holder.btnAddProduct.setVisibility(View.GONE);
            else
                holder.btnAddProduct.setVisibility(View.VISIBLE);
        } else
            Log.e(TAG, "onBindViewHolder: quantity is null");

        // An empty count counts as 0. Example: "1" becomes "0", so the line is removed from MyDB
        // and the list and a broadcast goes out. Then, because qty is 0, the add button is shown
        // instead of calling updateCart.
        holder.btnRemoveUnit.setOnClickListener(view -> {
            int qty = 0;
            if (!holder.textTotalUnit.getText().toString().equalsIgnoreCase("")) {
                qty = Integer.parseInt(holder.textTotalUnit.getText().toString());
            }

            if (qty > 0) {
                qty--;
                holder.textTotalUnit.setText(String.valueOf(qty));
            }

            // The check is on the text, so a row already showing "0" is removed on tap even though
            // qty did not change.
            if (holder.textTotalUnit.getText().toString().equalsIgnoreCase("0")) {
                myDB.removeItemFromCart(map.get("product_id"), map.get("store_id"));
                // The position here is the one captured when the row was bound.
                removeItem(position);
                updateIntent();
            }

            if (qty > 0) {
                updateCart(map, holder);
                holder.btnAddProduct.setVisibility(View.GONE);
            } else
                holder.btnAddProduct.setVisibility(View.VISIBLE);
        });

        // Both add buttons share the same stock-checked path.
        holder.btnAddProduct.setOnClickListener(view -> addUnit(map, holder));

        holder.btnAddUnit.setOnClickListener(view -> addUnit(map, holder));

        holder.btnRemoveProduct.setOnClickListener(view -> new AlertDialog.Builder(context)
                .setMessage("Do you want to remove this item from cart?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    myDB.removeItemFromCart(map.get("product_id"), map.get("store_id"));
                    removeItem(position);
                    updateIntent();
                })
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .show());
    }

    private void removeItem(int position) {
        cartItems.remove(position);
        // Every row is rebound, so the positions the remaining rows captured for their listeners
        // match the list again.
        notifyDataSetChanged();
        if (cartItems.size() == 0)
            Transitions.finishActivity(context);

        // The listener is called even after the screen has been asked to finish for an empty list.
        onItemRemovedListener.onRemoved(position);
    }

    public void setOnItemRemovedListener(OnItemRemovedListener onItemRemovedListener) {
        this.onItemRemovedListener = onItemRemovedListener;
    }

    /**
     * The count text must hold an integer here, unlike the remove path, which treats empty as 0.
     * Example: with stock 5, "5" would become 6, so a toast appears and nothing changes; "4"
     * becomes 5, which is shown and saved.
     */
    private void addUnit(HashMap<String, String> map, ProductHolder holder) {
        String stock = map.get("stock");
        if (stock != null) {
            int stockInHand = Integer.parseInt(stock);
            Log.d(TAG, "addUnit: stockInHand = " + stockInHand);

            int qty = Integer.parseInt(holder.textTotalUnit.getText().toString());
            qty++;
            if (qty > stockInHand)
                Alerts.toast(context, "Sorry no more stock available");
            else {
                holder.textTotalUnit.setText(String.valueOf(qty));
                updateCart(map, holder);
                holder.btnAddProduct.setVisibility(View.GONE);
            }
        } else
            Alerts.toast(context, "Problem with stock");
    }

    private void updateCart(HashMap<String, String> map, ProductHolder holder) {
        // MyDB receives the count parsed as a Float from the row's text.
        myDB.insertCartItem(map, Float.valueOf(holder.textTotalUnit.getText().toString()));
        // Keeping "qty" in the map means the next bind shows the new count.
        map.put("qty", holder.textTotalUnit.getText().toString());

        // SUBTOTAL
        Double items = Double.parseDouble(myDB.getInCartItemQty(map.get("product_id"), map.get("store_id")));
        Double price = Double.parseDouble(Objects.requireNonNull(map.get("price")));
        // The subtotal is read back from MyDB after the insert, so it reflects the stored
        // quantity.
        String subTotal = String.valueOf(Math.round(items * price * 100) / 100.0);
        holder.textSubTotal.setText(activity.getString(R.string.str_amount, subTotal));

        // The broadcast carries no amounts, so receivers must recompute totals themselves.
        updateIntent();
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    static
    class ProductHolder extends RecyclerView.ViewHolder {
        TextView textTitle, textTitle2, textPrice, textPriceDesc, textSubTotal, textTotalUnit;
        ImageView imgProduct, btnAddUnit, btnRemoveUnit, btnRemoveProduct;
        TextView btnAddProduct;
        LinearLayout layoutHolder;

        ProductHolder(@NonNull View view) {
            super(view);

            layoutHolder = view.findViewById(R.id.layoutHolder);
            textTitle = view.findViewById(R.id.textTitle);
            textTitle2 = view.findViewById(R.id.textTitle2);
            textPrice = view.findViewById(R.id.textPrice);
            textPriceDesc = view.findViewById(R.id.textPriceDesc);
            textSubTotal = view.findViewById(R.id.textSubTotal);
            textTotalUnit = view.findViewById(R.id.textTotalUnit);
            imgProduct = view.findViewById(R.id.imgProduct);
            btnAddUnit = view.findViewById(R.id.btnAddUnit);
            btnRemoveUnit = view.findViewById(R.id.btnRemoveUnit);
            btnRemoveProduct = view.findViewById(R.id.btnRemoveProduct);
            btnAddProduct = view.findViewById(R.id.btnAddProduct);

            // Discount and MRP views are hidden on every cart row.
            view.findViewById(R.id.textDiscount).setVisibility(View.GONE);
            view.findViewById(R.id.textMrp).setVisibility(View.GONE);
        }
    }

    private void updateIntent() {
        Intent updates = new Intent("Grocery_cart");
        updates.putExtra("type", "update");
        activity.sendBroadcast(updates);
    }
}
