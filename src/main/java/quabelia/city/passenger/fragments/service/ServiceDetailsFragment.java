/*
 * Shows one product's details in a fragment and lets the user change how many of it are in a
 * locally stored cart. onCreateView reads a Product from the "data" argument as JSON, hides three
 * MainActivity toolbar buttons, binds the views and calls getProductDetails. That method posts the
 * product and store ids and fills price, discount, stock state, text sections, detail rows, an
 * image gallery and related products from the response, hiding a section when its array is empty.
 * The add, plus and minus controls change the number in textTotalUnit, and updateCart writes that
 * number to MyDB and refreshes the activity's cart counter.
 */
package quabelia.city.passenger.fragments.service;

import static android.graphics.Paint.STRIKE_THRU_TEXT_FLAG;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.content.Intent;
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
 * Every view field, myDB and product are set only when the fragment was created with arguments;
 * without them no view is bound and no request is sent.
 */
public class ServiceDetailsFragment extends Fragment {
    private static final String TAG = ServiceDetailsFragment.class.getSimpleName();
    private Context context;
    private RelativeLayout layoutProgress;
    private LinearLayout layoutDetails, layoutHowToUse, layoutBenefits, layoutDisclaimer, layoutImageList, layoutRelatedProducts;
    private RecyclerView listImages, listDetails, listRelatedProducts;
    private ImageView imgProduct, btnRemoveUnit, btnAddUit;
    private TextView textPrice, textMrp, textDiscount, textTitle, textDescription, textDescription2, textHowToUse, textHowToUse2, textBenefits, textBenefits2, textDisclaimer, textTotalUnit, btnAddProduct;
    /**
     * Starts as the argument copy and is replaced by the server's copy on each successful
     * response; the click listeners read this field when clicked, so they always act on the latest
     * copy.
     */
    private Product product;
    /**
     * Holds the full URL of the image shown in imgProduct, built from IMG_PRODUCT_URL plus the
     * chosen gallery item's url, and is what the full-screen viewer opens.
     */
    private String imageUrl = "";
    private MyDB myDB;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreateView has already
        // started a request, so textTotalUnit and the stock state are re-read from the server and
        // from the cart each time the fragment comes back.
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
        View view = inflater.inflate(R.layout.fragment_service_details, container, false);

