/*
 * Lists news the user has liked, lets a row be unliked, and opens a full-screen pager of news
 * details for a row. View setup builds the adapter, then a POST with the user id is parsed by Gson
 * into NewsResponse to load the liked list. Adapter clicks with two arguments call setLikeStatus
 * and, on success, drop the matching items. Any other click treats args[0] as a news id: it
 * fetches detail records into newsDetailList and shows them in a dialog whose ViewPager2 uses
 * NewsAdapter with a NewsClickHandler. List changes reach the adapter through the delayed
 * updateList.
 */
package quabelia.city.passenger.news.fragments.tabs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.news.adapter.NewsAdapter;
import quabelia.city.passenger.news.adapter.tabs.LikedNewsAdapter;
import quabelia.city.passenger.news.helper.NewsClickHandler;
import quabelia.city.passenger.news.helper.PostApiHelper;
import quabelia.city.passenger.news.listener.api.OnPostResponseListener;
import quabelia.city.passenger.news.model.news.News;
import quabelia.city.passenger.news.model.news.NewsDetail;
import quabelia.city.passenger.news.model.news.NewsResponse;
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

public class TabLikeFragment extends Fragment {

    private static final String TAG = TabLikeFragment.class.getSimpleName();

    private Context mCtx;
    /**
     * Set only when the detail dialog is built, and replaced each time a new dialog is shown.
     */
    private ViewPager2 vwPager;
    private RecyclerView recyclerView;
    private LinearLayout progress;

    private LikedNewsAdapter likedNewsAdapter;
    private List<News> likedNewsList;
    /**
     * Detail buffer that is cleared and refilled on each detail fetch and then passed directly to
     * NewsAdapter, so every dialog gets this same list object.
     */
    private List<NewsDetail> newsDetailList = new ArrayList<>();
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = getContext();
        // Starts empty, so a click before the first load filters an empty list.
        likedNewsList = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_like, container, false);
        progress = view.findViewById(R.id.progress);

        // The adapter must exist before getLikedNews, because the fetch callback ends in
        // updateList.
        initRecylerView();
        getLikedNews();

        return view;
    }

    private void initRecylerView() {
        recyclerView = view.findViewById(R.id.likeRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL,
                false));
        likedNewsAdapter = new LikedNewsAdapter();
        // With two arguments, args[0] is the news id and is sent with args[1] to setLikeStatus.
        // Any other length, including one, is read as a request to open that news item, so args[0]
        // must be present.
        likedNewsAdapter.setOnNewsItemLickListener(args -> {
            if (args.length == 2) {
                new PostApiHelper(mCtx).setLikeStatus(Storage.userId(getContext()), args[0], args[1], new OnPostResponseListener() {
                    @Override
                    public void onSuccess(String msg) {
                        // Keeps every item whose id differs from args[0], so ids [n1, n2, n3] with
                        // args[0] = n3 leave [n1, n2].
                        List<News> tmp = new ArrayList<>();
                        for (News news : likedNewsList) {
                            if (!news.getId().equals(args[0])) {
                                tmp.add(news);
                            }
                        }
                        likedNewsList = tmp;
                        updateList();
                    }

                    @Override
                    public void onError(String errMsg) {
                        Log.e(TAG, "onLikeClick-> " + errMsg);
                        Alerts.toast(mCtx, errMsg);
                    }

                    @Override
                    public void onErrorHandled(String errMsg) {
                        Log.e(TAG, "onLikeClick-> " + errMsg);
                    }
                });
            } else {
                getNews(args[0]);

            }
        });
        recyclerView.setAdapter(likedNewsAdapter);
    }

    private void getLikedNews() {
        StringRequest requestJson = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_GET_LIKED_NEWS,
                response -> {
                    progress.setVisibility(View.GONE);
                    try {
                        // The whole body is mapped by Gson at once. A syntax error throws and is
                        // caught below, where its message is shown as a toast.
                        NewsResponse newsResponse = new Gson().fromJson(response, NewsResponse.class);
                        if (newsResponse != null) {
                            // Only a true status with at least one item replaces the list. An
                            // empty or missing list keeps whatever was shown and shows the
                            // no-record text.
                            if (newsResponse.getResponse() && newsResponse.getNewsList() != null
                                    && newsResponse.getNewsList().size() > 0) {
                                likedNewsList = newsResponse.getNewsList();
                                updateList();
                            } else
                                Alerts.toast(getContext(), mCtx.getString(R.string.no_record));
                        } else
                            Alerts.toast(getContext(), mCtx.getString(R.string.text_something_went_wrong));
                    } catch (Exception e) {
                        // Catches any Exception, not just JSON errors, so parsing problems end in
                        // a toast of the exception message.
                        Alerts.toast(getContext(), e.getMessage());
                    }
                },
                error -> {
                    progress.setVisibility(View.GONE);
                    Alerts.handleVolleyError(error, "getLikedNews()-> ", mCtx);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Storage.userId(getContext()));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(requestJson);
    }

    /**
     * Fetches the detail records for one item. It posts to the liked-news endpoint with
     * top_news_id added to the form body, and a reply that parses opens the dialog.
     */
    private void getNews(String newsId) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_GET_LIKED_NEWS,
                response -> {
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Throws when the status key is missing
                        jsonObject.getString("responce");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Cleared before filling so the dialog holds only items from this reply.
                        // An empty data array still opens the dialog, with no pages.
                        newsDetailList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            NewsDetail newsDetail = new Gson().fromJson(jsonObject1.toString(), NewsDetail.class);
                            newsDetailList.add(newsDetail);
                        }
                        // Reached only when parsing succeeds. A JSONException skips the dialog and
                        // only prints the trace.
                        showNewsDialog();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    progress.setVisibility(View.GONE);
                    Alerts.handleVolleyError(error, "getLikedNews()-> ", mCtx);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Storage.userId(getContext()));
                // newsId is the args[0] passed in by the adapter click.
                params.put("top_news_id", newsId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    private void showNewsDialog() {
        // Casts the context to FragmentActivity to use its inflater, so the fragment must be
        // attached to such an activity when the reply arrives. The view is inflated with a null
        // parent because the Dialog becomes its container.
        final View dialogView = ((FragmentActivity) getContext()).getLayoutInflater().
                inflate(R.layout.fragment_other, null);
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(dialogView);
        // Sets the window size after setContentView, so the dialog fills the screen both ways.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView dialogHeader = dialogView.findViewById(R.id.navbar_name);
        ImageView close = dialogView.findViewById(R.id.close);
        vwPager = dialogView.findViewById(R.id.otherViewPager);

        close.setOnClickListener(v -> dialog.dismiss());

        dialogHeader.setText("Liked News");

        // The adapter receives the shared newsDetailList itself along with the pager it drives.
        NewsAdapter newsAdapter = new NewsAdapter(newsDetailList, vwPager);
        // Clicks inside the pager are handled by NewsClickHandler, which is given the same
        // adapter.
        newsAdapter.setOnNewsClickListener(new NewsClickHandler(mCtx, newsAdapter));
        vwPager.setAdapter(newsAdapter);

        dialog.show();
    }

    private void updateList() {
        // Hands the current likedNewsList to the adapter 500 ms later on the main thread. The
        // value is read when the delayed lambda runs.
        recyclerView.postDelayed(() -> likedNewsAdapter.refreshData(likedNewsList), 500);
    }

}
