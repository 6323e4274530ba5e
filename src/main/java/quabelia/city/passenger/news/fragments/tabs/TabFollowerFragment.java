/*
 * Shows the reporters the signed-in user follows and lets a row be unfollowed. When the view is
 * built, the recycler view and its adapter are set up first, then a POST request sends the stored
 * user id and fills followerList from the "data" array of the reply. A click from the adapter
 * carrying two arguments goes through PostApiHelper, and on success the rows whose id matches the
 * first argument are dropped from followerList. Both paths end in updateList, which hands the
 * current list to the adapter half a second later.
 */
package quabelia.city.passenger.news.fragments.tabs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.news.adapter.tabs.FollowerAdapter;
import quabelia.city.passenger.news.helper.PostApiHelper;
import quabelia.city.passenger.news.listener.api.OnPostResponseListener;
import quabelia.city.passenger.news.model.Follower;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Storage;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabFollowerFragment extends Fragment {

    private static final String TAG = TabFollowerFragment.class.getSimpleName();

    /**
     * Captured in onCreate and used for the API helper, the stored user id, toasts and Volley
     * error handling.
     */
    private Context mCtx;
    private RecyclerView recyclerView;
    /**
     * Loading indicator, hidden by both the success and the error callback of the fetch.
     */
    private LinearLayout progress;

    private FollowerAdapter followerAdapter;
    /**
     * Each load and each successful unfollow assign a new list here rather than editing the one
     * the adapter last received.
     */
    private List<Follower> followerList;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so followerList exists before the fetch or any click can read
        // it.
        initInstances();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_follower, container, false);

        progress = view.findViewById(R.id.progress);

        // The adapter must exist before the fetch starts, because the fetch callback ends in
        // updateList, which uses followerAdapter and recyclerView.
        initRecylerView();
        getFollowingReporter();

        return view;
    }

    private void initInstances() {
        mCtx = getContext();
        followerList = new ArrayList<>();
    }

    private void initRecylerView() {
        recyclerView = view.findViewById(R.id.followerRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL,
                false));
        followerAdapter = new FollowerAdapter();
        // Only the two-element form is handled: args[0] is the follower id to drop and is sent
        // with args[1] to setStartFollowing. Any other length does nothing.
        followerAdapter.setOnListItemClickListener(args -> {
            if (args.length == 2) {
                new PostApiHelper(mCtx).setStartFollowing(Storage.userId(mCtx), args[0], args[1],
                        new OnPostResponseListener() {
                            @Override
                            public void onSuccess(String msg) {
                                // Filters by id into a copy, so with ids [a, b, c] and args[0] = b
                                // the new list is [a, c]. Every entry with that id is removed, not
                                // only the first.
                                List<Follower> tmp = new ArrayList<>();
                                for(Follower follower : followerList){
                                    if(!follower.getId().equals(args[0])){
                                        tmp.add(follower);
                                    }
                                }
                                followerList = new ArrayList<>(tmp);
                                updateList();
                            }

                            @Override
                            public void onError(String errMsg) {
                                Log.e(TAG, "onUnFollowClick-> " + errMsg);
                                Alerts.toast(mCtx, errMsg);
                            }

                            @Override
                            public void onErrorHandled(String errMsg) {
                                // Only logs here, while onError also shows a toast.
                                Log.e(TAG, "onUnFollowClick-> " + errMsg);
                            }
                        });
            }
        });
        recyclerView.setAdapter(followerAdapter);
    }

    private void getFollowingReporter() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_GET_FOLLOWING_REPORTER,
                response -> {
            // Hidden before parsing, so it disappears even when the reply then fails to parse.
            progress.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Throws when the status key is missing
                jsonObject.getString("responce");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Assigned before the loop, so a parse failure partway leaves followerList holding
                // only the items read so far, and the adapter is not refreshed.
                followerList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo1 = jsonArray.getJSONObject(i);
                    // Each element is turned back into a string and Gson maps its keys onto
                    // Follower's fields.
                    Follower follower = new Gson().fromJson(jo1.toString(), Follower.class);
                    // Items go into a fresh list, in place of any kept from an earlier view.
                    followerList.add(follower);
                }
                updateList();
            } catch (JSONException e) {
                // A malformed reply or a missing key only prints the trace; the user sees no
                // message.
                e.printStackTrace();
            }

                }, error -> {
            progress.setVisibility(View.GONE);
            Alerts.handleVolleyError(error,
                "getFollowingReporter", mCtx);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The request body carries only the stored user id, as the form field user_id.
                params.put("user_id", Storage.userId(mCtx));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getFollowingReporter");
    }

    private void updateList() {
        // Posted to the recycler view's handler and run 500 ms later on the main thread. The
        // lambda reads followerList when it runs, so any assignment made during that delay is what
        // the adapter receives.
        recyclerView.postDelayed(() -> followerAdapter.refreshData(followerList), 500);
    }

}
