/*
 * Lists products with their price, discount, stock state and cart quantity controls, and filters
 * them by name through Filterable. products holds the full list and filteredProducts the one on
 * screen; both start as the same reference, and binding, clicks and getItemCount all read
 * filteredProducts. The unit buttons change the number shown in textTotalUnit, and updateCart
 * writes that shown number into the cart through MyDB, so the TextView text is the working
 * quantity between taps. mServiceId picks the cart rule in updateCart. onCreateViewHolder captures
 * the Context used for strings and Picasso.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.listener.OnProductDetailClickListener;
import quabelia.city.passenger.models.Product;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Converter;
import quabelia.city.passenger.utils.MyDB;

import com.sydanex.user.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> implements Filterable {

    private String TAG = SearchAdapter.class.getSimpleName();
    private List<Product> products, filteredProducts;
    /**
     * Only the three-argument constructor sets this. updateCart compares it with "1" to choose how
     * the cart is written.
     */
    private String mServiceId = "";
    private Context context;
    /**
     * Built from the constructor's Context. The context field is set separately in
     * onCreateViewHolder, so the two can differ.
     */
    private MyDB myDB;
    private OnProductDetailClickListener onProductDetailClickListener;

    public SearchAdapter(List<Product> products, Context context) {
        this.products = products;
        // With no filter applied, both fields refer to one list.
        this.filteredProducts = products;
        myDB = new MyDB(context);
    }

    public SearchAdapter(List<Product> products, Context context, String serviceId) {
        this.products = products;
        this.filteredProducts = products;
        this.mServiceId = serviceId;
        myDB = new MyDB(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product,
                parent, false);
        context = parent.getContext();
        return new MyViewHolder(view);
    }

    public void setOnProductDetailClickListener(OnProductDetailClickListener
                                                        onProductDetailClickListener) {
        this.onProductDetailClickListener = onProductDetailClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgProduct, btnAddUnit, btnRemoveUnit, btnRemoveProduct;
        TextView textTitle, textTitle2, textPrice, textMrp, textDiscount,
                textPriceDesc, textSubTotal, textTotalUnit, btnAddProduct;
        LinearLayout layoutHolder;

        public MyViewHolder(View view) {
            super(view);
            layoutHolder = view.findViewById(R.id.layoutHolder);
            textTitle = view.findViewById(R.id.textTitle);
            textTitle2 = view.findViewById(R.id.textTitle2);
            textPrice = view.findViewById(R.id.textPrice);
            textPriceDesc = view.findViewById(R.id.textPriceDesc);
            textMrp = view.findViewById(R.id.textMrp);
            // Adds the strike-through flag so the MRP reads as a crossed-out original price.
            textMrp.setPaintFlags(textPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textDiscount = view.findViewById(R.id.textDiscount);
            textSubTotal = view.findViewById(R.id.textSubTotal);
            textTotalUnit = view.findViewById(R.id.textTotalUnit);
            imgProduct = view.findViewById(R.id.imgProduct);
            btnAddProduct = view.findViewById(R.id.btnAddProduct);
            btnAddUnit = view.findViewById(R.id.btnAddUnit);
            btnRemoveUnit = view.findViewById(R.id.btnRemoveUnit);
            btnRemoveProduct = view.findViewById(R.id.btnRemoveProduct);
            // Hidden at creation, and no code in this adapter shows it again.
            btnRemoveProduct.setVisibility(View.GONE);
            btnAddProduct.setOnClickListener(this);
            btnRemoveUnit.setOnClickListener(this);
            btnAddUnit.setOnClickListener(this);
            // onBindViewHolder later replaces this listener with the detail-opening one, so image
            // taps never reach onClick.
            imgProduct.setOnClickListener(this);
            view.findViewById(R.id.layoutParent).setOnClickListener(this);
        }

        private void setData(Product product) {
            textTitle.setText(product.getName());
            textTitle2.setText(product.getName());
            textPrice.setText(context.getString(R.string.str_amount, product.getPrice()));
            String productImg = product.getImgUrl();
            ViewGroup.LayoutParams params = layoutHolder.getLayoutParams();
            // A product with an image gets a 140dp holder showing the image and textTitle. A
            // product without one gets 148dp, with the image hidden and textTitle2 shown instead.
            if (productImg != null && !productImg.isEmpty()) {
                params.height = Converter.dpToPx(context, 140);
                layoutHolder.setLayoutParams(params);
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
                                imgProduct.setImageResource(R.drawable.img_broken);
                            }
                        });
            } else {
                params.height = Converter.dpToPx(context, 148);
                layoutHolder.setLayoutParams(params);
                imgProduct.setVisibility(View.GONE);
                textTitle.setVisibility(View.GONE);
                textTitle2.setVisibility(View.VISIBLE);
            }


            // Prices are strings, parsed as doubles and truncated to ints. For MRP "120.0" and
            // price "99.5", mrp is 120, price is 99, discountTotal is 21, and 21*100/120 gives 17
            // by integer division, shown as "17% OFF". A non-numeric string throws
            // NumberFormatException.
            int mrp = (int) Double.parseDouble(product.getMrp());
            int price = (int) Double.parseDouble(product.getPrice());
            int discountTotal = mrp - price;
            if (discountTotal > 0) {
                int discountInPercentage = (discountTotal * 100) / mrp;
                Log.d(TAG, "onBindViewHolder: discountInPercentage = " + discountInPercentage);
                // Integer division can round a small discount down to zero. For MRP 500 and price
                // 499, 100/500 is 0, so both labels stay hidden.
                if (discountInPercentage > 0) {
                    textDiscount.setText(String.format("%s%% OFF", discountInPercentage));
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

            // Stock must parse as an int. At zero or below, all three buttons are disabled, the
            // add button shows the out-of-stock text in red, and the count is 0.
            int stock = Integer.parseInt(product.getStock());
            if (stock <= 0) {
                btnAddProduct.setEnabled(false);
                btnRemoveUnit.setEnabled(false);
                btnAddUnit.setEnabled(false);
                btnAddProduct.setText(context.getString(R.string.str_out_of_stock));
                btnAddProduct.setBackground(context.getResources().getDrawable(R.drawable
                        .btn_add_disabled));
                btnAddProduct.setTextColor(context.getResources().getColor(R.color.colorRed));
                btnAddProduct.setVisibility(View.VISIBLE);
                textTotalUnit.setText("0");
            } else if (myDB.isInCart(product.getId(), product.getStoreId())) {
                // Each branch resets enabled state, text, background and colour. The holder is
                // recycled and may still carry the out-of-stock look of an earlier product.
                btnRemoveUnit.setEnabled(true);
                btnAddUnit.setEnabled(true);
                btnAddProduct.setEnabled(true);
                btnAddProduct.setText(context.getResources().getString(R.string.btn_add));
                btnAddProduct.setBackground(context.getResources().getDrawable(R.drawable
                        .btn_add));
                btnAddProduct.setTextColor(context.getResources().getColor(R.color
                        .colorPrimary));
                btnAddProduct.setVisibility(View.GONE);
                textTotalUnit.setText(myDB.getCartItemQty(product.getId(), product.getStoreId()));
            } else {
                btnRemoveUnit.setEnabled(true);
                btnAddUnit.setEnabled(true);
                btnAddProduct.setEnabled(true);
                btnAddProduct.setText(context.getResources().getString(R.string.btn_add));
                btnAddProduct.setBackground(context.getResources().getDrawable(R.drawable
                        .btn_add));
                btnAddProduct.setTextColor(context.getResources().getColor(R.color
                        .colorPrimary));
                btnAddProduct.setVisibility(View.VISIBLE);
                textTotalUnit.setText("0");
            }


            // The subtotal uses the cart quantity from MyDB, not textTotalUnit, and is rounded to
            // two decimals. For price 0.333 and quantity 3, 99.9 rounds to 100, giving 1.0.
            Double productUnit = Double.parseDouble(myDB.getInCartItemQty(product.getId(),
                    product.getStoreId()));
            Double productPrice = Double.parseDouble(product.getPrice());
            Double subTotal = Math.round(productPrice * productUnit * 100) / 100.0;
            textSubTotal.setText(context.getString(R.string.str_amount, String.valueOf(subTotal)));

        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // NO_POSITION means the holder no longer maps to a list item, so the method returns
            // instead of indexing with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Product product = filteredProducts.get(position);
            if (id == R.id.btnAddUnit) {
                addUnit(position);
            } else if (id == R.id.btnRemoveUnit) {
                // An empty count is treated as 0, and the count never goes below 0. updateCart
                // runs even when the count was already 0.
                int unit;
                if (textTotalUnit.getText().toString().equalsIgnoreCase("")) {
                    unit = 0;
                } else {
                    unit = Integer.parseInt(textTotalUnit.getText().toString());
                }
                if (unit > 0) {
                    unit--;
                    textTotalUnit.setText(String.valueOf(unit));
                }
                updateCart(position);

            } else if (id == R.id.btnAddProduct) {

                // The Add button works like the plus button, so a fresh item goes from 0 to 1.
                addUnit(position);

            }
        }

        private void addUnit(int position) {
            int stockInHand = Integer.parseInt(filteredProducts.get(position).getStock());
            Log.d(TAG, "addUnit: stockInHand = " + stockInHand);
            // The shown count is the starting point. With stock 5, a shown 5 becomes 6, which
            // exceeds stock, so a toast appears and neither the text nor the cart changes. A shown
            // 2 becomes 3 and is saved.
            int unit = Integer.parseInt(textTotalUnit.getText().toString());
            unit++;
            if (unit > stockInHand) {
                Alerts.toast(context, "Sorry no more stock available");
            } else {
                textTotalUnit.setText(String.valueOf(unit));
                updateCart(position);
            }

        }

        private void updateCart(int position) {
            Product product = filteredProducts.get(position);
            // Copies the product's fields, including store and service type, into the map handed
            // to MyDB.insertCartItem.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("product_id", product.getId());
            hashMap.put("product_name", product.getName());
            hashMap.put("category_id", product.getCatId());
            hashMap.put("parent_cat_id", product.getParentCatId());
            hashMap.put("product_description", product.getDesc());
            hashMap.put("deal_price", product.getDealPrice());
            hashMap.put("start_date", product.getStartDate());
            hashMap.put("start_time", product.getStartTime());
            hashMap.put("end_date", product.getEndDate());
            hashMap.put("end_time", product.getEndTime());
            hashMap.put("price", product.getPrice());
            hashMap.put("product_image", product.getImgUrl());
            hashMap.put("status", product.getStatus());
            hashMap.put("in_stock", product.getInStock());
            hashMap.put("unit_value", product.getUnitValue());
            hashMap.put("unit", product.getUnit());
            hashMap.put("rewards", product.getRewards());
            hashMap.put("stock", product.getStock());
            hashMap.put("title", product.getTitle());
            hashMap.put("store_id", product.getStoreId());
            hashMap.put("store_name", product.getStoreName());
            hashMap.put("store_image", product.getStoreImgUrl());
            hashMap.put("service_type", product.getServiceType());
            // For service "1", the shown quantity is inserted as is, even 0, with no isCanBeAdded
            // check. The product is also recorded as recently viewed.
            if (mServiceId.equals("1")) {
                myDB.insertCartItem(hashMap, Float.valueOf(textTotalUnit.getText().toString()));
                myDB.insertToRecentlyViewed(product);
                btnAddProduct.setVisibility(View.GONE);
            } else {
                // For other services, a nonzero count must pass isCanBeAdded for the parent
                // category, store and service. A count of 0 removes the item and brings back the
                // Add button.
                if (!textTotalUnit.getText().toString().equalsIgnoreCase("0")) {
                    if (myDB.isCanBeAdded(product.getParentCatId(), product.getStoreId(),
                            mServiceId)) {
                        myDB.insertCartItem(hashMap, Float.valueOf(textTotalUnit.getText().toString()));
                        myDB.insertToRecentlyViewed(product);
                        btnAddProduct.setVisibility(View.GONE);
                    } else {
                        // On refusal the cart stays unchanged, and the subtotal below and
                        // textTotalUnit show the stored quantity.
                        Alerts.dialogFailedToAdd(context, mServiceId);
                        // Resets the count to the stored cart quantity, or to "0" if the item is
                        // not in the cart.
                        textTotalUnit.setText(myDB.isInCart(product.getId(), product.getStoreId()) ? myDB.getCartItemQty(product.getId(), product.getStoreId()) : "0");
                    }
                } else {
                    myDB.removeItemFromCart(product.getId(), product.getStoreId());
                    btnAddProduct.setVisibility(View.VISIBLE);
                }
            }

            // The subtotal is recomputed from the stored quantity after the write, so a refused
            // add still shows the cart's figure. requireNonNull throws if the product has no
            // price.
            Double productUnit = Double.parseDouble(myDB.getInCartItemQty(product.getId(),
                    product.getStoreId()));
            Double productPrice = Double.parseDouble(Objects.requireNonNull(hashMap.get("price")));
            Double subTotal = Math.round(productPrice * productUnit * 100) / 100.0;
            // Written as a plain number here, while setData formats it with str_amount.
            textSubTotal.setText(String.valueOf(subTotal));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Product product = filteredProducts.get(position);
        holder.setData(product);
        // Opens the detail view with the position, the product and the count shown at click time.
        View.OnClickListener viewProduct = view -> {
            onProductDetailClickListener.onClicked(position, product,
                    holder.textTotalUnit.getText().toString());
        };
        // Set after setData, replacing the itemView and imgProduct listeners assigned in the
        // holder's constructor.
        holder.itemView.setOnClickListener(viewProduct);
        holder.imgProduct.setOnClickListener(viewProduct);

    }

    @Override
    public int getItemCount() {
        return filteredProducts.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Android runs this on a worker thread. Matching is a case-insensitive substring
                // test on getName, so "Mil" matches both "Milk" and "Almond milk".
                String charString = charSequence.toString();
                List<Product> result;
                // An empty query brings back the full list reference rather than a copy.
                if (charString.isEmpty()) {
                    // The worker thread only builds the result. filteredProducts is assigned on
                    // the main thread in publishResults.
                    result = products;
                } else {
                    ArrayList<Product> filteredList = new ArrayList<>();
                    for (Product product : products) {
                        if (product.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(product);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence,
                                          FilterResults filterResults) {
                // Runs on the main thread, then redraws every row, because the filtered list can
                // differ in both size and order.
                filteredProducts = (ArrayList<Product>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
