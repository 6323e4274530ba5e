/*
 * Builds the service home screen shown inside MainActivity. It inflates the layout, sets up three
 * image sliders and four lists, and, when connected, starts six requests. Each request posts
 * store_id and service_type "2" and fills one section when its response arrives. The deal,
 * top-selling and category lists keep their data in fields that are replaced as a whole on each
 * response, and their touch listeners read those same fields by position. Taps on list items,
 * banner and featured slides and the view-all buttons each build a Bundle for a new fragment that
 * replaces contentPanel and is added to the back stack. Recently viewed items come from the local
 * MyDB and are reloaded on every resume.
 */
package quabelia.city.passenger.fragments.service;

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

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

public class ServiceHomeFragment extends Fragment {
    /**
     * Prefix for every Log call in this class, taken from the class's simple name.
     */
    private static String TAG = ServiceHomeFragment.class.getSimpleName();
    
    /**
     * Set in onAttach, which runs before onCreateView, so the views and requests built there can
     * use it. It is also cast to MainActivity, so a host of any other type makes those casts throw
     * ClassCastException.
     */
    private Context context;

    /**
     * Each slider is filled by its own request: the header by getSliders through loadSlider, the
     * banner by getBanners, and the featured slider by getFeaturedSliders.
     */
    private SliderLayout sliderHeader, sliderBanner, sliderFeatured;
    private RecyclerView listDeals, listTopSelling, listRecentlyViewed, listCategories;
    private LinearLayout layoutRecentlyViewed, dealLayout;
    /**
     * Placeholder layouts shown while the matching request is in flight; they are toggled only
     * through the show...Progress methods below.
     */
    private RelativeLayout layoutCategoryProgress,layoutDealProgress, layoutTopSaleProgress;

    /**
     * Replaced as a whole by getCategories, and the category touch listener reads it by adapter
     * position. It must therefore be the same list the current adapter was built on, or a tap
     * could open the wrong category or go out of range.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Filled from the "Deal_of_the_day" array in getTodaysDeals; the deals touch listener indexes
     * into it by position.
     */
    private List<TodaysDeal> todaysDeals = new ArrayList<>();
    /**
     * Filled from the "top_selling_product" array in getTopSellingProducts; the top-selling touch
     * listener indexes into it by position.
     */
    private List<TopSellingProduct> top_selling_products = new ArrayList<>();


    /**
     * Shimmer effects inside the progress layouts, started and stopped together with them.
     */
    private ShimmerFrameLayout shimmerDeals,shimmerTopSales,shimmerCategory;
    /**
     * Built anew on each successful category response, around the list just parsed.
     */
    private CategoryAdapterVert categoryAdapterVert;

    /**
     * Built anew on each deals response so that it shares todaysDeals with the touch listener.
     */
    private DealAdapter dealAdapter;
    /**
     * Built anew on each top-selling response so that it shares top_selling_products with the
     * touch listener.
     */
    private TopSellingAdapter topSellingAdapter;