        // All setup is inside this check, so a fragment created without a "data" argument returns
        // the bare layout.
        if (getArguments() != null) {
            product = new Gson().fromJson(getArguments().getString("data"), Product.class);
            ((MainActivity) requireContext()).setTitle(product.getTitle());
            ((MainActivity) requireContext()).btnSearch.setVisibility(GONE);
            ((MainActivity) requireContext()).btnNotification.setVisibility(GONE);
            ((MainActivity) requireContext()).btnOffers.setVisibility(GONE);
            myDB = new MyDB(context);

            layoutProgress = view.findViewById(R.id.layoutProgress);
            // Shown until the first response or error hides it; later refetches from onResume do
            // not show it again.
            layoutProgress.setVisibility(VISIBLE);
            layoutDetails = view.findViewById(R.id.layoutDetails);
            layoutImageList = view.findViewById(R.id.layoutImageList);
            layoutRelatedProducts = view.findViewById(R.id.layoutRelatedProducts);
            layoutHowToUse = view.findViewById(R.id.layoutHowToUse);
            layoutBenefits = view.findViewById(R.id.layoutBenefits);
            layoutDisclaimer = view.findViewById(R.id.layoutDisclaimer);

            listImages = view.findViewById(R.id.listImages);
            // Thumbnails scroll sideways; listDetails below uses the default vertical layout.
            listImages.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            listDetails = view.findViewById(R.id.listDetails);
            listDetails.setLayoutManager(new LinearLayoutManager(context));
            listRelatedProducts = view.findViewById(R.id.listRelatedProducts);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            listRelatedProducts.setLayoutManager(layoutManager);

            imgProduct = view.findViewById(R.id.imgProduct);
            // The viewer opens only when imageUrl holds a valid URL, so tapping before any gallery
            // image has been loaded does nothing.
            imgProduct.setOnClickListener(clickedView -> {
                if (imageUrl != null && !imageUrl.isEmpty() && URLUtil.isValidUrl(imageUrl)) {
                    startActivity(new Intent(context, ViewImageActivity.class).putExtra("url", imageUrl));
                    Transitions.startActivity(context);
                }
            });
            btnRemoveUnit = view.findViewById(R.id.btnRemoveUnit);
            btnAddUit = view.findViewById(R.id.btnAddUnit);
            textPrice = view.findViewById(R.id.textPrice);
            textMrp = view.findViewById(R.id.textMrp);
            // Takes textPrice's paint flags, adds strike-through and applies them to textMrp, so
            // the MRP shows crossed out next to the selling price.
            textMrp.setPaintFlags(textPrice.getPaintFlags() | STRIKE_THRU_TEXT_FLAG);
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
     * Posts product_id and the user's selected store_id. When offline only the no-internet dialog
     * appears and the progress layout stays visible. A response must contain boolean "responce"
     * and all the arrays read below; a missing key throws JSONException, which the catch turns
     * into a toast, leaving whatever was already filled in.
     */
    private void getProductDetails(String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("store_id", Storage.userSelectedStoreId(context));
        Log.d(TAG, "getProductDetails: params = " + params);

        if (NetworkUtils.isConnected(context)) {
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_SINGLE_PRODUCT,
                    params, response -> {
                // Hidden before parsing so the spinner goes away even if parsing then fails.
                layoutProgress.setVisibility(GONE);
                Log.d(TAG, "getProductDetails: response = " + response.toString());
                try {
                    boolean status = response.getBoolean("responce");

                    if (status) {
                        product = new Gson().fromJson(response.getJSONObject("data").toString(), Product.class);
                        textPrice.setText(context.getString(R.string.str_amount, product.getPrice()));
                        textTitle.setText(product.getName());
                        // Reset to zero first; the in-cart branch below overwrites it with the
                        // stored quantity.
                        textTotalUnit.setText("0");

                        // Both values are parsed as decimals and truncated toward zero, e.g. mrp
                        // "120.50" and price "99.99" become 120 and 99, giving a discount of 21.
                        int mrp = (int) Double.parseDouble(product.getMrp());
                        int price = (int) Double.parseDouble(product.getPrice());
                        int discount = mrp - price;

                        if (discount > 0) {
                            // Integer division rounds down: 21 * 100 / 120 = 17, shown as "17%
                            // OFF". The branch needs mrp above price, so mrp is at least 1 here
                            // whenever price is not negative.
                            int discountInPercentage = (discount * 100) / mrp;
                            Log.d(TAG, "getProductDetails: discountInPercentage = " + discountInPercentage);
                            textDiscount.setText(discountInPercentage + "% OFF");
                            textMrp.setText(context.getString(R.string.str_amount, String.valueOf(mrp)));
                            textDiscount.setVisibility(VISIBLE);
                            textMrp.setVisibility(VISIBLE);
                        } else {
                            textDiscount.setVisibility(GONE);
                            textMrp.setVisibility(GONE);
                        }

                        // Zero or negative stock disables the minus, plus and add controls and
                        // turns the add button into a small red out-of-stock label.
                        if (Integer.parseInt(product.getStock()) <= 0) {
                            btnRemoveUnit.setEnabled(false);
                            btnAddUit.setEnabled(false);
                            btnAddProduct.setText(context.getString(R.string.str_out_of_stock));
                            btnAddProduct.setTextSize(10);
                            btnAddProduct.setBackground(context.getResources().getDrawable(R.drawable.btn_add_disabled));
                            btnAddProduct.setTextColor(context.getResources().getColor(R.color.colorRed));
                            btnAddProduct.setVisibility(VISIBLE);
                            btnAddProduct.setEnabled(false);
                        } else {
                            btnRemoveUnit.setEnabled(true);
                            btnAddUit.setEnabled(true);
                            // When the item is already in the cart its stored quantity is shown
                            // and the add button is hidden, but its normal style is restored so
                            // that it looks right when updateCart later shows it again.
                            if (myDB.isInCart(product.getId(), product.getStoreId())) {
                                textTotalUnit.setText(myDB.getCartItemQty(product.getId(), product.getStoreId()));
                                btnAddProduct.setVisibility(GONE);
                                btnAddProduct.setTextSize(16);
                                btnAddProduct.setBackground(context.getResources().getDrawable(R.drawable.btn_add));
                                btnAddProduct.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                btnAddProduct.setEnabled(true);
                                btnAddProduct.setText(context.getResources().getString(R.string.btn_add));
                            } else if (!myDB.isInCart(product.getId(), product.getStoreId())) {
                                btnAddProduct.setVisibility(VISIBLE);
                                btnAddProduct.setTextSize(16);
                                btnAddProduct.setBackground(context.getResources().getDrawable(R.drawable.btn_add));
                                btnAddProduct.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                btnAddProduct.setEnabled(true);
                                btnAddProduct.setText(context.getResources().getString(R.string.btn_add));
                            }
                        }
                        // The add button and the plus button both go through addUnit, so both
                        // apply the same cart check and increment.
                        btnAddProduct.setOnClickListener(view -> addUnit(product, textTotalUnit, btnAddProduct));

                        btnAddUit.setOnClickListener(view -> addUnit(product, textTotalUnit, btnAddProduct));

                        // An empty quantity counts as zero and the count never drops below zero.
                        // updateCart still runs at zero, which removes the item from the cart and
                        // shows the add button again.
                        btnRemoveUnit.setOnClickListener(view -> {
                            int qty = 0;
                            if (!textTotalUnit.getText().toString().equalsIgnoreCase("")) {
                                qty = Integer.parseInt(textTotalUnit.getText().toString());
                            }
                            if (qty > 0) {
                                qty = qty - 1;
                                textTotalUnit.setText(String.valueOf(qty));
                            }
                            updateCart(product, textTotalUnit, btnAddProduct);
                        });

                        // Keys are read with the exact spelling the server sends. For this and the
                        // next three sections only the first array entry is used.
                        JSONArray descArr = response.getJSONArray("Descsripition");
                        if (descArr.length() > 0) {
                            JSONObject obj = descArr.getJSONObject(0);
                            textDescription.setText(obj.getString("detail_name"));
                            textDescription2.setText(obj.getString("detail_value"));
                        } else {
                            // With no description entry the section keeps a fixed heading and
                            // falls back to the product's own description.
                            textDescription.setText("Description");
                            textDescription2.setText(product.getDesc());
                        }

                        JSONArray howToUseArr = response.getJSONArray("HowtoUse");
                        if (howToUseArr.length() > 0) {
                            JSONObject obj = howToUseArr.getJSONObject(0);
                            textHowToUse.setText(obj.getString("detail_name"));
                            textHowToUse2.setText(obj.getString("detail_value"));
                        } else {
                            // No branch in this method makes this layout visible again; the same
                            // holds for the other sections hidden below.
                            layoutHowToUse.setVisibility(GONE);
                        }

                        JSONArray benefitsArr = response.getJSONArray("Benefits");
                        if (benefitsArr.length() > 0) {
                            JSONObject obj = benefitsArr.getJSONObject(0);
                            textBenefits.setText(obj.getString("detail_name"));
                            textBenefits2.setText(obj.getString("detail_value"));
                        } else {
                            layoutBenefits.setVisibility(GONE);
                        }

                        JSONArray disclaimerArr = response.getJSONArray("Desclimer");
                        if (disclaimerArr.length() > 0) {
                            JSONObject obj = disclaimerArr.getJSONObject(0);
                            String title = obj.getString("detail_name");
                            String description = obj.getString("detail_value");
                            // The disclaimer is shown as one line, "name: value".
                            textDisclaimer.setText(title + ": " + description);
                        } else {
                            layoutDisclaimer.setVisibility(GONE);
                        }

                        // Unlike the sections above, every entry here becomes a row in
                        // listDetails.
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
                            layoutDetails.setVisibility(GONE);
                        }

                        JSONArray imageArr = response.getJSONArray("Images");
                        // A single image hides the thumbnail strip but is still shown as the main
                        // image.
                        if (imageArr.length() > 0) {
                            if (imageArr.length() < 2) {
                                layoutImageList.setVisibility(GONE);
                            }

                            ArrayList<ProductImage> items = new ArrayList<>();
                            for (int i = 0; i < imageArr.length(); i++) {
                                ProductImage item = new Gson().fromJson(imageArr.getJSONObject(i).toString(), ProductImage.class);
                                items.add(item);
                            }
                            // The first image starts selected and becomes the main image and the
                            // viewer's URL.
                            items.get(0).setSelected(true);
                            imageUrl = BaseURL.IMG_PRODUCT_URL + items.get(0).getUrl();
                            Log.d(TAG, "onBindViewHolder: imageUrl = " + imageUrl);
                            // When offline the main image is not loaded and keeps what it showed
                            // before; a failed load shows the broken-image drawable instead.
                            if (NetworkUtils.isConnected(context)) {
                                Picasso.with(context)
                                        .load(imageUrl)
                                        .placeholder(R.color.colorImgPlaceholder)
                                        .into(imgProduct, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                // nothing to do here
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
                            // A thumbnail tap clears every selected flag, marks the tapped item
                            // and redraws the list so that only it is highlighted, then loads it
                            // into the main view and updates imageUrl, so the full-screen viewer
                            // opens the chosen image.
                            productImageAdapter.setOnItemClickListener(position -> {
                                for (int j = 0; j < items.size(); j++) {
                                    items.get(j).setSelected(false);
                                }
                                items.get(position).setSelected(true);
                                productImageAdapter.notifyDataSetChanged();

                                imageUrl = BaseURL.IMG_PRODUCT_URL + items.get(position).getUrl();
                                Log.d(TAG, "onBindViewHolder: imageUrl = " + imageUrl);
                                if (NetworkUtils.isConnected(context)) {
                                    Picasso.with(context)
                                            .load(imageUrl)
                                            .placeholder(R.color.colorImgPlaceholder)
                                            .into(imgProduct, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    // nothing to do here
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
                            layoutImageList.setVisibility(GONE);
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
                            // A related product opens in a new instance of this fragment with that
                            // product as its "data" argument. It replaces contentPanel without
                            // adding to the back stack, and nothing happens if the fragment has no
                            // manager.
                            relatedProductAdapter.setOnItemClickListener(position -> {
                                Bundle args = new Bundle();
                                Fragment fragment = new ServiceDetailsFragment();
                                args.putString("data", new Gson().toJson(items.get(position)));
                                fragment.setArguments(args);
                                FragmentManager fragmentManager = getFragmentManager();
                                if (fragmentManager != null) {
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.contentPanel, fragment)
                                            .commit();
                                }
                            });
                        } else {
                            layoutRelatedProducts.setVisibility(GONE);
                        }
                    } else {
                        // Reached when "responce" is false; no field is updated.
                        Alerts.toast(context, "Something went wrong on the server side");
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "getProductDetails: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                layoutProgress.setVisibility(GONE);
                Alerts.handleVolleyError(error, "getProductDetails", context, true);
            });

            // The request is queued under the same tag as the method name.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getProductDetails");
        } else Alerts.dialogNoInternet(context);
    }

    /**
     * Reads the current quantity, which this class only ever sets to a number, and asks MyDB
     * whether the product's parent category and store may be added, passing "2". If refused, a
     * dialog shows and the quantity stays unchanged; otherwise it goes up by one, e.g. 2 becomes
     * 3, and updateCart stores it.
     */
    private void addUnit(Product product, TextView textTotalUnit, TextView btnAddProduct) {
        int qty = Integer.parseInt(textTotalUnit.getText().toString());
        if (!myDB.isCanBeAdded(product.getParentCatId(), product.getStoreId(), "2")) {
            Alerts.dialogFailedToAdd(context, "2");
            return;
        }
        qty = qty + 1;
        textTotalUnit.setText(String.valueOf(qty));
        updateCart(product, textTotalUnit, btnAddProduct);
    }

    /**
     * Builds a cart row from every listed Product field. A non-zero quantity is checked again with
     * isCanBeAdded, then inserted with the quantity as a float (e.g. "3" becomes 3.0), recorded as
     * recently viewed, and the add button is hidden. A zero quantity removes the row by product
     * and store id and shows the add button. The activity's cart counter is refreshed in every
     * case.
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
        // Compares the text itself with "0", so only an exact zero takes the removal branch.
        if (!(textTotalUnit.getText().toString().equalsIgnoreCase("0"))) {
            if (myDB.isCanBeAdded(product.getParentCatId(), product.getStoreId(), "2")) {
                myDB.insertCartItem(map, Float.valueOf(textTotalUnit.getText().toString()));
                myDB.insertToRecentlyViewed(product);
                btnAddProduct.setVisibility(GONE);
            } else {
                Alerts.dialogFailedToAdd(context, "2");
            }
        } else {
            myDB.removeItemFromCart(product.getId(), product.getStoreId());
            btnAddProduct.setVisibility(VISIBLE);
        }

        ((MainActivity) context).setCartCounter(String.valueOf(myDB.getCartCount("2")));
    }
}
