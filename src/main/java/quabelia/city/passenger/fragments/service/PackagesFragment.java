/*
 * Shows the child packages of a category passed in the fragment arguments and lets the user open
 * one of them. onCreateView reads cat_id and title, retitles the host MainActivity and hides its
 * search, notification and offers buttons, then shows a progress overlay and calls getCategories.
 * getCategories posts the category id, the selected store and service type 2 to the category
 * endpoint through the app-wide request queue, turns the returned data array into Package items
 * and binds them to the list. Tapping an item, or receiving exactly two items, swaps a
 * ServicesFragment carrying that package's id and title into contentPanel through changeFragment.
 */
package quabelia.city.passenger.fragments.service;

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
import quabelia.city.passenger.adapters.PackageAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Package;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;

import com.android.volley.Request;
import com.sydanex.user.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagesFragment extends Fragment {

    private static final String TAG = PackagesFragment.class.getSimpleName();
    /**
     * Set in onAttach and used for network checks, Storage lookups, the layout manager and the
     * MainActivity cast.
     */
    private Context context;

    private RelativeLayout layoutParent;
    private RelativeLayout layoutProgress;
    private RecyclerView listPackages;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_packages, container, false);
        if (getArguments() != null) {
            // Either key may be absent, in which case the lookup yields null and that null is what
            // gets used below.
            String categoryId = getArguments().getString("cat_id");
            String categoryTitle = getArguments().getString("title");
            // The casts require the host activity to be MainActivity; any other host throws
            // ClassCastException here.
            if (context != null) {
                ((MainActivity) context).setTitle(categoryTitle);
                ((MainActivity) context).btnSearch.setVisibility(View.GONE);
                ((MainActivity) context).btnNotification.setVisibility(View.GONE);
                ((MainActivity) context).btnOffers.setVisibility(View.GONE);
            }
            // Views are looked up only when arguments exist; without arguments these fields stay
            // null and no request is made.
            layoutParent = view.findViewById(R.id.layoutParent);
            layoutProgress = view.findViewById(R.id.layoutProgress);
            // Every path through getCategories hides the overlay again: the success callback, the
            // error callback and the offline branch.
            showProgress(true);
            listPackages = view.findViewById(R.id.listPackages);
            listPackages.setLayoutManager(new LinearLayoutManager(context));
            getCategories(categoryId);
        }

        return view;
    }

    private void getCategories(final String categoryId) {
        if (NetworkUtils.isConnected(context)) {
            Map<String, String> params = new HashMap<>();
            // parent asks for the children of categoryId, store_id is the store the user picked
            // earlier, and service_type is fixed at "2".
            params.put("parent", categoryId);
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "2");
            Log.d(TAG, "getCategories: params = " + params);
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.GET_CATEGORY_URL, params,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "getCategories: " + response.toString());
                        try {
                            // When the flag is false, only the overlay is hidden: no list is bound
                            // and no message appears.
                            if (response.getBoolean("responce")) {
                                // data is read as a string and parsed again, so it must hold JSON
                                // array text; a parse failure lands in the catch and its message
                                // is shown in a snackbar.
                                JSONArray dataArr = new JSONArray(response.getString("data"));
                                if (dataArr.length() > 0) {
                                    // Any element missing id, title or image throws, which
                                    // abandons the whole list rather than skipping that element.
                                    final ArrayList<Package> items = new ArrayList<>();
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        JSONObject jo = dataArr.getJSONObject(i);
                                        Package item = new Package();
                                        item.setId(jo.getString("id"));
                                        item.setTitle(jo.getString("title"));
                                        item.setImgUrl(jo.getString("image"));
                                        items.add(item);
                                    }

                                    PackageAdapter packageAdapter = new PackageAdapter(items);
                                    listPackages.setAdapter(packageAdapter);
                                    // position indexes into the same items list the adapter was
                                    // built from.
                                    packageAdapter.setOnItemClickListener(position -> {
                                        Bundle bundle = new Bundle();
                                        ServicesFragment fragment = new ServicesFragment();
                                        bundle.putString("cat_id", items.get(position).getId());
                                        bundle.putString("title", items.get(position).getTitle());
                                        fragment.setArguments(bundle);
                                        // Added to the back stack so Back returns to this package
                                        // list.
                                        changeFragment(fragment, true);
                                    });

                                    // With exactly two packages, open the second one directly
                                    if (items.size() == 2) {
                                        Bundle bundle = new Bundle();
                                        ServicesFragment fragment = new ServicesFragment();
                                        bundle.putString("cat_id", items.get(1).getId());
                                        bundle.putString("title", items.get(1).getTitle());
                                        fragment.setArguments(bundle);
                                        // Not added to the back stack, so Back does not return to
                                        // this list; with items [A, B] the user goes straight to
                                        // B's services.
                                        changeFragment(fragment, false);
                                    }
                                } else {
                                    Alerts.snackBar(layoutParent, "No packages found");
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getCategories: " + e.getMessage());
                            Alerts.snackBar(layoutParent, e.getMessage());
                        }
                    }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "getCategories", context, true);
            });
            // The tag names this request in the shared queue.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getCategories");
        } else {
            showProgress(false);
            Alerts.snackBar(layoutParent, "No internet connection");
        }
    }

    /**
     * Replaces whatever fragment fills contentPanel; when getFragmentManager returns null nothing
     * happens.
     */
    private void changeFragment(final Fragment fragment, final boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            if (addToBackStack) {
                fragmentManager.beginTransaction()
                        .replace(R.id.contentPanel, fragment)
                        .addToBackStack(null)
                        .commit();
            } else {
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.contentPanel, fragment)
                        .commit();
            }
        }
    }

    /**
     * GONE removes the overlay from layout rather than only hiding it.
     */
    private void showProgress(boolean show) {
        if (show) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

}
