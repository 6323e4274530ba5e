/*
 * Fragment that shows a row of top reporters and a row of trending news, runs a news search, and
 * opens a full-screen pager of news details when a trending or search item is tapped. onCreate
 * captures the context, user and an empty reporter list. onCreateView then wires the views and, if
 * the device is online, starts two Volley POST requests whose responses fill the horizontal lists.
 * The fragment is the click listener for both news adapters, so a tap goes to OnItemClicked. That
 * method fetches the detail list into newsDetailList and then calls showNewsDialog. Follow, like
 * and save callbacks change flags on the shared list objects in place and then refresh the adapter
 * that shows them.
 */
package quabelia.city.passenger.news.fragments;

import android.view.WindowManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.User;
import quabelia.city.passenger.news.adapter.NewsAdapter;
import quabelia.city.passenger.news.adapter.NewsSearchAdapter;
import quabelia.city.passenger.news.adapter.ReporterAdapter;
import quabelia.city.passenger.news.adapter.TrendingNewsAdapter;
import quabelia.city.passenger.news.helper.PostApiHelper;
import quabelia.city.passenger.news.listener.OnListItemClickListener;
import quabelia.city.passenger.news.listener.OnNewsItemClickListener;
import quabelia.city.passenger.news.listener.api.OnPostResponseListener;
import quabelia.city.passenger.news.model.Reporter;
import quabelia.city.passenger.news.model.news.NewsDetail;
import quabelia.city.passenger.news.model.news.NewsDetailResponse;
import quabelia.city.passenger.news.model.news.NewsSearch;
import quabelia.city.passenger.news.model.news.TrendingNews;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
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

public class SearchFragment extends Fragment implements OnListItemClickListener {

    private static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Host context captured once in onCreate; every request, toast and dialog in this fragment
     * uses it.
     */
    private Context mCtx;
    /**
     * Shared by getTopReporter, which fills it, and the follow callback in initRecylerView, which
     * rebuilds it; both hand it to reporterAdapter.
     */
    private List<Reporter> reporterList;
    /**
     * Set only by OnItemClicked after a non-empty response and read by showNewsDialog; it stays
     * null until the first successful detail fetch.
     */
    private List<NewsDetail> newsDetailList;
    /**
     * Created in initRecylerView before any request is queued, so getTopReporter can refresh it
     * when its response arrives.
     */
    private ReporterAdapter reporterAdapter;
    // Widgets
    EditText searchText;
    ImageButton searchBtn;
    TextView serchResult;
    /**
     * Root view kept as a field so that request callbacks running after onCreateView can still
     * look up the result and trending RecyclerViews.
     */
    View view;
    /**
     * Loaded from Storage in onCreate; its user id is sent by the search and follow requests.
     */
    private User mUser;
    LinearLayout linearSearchText;
    LinearLayout linearSearchView;
    /**
     * Hidden by the response handlers below; nothing in this fragment makes it visible again.
     */
    LinearLayout progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so mCtx, mUser and reporterList exist before any view wiring
        // or request uses them.
        initInstances();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        view = inflater.inflate(R.layout.fragment_search, container, false);
        // Order matters: initRecylerView reads the view field set above, and createEvents needs
        // the widgets found by initViews.
        initViews(view);
        initRecylerView();
        createEvents();

        // Both loads are started only when connected; otherwise a no-internet dialog is shown, and
        // nothing here retries the loads later.
        if (NetworkUtils.isConnected(mCtx)) {
            getTopReporter();
            getTrendingNews();
        } else {
            Alerts.dialogNoInternet(mCtx);
        }

