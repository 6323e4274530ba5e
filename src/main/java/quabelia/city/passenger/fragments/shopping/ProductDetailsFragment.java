/*
 * Shows one shopping product. It reads a product passed as JSON in the "data" argument, requests
 * the full record for the user's selected store, and fills in price, discount, stock state, text
 * sections, an image gallery and related products from the response. getProductDetails is the only
 * loader: onCreateView calls it, and every onResume calls it again once product is set, so the
 * screen is rebuilt from fresh data each time. The add, plus and minus buttons go through addUnit
 * or the remove handler into updateCart. updateCart writes the shown quantity to the local MyDB
 * cart and refreshes the cart counter on MainActivity, and the quantity text is the state these
 * handlers share.
 */
package quabelia.city.passenger.fragments.shopping;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.acts.ViewImageActivity;
import quabelia.city.passenger.adapters.ProductDetailAdapter;
import quabelia.city.passenger.adapters.ProductImageAdapter;
import quabelia.city.passenger.adapters.RelatedProductAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.DetailItem;
import quabelia.city.passenger.models.Product;
import quabelia.city.passenger.models.ProductImage;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity, because onCreateView and updateCart cast the context to it and a
 * different host activity would throw ClassCastException.
 */
public class ProductDetailsFragment extends Fragment {

    private static final String TAG = ProductDetailsFragment.class.getSimpleName();

    /**
     * Set in onAttach before any view work, and used for every resource lookup, toast, request and
     * database call made by the fragment.
     */
    private Context context;
    /**
     * First holds the product parsed from the arguments, then is replaced by the fuller record
     * from each successful response. The click handlers read this field when they run, so they
     * always act on the most recently stored product.
     */
    private Product product;
    /**
     * Created in onCreateView, and only when arguments exist; the response handler and updateCart
     * both rely on it being set by then.
     */
    private MyDB myDB;