    public ServiceHomeFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        // Keeps the context before any view work, since onCreateView and all loaders depend on it.
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service_home, container, false);

        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);

        // The header belongs to the host activity. Here it is cleared, and search and notification
        // are shown while its offers button is hidden, because this screen has its own btnOffers.
        if (context != null) {
            ((MainActivity) context).setTitle("");
            ((MainActivity) context).updateHeader();
            ((MainActivity) context).btnSearch.setVisibility(View.VISIBLE);
            ((MainActivity) context).btnNotification.setVisibility(View.VISIBLE);
            ((MainActivity) context).btnOffers.setVisibility(View.GONE);
        }

        // Makes the root view focusable in touch mode and gives it focus once it is inflated.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        layoutCategoryProgress = view.findViewById(R.id.layoutCategoryProgress);
        layoutDealProgress = view.findViewById(R.id.layoutDealProgress);
        layoutTopSaleProgress = view.findViewById(R.id.layoutTopSaleProgress);

        shimmerCategory = view.findViewById(R.id.shimmerCategory);
        shimmerTopSales = view.findViewById(R.id.shimmerTopSales);
        shimmerDeals = view.findViewById(R.id.shimmerDeals);

        dealLayout = view.findViewById(R.id.dealLayout);

        // Opens the coupons screen only when Storage.isValidUser passes; otherwise the tap does
        // nothing. Transitions.startActivity runs right after the launch.
        view.findViewById(R.id.btnOffers).setOnClickListener(view1 -> {
        	if (Storage.isValidUser(context)) {
        		startActivity(new Intent(context, CouponsActivity.class));
		        Transitions.startActivity(context);
	        }
        });

        // Smooth scrolling on the outer scroll view, which holds every section; the inner lists
        // turn off their own nested scrolling further down.
        NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        scrollView.setSmoothScrollingEnabled(true);

        // initialize sliders
        int slider_duration = 10000;

        // All three sliders use slider_duration, 10000 ms, as their auto-cycle period, so each
        // slide stays about ten seconds. The header uses the ZoomOut transformer and the other two
        // use Accordion.
        sliderHeader = view.findViewById(R.id.headerSlider);
        sliderHeader.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
        sliderHeader.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderHeader.setCustomAnimation(new DescriptionAnimation());
        sliderHeader.setDuration(slider_duration);

        sliderBanner = view.findViewById(R.id.sliderBanner);
        sliderBanner.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderBanner.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderBanner.setCustomAnimation(new DescriptionAnimation());
        sliderBanner.setDuration(slider_duration);

        sliderFeatured = view.findViewById(R.id.sliderFeatured);
        sliderFeatured.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderFeatured.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderFeatured.setCustomAnimation(new DescriptionAnimation());
        sliderFeatured.setDuration(slider_duration);

        listDeals = (RecyclerView) view.findViewById(R.id.listDeals);
        // Two columns, so for example 5 deals fill 3 rows, the last holding one card.
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(context, 2);
        listDeals.setLayoutManager(gridLayoutManager1);
        listDeals.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the NestedScrollView scrolls the whole page instead of the
        // grid scrolling on its own.
        listDeals.setNestedScrollingEnabled(false);

        listTopSelling = (RecyclerView) view.findViewById(R.id.listTopSelling);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(context, 2);
        listTopSelling.setLayoutManager(gridLayoutManager2);
        listTopSelling.setItemAnimator(new DefaultItemAnimator());
        listTopSelling.setNestedScrollingEnabled(false);

        listCategories = (RecyclerView) view.findViewById(R.id.listCategories);
        // Three columns for categories, so 7 categories take 3 rows.
        GridLayoutManager listCategoriesManager = new GridLayoutManager(context, 3);
        listCategories.setLayoutManager(listCategoriesManager);
        listCategories.setItemAnimator(new DefaultItemAnimator());
        listCategories.setNestedScrollingEnabled(false);

        // Declares a fixed size, keeps up to 10 off-screen item views cached and enables a
        // low-quality drawing cache for the category grid.
        listCategories.setHasFixedSize(true);
        listCategories.setItemViewCacheSize(10);
        listCategories.setDrawingCacheEnabled(true);
        listCategories.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        // Runs after every progress view and list is bound, since these methods touch them. It
        // leaves the lists visible and the placeholders hidden until a loader switches them on.
        showCategoryProgress(false);
        showDealsProgress(false);
        showTopSaleProgress(false);

        // RecyclerTouchListener turns touches into an adapter position. Before getCategories
        // succeeds there is no adapter and categories is empty, so there is nothing to tap.
        listCategories.addOnItemTouchListener(new RecyclerTouchListener(context, listCategories, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle args = new Bundle();
                Fragment fragment = new PackagesFragment();
                // PackagesFragment receives the category id under "cat_id" and the title under
                // "title", the same keys the banner and featured slides use.
                args.putString("cat_id", categories.get(position).getId());
                args.putString("title", categories.get(position).getTitle());
                fragment.setArguments(args);

                // getFragmentManager returns null when the fragment is not attached; in that case
                // the tap is ignored rather than committing a transaction.
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.contentPanel, fragment).addToBackStack(null).commit();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // Opens ServicesFragment in its deals mode, flagged by the boolean "deals", with the deals
        // string as its title.
        view.findViewById(R.id.btnViewDeals).setOnClickListener(v -> {
            Bundle args = new Bundle();
            Fragment fragment = new ServicesFragment();
            args.putBoolean("deals", true);
            args.putString("title", getString(R.string.item_deals));
            fragment.setArguments(args);
            changeChangeFragment(fragment);
        });

        listDeals.addOnItemTouchListener(new RecyclerTouchListener(context, listDeals, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the id and title are copied from the deal into a fresh Product.
                // ServiceDetailsFragment receives this as JSON under "data", the same key recently
                // viewed items use for their full Product.
                Product product = new Product();
                product.setId(todaysDeals.get(position).getProduct_id());
                product.setTitle(todaysDeals.get(position).getTitle());

                Bundle args = new Bundle();
                Fragment fragment = new ServiceDetailsFragment();
                args.putString("data", new Gson().toJson(product));
                fragment.setArguments(args);
                changeChangeFragment(fragment);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // Same as the deals button, but it passes the "top_selling" flag and the top-selling
        // title.
        view.findViewById(R.id.btnViewTopSelling).setOnClickListener(v -> {
            Bundle args = new Bundle();
            Fragment fragment = new ServicesFragment();
            args.putBoolean("top_selling", true);
            args.putString("title", getString(R.string.item_top_selling));
            fragment.setArguments(args);
            changeChangeFragment(fragment);
        });


        listTopSelling.addOnItemTouchListener(new RecyclerTouchListener(context, listTopSelling, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Product product = new Product();
                // Top-selling entries carry their title in getProduct_name, not getTitle as deals
                // do.
                product.setId(top_selling_products.get(position).getProduct_id());
                product.setTitle(top_selling_products.get(position).getProduct_name());

                Bundle args = new Bundle();
                Fragment fragment = new ServiceDetailsFragment();
                args.putString("data", new Gson().toJson(product));
                fragment.setArguments(args);
                changeChangeFragment(fragment);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // RECENTLY LOOKED
        layoutRecentlyViewed = view.findViewById(R.id.layoutRecentlyViewed);
        // A horizontal LinearLayoutManager lays the recently viewed items out in a single
        // scrolling row.
        listRecentlyViewed = view.findViewById(R.id.listRecentlyViewed);
        LinearLayoutManager lmListRecentlyViewed = new LinearLayoutManager(context);
        lmListRecentlyViewed.setOrientation(LinearLayoutManager.HORIZONTAL);
        listRecentlyViewed.setLayoutManager(lmListRecentlyViewed);

        // Also called from onResume, so this section is built twice when the fragment first
        // starts.
        showRecentlyViewedItems();

        TextView textTopSelling = view.findViewById(R.id.textTopSelling);
        // Replaces whatever text the layout gives this heading with the top services string.
        textTopSelling.setText(getString(R.string.item_top_services));

        // Gates all six loaders on ConnectivityReceiver. Five of them check NetworkUtils again and
        // show the no-internet dialog; getCategories relies on this check alone.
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

    @Override
    public void onResume() {
        // Refreshes the host header and re-reads the recently viewed list each time the fragment
        // resumes, so the section reflects the database at that moment.
        super.onResume();
        if (context != null) {
            ((MainActivity) context).updateHeader();
        }
        showRecentlyViewedItems();
    }

    /*
        check and show recently viewed products
     */
    private void showRecentlyViewedItems() {
        // Asks MyDB for items with the value "2", the same value sent as service_type in every
        // request here.
        ArrayList<Product> products = new MyDB(context).getRecentlyViewedItems("2");
        Log.d(TAG, "showRecentlyViewedItems: products = " + new Gson().toJson(products));
        // An empty result hides the whole section rather than showing an empty row.
        if (products.size() > 0) {
            layoutRecentlyViewed.setVisibility(View.VISIBLE);
            RecentlyViewedAdapter adapter = new RecentlyViewedAdapter(products);
            listRecentlyViewed.setAdapter(adapter);
            // The click lambda captures this call's products list, which is the one the adapter
            // was built on, so positions always match.
            adapter.setOnItemClickListener(position -> {
                Bundle args = new Bundle();
                Fragment fragment = new ServiceDetailsFragment();
                // Unlike the deal and top-selling taps, this passes the full stored Product as
                // JSON.
                args.putString("data", new Gson().toJson(products.get(position)));
                fragment.setArguments(args);
                changeChangeFragment(fragment);
            });
        } else {
            layoutRecentlyViewed.setVisibility(View.GONE);
        }
    }

    /*
        get categories
     */
    private void getCategories() {

        // Turns the placeholder on before sending; both the success and the error callbacks turn
        // it off again.
        showCategoryProgress(true);

        Map<String, String> params = new HashMap<>();
        params.put("parent", "");
        params.put("service_type", "2");
        params.put("store_id", Storage.userSelectedStoreId(context));

        RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                BaseURL.GET_CATEGORY_URL, params,
                response -> {
                    showCategoryProgress(false);
                    Log.d(TAG, "getCategories: " + response.toString());
                    try {
                        // JSONObject.length counts keys, so an empty object {} skips parsing and
                        // leaves the grid as it was.
                        if (response.length() > 0) {
                            // The server's "responce" flag is read under that spelling. A missing
                            // key makes getBoolean throw JSONException, which is only printed, so
                            // the grid stays empty.
                            boolean status = response.getBoolean("responce");
                            if (status) {
                                Type listType = new TypeToken<List<Category>>() {
	                            }.getType();
                                // getString returns the text of the "data" array, which Gson turns
                                // into a List<Category>. For example, two entries give categories
                                // a size of 2, which fills one row of the 3-column grid.
                                categories = new Gson().fromJson(response.getString("data"), listType);
		
		                        // Builds a new adapter on the new list so that the adapter and the
		                        // touch listener read the same list.
		                        categoryAdapterVert = new CategoryAdapterVert(categories);
		                        listCategories.setAdapter(categoryAdapterVert);
		                        categoryAdapterVert.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    showCategoryProgress(false);
                    // The progress is cleared before the error is reported, so the placeholder
                    // never stays spinning after a failure.
                    Alerts.handleVolleyError(error, "getCategories", context, true);
                });
        // Queued under the tag "getCategories" in the app-wide queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "getCategories");
    }

    /*
        get header sliders from api call
     */
    private void getSliders() {
        if (NetworkUtils.isConnected(context)) {
            // A plain StringRequest: the body arrives as raw text and is handed to loadSlider,
            // which parses it as a JSON array.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.GET_SLIDER_URL,
                    response -> {
                        Log.d(TAG, "getSliders: " + response);
                        loadSlider(response);
                    }, error -> Alerts.handleVolleyError(error, "getSliders", context, true)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userSelectedStoreId(context));
                    formData.put("service_type", "2");
                    Log.d(TAG, "getSliders -> formData = " + formData);
                    return formData;
                }
            };
            // This request goes to the shared AppController queue that the tagged requests use.
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /*
        get banner sliders from api call
     */
    private void getBanners() {
        if (NetworkUtils.isConnected(context)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.GET_BANNER_URL,
                    response -> {
                        Log.d(TAG, "getBanners: " + response);

                        try {
                            // The banner response is a bare JSON array whose entries each hold
                            // slider_title, sub_cat and slider_image.
                            JSONArray respArr = new JSONArray(response);
                            ArrayList<HashMap<String, String>> listarray = new ArrayList<>();
                            // Every entry is parsed before any slide is built, so one entry that
                            // lacks a key throws here, and no banner slides are added at all.
                            for (int i = 0; i < respArr.length(); i++) {
                                JSONObject jsonObject = respArr.getJSONObject(i);
                                HashMap<String, String> url_maps = new HashMap<String, String>();
                                url_maps.put("slider_title", jsonObject.getString("slider_title"));
                                url_maps.put("sub_cat", jsonObject.getString("sub_cat"));
                                // The image URL is IMG_SLIDER_URL followed by the file name, so
                                // "b1.jpg" is appended straight onto that base.
                                url_maps.put("slider_image", BaseURL.IMG_SLIDER_URL + jsonObject.getString("slider_image"));
                                listarray.add(url_maps);
                            }

                            for (HashMap<String, String> name : listarray) {
                                // One CustomSlider per parsed entry, scaled with Fit and appended
                                // to sliderBanner.
                                CustomSlider textSliderView = new CustomSlider(context);
                                textSliderView
                                        .description(name.get(""))
                                        .image(name.get("slider_image"))
                                        .setScaleType(BaseSliderView.ScaleType.Fit);
                                textSliderView.bundle(new Bundle());
                                textSliderView.getBundle().putString("extra", name.get("slider_title"));
                                // This second putString under the same "extra" key replaces the
                                // first, so the bundle ends up holding sub_cat.
                                textSliderView.getBundle().putString("extra", name.get("sub_cat"));
                                sliderBanner.addSlider(textSliderView);

                                // sub_cat is read back into a local, together with the title, so
                                // the click lambda below captures fixed values for this slide.
                                String sub_cat = (String) textSliderView.getBundle().get("extra");
                                String sub_cat_title = name.get("slider_title");

                                // A banner tap opens PackagesFragment with the slide's sub_cat as
                                // the category id and its slider_title as the title.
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
                            // A parse error is logged and its message shown in a toast.
                            Log.e(TAG, "getBanners: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> Alerts.handleVolleyError(error, "getBanners", context, true)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userSelectedStoreId(context));
                    formData.put("service_type", "2");
                    Log.d(TAG, "getBanners -> formData = " + formData);
                    return formData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /*
        get featured sliders from api call
     */
    private void getFeaturedSliders() {
        if (NetworkUtils.isConnected(context)) {
            // Posts store_id and service_type, as the other five loaders do.
            Map<String, String> params = new HashMap<>();
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "2");
            // RequestJsonArray delivers an already-parsed JSONArray, so this loader reads entries
            // directly instead of parsing text as the banner and header loaders do.
            RequestJsonArray req = new RequestJsonArray(Request.Method.POST, BaseURL.GET_FEAATURED_SLIDER_URL, params, response -> {
                        Log.d(TAG, response.toString());
                        try {
                            ArrayList<HashMap<String, String>> listarray = new ArrayList<>();
                            for (int i = 0; i < response.length(); i++) {
                                // Each element is cast to JSONObject; an element of any other type
                                // would throw ClassCastException, which the JSONException handler
                                // does not catch.
                                JSONObject jsonObject = (JSONObject) response.get(i);
                                HashMap<String, String> url_maps = new HashMap<String, String>();
                                url_maps.put("slider_title", jsonObject.getString("slider_title"));
                                url_maps.put("sub_cat", jsonObject.getString("sub_cat"));
                                url_maps.put("slider_image", BaseURL.IMG_SLIDER_URL + jsonObject.getString("slider_image"));
                                listarray.add(url_maps);
                            }

                            // As with banners, all entries are parsed before any slide is added,
                            // so a missing key leaves the featured slider empty.
                            for (HashMap<String, String> name : listarray) {
                                CustomSlider textSliderView = new CustomSlider(context);
                                textSliderView
                                        .description(name.get(""))
                                        .image(name.get("slider_image"))
                                        .setScaleType(BaseSliderView.ScaleType.Fit);
                                textSliderView.bundle(new Bundle());
                                // Only sub_cat is stored under "extra"; the title is taken
                                // straight from the map below.
                                textSliderView.getBundle().putString("extra", name.get("sub_cat"));
                                sliderFeatured.addSlider(textSliderView);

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
                            // A parse error is printed and shown as a long toast prefixed with
                            // "Error: ".
                            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }, error -> Alerts.handleVolleyError(error, "makeGetFeaturedSlider", context, true)
            );

            AppController.getInstance().addToRequestQueue(req);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /*
        get services deal of the day
     */
    private void getTodaysDeals() {
        if (NetworkUtils.isConnected(context)) {

            // Hides listDeals and shows the deals placeholder until the response or error arrives.
            showDealsProgress(true);

            Map<String, String> params = new HashMap<>();
            params.put("parent", "");
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "2");

            Log.d(TAG, "getTodaysDeals: params = " + params);
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.GET_DEAL_OF_DAY_PRODUCTS, params,
                    response -> {
                        // Clearing the progress makes listDeals visible again. That is why the
                        // empty-list check further down has to run after this call, or it would be
                        // undone.
                        showDealsProgress(false);

                        Log.d(TAG, "getTodaysDeals: response = " + response.toString());
                        try {
                            if (response.length() > 0) {
                                // The status flag is read before the branch. A false status shows
                                // "No Response", while a missing flag throws and is only printed.
                                boolean status = response.getBoolean("responce");
                                Gson gson = new Gson();
                                if (status) {
                                    Type listType = new TypeToken<List<TodaysDeal>>() {
                                    }.getType();
                                    // Parses the "Deal_of_the_day" array into todaysDeals, which
                                    // replaces the previous list.
                                    todaysDeals = gson.fromJson(response.getString("Deal_of_the_day"), listType);
                                    dealAdapter = new DealAdapter(todaysDeals);
                                    listDeals.setAdapter(dealAdapter);
                                    dealAdapter.notifyDataSetChanged();
                                    // An empty deal list hides both the grid and the whole deals
                                    // block, including its heading and view-all button, so no
                                    // empty section remains.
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
                    },
                    error -> {
                        showDealsProgress(false);
                        Alerts.handleVolleyError(error, "getTodaysDeals", context, true);
                    });
            // Queued under the tag "getTodaysDeals".
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getTodaysDeals");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /*
        get top selling services
     */
    private void getTopSellingProducts() {
        if (NetworkUtils.isConnected(context)) {
            // Hides listTopSelling and starts its shimmer placeholder until a callback arrives.
            showTopSaleProgress(true);
            Map<String, String> params = new HashMap<>();
            params.put("parent", "");
            params.put("service_type", "2");
            params.put("store_id", Storage.userSelectedStoreId(context));

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.GET_TOP_SELLING_PRODUCTS, params,
                    response -> {
                        showTopSaleProgress(false);
                        Log.d(TAG, "make_top_selling: response = " + response.toString());
                        try {
                            if (response.length() > 0) {
                                boolean status = response.getBoolean("responce");
                                if (status) {
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<List<TopSellingProduct>>() {
                                    }.getType();
                                    // Parses "top_selling_product" into top_selling_products,
                                    // replacing the list that the touch listener indexes.
                                    top_selling_products = gson.fromJson(response.getString("top_selling_product"), listType);
                                    topSellingAdapter = new TopSellingAdapter(top_selling_products);
                                    listTopSelling.setAdapter(topSellingAdapter);
                                    topSellingAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    },
                    error -> showTopSaleProgress(false));
            // Queued under the tag "make_top_selling".
            AppController.getInstance().addToRequestQueue(jsonObjReq, "make_top_selling");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }


    /*
        populate header slider images
     */
    private void loadSlider(String data) {
        try {
            // Expects a bare JSON array whose entries each hold slider_title, sub_cat,
            // slider_image and slider_url. All entries are parsed before any slide is built, so
            // one missing key leaves the header empty.
            JSONArray respArr = new JSONArray(data);
            ArrayList<HashMap<String, String>> listarray = new ArrayList<>();
            for (int i = 0; i < respArr.length(); i++) {
                JSONObject jsonObject = respArr.getJSONObject(i);
                HashMap<String, String> url_maps = new HashMap<String, String>();
                url_maps.put("slider_title", jsonObject.getString("slider_title"));
                url_maps.put("sub_cat", jsonObject.getString("sub_cat"));
                url_maps.put("slider_image", BaseURL.IMG_SLIDER_URL + jsonObject.getString("slider_image"));
                url_maps.put("slider_url", jsonObject.getString("slider_url"));
                listarray.add(url_maps);
            }

            for (HashMap<String, String> name : listarray) {
                // Header slides are built the same way as banner slides and appended to
                // sliderHeader.
                CustomSlider textSliderView = new CustomSlider(context);
                textSliderView
                        .description(name.get(""))
                        .image(name.get("slider_image"))
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putString("extra", name.get("slider_title"));
                // Replaces the title stored under "extra" just above, so the bundle holds sub_cat.
                textSliderView.getBundle().putString("extra", name.get("sub_cat"));
                sliderHeader.addSlider(textSliderView);
            }

        } catch (JSONException e) {
            // A parse error is logged and shown in a toast.
            Log.e(TAG, "getSliders: " + e.getMessage());
            Alerts.toast(context, e.getMessage());
        }
    }


    /*
        show or hide categories progress
     */
    private void showCategoryProgress(boolean show) {
        // Unlike the deals and top-selling versions, this toggles only the placeholder and its
        // shimmer, never the visibility of listCategories.
        if (show) {
            layoutCategoryProgress.setVisibility(View.VISIBLE);
            shimmerCategory.startShimmer();
        } else {
            layoutCategoryProgress.setVisibility(View.GONE);
            shimmerCategory.stopShimmer();
        }
    }
    
    /*
        show or hide today's deal progress
     */
    private void showDealsProgress(boolean show) {
        // While loading, the list is hidden and the placeholder shown; hiding flips both back and
        // stops the shimmer.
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
    
    /*
        show or hide top sale progress
     */
    private void showTopSaleProgress(boolean show) {
        // Follows the same pattern as showDealsProgress, applied to the top-selling grid.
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
    
    /*
        Change current fragment method
     */
    private void changeChangeFragment(Fragment fragment) {
        // Used by every tap except category items, which repeat the same transaction inline. The
        // new fragment replaces contentPanel and goes on the back stack, so Back returns to this
        // screen. A null manager, when detached, skips the change.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.contentPanel, fragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; any other code is ignored.
        switch (requestCode) {
            case 1: {
                // grantResults is empty when the request is cancelled, so both the length and the
                // first result are checked before treating it as granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission granted", Toast.LENGTH_SHORT).show();
                    // The dialer opens only after a grant is confirmed here.
                    openDialer();

                } else {
                    Toast.makeText(context, "Permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void openDialer() {
        // ACTION_DIAL opens the dialer with the number filled in, and the user places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number comes from the contact of the store chosen in Storage, after a "tel:" prefix.
        intent.setData(Uri.parse("tel:"+ Storage.userSelectedStore(context).getStore_contact()));
        startActivity(intent);
    }
}
