/*
 * Searches the selected store's products by text and lists the matches. The user types in the
 * search field and presses the keyboard search action. validateInputs wraps the text in percent
 * signs, rejects an empty query and checks connectivity. getProducts then posts the query and
 * store id through the shared AppController queue. A successful response replaces both the
 * products list and the adapter. Tapping a product's detail opens MainActivity with that product
 * serialized as JSON. onResume refreshes the current adapter's rows whenever a search has already
 * produced one.
 */
package quabelia.city.passenger.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.adapters.SearchAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Product;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.System;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SearchActivity extends AppCompatActivity {

    private static String TAG = SearchActivity.class.getSimpleName();
    private EditText fieldSearch;
    private RecyclerView listProducts;
    private TextView textNoData;
    private Context context = this;
    /**
     * Each successful search replaces this list. The detail listener reads the field, so it always
     * indexes the latest result list.
     */
    private List<Product> products = new ArrayList<>();
    private SearchAdapter searchAdapter;
    /**
     * processIntent overwrites this whenever the activity has an intent. getStringExtra yields
     * null when "service_type" is absent, so this default is kept only when there is no intent.
     */
    private String mServiceId = "l";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        processIntent();

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after a successful search, so the first resume skips this.
        if (searchAdapter != null) searchAdapter.notifyDataSetChanged();
    }

    private void processIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mServiceId = intent.getStringExtra("service_type");
        }
    }

    private void init() {
        findViewById(R.id.btnBack).setOnClickListener(view -> {
            onBackPressed();
        });

        textNoData = findViewById(R.id.textNoData);
        showNoData(false);

        fieldSearch = findViewById(R.id.fieldSearch);
        // Focus goes to the search field at start; no search runs until the user submits.
        fieldSearch.requestFocus();
        // Only the IME search action starts a search and consumes the event; any other action
        // returns false and gets default handling.
        fieldSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                validateInputs();
                return true;
            }
            return false;
        });

        listProducts = findViewById(R.id.listProducts);
        listProducts.setLayoutManager(new LinearLayoutManager(context));

    }

    private void validateInputs() {
        // Typing "tea" sends "%tea%", and an empty field gives exactly "%%", which the check below
        // rejects. The text is not trimmed, so a single space passes as "% %".
        String get_search_txt = "%" + fieldSearch.getText().toString() + "%";

        // Connectivity is checked here through ConnectivityReceiver and again inside getProducts
        // through NetworkUtils.
        if (ConnectivityReceiver.isConnected()) {

            if (!get_search_txt.equals("%%")) {
                getProducts(get_search_txt);
            } else {
                Alerts.toast(context, "Empty fields");
            }

        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void getProducts(String search_text) {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);

            String tag_json_obj = "json_product_req";

            Map<String, String> params = new HashMap<>();
            params.put("search", search_text);
            params.put("store_id", Storage.userSelectedStoreId(context));

            RequestJson jsonObjReq = new RequestJson(
                    Request.Method.POST,
                    BaseURL.GET_PRODUCT_URL,
                    params,
                    response -> {
                        showProgress(false);

                        Log.d(TAG, "getProducts: response = " + response.toString());

                        try {
                            // The flag key is "responce" as written. When it is false nothing is
                            // shown, neither results nor the no-data text.
                            boolean status = response.getBoolean("responce");
                            if (status) {

                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<Product>>() {}.getType();
                                // The new list is shared by the adapter built below and by the
                                // detail listener.
                                products = gson.fromJson(response.getString("data"), listType);

                                searchAdapter = new SearchAdapter(products, context, mServiceId);
                                listProducts.setAdapter(searchAdapter);
                                searchAdapter.notifyDataSetChanged();
                                // The listener ignores the product and quantity it receives and
                                // looks the product up again by position in the current list.
                                searchAdapter.setOnProductDetailClickListener((position, product, quantity) -> {
                                    showProductDetail(products.get(position));
                                });

                                // An empty result still installs an empty adapter before the
                                // no-data text is shown.
                                if (products.isEmpty()) {
                                    showNoData(true);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error shows the no-data text, which also hides the overlay,
                            // prints the trace and toasts the message.
                            showNoData(true);
                            e.printStackTrace();
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        // The no-data text is shown first, which already hides the overlay; the
                        // explicit hide and the shared Volley error handler follow.
                        showNoData(true);
                        showProgress(false);
                        Alerts.handleVolleyError(error, "getProducts", context, true);
                    });
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * The product travels as a JSON string in the "data" extra, for the receiving screen to parse
     * back.
     */
    private void showProductDetail(Product product) {
        startActivity(new Intent(context, MainActivity.class)
                .putExtra("data", new Gson().toJson(product)));
        Transitions.startActivity(context);
    }

    /**
     * Showing progress hides the no-data text, clears focus from the parent layout and closes the
     * keyboard; hiding only removes the overlay.
     */
    private void showProgress(boolean state) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (state) {
            showNoData(false);
            findViewById(R.id.layoutParent).clearFocus();
            System.closeKeyboard(context);
            layoutProgress.setVisibility(View.VISIBLE);
        } else
            layoutProgress.setVisibility(View.GONE);
    }

    private void showNoData(boolean state) {
        if (state) {
            showProgress(false);
            textNoData.setVisibility(View.VISIBLE);
        } else
            textNoData.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so closing relies on Transitions.finishActivity.
        Transitions.finishActivity(context);
    }

}