    private RelativeLayout layoutProgress;
    private RecyclerView listImages, listDetails, listRelatedProducts;
    private ImageView imgProduct, btnRemoveUnit, btnAddUit;
    private TextView textPrice,
            textMrp,
            textDiscount,
            textTitle,
            textTotalUnit,
            btnAddProduct,
            textDescription,
            textDescription2,
            textHowToUse,
            textHowToUse2,
            textBenefits,
            textBenefits2,
            textDisclaimer;
    private LinearLayout layoutDetails, layoutImageList, layoutRelatedProducts, layoutHowToUse, layoutBenefits, layoutDisclaimer;
    /**
     * URL of the main image currently shown. It starts empty, so tapping the main image does
     * nothing until a gallery image has been chosen from a response.
     */
    private String imageUrl = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // product is set only when arguments were present. On first display onCreateView has
        // already set it, so the details are requested from onCreateView and again from here.
        if (product != null) {
            getProductDetails(product.getId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_product_details, container, false);

        // Without arguments the inflated view is returned with no fields bound and no request
        // sent, and onResume then skips loading because product stays null.
        if (getArguments() != null) {

            // The title shown in MainActivity comes from the passed product, because the server
            // record is not loaded yet; search, notification and offers buttons are hidden while
            // this screen is shown.
            product = new Gson().fromJson(getArguments().getString("data"), Product.class);
            ((MainActivity) requireContext()).setTitle(product.getTitle());
            ((MainActivity) requireContext()).btnSearch.setVisibility(View.GONE);
            ((MainActivity) requireContext()).btnNotification.setVisibility(View.GONE);
            ((MainActivity) requireContext()).btnOffers.setVisibility(View.GONE);

            myDB = new MyDB(context);

            layoutProgress = view.findViewById(R.id.layoutProgress);
            // The progress overlay stays visible until the request's success or error callback
            // hides it.
            layoutProgress.setVisibility(View.VISIBLE);
            layoutDetails = view.findViewById(R.id.layoutDetails);
            layoutImageList = view.findViewById(R.id.layoutImageList);
            layoutRelatedProducts = view.findViewById(R.id.layoutRelatedProducts);
            layoutHowToUse = view.findViewById(R.id.layoutHowToUse);
            layoutBenefits = view.findViewById(R.id.layoutBenefits);
            layoutDisclaimer = view.findViewById(R.id.layoutDisclaimer);
            listImages = view.findViewById(R.id.listImages);
            // The gallery thumbnails scroll horizontally; the related products list below is set
            // up the same way in two steps.
            listImages.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            listDetails = view.findViewById(R.id.listDetails);
            listDetails.setLayoutManager(new LinearLayoutManager(context));
            listRelatedProducts = view.findViewById(R.id.listRelatedProducts);
            LinearLayoutManager lmlistRelatedProducts = new LinearLayoutManager(context);
            lmlistRelatedProducts.setOrientation(LinearLayoutManager.HORIZONTAL);
            listRelatedProducts.setLayoutManager(lmlistRelatedProducts);
            imgProduct = view.findViewById(R.id.imgProduct);

            imgProduct.setOnClickListener(clickedView -> {
                // Opens the full-screen viewer only for a non-empty, well-formed URL, which exists
                // only after a response supplied at least one image.
                if (imageUrl != null && !imageUrl.isEmpty() && URLUtil.isValidUrl(imageUrl)) {
                    startActivity(new Intent(context, ViewImageActivity.class).putExtra("url", imageUrl));
                    Transitions.startActivity(context);
                }
            });


            btnRemoveUnit = view.findViewById(R.id.btnRemoveUnit);
            btnAddUit = view.findViewById(R.id.btnAddUnit);
            textPrice = view.findViewById(R.id.textPrice);
            textMrp = view.findViewById(R.id.textMrp);
            // The strike-through marks the MRP as the original price. The paint flags are read
            // from textPrice and the strike flag is added to them.
            textMrp.setPaintFlags(textPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textDiscount = view.findViewById(R.id.textDiscount);
            textTitle = view.findViewById(R.id.textTitle);
            textTotalUnit = view.findViewById(R.id.textTotalUnit);
            btnAddProduct = view.findViewById(R.id.btnAddProduct);
            textDescription = view.findViewById(R.id.textDescription);
            textDescription2 = view.findViewById(R.id.textDescription2);
            textHowToUse = view.findViewById(R.id.textHowToUse);
            textHowToUse2 = view.findViewById(R.id.textHowToUse2);
            textBenefits = view.findViewById(R.id.textBenefits);
            textBenefits2 = view.findViewById(R.id.textBenefits2);
            textDisclaimer = view.findViewById(R.id.textDisclaimer);

            getProductDetails(product.getId());

        }

        return view;
    }

    /**
     * Sends a POST with product_id and the selected store_id. On success it rebinds every section
     * of the screen from the response and hides any section whose array is empty. Without a
     * connection it only shows the no-internet dialog, so the progress overlay is left visible.
     */
    private void getProductDetails(String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("store_id", Storage.userSelectedStoreId(context));
        Log.d(TAG, "getProductDetails: params = " + params);
        if (NetworkUtils.isConnected(context)) {
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_SINGLE_PRODUCT, params, response -> {
                // The overlay is hidden before parsing, so the failure paths below also clear it.
                layoutProgress.setVisibility(View.GONE);
                Log.d(TAG, "getProductDetails: response = " + response.toString());
                try {

                    // The success flag is read from the key "responce" as spelled. A false value
                    // leads to the generic toast, and a missing key leads to the JSONException
                    // handler.
                    boolean status = response.getBoolean("responce");
                    if (status) {
                        product = new Gson().fromJson(response.getJSONObject("data").toString(), Product.class);

                        textPrice.setText(context.getString(R.string.str_amount, product.getPrice()));
                        textTitle.setText(product.getName());
                        // The quantity is reset to 0 on every load and is overwritten below only
                        // when the product is already in the cart.
                        textTotalUnit.setText("0");

                        // Both prices are parsed as doubles and truncated to ints. For example,
                        // MRP "120.50" and price "99.99" become 120 and 99, giving a discount of
                        // 21; 21*100/120 is 17 by integer division, shown as "17% OFF" next to MRP
                        // "120".
                        int mrp = (int) Double.parseDouble(product.getMrp());
                        int price = (int) Double.parseDouble(product.getPrice());
                        int discount = mrp - price;
                        // When the price is equal to or above the MRP, both the discount label and
                        // the struck-out MRP are hidden.
                        if (discount > 0) {
                            int discountInPercentage = ((discount * 100) / mrp);
                            Log.d(TAG, "getProductDetails: discountInPercentage = " + discountInPercentage);
                            textDiscount.setText(discountInPercentage + "% OFF");
                            textMrp.setText(context.getString(R.string.str_amount, String.valueOf(mrp)));
                            textDiscount.setVisibility(View.VISIBLE);
                            textMrp.setVisibility(View.VISIBLE);
                        } else {
                            textDiscount.setVisibility(View.GONE);
                            textMrp.setVisibility(View.GONE);
                        }
                        // Stock must be integer text. Zero or below disables both quantity buttons
                        // and turns the add button into a disabled, smaller, red out-of-stock
                        // label.
                        if (Integer.parseInt(product.getStock()) <= 0) {
                            btnRemoveUnit.setEnabled(false);
                            btnAddUit.setEnabled(false);
                            btnAddProduct.setText(context.getString(R.string.str_out_of_stock));
                            btnAddProduct.setTextSize(10);
                            btnAddProduct.setBackground(context.getResources().getDrawable(R.drawable.btn_add_disabled));
                            btnAddProduct.setTextColor(context.getResources().getColor(R.color.colorRed));
                            btnAddProduct.setVisibility(View.VISIBLE);
                            btnAddProduct.setEnabled(false);
                        } else {
                            btnRemoveUnit.setEnabled(true);
                            btnAddUit.setEnabled(true);
                            // Already in the cart: the stored quantity is shown and the add button
                            // is hidden. Its style is still reset, so it looks normal when
                            // removing the last unit makes it visible again.
                            if (myDB.isInCart(product.getId(), product.getStoreId())) {
                                textTotalUnit.setText(myDB.getCartItemQty(product.getId(), product.getStoreId()));
                                btnAddProduct.setVisibility(View.GONE);
                                btnAddProduct.setTextSize(16);
                                btnAddProduct.setBackground(context.getResources().getDrawable(R.drawable.btn_add));
                                btnAddProduct.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                btnAddProduct.setEnabled(true);
                                btnAddProduct.setText(context.getResources().getString(R.string.btn_add));
                            } else if (!myDB.isInCart(product.getId(), product.getStoreId())) {
                                btnAddProduct.setVisibility(View.VISIBLE);
                                btnAddProduct.setTextSize(16);
                                btnAddProduct.setBackground(context.getResources().getDrawable(R.drawable.btn_add));
                                btnAddProduct.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                btnAddProduct.setEnabled(true);
                                btnAddProduct.setText(context.getResources().getString(R.string.btn_add));
                            }
                        }

                        // The add button and the plus button both go through addUnit.
                        // setOnClickListener replaces any earlier listener, so reloading does not
                        // stack handlers.
                        btnAddProduct.setOnClickListener(view -> addUnit(product, textTotalUnit, btnAddProduct));
                        btnAddUit.setOnClickListener(view -> addUnit(product, textTotalUnit, btnAddProduct));

                        // Empty text counts as 0, and the count never goes below 0. updateCart
                        // still runs at 0, and that removes the item from the cart.
                        btnRemoveUnit.setOnClickListener(view -> {
                            int qty = 0;
                            if (!textTotalUnit.getText().toString().equalsIgnoreCase("")) {
                                qty = Integer.parseInt(textTotalUnit.getText().toString());
                            }
                            if (qty > 0) {
                                qty--;
                                textTotalUnit.setText(String.valueOf(qty));
                            }
                            updateCart(product, textTotalUnit, btnAddProduct);
                        });

                        // Each text section uses only the first array entry: detail_name as the
                        // heading and detail_value as the body. Array keys are read as spelled,
                        // and a missing key stops the remaining binding through JSONException.
                        JSONArray descArr = response.getJSONArray("Descsripition");
                        if (descArr.length() > 0) {
                            JSONObject obj = descArr.getJSONObject(0);
                            textDescription.setText(obj.getString("detail_name"));
                            textDescription2.setText(obj.getString("detail_value"));
                        } else {
                            // With no entry, a fixed heading and the product's own description are
                            // used. Unlike the other sections, this one is never hidden.
                            textDescription.setText("Description");
                            textDescription2.setText(product.getDesc());
                        }


                        JSONArray howToUseArr = response.getJSONArray("HowtoUse");
                        if (howToUseArr.length() > 0) {
                            JSONObject obj = howToUseArr.getJSONObject(0);
                            textHowToUse.setText(obj.getString("detail_name"));
                            textHowToUse2.setText(obj.getString("detail_value"));
                        } else {
                            layoutHowToUse.setVisibility(View.GONE);
                        }


                        JSONArray benefitsArr = response.getJSONArray("Benefits");
                        if (benefitsArr.length() > 0) {
                            JSONObject obj = benefitsArr.getJSONObject(0);
                            textBenefits.setText(obj.getString("detail_name"));
                            textBenefits2.setText(obj.getString("detail_value"));
                        } else {
                            layoutBenefits.setVisibility(View.GONE);
                        }


                        JSONArray disclaimerArr = response.getJSONArray("Desclimer");
                        if (disclaimerArr.length() > 0) {
                            JSONObject obj = disclaimerArr.getJSONObject(0);
                            String title = obj.getString("detail_name");
                            String description = obj.getString("detail_value");
                            // The disclaimer is shown as a single line of the form "heading:
                            // body".
                            textDisclaimer.setText(title + ": " + description);
                        } else {
                            layoutDisclaimer.setVisibility(View.GONE);
                        }

                        // Every ProductInformation entry becomes one DetailItem row in the details
                        // list, in the order the server sent them.
                        JSONArray detailArr = response.getJSONArray("ProductInformation");
                        if (detailArr.length() > 0) {
                            ArrayList<DetailItem> items = new ArrayList<>();
                            for (int i = 0; i < detailArr.length(); i++) {
                                DetailItem item = new Gson().fromJson(detailArr.getJSONObject(i).toString(), DetailItem.class);
                                items.add(item);
                            }
                            ProductDetailAdapter productDetailAdapter = new ProductDetailAdapter(items);
                            listDetails.setAdapter(productDetailAdapter);
                        } else {
                            layoutDetails.setVisibility(View.GONE);
                        }

                        // The first image is preselected and loaded into the main view. The
                        // thumbnail strip is hidden when there is only one image, since there is
                        // nothing else to choose.
                        JSONArray imageArr = response.getJSONArray("Images");
                        if (imageArr.length() > 0) {
                            if (imageArr.length() < 2) {
                                layoutImageList.setVisibility(View.GONE);
                            }
                            ArrayList<ProductImage> items = new ArrayList<>();
                            for (int i = 0; i < imageArr.length(); i++) {
                                ProductImage item = new Gson().fromJson(imageArr.getJSONObject(i).toString(), ProductImage.class);
                                items.add(item);
                            }
                            items.get(0).setSelected(true);
                            imageUrl = BaseURL.IMG_PRODUCT_URL + items.get(0).getUrl();
                            Log.d(TAG, "onBindViewHolder: imageUrl = " + imageUrl);
                            if (NetworkUtils.isConnected(context)) {
                                // Picasso shows the placeholder colour while loading and the
                                // broken-image drawable on error. When offline it only logs, so
                                // the main view keeps whatever it showed before.
                                Picasso.with(context).load(imageUrl).placeholder(R.color.colorImgPlaceholder).into(imgProduct, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        Log.e(TAG, "onError: image loading failed");
                                        imgProduct.setImageResource(R.drawable.img_broken);
                                    }
                                });
                            } else {
                                Log.e(TAG, "onBindViewHolder: No internet");
                            }
                            ProductImageAdapter productImageAdapter = new ProductImageAdapter(items);
                            listImages.setAdapter(productImageAdapter);
                            // Tapping a thumbnail clears every selected flag, marks the tapped one
                            // and redraws the strip. It then loads that image into the main view
                            // and stores its URL for the full-screen viewer.
                            productImageAdapter.setOnItemClickListener(position -> {

                                for (int pos = 0; pos < items.size(); pos++) {
                                    items.get(pos).setSelected(false);
                                }
                                items.get(position).setSelected(true);
                                productImageAdapter.notifyDataSetChanged();

                                imageUrl = BaseURL.IMG_PRODUCT_URL + items.get(position).getUrl();
                                Log.d(TAG, "onBindViewHolder: imageUrl = " + imageUrl);
                                if (NetworkUtils.isConnected(context)) {
                                    Picasso.with(context).load(imageUrl).placeholder(R.color.colorImgPlaceholder).into(imgProduct, new Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError() {
                                            Log.e(TAG, "onError: image loading failed");
                                            imgProduct.setImageResource(R.drawable.img_broken);
                                        }
                                    });
                                } else {
                                    Log.e(TAG, "onBindViewHolder: No internet");
                                }
                            });
                        } else {
                            layoutImageList.setVisibility(View.GONE);
                            // With no images the default drawable is shown, and imageUrl keeps its
                            // previous value.
                            imgProduct.setImageResource(R.drawable.img_default);
                        }

                        JSONArray productArr = response.getJSONArray("RelatedProducts");
                        if (productArr.length() > 0) {
                            ArrayList<Product> items = new ArrayList<>();
                            for (int i = 0; i < productArr.length(); i++) {
                                Product item = new Gson().fromJson(productArr.getJSONObject(i).toString(), Product.class);
                                items.add(item);
                            }
                            RelatedProductAdapter relatedProductAdapter = new RelatedProductAdapter(items);
                            listRelatedProducts.setAdapter(relatedProductAdapter);
                            // Tapping a related product replaces this fragment in contentPanel
                            // with a new instance, passing the tapped product as JSON under "data"
                            // in the same way this one was opened. The transaction is committed
                            // without being added to the back stack.
                            relatedProductAdapter.setOnItemClickListener(position -> {
                                Bundle bundle = new Bundle();
                                Fragment fragment = new ProductDetailsFragment();
                                bundle.putString("data", new Gson().toJson((items.get(position))));
                                fragment.setArguments(bundle);
                                // getFragmentManager can return null once the fragment is
                                // detached; the replacement is skipped in that case.
                                FragmentManager fragmentManager = getFragmentManager();
                                if (fragmentManager != null) {
                                    fragmentManager
                                            .beginTransaction()
                                            .replace(R.id.contentPanel, fragment)
                                            .commit();
                                }
                            });
                        } else {
                            layoutRelatedProducts.setVisibility(View.GONE);
                        }
                    } else {
                        Alerts.toast(context, "Something went wrong on the server side");
                    }
                } catch (JSONException e) {
                    // JSON errors are logged and the exception message is toasted. Sections
                    // already bound before the failing key keep their new values.
                    Log.d(TAG, "getProductDetails: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                layoutProgress.setVisibility(View.GONE);
                // Network and server errors are passed to the shared Volley error handler,
                // labelled with this method's name.
                Alerts.handleVolleyError(error, "getProductDetails", context, true);
            });

            // The request is tagged "getProductDetails" when it is added to the app-wide queue.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getProductDetails");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }


    /**
     * Parses the shown quantity as an integer and adds one, so "2" becomes "3", then saves it
     * through updateCart. The text must be a plain integer here.
     */
    private void addUnit(Product product, TextView textTotalUnit, TextView btnAddProduct) {
        int qty = Integer.parseInt(textTotalUnit.getText().toString());
        textTotalUnit.setText(String.valueOf(qty + 1));
        updateCart(product, textTotalUnit, btnAddProduct);

    }

    /**
     * Copies the product's fields into a column map, then saves or removes the cart entry
     * according to the shown quantity, and finally refreshes the cart counter.
     */
    private void updateCart(Product product, TextView textTotalUnit, TextView btnAddProduct) {
        HashMap<String, String> map = new HashMap<>();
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

        // Any text other than "0" counts as a quantity and is stored as a float, so "3" is saved
        // as 3.0. Only in this branch is the product recorded as recently viewed and the add
        // button hidden.
        if (!textTotalUnit.getText().toString().equalsIgnoreCase("0")) {
            myDB.insertCartItem(map, Float.valueOf(textTotalUnit.getText().toString()));
            myDB.insertToRecentlyViewed(product);
            btnAddProduct.setVisibility(View.GONE);
        } else {
            // A quantity of "0" removes the entry, keyed by product id and store id, and shows the
            // add button again.
            myDB.removeItemFromCart(product.getId(), product.getStoreId());
            btnAddProduct.setVisibility(View.VISIBLE);
        }

        ((MainActivity) context).setCartCounter(String.valueOf(myDB.getCartCount("")));
    }
}
