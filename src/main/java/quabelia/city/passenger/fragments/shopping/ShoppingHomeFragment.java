/*
 * Builds the shopping home screen inside MainActivity: three image carousels, a category grid, a
 * deals grid, a top-selling grid and a horizontal recently viewed strip. onCreateView wires every
 * view and click handler, then, if connected, starts six independent POST requests through the
 * AppController queue, each sending the selected store id and service_type 1. Each success
 * callback replaces a list field or appends slides, and builds a fresh adapter where it needs one;
 * the touch listeners read those same list fields by position. Every item or slide tap builds a
 * listing or detail fragment and swaps it into contentPanel on the back stack.
 */
package quabelia.city.passenger.fragments.shopping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.CustomSlider;
import quabelia.city.passenger.acts.CouponsActivity;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.adapters.CategoryAdapterVert;
import quabelia.city.passenger.adapters.DealAdapter;
import quabelia.city.passenger.adapters.RecentlyViewedAdapter;
import quabelia.city.passenger.adapters.TopSellingAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Category;
import quabelia.city.passenger.models.Product;
import quabelia.city.passenger.models.TodaysDeal;
import quabelia.city.passenger.models.TopSellingProduct;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RecyclerTouchListener;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.RequestJsonArray;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.sydanex.user.R;
import com.facebook.shimmer.ShimmerFrameLayout;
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

public class ShoppingHomeFragment extends Fragment {

    /**
     * Log tag used by every Log call in the class, so output can be filtered by the simple class
     * name.
     */
    private static String TAG = ShoppingHomeFragment.class.getSimpleName();
    /**
     * Host context captured in onAttach and used by every loader, adapter and toast. onCreateView
     * and onResume cast it to MainActivity, so the fragment must be hosted by that activity.
     */
    private Context context;

    /**
     * Grids for the three remote lists; each gets a brand new adapter whenever its request
     * succeeds.
     */
    private RecyclerView listCategories, listDeals, listTopSelling;
    /**
     * Backing lists that the response callbacks replace wholesale. The item touch listeners index
     * into these fields, so a tap position is looked up in the list most recently assigned, which
     * is the one the current adapter was built from.
     */
    private List<Category> categories = new ArrayList<>();
    private List<TodaysDeal> todaysDeals = new ArrayList<>();
    private List<TopSellingProduct> top_selling_products = new ArrayList<>();

    /**
     * Header, banner and featured carousels. Each is filled by its own request and is only
     * appended to with addSlider.
     */
    private SliderLayout sliderHeader, sliderBanner, sliderFeatured;
    private DealAdapter dealAdapter;
    private TopSellingAdapter topSellingAdapter;
    private CategoryAdapterVert categoryAdapterVert;
    /**
     * Wrapper of the deals section, hidden when a successful deals response carries an empty list.
     */
    private LinearLayout dealLayout;
    /**
     * Loading placeholders paired with the shimmer views below; the show*Progress helpers toggle
     * each placeholder and its shimmer together.
     */
    private RelativeLayout layoutCategoryProgress;
    private RelativeLayout layoutDealProgress;
    private RelativeLayout layoutTopSaleProgress;
    private ShimmerFrameLayout shimmerCategory;
    private ShimmerFrameLayout shimmerTopSales;
    private ShimmerFrameLayout shimmerDeals;


    /**
     * Recently viewed section, shown only when the local database returns at least one product.
     */
    private LinearLayout layoutRecentlyViewed;
    private RecyclerView listRecentlyViewed;

