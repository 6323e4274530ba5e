/*
 * Shows a product list in one of three modes picked from the fragment arguments: deal products,
 * top-selling products, or a category listing that loads page by page as the user scrolls down.
 * onCreateView resets the paging state, binds the status layouts and the RecyclerView, and starts
 * one loader for the chosen mode. The category loader appends each page to the shared products
 * list and creates the adapter on the first page that has items, while the scroll listener asks
 * for the next page once the last row is on screen and no request is pending. The deal and
 * top-selling loaders each fetch once and replace the list and adapter. The show helpers switch
 * between the full-screen progress, the empty screen, the load-more spinner and the end-of-list
 * footer.
 */
package quabelia.city.passenger.fragments.shopping;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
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

/**
 * Builds its view again each time onCreateView runs, so paging state is reset there rather than in
 * the constructor.
 */
public class ProductsFragment extends Fragment {
    private static final String TAG = ProductsFragment.class.getSimpleName();
    private Context context;
    private ProductAdapter productAdapter;
    /**
     * Category pages are appended to this list, while the deal and top-selling loaders assign a
     * new list. The detail click listeners read this field when a row is tapped, so they use
     * whichever list it holds at that moment.
     */
    private List<Product> products = new ArrayList<>();
    /**
     * Only currentPage starts at 1; the scroll counters start at 0 and are overwritten on each
     * downward scroll. currentPage is raised before a page request and lowered again when that
     * request cannot be sent or fails.
     */
    int pastVisibleItems, visibleItemCount, totalItemCount, currentPage = 1;
    private RelativeLayout layoutProgress, layoutNoRecordFound, layoutLoadMore, layoutNoMoreRecordFound, layoutLoadMoreProgress;
    /**
     * isFirstTimeLoading stays true until a page with items arrives; it picks the full-screen
     * spinner over the load-more spinner and decides whether to create the adapter.
     * isDataAvailable turns false after an empty page and stops further page requests.
     */
    private boolean isFirstTimeLoading = true, isDataAvailable = true;
    private RecyclerView listProducts;
    /**
     * Set and cleared only by getProducts and its callbacks; the scroll listener checks it so that
     * a second page is not requested while one is still pending.
     */
    private boolean requestInProgress = false;