        return view;
    }

    /* *************************************************** *
     *                    Initialization                   *
     * *************************************************** */

    private void initInstances() {
        // By onCreate the fragment is attached, so getContext returns the host; this reference is
        // kept for the fragment's lifetime.
        mCtx = getContext();
        mUser = Storage.getUser(mCtx);
        // Created once per fragment instance; getTopReporter clears and refills this list rather
        // than replacing it.
        reporterList = new ArrayList<>();
    }

    private void initViews(View view) {
        progress = view.findViewById(R.id.progress);
        searchText = view.findViewById(R.id.searchText);
        searchBtn = view.findViewById(R.id.searchButton);
        serchResult = view.findViewById(R.id.serchResult);
        linearSearchText = view.findViewById(R.id.linearSearchText);
        linearSearchView = view.findViewById(R.id.linearSearchView);
    }

    private void initRecylerView() {
        // The reporters row scrolls horizontally and keeps one adapter for the fragment's life;
        // getTopReporter only refreshes its data.
        RecyclerView recyclerView = view.findViewById(R.id.search_reporters);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        reporterAdapter = new ReporterAdapter();
        // The adapter passes args[0] as the reporter id and args[1] as the follow value in string
        // form. That value is parsed with Integer.parseInt on success, so "1" becomes 1, and a
        // non-numeric value would throw NumberFormatException inside the callback.
        reporterAdapter.setOnListItemClickListener(args -> new PostApiHelper(mCtx)
                .setStartFollowing(mUser.getUserId(), args[0], args[1], new OnPostResponseListener() {
                    @Override
                    public void onSuccess(String msg) {
                        // The rebuilt list holds the same Reporter objects in the same order; only
                        // the entry whose id matches args[0] has its follow flag changed in place.
                        List<Reporter> tmp = new ArrayList<>();
                        for (Reporter reporter : reporterList) {
                            if (reporter.getId().equals(args[0]))
                                reporter.setIsFollowed(Integer.parseInt(args[1]));
                            tmp.add(reporter);
                        }

                        // From here on the field points at the new list, so a later getTopReporter
                        // clears and refills that list instead.
                        reporterList = tmp;
                        // The refresh is posted to the RecyclerView's queue and runs 500 ms later
                        // with whatever reporterList holds at that moment.
                        recyclerView.postDelayed(() -> {
                            reporterAdapter.refreshData(reporterList);
                        }, 500);
                    }

                    @Override
                    public void onError(String errMsg) {
                        // Both error paths log with the same prefix; only onError also shows the
                        // message to the user.
                        Log.e(TAG, "initRecylerView-> " + errMsg);
                        Alerts.toast(mCtx, errMsg);
                    }

                    @Override
                    public void onErrorHandled(String errMsg) {
                        Log.e(TAG, "initRecylerView-> " + errMsg);
                    }
                }));

        recyclerView.setAdapter(reporterAdapter);

    }

    private void createEvents() {

        // The search button and the keyboard's search action share one rule: only an exactly empty
        // string is rejected, so whitespace-only text is still sent.
        searchBtn.setOnClickListener(v -> {
            String search = searchText.getText().toString();
            if (search.isEmpty())
                Alerts.toast(getContext(), "Type few words...");
            else {
                searchNews(search);
            }
        });

        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                String search = searchText.getText().toString();
                if (search.isEmpty())
                    Alerts.toast(getContext(), "Type few words...");
                else {
                    searchNews(search);
                }
                // Returning true consumes the search action; any other editor action returns false
                // so its default handling still runs.
                return true;
            }
            return false;
        });

    }

    private void searchNews(final String search) {
        // A fresh list is built for each search and captured by the response lambda, so earlier
        // results never mix with new ones.
        List<NewsSearch> newsSearch_s = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_SEARCH,
                response -> {
                    // Hidden before parsing, so it disappears even if the JSON turns out to be
                    // malformed.
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The value is discarded, but a missing key throws JSONException, which
                        // skips the rest of parsing and leaves the previous results on screen.
                        jsonObject.getString("responce");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            NewsSearch newsSearch_ = new NewsSearch();
                            // The id field of each search item takes the reporter_id value from
                            // the response.
                            newsSearch_.id = jsonObject1.getString("reporter_id");
                            newsSearch_.heading = jsonObject1.getString("heading");
                            newsSearch_.image = jsonObject1.getString("thumbnail");
                            newsSearch_s.add(newsSearch_);
                        }
                        // Each successful search installs a new layout manager and adapter,
                        // replacing whatever the previous search showed.
                        RecyclerView recyclerView = view.findViewById(R.id.searchBoxView);
                        // The heading uses the text box's current contents, which may differ from
                        // the submitted query if it was edited while the request ran.
                        serchResult.setText("Results For " + searchText.getText().toString());
                        linearSearchText.setVisibility(View.VISIBLE);
                        linearSearchView.setVisibility(View.VISIBLE);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        NewsSearchAdapter newsSearchAdapter = new NewsSearchAdapter(newsSearch_s);
                        // The fragment is the click listener, so tapping a result goes to
                        // OnItemClicked.
                        newsSearchAdapter.setOnNewsClickListener(this);
                        recyclerView.setAdapter(newsSearchAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Alerts.handleVolleyError(error, "searchNews", mCtx, true)) {

            /* (non-Javadoc)
             * @see com.android.volley.toolbox.StringRequest#getParams()
             */
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST body; the user id comes from the stored User
                // rather than Storage.userId as in the other requests.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", mUser.getUserId());
                params.put("searchtext", search);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);

    }

    private void getTrendingNews() {

        // Filled only inside the response handler and then handed to a new TrendingNewsAdapter.
        List<TrendingNews> news_items = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_GET_TRENDING_NEWS,
                response -> {
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The same key check as in searchNews: the value is unused, but a missing
                        // key aborts the parse.
                        jsonObject.getString("responce");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            TrendingNews news_Item_details = new TrendingNews();
                            // Each item's id is kept, and that id is what a tap on the item would
                            // send on to OnItemClicked as the top news id.
                            news_Item_details.id = jsonObject1.getString("id");
                            news_Item_details.name = jsonObject1.getString("heading");
                            news_Item_details.image = jsonObject1.getString("thumbnail");
                            news_items.add(news_Item_details);
                        }
                        RecyclerView recyclerView1 = view.findViewById(R.id.search_news);
                        LinearLayoutManager layoutManager1 = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
                        recyclerView1.setLayoutManager(layoutManager1);
                        TrendingNewsAdapter trendingNewsAdapter = new TrendingNewsAdapter(news_items);
                        // Taps on a trending item reach OnItemClicked through this fragment.
                        trendingNewsAdapter.setOnNewsClickListener(this);
                        recyclerView1.setAdapter(trendingNewsAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Progress is hidden on failure as well as on success before Volley's error is
                    // reported.
                    progress.setVisibility(View.GONE);
                    Alerts.handleVolleyError(error, "getTrendingNews", mCtx, true);
                }) {

            /* (non-Javadoc)
             * @see com.android.volley.toolbox.StringRequest#getParams()
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Storage.userId(mCtx));
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);

    }

    private void getTopReporter() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_GET_TOP_REPORTER,
                response -> {
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonObject.getString("responce");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Cleared before refilling so that a repeated load replaces the reporters
                        // instead of appending duplicates.
                        reporterList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Gson maps each JSON object to a Reporter by matching its keys to
                            // field names; keys with no matching field are ignored.
                            Reporter reporter = new Gson().fromJson(jsonObject1.toString(), Reporter.class);
                            reporterList.add(reporter);
                        }
                        // Refreshes the adapter created in initRecylerView; the list object passed
                        // is the same field the follow callback later rebuilds.
                        reporterAdapter.refreshData(reporterList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    progress.setVisibility(View.GONE);
                    Alerts.handleVolleyError(error, "getTopReporter", mCtx, true);
                }) {

            /* (non-Javadoc)
             * @see com.android.volley.toolbox.StringRequest#getParams()
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Storage.userId(mCtx));
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    private void showNewsDialog() {
        // The cast requires the host context to be a FragmentActivity; any other context throws
        // ClassCastException. The layout is inflated with no parent because a Dialog hosts it.
        View view = ((FragmentActivity) mCtx).getLayoutInflater().inflate(R.layout.fragment_other, null);

        Dialog dialog = new Dialog(mCtx);
        dialog.setContentView(view);
        // Sizing is applied after setContentView so the dialog fills the whole screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView dialogHeader = view.findViewById(R.id.navbar_name);
        ImageButton close = view.findViewById(R.id.close);
        ViewPager2 viewPager2 = view.findViewById(R.id.otherViewPager);

        dialogHeader.setText(mCtx.getString(R.string.title_trending_news));

        // This helper is shared by follow clicks only; like and save build a new PostApiHelper for
        // each click.
        PostApiHelper apiHelper = new PostApiHelper(mCtx);

        // Built from newsDetailList as OnItemClicked left it, so this method must run only after
        // that field is set to a non-empty list.
        NewsAdapter newsAdapter = new NewsAdapter(newsDetailList, viewPager2);
        newsAdapter.setOnNewsClickListener(new OnNewsItemClickListener() {
            @Override
            public void onFollowClick(NewsDetail newsDetail, String type) {
                // type is the new follow state as a string; on success it is parsed to an int, and
                // "1" selects the started-following toast.
                apiHelper.setStartFollowing(mUser.getUserId(), newsDetail.getReporterId(), type, new OnPostResponseListener() {
                    @Override
                    public void onSuccess(String msg) {
                        List<NewsDetail> tmp = new ArrayList<>();
                        for (NewsDetail newsObj : newsDetailList) {
                            // Matched by reporter id, so every card by the same reporter changes
                            // its follow flag.
                            if (newsObj.getReporterId().equals(newsDetail.getReporterId()))
                                newsObj.setIsFollowed(Integer.parseInt(type));
                            tmp.add(newsObj);
                        }
                        // tmp holds the same NewsDetail objects in the same order; only the
                        // matching ones were changed in place before the refresh.
                        newsDetailList = tmp;
                        // Rebinds every page so the flags changed in place on the shared
                        // NewsDetail objects show up.
                        newsAdapter.notifyDataSetChanged();

                        // Any value other than "1", such as "0", is treated as an unfollow for the
                        // toast.
                        if ("1".equals(type))
                            Alerts.toast(mCtx, mCtx.getString(R.string.started_following));
                        else
                            Alerts.toast(mCtx, mCtx.getString(R.string.unfollowed));
                    }

                    @Override
                    public void onError(String errMsg) {
                        Log.e(TAG, "onFollowClick-> " + errMsg);
                        Alerts.toast(mCtx, errMsg);
                    }

                    @Override
                    public void onErrorHandled(String errMsg) {
                        Log.e(TAG, "onFollowClick-> " + errMsg);
                    }
                });
            }

            @Override
            public void onLikeClick(NewsDetail newsDetail, String type) {
                // Uses Storage.userId for the user, while follow uses the id from mUser.
                new PostApiHelper(mCtx)
                        .setLikeStatus(Storage.userId(getContext()), newsDetail.getId(), type, new OnPostResponseListener() {
                            @Override
                            public void onSuccess(String msg) {
                                List<NewsDetail> tmp = new ArrayList<>();
                                for (NewsDetail newsObj : newsDetailList) {
                                    // Likes are matched by news id, so unlike follow only the
                                    // tapped item changes.
                                    if (newsObj.getId().equals(newsDetail.getId()))
                                        newsObj.setIsLiked(Integer.parseInt(type));
                                    tmp.add(newsObj);
                                }
                                newsDetailList = tmp;
                                newsAdapter.notifyDataSetChanged();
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
            }

            // Comment submission and viewing are accepted but do nothing in this dialog.
            @Override
            public void onSubmitCommentClick(NewsDetail newsDetail) {
            }

            @Override
            public void onSaveClick(NewsDetail newsDetail, String type) {
                new PostApiHelper(mCtx)
                        .setSaveStatus(Storage.userId(mCtx), newsDetail.getId(), type, new OnPostResponseListener() {
                            @Override
                            public void onSuccess(String msg) {
                                List<NewsDetail> tmp = new ArrayList<>();
                                for (NewsDetail newsObj : newsDetailList) {
                                    // Save state is matched by news id, so only the tapped item
                                    // changes; the type "1" means saved, and anything else means
                                    // unsaved.
                                    if (newsObj.getId().equals(newsDetail.getId()))
                                        newsObj.setIsSaved(Integer.parseInt(type));
                                    tmp.add(newsObj);
                                }
                                newsDetailList = tmp;
                                newsAdapter.notifyDataSetChanged();
                                if (type.equals("1"))
                                    Alerts.toast(mCtx, mCtx.getString(R.string.news_saved));
                                else
                                    Alerts.toast(mCtx, mCtx.getString(R.string.unsaved));
                            }

                            @Override
                            public void onError(String errMsg) {
                                Log.e(TAG, "onSavedClick-> " + errMsg);
                                Alerts.toast(mCtx, errMsg);
                            }

                            @Override
                            public void onErrorHandled(String errMsg) {
                                Log.e(TAG, "onSavedClick-> " + errMsg);
                            }
                        });
            }

            @Override
            public void onViewCommentClick(NewsDetail newsDetail) {
            }
        });

        // Attaching the adapter makes the ViewPager2 lay out one page per item in newsDetailList.
        viewPager2.setAdapter(newsAdapter);

        close.setOnClickListener(v -> dialog.dismiss());

        // Shown only after the adapter and close button are wired, so the first frame already has
        // content and a working close.
        dialog.show();
    }

    @Override
    public void OnItemClicked(String... args) {
        // Reuses the trending endpoint, and the extra top_news_id field below selects the tapped
        // item. Here args[0] is the id the adapter passes for the tapped item.
        StringRequest request = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_GET_TRENDING_NEWS,
                response -> {
                    // Gson parses the whole body into a NewsDetailResponse; calling toString on
                    // the String response yields the same text.
                    NewsDetailResponse newsDetailResponse = new Gson().fromJson(response.toString(), NewsDetailResponse.class);

                    if (newsDetailResponse != null) {
                        // A dialog opens only when the response flag is true and the list has at
                        // least one item; an empty or missing list just shows a toast.
                        if (newsDetailResponse.getResponse() && newsDetailResponse.getNewsDetailList() != null && newsDetailResponse.getNewsDetailList().size() > 0) {
                            // Stored before showNewsDialog runs, because the dialog and its
                            // callbacks read and rebuild this field.
                            newsDetailList = newsDetailResponse.getNewsDetailList();
                            showNewsDialog();
                        } else
                            Alerts.toast(mCtx, "No news available.");
                    } else
                        Alerts.toast(mCtx, mCtx.getString(R.string.text_response_not_available));

                }, error -> Alerts.handleVolleyError(error, "displayNews", mCtx, true)) {

            /* (non-Javadoc)
             * @see com.android.volley.toolbox.StringRequest#getParams()
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Storage.userId(mCtx));
                // Sent as form fields; args[0] must exist or building the parameters throws
                // ArrayIndexOutOfBoundsException.
                params.put("top_news_id", args[0]);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }
}
