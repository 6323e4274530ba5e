/*
 * Shows the user's saved news and lets a row be unsaved. After the recycler view and adapter are
 * set up, a POST carrying the stored user id loads the "data" array, maps each element onto News
 * and swaps the result in as savedNewsList. A two-argument click from the adapter calls
 * setSaveStatus and, on success, removes the items whose id equals the first argument. Either
 * change reaches the adapter through updateList, which runs 500 ms later.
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
import quabelia.city.passenger.news.adapter.tabs.SavedNewsAdapter;
import quabelia.city.passenger.news.helper.PostApiHelper;
import quabelia.city.passenger.news.listener.api.OnPostResponseListener;
import quabelia.city.passenger.news.model.news.News;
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

public class TabSavedFragment extends Fragment {

    private static final String TAG = TabSavedFragment.class.getSimpleName();

    private Context mCtx;
    private RecyclerView recyclerView;
    private LinearLayout progress;

    private SavedNewsAdapter savedNewsAdapter;
    /**
     * Each load and each unsave assign a new list here. It is created empty in onCreate, so a
     * click before the first load filters an empty list.
     */
    private List<News> savedNewsList;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = getContext();
        savedNewsList = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_saved, container, false);

        progress = view.findViewById(R.id.progress);

        initRecyclerView();
        // Runs after the adapter is set up, because its callback ends in updateList.
        getSavedNews();

        return view;
    }

    private void initRecyclerView() {
        recyclerView = view.findViewById(R.id.saveRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        savedNewsAdapter = new SavedNewsAdapter();
        // Only two-argument clicks are handled: args[0] is the news id and is sent with args[1] to
        // setSaveStatus. Clicks with any other number of arguments do nothing.
        savedNewsAdapter.setOnNewsItemLickListener(args -> {
            if (args.length == 2) {
                new PostApiHelper(mCtx).setSaveStatus(Storage.userId(mCtx), args[0], args[1],
                        new OnPostResponseListener() {
                            @Override
                            public void onSuccess(String msg) {
                                // Copies every item whose id differs from args[0], so ids [s1, s2,
                                // s3] with args[0] = s1 become [s2, s3].
                                List<News> tmp = new ArrayList<>();
                                for(News news : savedNewsList){
                                    if(!news.getId().equals(args[0]))
                                        tmp.add(news);
                                }
                                savedNewsList = tmp;
                                updateList();
                            }

                            @Override
                            public void onError(String errMsg) {
                                Log.e(TAG, "onSavedClick-> " + errMsg);
                                Alerts.toast(mCtx, errMsg);
                            }

                            @Override
                            public void onErrorHandled(String errMsg) {
                                // Only logs here, while onError also shows a toast.
                                Log.e(TAG, "onSavedClick-> " + errMsg);
                            }
                        });
            }
        });
        recyclerView.setAdapter(savedNewsAdapter);
    }

    private void getSavedNews() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_GET_SAVED_NEWS,
                response -> {
            // Hidden before parsing, so it disappears even when the reply fails to parse.
            progress.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Throws when the status key is missing
                jsonObject.getString("responce");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // The new list is assigned only after every element has parsed, so a JSONException
                // partway leaves the previous savedNewsList and the adapter as they were.
                List<News> loadedNews = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo1 = jsonArray.getJSONObject(i);
                    News news = new Gson().fromJson(jo1.toString(), News.class);
                    // Items are added to a new list that replaces the one from an earlier load.
                    loadedNews.add(news);
                }
                savedNewsList = loadedNews;
                updateList();
            } catch (JSONException e) {
                // A parse failure only prints the trace; no message reaches the user.
                e.printStackTrace();
            }
                }, error -> {
            progress.setVisibility(View.GONE);
            Alerts.handleVolleyError(error, "getLikedNews()-> ", mCtx);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The stored user id is the only form field sent.
                params.put("user_id", Storage.userId(getContext()));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void updateList() {
        // Passes savedNewsList to the adapter 500 ms later on the main thread, reading the field
        // when the delayed lambda runs.
        recyclerView.postDelayed(() -> savedNewsAdapter.refreshData(savedNewsList), 500);
    }
}