    public ProductsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for network checks, storage lookups and alerts, and cast to MainActivity in
        // onCreateView, so the host activity must be a MainActivity.
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until a load succeeds, so nothing is refreshed before that.
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        // Runs before any loader so that a view built again, for example after returning from the
        // detail screen, starts over at page 1 with an empty list instead of adding to the old
        // rows.
        resetIndexForDataLoading();
        // Without arguments nothing is bound or loaded, and the inflated layout is returned as it
        // is.
        if (getArguments() != null) {
            boolean isTopSelling = getArguments().getBoolean("top_selling", false);
            boolean isDeals = getArguments().getBoolean("deals", false);
            String categoryId = getArguments().getString("cat_id");
            String title = getArguments().getString("title");
            if (context != null) {
                ((MainActivity) context).setTitle(title);
                ((MainActivity) context).btnSearch.setVisibility(View.GONE);
                ((MainActivity) context).btnNotification.setVisibility(View.GONE);
                ((MainActivity) context).btnOffers.setVisibility(View.GONE);
            }
            layoutProgress = view.findViewById(R.id.layoutProgress);
            layoutNoRecordFound = view.findViewById(R.id.layoutNoRecordFound);
            layoutLoadMore = view.findViewById(R.id.layoutLoadMore);
            layoutLoadMoreProgress = view.findViewById(R.id.layoutLoadMoreProgress);
            layoutNoMoreRecordFound = view.findViewById(R.id.layoutNoMoreRecordFound);

            // Starts with every indicator hidden; passing true as the second argument keeps the
            // end-of-list footer hidden.
            showProgress(false);
            showLoadMoreProgress(false, true);
            showNoMoreRecordFound(false);

            listProducts = view.findViewById(R.id.listProducts);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setReverseLayout(false);
            layoutManager.setStackFromEnd(false);
            listProducts.setLayoutManager(layoutManager);
            // Only the category mode pages on scroll; deals and top-selling items arrive in one
            // response.
            if (!isDeals && !isTopSelling) {
                listProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        // Only downward scrolls count, so scrolling back up never triggers a
                        // request.
                        if (dy > 0) {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                            if (isDataAvailable) {
                                // With 5 rows visible from position 15 in a list of 20, the sum 5
                                // + 15 = 20 reaches the total, so the next page is requested.
                                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                    if (!requestInProgress) {
                                        // Raised before the request; the error callback and the
                                        // offline branch of getProducts lower it again so that the
                                        // same page is asked for on the next try.
                                        currentPage = currentPage + 1;
                                        getProducts(categoryId);
                                    } else {
                                        Log.e(TAG, "onScrolled: One request is in progress");
                                    }
                                }
                            } else {
                                // Once the data has run out, each further downward scroll keeps
                                // the end-of-list footer shown; the page reset has no effect while
                                // isDataAvailable stays false.
                                showLoadMoreProgress(false, false);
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
        // A new list is created here rather than clearing the old one, so the field no longer
        // refers to the list used before.
        this.products = new ArrayList<>();
    }

    /**
     * Posts the category id, selected store and currentPage, then adds the items from the data
     * array to products. An empty array marks the end of the data; a non-empty one either creates
     * the adapter (first page) or refreshes it.
     */
    private void getProducts(String categoryId) {
        if (NetworkUtils.isConnected(context)) {
            requestInProgress = true;
            // The first load shows the full-screen spinner, and later pages show the load-more
            // spinner below the list.
            showProgress(isFirstTimeLoading);
            showLoadMoreProgress(!isFirstTimeLoading, true);
            Map<String, String> params = new HashMap<>();
            params.put("cat_id", categoryId);
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("page", String.valueOf(currentPage));
            Log.d(TAG, "getProducts: params = " + params);
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.GET_PRODUCT_URL, params,
                    response -> {
                        // Cleared before parsing, so a response that fails to parse still lets the
                        // next scroll send a request.
                        requestInProgress = false;
                        showProgress(false);
                        Log.d(TAG, "getProducts: response = " + response.toString());
                        try {
                            // The key is read as spelled here; a false status leaves the list and
                            // the adapter unchanged.
                            boolean status = response.getBoolean("responce");
                            if (status) {
                                Type listType = new TypeToken<List<Product>>() {
                                }.getType();
                                JSONArray dataArr = response.getJSONArray("data");
                                if (dataArr.length() > 0) {
                                    products.addAll(new Gson().fromJson(dataArr.toString(), listType));
                                    if (isFirstTimeLoading) {
                                        isFirstTimeLoading = false;
                                        productAdapter = new ProductAdapter(products, context, "1");
                                        listProducts.setAdapter(productAdapter);
                                        // The position indexes the products field, which holds
                                        // every page loaded so far.
                                        productAdapter.setOnProductDetailClickListener((position, product, quantity) -> showProductDetail(products.get(position)));
                                    } else {
                                        productAdapter.notifyDataSetChanged();
                                    }
                                    int listSize = products.size();
                                    Log.d(TAG, "getProducts: listSize = " + listSize);
                                } else {
                                    // The empty screen appears only if no page has returned items
                                    // yet; after that, an empty page only marks the end of the
                                    // list.
                                    showNoRecordFound(isFirstTimeLoading);
                                    isDataAvailable = false;
                                }
                                // With more data expected this hides the load-more spinner; with
                                // none left it also shows the end-of-list footer.
                                showLoadMoreProgress(false, isDataAvailable);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getProducts: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        // Paging resumes: the next scroll asks for the failed page again.
                        requestInProgress = false;
                        // If page 3 fails, currentPage drops back to 2, and the next qualifying
                        // scroll raises it to 3 again; page 1 is never lowered to 0.
                        if (currentPage > 1) currentPage--;
                        showProgress(false);
                        showLoadMoreProgress(false, true);
                        Alerts.handleVolleyError(error, "getProducts", context, true);
                    });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getProducts");
        } else {
            // Undoes the increment made by the scroll listener; requestInProgress was never set on
            // this path, so a later scroll can try again.
            if (currentPage > 1) currentPage--;
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Fetches the deal products once and replaces products with the parsed Deal_of_the_day value.
     * It installs a new adapter each time and has no paging state.
     */
    private void getDeals() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            Map<String, String> params = new HashMap<>();
            params.put("dealproduct", "");
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "1");
            Log.d(TAG, "getDeals: params = " + params);
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.GET_ALL_DEAL_OF_DAY_PRODUCTS, params,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "getDeals: " + response.toString());
                        try {
                            boolean status = response.getBoolean("responce");
                            if (status) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<Product>>() {
                                }.getType();
                                // getString returns the field as JSON text, which Gson then parses
                                // into the product list.
                                products = (gson.fromJson(response.getString("Deal_of_the_day"), listType));
                                productAdapter = new ProductAdapter(products, context, "1");
                                listProducts.setAdapter(productAdapter);
                                productAdapter.setOnProductDetailClickListener((position, product, quantity) -> showProductDetail(products.get(position)));
                                // The adapter is still installed with the empty list, and the
                                // empty screen is shown over it.
                                if (products.size() < 1) {
                                    showNoRecordFound(true);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getDeals: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        showProgress(false);
                        Alerts.handleVolleyError(error, "getDeals", context, true);
                    });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getDeals");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Works like getDeals, but sends and reads top_selling_product; an empty result shows the
     * empty screen.
     */
    private void getTopSellingItems() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            Map<String, String> params = new HashMap<>();
            params.put("top_selling_product", "");
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "1");
            Log.d(TAG, "getTopSellingItems: params = " + params);
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.GET_ALL_TOP_SELLING_PRODUCTS, params,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "getTopSellingItems: response = " + response.toString());
                        try {
                            boolean status = response.getBoolean("responce");
                            if (status) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<Product>>() {
                                }.getType();
                                products = gson.fromJson(response.getString("top_selling_product"), listType);
                                productAdapter = new ProductAdapter(products, context, "1");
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
                    },
                    error -> {
                        // hide the progress view
                        showProgress(false);
                        Alerts.handleVolleyError(error, "getTopSellingItems", context, true);
                    });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getTopSellingItems");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Passes the product to the detail screen as Gson JSON under the data key. The transaction
     * goes on the back stack, so pressing back returns to this fragment and rebuilds its view from
     * page 1.
     */
    private void showProductDetail(Product product) {
        Bundle args = new Bundle();
        Fragment fragment = new ProductDetailsFragment();
        args.putString("data", new Gson().toJson(product));
        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.contentPanel, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Showing the spinner hides the empty screen first, so the two never appear together.
     */
    private void showProgress(boolean show) {
        if (show) {
            showNoRecordFound(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The second argument matters only when hiding: false then shows the end-of-list footer in
     * place of the spinner.
     */
    private void showLoadMoreProgress(boolean show, boolean isDataAvailable) {
        if (show) {
            showNoMoreRecordFound(false);
            layoutLoadMoreProgress.setVisibility(View.VISIBLE);
            // layoutLoadMore must be shown again here, because showNoMoreRecordFound(false) just
            // above hides it.
            layoutLoadMore.setVisibility(View.VISIBLE);
        } else {
            layoutLoadMoreProgress.setVisibility(View.GONE);
            showNoMoreRecordFound(!isDataAvailable);
        }
    }

    /**
     * layoutLoadMore holds both the footer and the load-more spinner, so hiding the footer also
     * hides the spinner's container.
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

    private void showNoRecordFound(boolean show) {
        if (show) {
            // The empty screen hides the spinner, and showProgress(true) hides the empty screen.
            // Each calls the other only on the path that hides, so the calls never loop.
            showProgress(false);
            layoutNoRecordFound.setVisibility(View.VISIBLE);
        } else {
            layoutNoRecordFound.setVisibility(View.GONE);
        }
    }
}
