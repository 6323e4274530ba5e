/*
 * Shows a list of service products for the user's selected store, loaded over Volley and shown in
 * a RecyclerView. Fragment arguments pick one of three sources: deal products, top-selling
 * products, or a category listing that loads page by page. In category mode, the scroll listener
 * raises currentPage and calls getProducts. Each response appends to the shared products list,
 * which the adapter is given on the first page. The requestInProgress and isDataAvailable flags
 * control when the next page may be asked for. Tapping a row opens ServiceDetailsFragment with
 * that product serialized to JSON, and the show* helpers switch the progress, empty and footer
 * layouts.
 */
package quabelia.city.passenger.fragments.service;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.adapters.ProductAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Product;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydanex.user.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product list screen for service items; every network callback runs on the main thread through
 * Volley and touches the views directly.
 */
public class ServicesFragment extends Fragment {

    /**
     * Log tag taken from the class name.
     */
    private static final String TAG = ServicesFragment.class.getSimpleName();

    //Views
    private RecyclerView listProducts;
    /**
     * These are looked up only inside the arguments branch of onCreateView, so the show* helpers
     * rely on arguments having been supplied.
     */
    private RelativeLayout layoutProgress, layoutNoRecordFound, layoutLoadMore, layoutLoadMoreProgress, layoutNoMoreRecordFound;

    private ProductAdapter productAdapter;
    /**
     * In category mode this one list object gathers every page and is also the list the adapter
     * holds; the deals and top-selling loaders replace it with a freshly parsed list instead.
     */
    private List<Product> products = new ArrayList<>();
    private Context context;