    public ShoppingHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the context as soon as the fragment attaches, because onCreateView uses it before any
     * request is made; the field stays null until this runs.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here: views are looked up before the progress helpers and listeners touch
     * them, and the network loaders run last so their callbacks find every field assigned.
     */
    @SuppressLint("FindViewByIdCast")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shopping_home, container, false);
        // Lets this fragment contribute to the host activity's options menu.
        setHasOptionsMenu(true);

        // Adjusts the shared MainActivity toolbar for this screen: empty title, refreshed header,
        // search and notification buttons shown and the activity's offers button hidden, while
        // this layout supplies its own btnOffers view below.
        if (context != null){
            ((MainActivity) context).setTitle("");
            ((MainActivity) context).updateHeader();
            ((MainActivity) context).btnSearch.setVisibility(View.VISIBLE);
            ((MainActivity) context).btnNotification.setVisibility(View.VISIBLE);
            ((MainActivity) context).btnOffers.setVisibility(View.GONE);
        }
        // Makes the root view focusable in touch mode and gives it focus, so it rather than a
        // child holds focus when the screen opens.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        layoutCategoryProgress = view.findViewById(R.id.layoutCategoryProgress);
        layoutDealProgress = view.findViewById(R.id.layoutDealProgress);
        layoutTopSaleProgress = view.findViewById(R.id.layoutTopSaleProgress);

        shimmerCategory = view.findViewById(R.id.shimmerCategory);
        shimmerTopSales = view.findViewById(R.id.shimmerTopSales);
        shimmerDeals = view.findViewById(R.id.shimmerDeals);

        dealLayout = view.findViewById(R.id.dealLayout);


        // Coupons open only when Storage reports a valid user; otherwise the tap does nothing.
        view.findViewById(R.id.btnOffers).setOnClickListener(v -> {
            if (Storage.isValidUser(context)) {
                startActivity(new Intent(context, CouponsActivity.class));
                Transitions.startActivity(context);
            }
        });

        NestedScrollView scrollView = view.findViewById(R.id.scroll_view);
        scrollView.setSmoothScrollingEnabled(true);

        // Each carousel shows a slide for 10000 ms, that is ten seconds, before moving on.
        int sliderDuration = 10000;
        sliderHeader = view.findViewById(R.id.headerSlider);
        // The header uses a zoom-out page transformer; the banner and featured carousels below use
        // the accordion one.
        sliderHeader.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
        sliderHeader.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderHeader.setCustomAnimation(new DescriptionAnimation());
        sliderHeader.setDuration(sliderDuration);

        sliderBanner = view.findViewById(R.id.sliderBanner);
        sliderBanner.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderBanner.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderBanner.setCustomAnimation(new DescriptionAnimation());
        sliderBanner.setDuration(sliderDuration);

        sliderFeatured = view.findViewById(R.id.sliderFeatured);
        sliderFeatured.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderFeatured.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderFeatured.setCustomAnimation(new DescriptionAnimation());
        sliderFeatured.setDuration(sliderDuration);

        listDeals = view.findViewById(R.id.listDeals);
        // Deals and top-selling use two-column grids with nested scrolling off, so the outer
        // NestedScrollView scrolls the whole page instead of each list scrolling on its own.
        GridLayoutManager gridDealsManager = new GridLayoutManager(context, 2);
        listDeals.setLayoutManager(gridDealsManager);
        listDeals.setItemAnimator(new DefaultItemAnimator());
        listDeals.setNestedScrollingEnabled(false);

        listTopSelling = view.findViewById(R.id.listTopSelling);
        GridLayoutManager gridTopSellingManager = new GridLayoutManager(context, 2);
        listTopSelling.setLayoutManager(gridTopSellingManager);
        listTopSelling.setItemAnimator(new DefaultItemAnimator());
        listTopSelling.setNestedScrollingEnabled(false);


        listCategories = view.findViewById(R.id.listCategories);
        // Categories use three columns. Fixed size tells the RecyclerView its size does not depend
        // on adapter contents, and a cache of 10 item views plus a low-quality drawing cache spare
        // redraws while scrolling.
        GridLayoutManager listCategoriesManager = new GridLayoutManager(context, 3);
        listCategories.setLayoutManager(listCategoriesManager);
        listCategories.setItemAnimator(new DefaultItemAnimator());
        listCategories.setNestedScrollingEnabled(false);
        listCategories.setHasFixedSize(true);
        listCategories.setItemViewCacheSize(10);
        listCategories.setDrawingCacheEnabled(true);
        listCategories.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        // All three placeholders start hidden. Each loader turns its own on just before its
        // request and off again in both the success and error callbacks. These calls must come
        // after listDeals and listTopSelling are assigned, since the deals and top-sale helpers
        // also toggle those lists.
        showCategoryProgress(false);
        showDealsProgress(false);
        showTopSaleProgress(false);

        // A category tap opens PackagesFragment with that category's id and title. Until
        // getCategories succeeds no adapter is set, so there are no items to tap.
        listCategories.addOnItemTouchListener(new RecyclerTouchListener(context, listCategories, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle args = new Bundle();
                Fragment fragment = new PackagesFragment();
                args.putString("cat_id", categories.get(position).getId());
                args.putString("title", categories.get(position).getTitle());
                fragment.setArguments(args);

                // getFragmentManager can return null when the fragment is no longer attached, in
                // which case the transaction is skipped, the same guard changeChangeFragment uses.
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    fragmentManager.beginTransaction().replace(R.id.contentPanel, fragment)
                            .addToBackStack(null).commit();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));


        // View-all buttons open ProductsFragment with a boolean flag choosing the list: deals here
        // and top_selling further down, each with a matching title string.
        view.findViewById(R.id.btnViewDeals).setOnClickListener(v -> {
            Bundle args = new Bundle();
            Fragment fragment = new ProductsFragment();
            args.putBoolean("deals", true);
            args.putString("title", getString(R.string.item_deals));
            fragment.setArguments(args);
            changeChangeFragment(fragment);
        });
        // A deal tap builds a minimal Product with only id and title and passes it as JSON under
        // data, the same key the top-selling and recently viewed taps use for
        // ProductDetailsFragment.
        listDeals.addOnItemTouchListener(new RecyclerTouchListener(context, listDeals, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Product product = new Product();
                product.setId(todaysDeals.get(position).getProduct_id());
                product.setTitle(todaysDeals.get(position).getTitle());

                Bundle args = new Bundle();
                Fragment fragment = new ProductDetailsFragment();
                args.putString("data", new Gson().toJson(product));
                fragment.setArguments(args);
                changeChangeFragment(fragment);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));




        view.findViewById(R.id.btnViewTopSelling).setOnClickListener(v -> {
            Bundle args = new Bundle();
            Fragment fragment = new ProductsFragment();
            args.putBoolean("top_selling", true);
            args.putString("title", getString(R.string.item_top_selling));
            fragment.setArguments(args);
            changeChangeFragment(fragment);
        });

        // Same as the deal tap, except top-selling entries expose their title through
        // getProduct_name.
        listTopSelling.addOnItemTouchListener(new RecyclerTouchListener(context, listTopSelling, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Product product = new Product();
                product.setId(top_selling_products.get(position).getProduct_id());
                product.setTitle(top_selling_products.get(position).getProduct_name());

                Bundle args = new Bundle();
                Fragment fragment = new ProductDetailsFragment();
                args.putString("data", new Gson().toJson(product));
                fragment.setArguments(args);
                changeChangeFragment(fragment);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));


        layoutRecentlyViewed = view.findViewById(R.id.layoutRecentlyViewed);
        listRecentlyViewed = view.findViewById(R.id.listRecentlyViewed);
        // Horizontal strip; its adapter is created in showRecentlyViewedItems, which also runs on
        // every onResume.
        LinearLayoutManager lmListRecentlyViewed = new LinearLayoutManager(context);
        lmListRecentlyViewed.setOrientation(RecyclerView.HORIZONTAL);
        listRecentlyViewed.setLayoutManager(lmListRecentlyViewed);
        showRecentlyViewedItems();


        // Heading text comes from the same string resource passed as the title when the
        // top-selling view-all button opens ProductsFragment.
        TextView textTopSelling = view.findViewById(R.id.textTopSelling);
        textTopSelling.setText(getString(R.string.item_top_selling));

        // Get Data
        if (ConnectivityReceiver.isConnected()) {
            getSliders();
            getBanners();
            getFeaturedSliders();
            getCategories();
            getTodaysDeals();
            getTopSellingProducts();
        }

        return view;
    }

    /**
     * Refreshes the shared header and rebuilds the recently viewed strip, so products viewed on a
     * detail screen show up on return without refetching the network sections.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (context != null) {
            ((MainActivity) context).updateHeader();
        }
        showRecentlyViewedItems();
    }

    /**
     * Reads recently viewed products from the local MyDB, passing "1", the same value the requests
     * send as service_type, and binds a new adapter on each call. The click lambda captures this
     * local list, so a tap position maps onto the list the adapter was built from, and the chosen
     * Product goes to ProductDetailsFragment as JSON.
     */
    private void showRecentlyViewedItems() {
        MyDB db = new MyDB(context);
        ArrayList<Product> products = db.getRecentlyViewedItems("1");
        Log.d(TAG, "showRecentlyViewedItems: products = " + new Gson().toJson(products));

        // An empty result hides the whole section rather than showing an empty strip.
        if (products.size() > 0) {
            layoutRecentlyViewed.setVisibility(View.VISIBLE);
            RecentlyViewedAdapter adapter = new RecentlyViewedAdapter(products);
            listRecentlyViewed.setAdapter(adapter);
            adapter.setOnItemClickListener(position -> {
                Bundle args = new Bundle();
                Fragment fragment = new ProductDetailsFragment();
                args.putString("data", new Gson().toJson(products.get(position)));
                fragment.setArguments(args);
                changeChangeFragment(fragment);
            });
        } else {
            layoutRecentlyViewed.setVisibility(View.GONE);
        }
    }

    /**
     * Get All Categories of Home screen
     */
    private void getCategories() {
        showCategoryProgress(true);
        Map<String, String> params = new HashMap<>();
        params.put("parent", "");
        params.put("service_type", "1");
        params.put("store_id", Storage.userSelectedStoreId(context));

        RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                BaseURL.GET_CATEGORY_URL, params, response -> {
            showCategoryProgress(false);
            Log.d(TAG, "getCategories: " + response.toString());

            try {
                // length counts the object's keys, so an empty object {} is skipped without
                // reading responce.
                if (response.length() > 0) {
                    boolean status = response.getBoolean("responce");
                    if (status) {
                        Type listType = new TypeToken<List<Category>>() {
                        }.getType();
                        categories = new Gson().fromJson(response.getString("data"), listType);
                        categoryAdapterVert = new CategoryAdapterVert(categories);
                        listCategories.setAdapter(categoryAdapterVert);
                        categoryAdapterVert.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // A missing responce or data key ends here with only a stack trace; the
                // placeholder was already hidden at the top of the callback.
                e.printStackTrace();
            }
        }, error -> {
            showCategoryProgress(false);
            Alerts.handleVolleyError(error, "getCategories", context, true);
        });
        // The second argument labels the request with the method name, as the deals and
        // top-selling loaders also do.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "getCategories");
    }

    /**
     * Implement volley to get sliders of Home screen
     */
    private void getSliders() {
        if (NetworkUtils.isConnected(context)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.GET_SLIDER_URL,
                    response -> {
                        Log.d(TAG, "getSliders: " + response);
                        loadSlider(response);
                    }, error -> Alerts.handleVolleyError(error, "getSliders", context, true)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userSelectedStoreId(context));
                    formData.put("service_type", "1");

                    Log.d(TAG, "getSliders -> formData = " + formData);

                    return formData;
                }
            };
            // Uses the shared queue from AppController, like the other loaders.
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Implement volley to get banners of Home screen
     */
    private void getBanners() {

        if (NetworkUtils.isConnected(context)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.GET_BANNER_URL,
                    response -> {
                        Log.d(TAG, "getBanners: " + response);
                        try {
                            JSONArray respArr = new JSONArray(response);
                            ArrayList<HashMap<String, String>> listarray = new ArrayList<>();

                            for (int i = 0; i < respArr.length(); i++) {
                                JSONObject jsonObject = respArr.getJSONObject(i);
                                HashMap<String, String> url_maps = new HashMap<>();
                                url_maps.put("slider_title", jsonObject.getString("slider_title"));
                                url_maps.put("sub_cat", jsonObject.getString("sub_cat"));
                                url_maps.put("slider_image", BaseURL.IMG_SLIDER_URL + jsonObject.getString("slider_image"));
                                listarray.add(url_maps);
                            }
                            for (HashMap<String, String> name : listarray) {
                                // initialize a slider view
                                CustomSlider textSliderView = new CustomSlider(context);

                                // if you want show image only / without description text use DefaultSliderView instead

                                textSliderView.description(name.get(""))
                                        .image(name.get("slider_image"))
                                        .setScaleType(BaseSliderView.ScaleType.Fit);

                                // add your extra information
                                textSliderView.bundle(new Bundle());
                                // Both values go under the same key, so the second put replaces
                                // the first and the bundle ends up holding sub_cat.
                                textSliderView.getBundle().putString("extra", name.get("slider_title"));
                                textSliderView.getBundle().putString("extra", name.get("sub_cat"));
                                sliderBanner.addSlider(textSliderView);


                                // Access outer variable
                                String sub_cat = (String) textSliderView.getBundle().get("extra");
                                String sub_cat_title = name.get("slider_title");

                                // Each listener captures its own slide's sub_cat and title, so a
                                // tap opens PackagesFragment with the same argument keys a
                                // category grid tap uses.
                                textSliderView.setOnSliderClickListener(slider -> {
                                    Bundle args = new Bundle();
                                    Fragment fragment = new PackagesFragment();
                                    args.putString("cat_id", sub_cat);
                                    args.putString("title", sub_cat_title);
                                    fragment.setArguments(args);
                                    changeChangeFragment(fragment);
                                });
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getBanners: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> Alerts.handleVolleyError(error, "getBanners", context, true)
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userSelectedStoreId(context));
                    formData.put("service_type", "1");

                    Log.d(TAG, "getBanners -> formData = " + formData);
                    return formData;
                }
            };
            // Same shared AppController queue as getSliders.
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Same flow as getBanners, but for the featured carousel and through RequestJsonArray, which
     * receives the params in its constructor and hands the callback an already parsed JSONArray.
     * Only sub_cat is stored in each slide's bundle.
     */
    private void getFeaturedSliders() {

        if (NetworkUtils.isConnected(context)) {
            // Posts store_id and service_type, as the header and banner sliders do.
            Map<String, String> params = new HashMap<>();
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "1");
            final RequestJsonArray req = new RequestJsonArray(Request.Method.POST, BaseURL.GET_FEAATURED_SLIDER_URL, params, response -> {
                Log.d(TAG, response.toString());
                try {
                    ArrayList<HashMap<String, String>> listarray = new ArrayList<>();

                    for (int i = 0; i < response.length(); i++) {
                        // Every element must be a JSON object for this cast to succeed.
                        JSONObject jsonObject = (JSONObject) response.get(i);
                        HashMap<String, String> url_maps = new HashMap<>();
                        url_maps.put("slider_title", jsonObject.getString("slider_title"));
                        url_maps.put("sub_cat", jsonObject.getString("sub_cat"));
                        url_maps.put("slider_image", BaseURL.IMG_SLIDER_URL + jsonObject.getString("slider_image"));
                        listarray.add(url_maps);
                    }
                    for (HashMap<String, String> name : listarray) {
                        // initialize a slider view
                        CustomSlider textSliderView = new CustomSlider(context);

                        // if you want show image only / without description text use DefaultSliderView instead

                        textSliderView.description(name.get(""))
                                .image(name.get("slider_image"))
                                .setScaleType(BaseSliderView.ScaleType.Fit);

                        // add your extra information
                        textSliderView.bundle(new Bundle());
                        textSliderView.getBundle().putString("extra", name.get("sub_cat"));
                        sliderFeatured.addSlider(textSliderView);


                        // Access outer variable
                        String sub_cat = (String) textSliderView.getBundle().get("extra");
                        String sub_cat_title = name.get("slider_title");

                        textSliderView.setOnSliderClickListener(slider -> {
                            Bundle args = new Bundle();
                            Fragment fragment = new PackagesFragment();
                            args.putString("cat_id", sub_cat);
                            args.putString("title", sub_cat_title);
                            fragment.setArguments(args);
                            changeChangeFragment(fragment);
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike getBanners, the parse error is shown in a long toast prefixed with
                    // Error.
                    Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }, error -> Alerts.handleVolleyError(error, "makeGetFeaturedSlider", context, true));
            AppController.getInstance().addToRequestQueue(req);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * API call to get best deals of Home screen
     */
    private void getTodaysDeals() {
        if (NetworkUtils.isConnected(context)) {

            showDealsProgress(true);
            Map<String, String> params = new HashMap<>();
            params.put("parent", "");
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "1");

            Log.d(TAG, "getTodaysDeals: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.GET_DEAL_OF_DAY_PRODUCTS, params, response -> {
                // Hiding the placeholder also makes listDeals visible again, which is why the
                // empty-list check below runs afterwards to hide the grid and its section.
                showDealsProgress(false);
                Log.d(TAG, "getTodaysDeals: response = " + response.toString());
                try {
                    if (response.length() > 0) {
                        boolean status = response.getBoolean("responce");
                        Gson gson = new Gson();
                        if (status) {
                            Type listType = new TypeToken<List<TodaysDeal>>() {
                            }.getType();
                            todaysDeals = gson.fromJson(response.getString("Deal_of_the_day"), listType);

                            dealAdapter = new DealAdapter(todaysDeals);
                            listDeals.setAdapter(dealAdapter);
                            dealAdapter.notifyDataSetChanged();

                            // With zero deals both the grid and the surrounding dealLayout are
                            // hidden, leaving no empty section on the page.
                            if (context != null && todaysDeals.isEmpty()) {
                                listDeals.setVisibility(View.GONE);
                                dealLayout.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(context, "No Response", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                showDealsProgress(false);
                Alerts.handleVolleyError(error, "getTodaysDeals", context, true);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getTodaysDeals");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * API call to fetch top selling products for home screen
     */
    private void getTopSellingProducts() {
        if (NetworkUtils.isConnected(context)) {
            showTopSaleProgress(true);
            Map<String, String> params = new HashMap<>();
            params.put("parent", "");
            params.put("service_type", "1");
            params.put("store_id", Storage.userSelectedStoreId(context));
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.GET_TOP_SELLING_PRODUCTS, params, response -> {
                // Hiding the placeholder makes listTopSelling visible again whether or not the
                // parse below succeeds.
                showTopSaleProgress(false);
                Log.d(TAG, "make_top_selling: response = " + response.toString());
                try {
                    if (response.length() > 0) {
                        boolean status = response.getBoolean("responce");
                        if (status) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<TopSellingProduct>>() {
                            }.getType();
                            top_selling_products = gson.fromJson(response.getString("top_selling_product"), listType);

                            topSellingAdapter = new TopSellingAdapter(top_selling_products);
                            listTopSelling.setAdapter(topSellingAdapter);
                            topSellingAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, error -> {
                showTopSaleProgress(false);
                Alerts.handleVolleyError(error, "make_top_selling", context, true);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "make_top_selling");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * load slider on home screen
     *
     * @param data json array string
     */
    private void loadSlider(String data) {
        try {
            JSONArray respArr = new JSONArray(data);
            ArrayList<HashMap<String, String>> listarray = new ArrayList<>();

            for (int i = 0; i < respArr.length(); i++) {
                JSONObject jsonObject = respArr.getJSONObject(i);
                HashMap<String, String> url_maps = new HashMap<>();
                url_maps.put("slider_title", jsonObject.getString("slider_title"));
                url_maps.put("sub_cat", jsonObject.getString("sub_cat"));
                url_maps.put("slider_image", BaseURL.IMG_SLIDER_URL + jsonObject.getString("slider_image"));
                url_maps.put("slider_url", jsonObject.getString("slider_url"));
                listarray.add(url_maps);
            }
            for (HashMap<String, String> name : listarray) {
                // initialize a slider view
                CustomSlider view = new CustomSlider(context);

                // if you want show image only / without description text use DefaultSliderView instead

                view.description(name.get(""))
                        .image(name.get("slider_image"))
                        .setScaleType(BaseSliderView.ScaleType.Fit);

                // add your extra information
                view.bundle(new Bundle());
                // As in getBanners, the second put on the same key wins, so the bundle holds
                // sub_cat.
                view.getBundle().putString("extra", name.get("slider_title"));
                view.getBundle().putString("extra", name.get("sub_cat"));
                sliderHeader.addSlider(view);

            }
        } catch (JSONException e) {
            Log.e(TAG, "getSliders: " + e.getMessage());
            Alerts.toast(context, e.getMessage());
        }
    }


    /**
     * Category placeholder toggle; unlike the deals and top-sale versions it leaves the category
     * grid's visibility alone.
     */
    private void showCategoryProgress(boolean show) {
        if (show) {
            layoutCategoryProgress.setVisibility(View.VISIBLE);
            shimmerCategory.startShimmer();
        } else {
            layoutCategoryProgress.setVisibility(View.GONE);
            shimmerCategory.stopShimmer();
        }
    }


    /**
     * Swaps between the deals grid and its placeholder so exactly one of them is visible, and runs
     * the shimmer only while the placeholder shows.
     */
    private void showDealsProgress(boolean show) {
        if (show) {
            listDeals.setVisibility(View.GONE);
            layoutDealProgress.setVisibility(View.VISIBLE);
            shimmerDeals.startShimmer();
        } else {
            listDeals.setVisibility(View.VISIBLE);
            layoutDealProgress.setVisibility(View.GONE);
            shimmerDeals.stopShimmer();
        }
    }


    /**
     * Same swap as showDealsProgress, for the top-selling grid and its placeholder.
     */
    private void showTopSaleProgress(boolean show) {
        if (show) {
            listTopSelling.setVisibility(View.GONE);
            layoutTopSaleProgress.setVisibility(View.VISIBLE);
            shimmerTopSales.startShimmer();
        } else {
            listTopSelling.setVisibility(View.VISIBLE);
            layoutTopSaleProgress.setVisibility(View.GONE);
            shimmerTopSales.stopShimmer();
        }
    }


    /**
     * Replaces whatever occupies contentPanel with the given fragment and adds the transaction to
     * the back stack, so Back returns to this home screen; nothing happens when getFragmentManager
     * returns null.
     */
    private void changeChangeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().replace(R.id.contentPanel, fragment)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * Handles only request code 1: if the first result is granted it shows a toast and opens the
     * dialer, otherwise it shows a denied toast; other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Permission granted", Toast.LENGTH_SHORT).show();
                openDialer();
            } else {
                Toast.makeText(context, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the phone dialer with the selected store's contact number from Storage prefilled after
     * tel:. ACTION_DIAL only fills in the number; the user places the call.
     */
    public void openDialer() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + Storage.userSelectedStore(context).getStore_contact()));
        startActivity(intent);
    }


}
