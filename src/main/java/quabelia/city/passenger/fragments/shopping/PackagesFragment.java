/*
 * Shows the child categories ("packages") of the category given by the "cat_id" and "title"
 * arguments, loaded by a POST with parent set to that id. The host must be MainActivity: its title
 * is set, and its search, notification and offers buttons are hidden. Tapping a row replaces
 * contentPanel with a ProductsFragment for that item and adds the change to the back stack. When
 * exactly two items come back, the second one is opened at once without a back-stack entry.
 * Without arguments, no views are looked up and nothing is loaded.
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
import quabelia.city.passenger.adapters.PackageAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Package;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;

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
     * Set in onAttach. It is cast to MainActivity for the toolbar changes and used for requests
     * and prefs.
     */
    private Context context;
    private RecyclerView listPackages;
    /**
     * layoutParent is only the anchor for snackbar messages. Both layouts stay null when the
     * fragment has no arguments.
     */
    private RelativeLayout layoutProgress, layoutParent;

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
            String categoryId = getArguments().getString("cat_id");
            String categoryTitle = getArguments().getString("title");

            // The host activity must be MainActivity; any other host fails this cast.
            if (context != null) {
                ((MainActivity) context).setTitle(categoryTitle);

                ((MainActivity) context).btnSearch.setVisibility(View.GONE);
                ((MainActivity) context).btnNotification.setVisibility(View.GONE);
                ((MainActivity) context).btnOffers.setVisibility(View.GONE);
            }

            layoutParent = view.findViewById(R.id.layoutParent);
            layoutProgress = view.findViewById(R.id.layoutProgress);
            // The overlay stays visible until the response, the error handler or the offline
            // branch hides it.
            showProgress(true);

            listPackages = view.findViewById(R.id.listPackages);
            listPackages.setLayoutManager(new LinearLayoutManager(context));

            getCategories(categoryId);
        }

        return view;
    }

    /**
     * Despite the name, this loads the children of categoryId, sending the store id and
     * service_type "1" with the request.
     */
    private void getCategories(String categoryId){
        if (NetworkUtils.isConnected(context)) {
            Map<String, String> params = new HashMap<>();
            params.put("parent", categoryId);
            params.put("store_id", Storage.userSelectedStoreId(context));
            params.put("service_type", "1");
            Log.d(TAG, "getCategories: params = " + params);

            RequestJson jsonObjReq = new RequestJson(
                    com.android.volley.Request.Method.POST,
                    BaseURL.GET_CATEGORY_URL,
                    params,
                    response -> {

                        showProgress(false);

                        Log.d(TAG, "getCategories: " + response.toString());

                        try {
                            // Reads the key "responce" as the server spells it. When it is false,
                            // the overlay is hidden and nothing else is shown.
                            boolean status = response.getBoolean("responce");
                            if (status) {
                                // Reading "data" as a string and parsing it again accepts both a
                                // nested JSON array and a string that holds the array's text.
                                JSONArray dataArr = new JSONArray(response.getString("data"));
                                if (dataArr.length() > 0) {
                                    ArrayList<Package> items = new ArrayList<>();

                                    for (int i = 0; i < dataArr.length(); i++) {
                                        JSONObject jo = dataArr.getJSONObject(i);
                                        Package item = new Package();
                                        // If any item lacks "id", "title" or "image", a
                                        // JSONException is thrown. The catch below shows its
                                        // message, and no list is displayed, even for items parsed
                                        // before the bad one.
                                        item.setId(jo.getString("id"));
                                        item.setTitle(jo.getString("title"));
                                        item.setImgUrl(jo.getString("image"));
                                        items.add(item);
                                    }

                                    PackageAdapter packageAdapter = new PackageAdapter(items);
                                    listPackages.setAdapter(packageAdapter);
                                    // items is a local list captured by the lambda, so positions
                                    // always refer to this response's rows.
                                    packageAdapter.setOnItemClickListener(position -> {
                                        Bundle bundle = new Bundle();
                                        Fragment fragment = new ProductsFragment();
                                        bundle.putString("cat_id", items.get(position).getId());
                                        bundle.putString("title", items.get(position).getTitle());
                                        fragment.setArguments(bundle);
                                        changeFragment(fragment, true);
                                    });

                                    // With exactly two items, for example [A, B], a
                                    // ProductsFragment for B (its id and title) replaces this
                                    // list. The change is committed without a back-stack entry, so
                                    // the automatic switch itself cannot be popped.
                                    if(items.size() == 2){
                                        Bundle bundle = new Bundle();
                                        Fragment fragment = new ProductsFragment();
                                        bundle.putString("cat_id", items.get(1).getId());
                                        bundle.putString("title", items.get(1).getTitle());
                                        fragment.setArguments(bundle);
                                        changeFragment(fragment, false);
                                    }

                                } else {
                                    // "data" was present but empty.
                                    Alerts.snackBar(layoutParent, "No packages found");
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getCategories: " + e.getMessage());
                            Alerts.snackBar(layoutParent, e.getMessage());
                        }

                    },
                    error -> {
                        showProgress(false);
                        Alerts.handleVolleyError(error, "getCategories", context, true);
                    });

            AppController.getInstance().addToRequestQueue(jsonObjReq, "getCategories");
        } else {
            showProgress(false);
            Alerts.snackBar(layoutParent, "No internet connection");
        }
    }

    /**
     * getFragmentManager returns null once the fragment is no longer attached. In that case the
     * change is silently skipped, for example when a response arrives after the user has left.
     */
    private void changeFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            if (addToBackStack) {
                fm.beginTransaction().replace(R.id.contentPanel, fragment).addToBackStack(null).commit();
            } else {
                fm.beginTransaction().replace(R.id.contentPanel, fragment).commit();
            }
        }
    }

    /**
     * Requires layoutProgress, which is only looked up when arguments are present; every caller
     * runs after that lookup.
     */
    private void showProgress(boolean b) {
        if (b) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

}
