/*
 * Shows products as cards in a RecyclerView and lets the user change each product's cart quantity
 * in place. setData fills a card from a Product and the local cart store (MyDB), choosing an
 * out-of-stock, in-cart or not-in-cart layout. The unit counter text then serves as the working
 * quantity. Add and remove taps go through onClick to addUnit and updateCart, which write the
 * quantity to MyDB, read it back to show the subtotal, and push the total cart count to the
 * hosting MainActivity. Taps on the card or image go to the OnProductDetailClickListener with the
 * counter's current text.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.listener.OnProductDetailClickListener;
import quabelia.city.passenger.models.Product;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Converter;
import quabelia.city.passenger.utils.MyDB;

import com.sydanex.user.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {

    private String TAG = ProductAdapter.class.getSimpleName();

    private List<Product> products;
    /**
     * Set in onCreateViewHolder, not by the constructors, so setData and updateCart can use it
     * only after a holder has been created.
     */
    private Context context;
    private OnProductDetailClickListener onProductDetailClickListener;
    private MyDB myDB;
    /**
     * Stays empty with the two-argument constructor. Only the value "1" takes the service-type
     * conflict check in updateCart; any other value goes through isCanBeAdded.
     */
    private String mServiceId = "";

    public ProductAdapter(List<Product> products, Context context) {
        this.products = products;
        this.myDB = new MyDB(context);
    }

    public ProductAdapter(List<Product> products, Context context, String serviceId) {
        this.products = products;
        this.myDB = new MyDB(context);
        this.mServiceId = serviceId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product, parent, false);
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The whole card is rewritten on each bind because holders are recycled between products.
        final Product product = products.get(position);
        holder.setData(product);

        // Captures the bind-time position and reads the counter when tapped, so the listener gets
        // the quantity as it stands at that moment. onProductDetailClickListener must be set
        // before any tap reaches this lambda.
        View.OnClickListener viewProduct = view -> {
            onProductDetailClickListener.onClicked(position, product, holder.textTotalUnit.getText().toString());
        };

        holder.itemView.setOnClickListener(viewProduct);
        // Replaces the holder's own listener on imgProduct, so image taps open details rather than
        // reaching onClick.
        holder.imgProduct.setOnClickListener(viewProduct);
    }

    public void setOnProductDetailClickListener(OnProductDetailClickListener onProductDetailClickListener) {
        this.onProductDetailClickListener = onProductDetailClickListener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Acts as the click listener for its add, remove and add-unit buttons. Cart changes made here
     * are written straight to MyDB, not to the Product list.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout layoutHolder;
        TextView textTitle,textTitle2, textPrice,textPriceDesc,textMrp, textDiscount, textSubTotal, textTotalUnit;
        ImageView imgProduct;
        TextView btnAddProduct;
        ImageView btnAddUnit, btnRemoveUnit,btnRemoveProduct;

        public MyViewHolder(View view) {
            super(view);

            layoutHolder = view.findViewById(R.id.layoutHolder);
            textTitle = view.findViewById(R.id.textTitle);
            textTitle2 = view.findViewById(R.id.textTitle2);
            textPrice = view.findViewById(R.id.textPrice);
            textPriceDesc = view.findViewById(R.id.textPriceDesc);
            textMrp = view.findViewById(R.id.textMrp);
            // textMrp takes textPrice's paint flags plus strike-through, so the crossed-out MRP
            // matches the price styling.
            textMrp.setPaintFlags(textPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//Strike thru
            textDiscount = view.findViewById(R.id.textDiscount);
            textSubTotal = view.findViewById(R.id.textSubTotal);
            textTotalUnit = view.findViewById(R.id.textTotalUnit);
            imgProduct = view.findViewById(R.id.imgProduct);
            btnAddProduct = view.findViewById(R.id.btnAddProduct);
            btnAddUnit = view.findViewById(R.id.btnAddUnit);
            btnRemoveUnit = view.findViewById(R.id.btnRemoveUnit);
            btnRemoveProduct = view.findViewById(R.id.btnRemoveProduct);

            // The remove-product button is hidden on every card; quantity drops only through
            // btnRemoveUnit.
            btnRemoveProduct.setVisibility(View.GONE);

            btnAddProduct.setOnClickListener(this);
            btnRemoveUnit.setOnClickListener(this);
            btnAddUnit.setOnClickListener(this);

            imgProduct.setOnClickListener(this);

            view.findViewById(R.id.layoutParent).setOnClickListener(this);
        }

        private void setData(Product product) {
            textTitle.setText(product.getName());
            textTitle2.setText(product.getName());
            textPrice.setText(context.getString(R.string.str_amount, product.getPrice()));
            String productImg = product.getImgUrl();
            ViewGroup.LayoutParams layoutParams = layoutHolder.getLayoutParams();

            // A missing or empty image name gives a 148 dp card with the title in textTitle2. A
            // card with an image is 140 dp and uses textTitle instead.
            if (productImg == null ||  productImg.isEmpty()) {
                layoutParams.height = Converter.dpToPx(context, 148);
                layoutHolder.setLayoutParams(layoutParams);
                imgProduct.setVisibility(View.GONE);
                textTitle.setVisibility(View.GONE);
                textTitle2.setVisibility(View.VISIBLE);
            } else {
                layoutParams.height = Converter.dpToPx(context, 140);
                layoutHolder.setLayoutParams(layoutParams);
                imgProduct.setVisibility(View.VISIBLE);
                textTitle.setVisibility(View.VISIBLE);
                textTitle2.setVisibility(View.GONE);

                String imgUrl = BaseURL.IMG_PRODUCT_URL + productImg;
                Log.d(TAG, "onBindViewHolder: imgUrl = " + imgUrl);

                Picasso.with(context)
                        .load(imgUrl)
                        .placeholder(R.drawable.img_default)
                        .into(imgProduct, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // Picasso keeps the placeholder while loading; a failed load swaps
                                // in the broken-image drawable.
                                imgProduct.setImageResource(R.drawable.img_broken);
                            }
                        });
            }

            // Both amounts are parsed as doubles and truncated to whole numbers, so "199.99"
            // becomes 199 before the discount maths.
            int mrp = (int) Double.parseDouble(product.getMrp());
            int price = (int) Double.parseDouble(product.getPrice());

            int discount = mrp - price;
            if (discount > 0) {
                // Integer division rounds the percentage down. For example, MRP 250 and price 199
                // give 51 * 100 / 250 = 20, shown as "20% OFF". MRP 1000 and price 999 give 0, so
                // the MRP and discount are hidden even though the price is lower.
                int discountInPercentage = (discount * 100) / mrp;
                Log.d(TAG, "onBindViewHolder: discountInPercentage = " + discountInPercentage);
                if (discountInPercentage > 0) {
                    textDiscount.setText(discountInPercentage + "% OFF");
                    textMrp.setText(context.getString(R.string.str_amount, String.valueOf(mrp)));
                    textDiscount.setVisibility(View.VISIBLE);
                    textMrp.setVisibility(View.VISIBLE);
                } else {
                    textDiscount.setVisibility(View.GONE);
                    textMrp.setVisibility(View.GONE);
                }
            } else {
                textDiscount.setVisibility(View.GONE);
                textMrp.setVisibility(View.GONE);
            }

            textPriceDesc.setText(product.getUnit());

//            Check if added to cart
            if(Integer.parseInt(product.getStock()) <= 0) {
                btnRemoveUnit.setEnabled(false);
                btnAddUnit.setEnabled(false);

                btnAddProduct.setText(context.getString(R.string.str_out_of_stock));
                btnAddProduct.setTextSize(10);
                btnAddProduct.setBackground(context.getResources().getDrawable(R.drawable.btn_add_disabled));
                btnAddProduct.setTextColor(context.getResources().getColor(R.color.colorRed));
                btnAddProduct.setVisibility(View.VISIBLE);
                btnAddProduct.setEnabled(false);
                textTotalUnit.setText("0");
            } else if (myDB.isInCart(product.getId(), product.getStoreId())) {//Check is in cart or not
                btnRemoveUnit.setEnabled(true);
                btnAddUnit.setEnabled(true);

                // For a product already in the cart, the counter shows the stored quantity and the
                // add button is hidden, leaving the +/- controls.
                textTotalUnit.setText(myDB.getCartItemQty(product.getId(), product.getStoreId()));

                btnAddProduct.setText(context.getResources().getString(R.string.btn_add));
                btnAddProduct.setTextSize(16);
                btnAddProduct.setBackground(context.getResources().getDrawable(R.drawable.btn_add));
                btnAddProduct.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                btnAddProduct.setVisibility(View.GONE);
                btnAddProduct.setEnabled(true);
            } else {
                btnRemoveUnit.setEnabled(true);
                btnAddUnit.setEnabled(true);

                btnAddProduct.setText(context.getResources().getString(R.string.btn_add));
                btnAddProduct.setTextSize(16);
                btnAddProduct.setBackground(context.getResources().getDrawable(R.drawable.btn_add));
                btnAddProduct.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                btnAddProduct.setVisibility(View.VISIBLE);
                btnAddProduct.setEnabled(true);
                textTotalUnit.setText("0");
            }

            // The subtotal is price times the quantity stored in MyDB, rounded to two decimals.
            // For example, 12.5 * 3 = 37.5 gives Math.round(3750.0) / 100.0 = 37.5.
            Double items = Double.parseDouble(myDB.getInCartItemQty(product.getId(), product.getStoreId()));
            Double priceD = Double.parseDouble(product.getPrice());
            textSubTotal.setText(context.getString(R.string.str_amount, String.valueOf(Math.round(priceD * items * 100) / 100.0)));
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the current position, not the one at bind time. It returns
            // NO_POSITION while the item is being removed or rebound, and the click is then
            // dropped.
            final int id = view.getId();
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final Product product = products.get(position);

            if(id == R.id.btnAddUnit) {
                addUnit(position);
            } else if(id == R.id.btnRemoveUnit) {
                // An empty counter counts as 0. The counter never goes below 0, and updateCart
                // still runs at 0, so tapping minus on 0 removes the product from the cart again.
                int qty = 0;
                if(!textTotalUnit.getText().toString().equalsIgnoreCase("")) {
                    qty = Integer.parseInt(textTotalUnit.getText().toString());
                }

                if(qty > 0) {
                    qty--;
                    textTotalUnit.setText(String.valueOf(qty));
                }

                updateCart(position);
            } else if(id == R.id.btnAddProduct) {
                // Ids other than the three buttons, such as layoutParent, match no branch and do
                // nothing here.
                addUnit(position);
            }
        }

        private void addUnit(int position) {
            // The new quantity is checked against the product's stock. For example, with stock 3
            // and counter 3, qty becomes 4 > 3, so a toast shows and the counter and cart stay
            // unchanged.
            int stockInHand = Integer.parseInt(products.get(position).getStock());
            Log.d(TAG, "addUnit: stockInHand = " + stockInHand);

            int qty = Integer.parseInt(textTotalUnit.getText().toString());
            qty++;

            if(qty > stockInHand) {
                Alerts.toast(context, "Sorry no more stock available");
            } else {
                textTotalUnit.setText(String.valueOf(qty));
                updateCart(position);
            }
        }

        /**
         * Reads the desired quantity from textTotalUnit, so callers must set the counter first.
         * The map holds the product fields that insertCartItem stores for the cart row.
         */
        private void updateCart(int position) {
            Product product = products.get(position);
            final HashMap<String, String> map = new HashMap<>();
            map.put("product_id", product.getId());
            map.put("product_name", product.getName());
            map.put("category_id", product.getCatId());
            map.put("parent_cat_id", product.getParentCatId());
            map.put("product_description", product.getDesc());
            map.put("deal_price", product.getDealPrice());
            map.put("start_date", product.getStartDate());
            map.put("start_time", product.getStartTime());
            map.put("end_date", product.getEndDate());
            map.put("end_time", product.getEndTime());
            map.put("price", product.getPrice());
            map.put("product_image", product.getImgUrl());
            map.put("status", product.getStatus());
            map.put("in_stock", product.getInStock());
            map.put("unit_value", product.getUnitValue());
            map.put("unit", product.getUnit());
            map.put("rewards", product.getRewards());
            map.put("stock", product.getStock());
            map.put("title", product.getTitle());
            map.put("store_id", product.getStoreId());
            map.put("store_name", product.getStoreName());
            map.put("store_image", product.getStoreImgUrl());
            map.put("service_type", product.getServiceType());

            // A counter of "0" removes the row and shows the add button again; any other value is
            // an insert or update attempt.
            if(!textTotalUnit.getText().toString().equalsIgnoreCase("0")) {
                if (mServiceId.equals("1")){
                    // With service "1", the item is refused while the cart holds items of another
                    // service type.
                    if (myDB.getCartCountNotForThisServiceType(mServiceId) > 0)
                    {
                        Alerts.dialogFailedToAdd(context, mServiceId);
                        // On refusal, the counter reverts to the stored quantity, or "0" if the
                        // product is not in the cart, so the display matches MyDB.
                        textTotalUnit.setText(myDB.isInCart(product.getId(), product.getStoreId()) ? myDB.getCartItemQty(product.getId(), product.getStoreId()) : "0");
                    } else {
                        myDB.insertCartItem(map, Float.valueOf(textTotalUnit.getText().toString()));
                        myDB.insertToRecentlyViewed(product);
                        btnAddProduct.setVisibility(View.GONE);
                    }
                }else{
                    // For other services, MyDB decides from the parent category, store and service
                    // id whether the item may join the current cart.
                    if (myDB.isCanBeAdded(product.getParentCatId(), product.getStoreId(), mServiceId)){
                        myDB.insertCartItem(map, Float.valueOf(textTotalUnit.getText().toString()));
                        myDB.insertToRecentlyViewed(product);
                        btnAddProduct.setVisibility(View.GONE);
                    }else{
                        Alerts.dialogFailedToAdd(context, mServiceId);
                        textTotalUnit.setText(myDB.isInCart(product.getId(), product.getStoreId()) ? myDB.getCartItemQty(product.getId(), product.getStoreId()) : "0");
                    }
                }
            } else {
                myDB.removeItemFromCart(product.getId(), product.getStoreId());
                btnAddProduct.setVisibility(View.VISIBLE);
            }

            // The quantity is read back from MyDB rather than taken from the counter, so a refused
            // add still shows the old subtotal.
            double items = Double.parseDouble(myDB.getInCartItemQty(product.getId(), product.getStoreId()));
            double price = Double.parseDouble(Objects.requireNonNull(map.get("price")));
            textSubTotal.setText(context.getString(R.string.str_amount, String.valueOf(Math.round(price * items * 100) / 100.0)));

            ((MainActivity) context).setCartCounter(String.valueOf(myDB.getCartCount("")));
        }
        
    }
}