    /**
     * currentPage is 1-based and is sent as the "page" parameter; the other three are scratch
     * values refreshed from the layout manager on each downward scroll.
     */
    int currentPage = 1, pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * isFirstTimeLoading decides between creating the adapter and only notifying it;
     * isDataAvailable turns false after an empty page; requestInProgress is set while a category
     * request is in flight.
     */
    private boolean isFirstTimeLoading = true, isDataAvailable = true, requestInProgress = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for network checks, storage lookups and alerts; onCreateView casts it to
        // MainActivity.
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter stays null until the first successful load, so the refresh is skipped before
        // then.
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_services, container, false);

        // Runs every time the view is created, including on return from the back stack, so paging
        // restarts at page 1 with an empty list.
        resetIndexForDataLoading();

        if (getArguments() != null) {
            // When both flags are true, deals wins, because it is tested first further down.
            boolean isTopSelling = getArguments().getBoolean("top_selling", false);
            boolean isDeals = getArguments().getBoolean("deals", false);

            final String categoryId = getArguments().getString("cat_id");
            final String title = getArguments().getString("title");

            // Sets the toolbar title from the arguments and hides the search, notification and
            // offers buttons on the host activity.
            if (context != null) {
                ((MainActivity) context).setTitle(title);
                ((MainActivity) context).btnSearch.setVisibility(View.GONE);
                ((MainActivity) context).btnNotification.setVisibility(View.GONE);
                ((MainActivity) context).btnOffers.setVisibility(View.GONE);
            }

            layoutProgress = (RelativeLayout) view.findViewById(R.id.layoutProgress);
            layoutNoRecordFound = (RelativeLayout) view.findViewById(R.id.layoutNoRecordFound);
            layoutLoadMore = (RelativeLayout) view.findViewById(R.id.layoutLoadMore);
            layoutLoadMoreProgress = (RelativeLayout) view.findViewById(R.id.layoutLoadMoreProgress);
            layoutNoMoreRecordFound = (RelativeLayout) view.findViewById(R.id.layoutNoMoreRecordFound);

            // Starts with every overlay hidden; passing true as the second argument keeps the "no
            // more records" footer row hidden.
            showProgress(false);
            showLoadMoreProgress(false, true);
            showNoMoreRecordFound(false);

            listProducts = (RecyclerView) view.findViewById(R.id.listProducts);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setReverseLayout(false);
            layoutManager.setStackFromEnd(false);
            listProducts.setLayoutManager(layoutManager);

            // Only the paged category listing gets a scroll listener; deals and top-selling arrive
            // in a single response.
            if (!isDeals && !isTopSelling) {
                listProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        if (dy > 0) // Scroll down only
                        {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                            if (isDataAvailable) {
                                // Fires when the last visible row reaches the end of the list.
                                // Example: 10 items, first visible position 4 and 6 children gives
                                // 4 + 6 >= 10, so page currentPage + 1 is requested.
                                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                    // Blocks a second page request while one is still pending,
                                    // since each scroll event near the end would otherwise ask
                                    // again.
                                    if (!requestInProgress) {
                                        currentPage = currentPage + 1;
                                        getProducts(categoryId);
                                    } else {
                                        Log.e(TAG, "onScrolled: One request is in progress");
                                    }
                                }
                            } else {
                                // After the last page, the footer spinner and the "no more" row
                                // are hidden and currentPage is set back to 1.
                                showLoadMoreProgress(false, true);
                                currentPage = 1;
                            }
                        }
                    }
                });
            }

            if (isDeals) {
                getDeals();
            } else if (isTopSelling) {
                getTopSellingItems();
            } else {
                getProducts(categoryId);
            }
        }

        return view;
    }

    private void resetIndexForDataLoading() {
        currentPage = 1;
        isFirstTimeLoading = true;
        isDataAvailable = true;
        products = new ArrayList<>();
    }

    /**
     * Requests one page for the category, and the response listener appends it to products. The
     * first non-empty page creates the adapter; later pages only notify it.
     */
    private void getProducts(String categoryId) {
        if (NetworkUtils.isConnected(context)) {
            // Set before the request is queued so the scroll listener ignores triggers until the
            // response or error listener clears it.
            requestInProgress = true;

            String jsonTag = "getProducts";
            String jsonUrl = BaseURL.GET_PRODUCT_URL;

            // The first load shows the full-screen progress; later pages show the footer spinner
            // instead.
            showProgress(isFirstTimeLoading);
            showLoadMoreProgress(!isFirstTimeLoading, true);

            Map<String, String> params = new HashMap<>();
            params.put("cat_id", categoryId);
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("page", String.valueOf(currentPage));

            Log.d(TAG, "getProducts: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, jsonUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    requestInProgress = false;
                    showProgress(false);

                    Log.d(TAG, "getProducts: response = " + response.toString());

                    try {
                        // Only a true "responce" flag leads to parsing; otherwise the response
                        // changes nothing but the hidden progress.
                        if (response.getBoolean("responce")) {
                            Type listType = new TypeToken<List<Product>>() {
                            }.getType();

                            JSONArray dataArr = response.getJSONArray("data");

                            if (dataArr.length() > 0) {
                                // Gson turns the "data" array into Product objects appended to the
                                // list the adapter already holds, so notifyDataSetChanged is
                                // enough for later pages.
                                products.addAll((List<Product>) new Gson().fromJson(dataArr.toString(), listType));

                                if (isFirstTimeLoading) {
                                    isFirstTimeLoading = false;
                                    productAdapter = new ProductAdapter(products, context, "2"); //2 for service
                                    listProducts.setAdapter(productAdapter);

                                    // The click listener looks the product up by position in
                                    // products, which is the list the adapter shows.
                                    productAdapter.setOnProductDetailClickListener((position, product, quantity) -> showProductDetail(products.get(position)));
                                } else {
                                    productAdapter.notifyDataSetChanged();
                                }

                                int listSize = products.size();
                                Log.d(TAG, "getProducts: listSize = " + listSize);
                            } else {
                                // An empty first page shows the no-records overlay; an empty later
                                // page only marks the end of data.
                                showNoRecordFound(isFirstTimeLoading);
                                isDataAvailable = false;
                            }

                            // Hides the footer spinner; if isDataAvailable has just become false,
                            // this also shows the "no more records" row.
                            showLoadMoreProgress(false, isDataAvailable);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "getProducts: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestInProgress = false;
                    showProgress(false);
                    showLoadMoreProgress(false, true);
                    // Undoes the page increment made by the scroll listener so the next scroll
                    // retries the same page. Example: page 3 fails, currentPage returns to 2, and
                    // the next trigger asks for 3 again.
                    if (currentPage > 1) {
                        currentPage = currentPage - 1;
                    }
                    Alerts.handleVolleyError(error, "getProducts", context, true);
                }
            });

            AppController.getInstance().addToRequestQueue(jsonObjReq, jsonTag);
        } else {
            // Without a connection the increment is undone the same way and nothing is sent.
            if (currentPage > 1) {
                currentPage = currentPage - 1;
            }
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Loads the deal products for the selected store in one request and replaces the list with a
     * new adapter; it does not use requestInProgress or paging.
     */
    private void getDeals() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);

            String jsonTag = "getDeals";
            String jsonUrl = BaseURL.GET_ALL_DEAL_OF_DAY_PRODUCTS;

            Map<String, String> params = new HashMap<>();
            params.put("dealproduct", "");
            params.put("store_id", Storage.userSelectedStoreId(context));
            // Marks the request as being for services, the same "2" the adapter receives.
            params.put("service_type", "2"); //2 for service

            Log.d(TAG, "getDeals: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, jsonUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    showProgress(false);
                    Log.d(TAG, "getDeals: " + response.toString());

                    try {
                        boolean status = response.getBoolean("responce");
                        if (status) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<Product>>() {
                            }.getType();

                            // The list comes from the "Deal_of_the_day" field, read as a string
                            // and parsed by Gson into a new list object, which is why a new
                            // adapter is built.
                            products = gson.fromJson(response.getString("Deal_of_the_day"), listType);
                            productAdapter = new ProductAdapter(products, context, "2"); //2 for service
                            listProducts.setAdapter(productAdapter);

                            productAdapter.setOnProductDetailClickListener((position, product, quantity) -> showProductDetail(products.get(position)));

                            // An empty result shows the no-records overlay in place of the list.
                            if (products.size() < 1) {
                                showNoRecordFound(true);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "getDeals: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    Alerts.handleVolleyError(error, "getDeals", context, true);
                }
            });

            AppController.getInstance().addToRequestQueue(jsonObjReq, jsonTag);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Same flow as getDeals, but the request goes to the top-selling endpoint and the list comes
     * from the "top_selling_product" field.
     */
    private void getTopSellingItems() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);

            String jsonTag = "getTopSellingItems";
            String jsonUrl = BaseURL.GET_ALL_TOP_SELLING_PRODUCTS;

            Map<String, String> params = new HashMap<>();
            params.put("top_selling_product", "");
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "2"); //2 for service

            Log.d(TAG, "getTopSellingItems: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, jsonUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    showProgress(false);
                    Log.d(TAG, "getTopSellingItems: response = " + response.toString());

                    try {
                        boolean status = response.getBoolean("responce");
                        if (status) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<Product>>() {
                            }.getType();

                            // Replaces products with a new parsed list, so the earlier adapter, if
                            // any, no longer shares it.
                            products = gson.fromJson(response.getString("top_selling_product"), listType);

                            productAdapter = new ProductAdapter(products, context, "2"); //2 for service
                            listProducts.setAdapter(productAdapter);
                            productAdapter.notifyDataSetChanged();

                            productAdapter.setOnProductDetailClickListener((position, product, quantity) -> showProductDetail(products.get(position)));

                            if (products.size() < 1) {
                                showNoRecordFound(true);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "onResponse: getTopSellingItems " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    Alerts.handleVolleyError(error, "getTopSellingItems", context, true);
                }
            });

            AppController.getInstance().addToRequestQueue(jsonObjReq, jsonTag);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Opens the detail screen by passing the product as JSON under "data" and replacing
     * contentPanel. The transaction is added to the back stack, so Back recreates this view and
     * reloads through onCreateView.
     */
    private void showProductDetail(Product product) {
        final Bundle args = new Bundle();
        final Fragment fragment = new ServiceDetailsFragment();

        args.putString("data", new Gson().toJson(product));

        fragment.setArguments(args);

        // Null when the fragment is not attached, and in that case no navigation happens.
        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            fragmentManager.beginTransaction().replace(R.id.contentPanel, fragment).addToBackStack(null).commit();
        }
    }

    /**
     * Showing the full-screen progress also hides the no-records overlay so the two never appear
     * together.
     */
    private void showProgress(boolean show) {
        if (show) {
            showNoRecordFound(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else
            layoutProgress.setVisibility(View.GONE);
    }

    /**
     * The second argument matters only when hiding: it decides whether the "no more records" row
     * replaces the spinner.
     */
    private void showLoadMoreProgress(boolean show, boolean isDataAvailable) {
        if (show) {
            // This hides layoutLoadMore as a side effect, so the container is made visible again
            // right after.
            showNoMoreRecordFound(false);
            layoutLoadMoreProgress.setVisibility(View.VISIBLE);
            layoutLoadMore.setVisibility(View.VISIBLE);
        } else {
            layoutLoadMoreProgress.setVisibility(View.GONE);
            showNoMoreRecordFound(!isDataAvailable);
        }
    }

    /**
     * layoutLoadMore is the footer container shared by the spinner and the "no more" row, so
     * hiding the row also hides the container.
     */
    private void showNoMoreRecordFound(boolean show) {
        if (show) {
            layoutNoMoreRecordFound.setVisibility(View.VISIBLE);
            layoutLoadMore.setVisibility(View.VISIBLE);
        } else {
            layoutNoMoreRecordFound.setVisibility(View.GONE);
            layoutLoadMore.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the empty overlay hides the progress first, so a finished empty load never shows
     * both.
     */
    private void showNoRecordFound(boolean show) {
        if (show) {
            showProgress(false);
            layoutNoRecordFound.setVisibility(View.VISIBLE);
        } else
            layoutNoRecordFound.setVisibility(View.GONE);
    }
}
