/*
 * Shows a swipeable pager of news items for one topic, whose id, header text and endpoint path
 * arrive as fragment arguments. onCreate loads the stored user and those arguments. onCreateView
 * binds the views, installs an adapter over the still-empty list and posts the request; a parsed
 * success hands the list to loadNews, which installs a new adapter over it. Follow, like and save
 * clicks from the adapter go to PostApiHelper, and on success they set the flag on the matching
 * items in newsDetailList and refresh the adapter.
 */
package quabelia.city.passenger.news.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.User;
import quabelia.city.passenger.news.adapter.NewsAdapter;
import quabelia.city.passenger.news.helper.ApiUtils;
import quabelia.city.passenger.news.helper.PostApiHelper;
import quabelia.city.passenger.news.listener.OnNewsItemClickListener;
import quabelia.city.passenger.news.listener.api.OnPostResponseListener;
import quabelia.city.passenger.news.model.news.NewsDetail;
import quabelia.city.passenger.news.model.news.NewsDetailResponse;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Storage;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherFragment extends Fragment implements OnNewsItemClickListener {

    private View view;
    private Context mCtx;
    private User mUser;
    private ViewPager2 viewPager2;
    private NewsAdapter mNewsAdapter;
    private PostApiHelper apiHelper;
    /**
     * Starts empty, becomes the fetched list in getNews, and is swapped for a rebuilt list of the
     * same items after a like or save; every click handler searches it to find the items to
     * update.
     */
    private List<NewsDetail> newsDetailList;
    private CoordinatorLayout layoutRoot;
    private ImageButton close;
    private TextView navbar_name;
    private static final String TAG = OtherFragment.class.getSimpleName();
    /**
     * Fixed prefix for the news endpoint; getNews appends the url argument directly with no
     * separator, so that argument must be the path that follows index.php/api/.
     */
    private static final String PART_URL = BaseURL.URL_ADMIN + "index.php/api/";
    /**
     * These three come from the argument keys ID, HEADER and URL, and stay null when no arguments
     * were set.
     */
    private String id;
    private String name;
    private String url;
    private RequestQueue queue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initInstances();
        // Must run here, before onCreateView, because name is shown in the navbar and url and id
        // are used by the first request.
        processIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_other, container, false);
        // Looked up in the host activity rather than in this fragment's view; it is the anchor for
        // the follow and save snackbars.
        layoutRoot = getActivity().findViewById(R.id.layout_root);
        viewPager2 = view.findViewById(R.id.otherViewPager);
        close = view.findViewById(R.id.close);
        navbar_name = view.findViewById(R.id.navbar_name);
        navbar_name.setText(name);
        close.setVisibility(View.GONE);
        // The adapter is set before the request so the pager already has an adapter over the empty
        // list while the response is pending.
        initVpAdapter();
        getNews();
        return view;
    }

    @Override
    public void onDestroy() {
        if (queue != null) {
            // Clearing the field after stopping means a later getNews builds a new queue instead
            // of adding to a stopped one.
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    private void initInstances() {
        mCtx = getContext();
        mUser = Storage.getUser(mCtx);
        apiHelper = new PostApiHelper(mCtx);
        newsDetailList = new ArrayList<>();
    }


    private void processIntent() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            id = bundle.getString("ID");
            name = bundle.getString("HEADER");
            url = bundle.getString("URL");
        }
    }

    private void initVpAdapter() {
        mNewsAdapter = new NewsAdapter(newsDetailList, viewPager2);
        mNewsAdapter.setOnNewsClickListener(this);
        viewPager2.setAdapter(mNewsAdapter);
    }


    private void getNews() {
        // The request queue is created once and stopped in onDestroy.
        if (queue == null) {
            queue = Volley.newRequestQueue(view.getContext());
        }
        // Sent as a POST to PART_URL plus url, with the form parameters user_id and top_news_id
        // supplied by getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, (PART_URL +  url),
                response -> {
                    if (ApiUtils.isValidResponse(response)) {
                        Gson gson = new Gson();
                        NewsDetailResponse newsDetailResponse = gson.fromJson(response, NewsDetailResponse.class);
                        // A false response flag or a missing list shows the No news toast and
                        // returns, leaving the empty placeholder adapter in place.
                        if(!newsDetailResponse.getResponse() || newsDetailResponse.getNewsDetailList() == null) {
                            Alerts.toast(mCtx, "No news.");
                            return;
                        }
                        // Only the field is reassigned here; the pager keeps the old empty adapter
                        // until loadNews installs one over this list.
                        newsDetailList = newsDetailResponse.getNewsDetailList();
                        loadNews();
                    } else {
                        Alerts.toast(mCtx, mCtx.getString(R.string.text_something_went_wrong));
                    }
                },
                error -> {
                    Alerts.handleVolleyError(error, "getNews", mCtx, true);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", mUser.getUserId());
                params.put("top_news_id", id);
                return params;
            }

        };
        queue.add(stringRequest);
    }

    @Override
    public void onFollowClick(NewsDetail newsDetail, String type) {
        // The follow flag is keyed by reporter, so the request sends the reporter id of the
        // clicked item, not its news id.
        apiHelper.setStartFollowing(mUser.getUserId(), newsDetail.getReporterId(), type, new OnPostResponseListener() {
            @Override
            public void onSuccess(String msg) {

                // Every item by the same reporter is updated. parseInt throws on a non-numeric type.
                for(NewsDetail newsObj : newsDetailList) {
                    if(newsObj.getReporterId().equals(newsDetail.getReporterId())) {
                        newsObj.setIsFollowed(Integer.parseInt(type));
                    }
                }
                mNewsAdapter.notifyDataSetChanged();
                // A type of 1 means followed and shows a snackbar on the activity root; any other
                // value shows the unfollowed toast.
                if("1".equals(type)) {
                    Alerts.snackBar(layoutRoot, mCtx.getString(R.string.started_following));
                } else {
                    Alerts.toast(mCtx, mCtx.getString(R.string.unfollowed));
                }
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
        // The user id here comes from Storage.userId, and a fresh PostApiHelper is made for the
        // call instead of using the apiHelper field.
        new PostApiHelper(mCtx).setLikeStatus(Storage.userId(getContext()), newsDetail.getId(), type, new OnPostResponseListener() {
            @Override
            public void onSuccess(String msg) {
                // Every item is copied into tmp in order, and only those with the clicked news id
                // get the new flag; liking with type 1 sets isLiked to 1 on that item alone. No
                // message is shown on success.
                List<NewsDetail> tmp = new ArrayList<>();
                for(NewsDetail newsObj : newsDetailList) {
                    if(newsObj.getId().equals(newsDetail.getId())) {
                        newsObj.setIsLiked(Integer.parseInt(type));
                    }
                    tmp.add(newsObj);
                }
                newsDetailList = tmp;
                mNewsAdapter.notifyDataSetChanged();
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


    @Override
    public void onSubmitCommentClick(NewsDetail newsDetail) {

    }

    @Override
    public void onViewCommentClick(NewsDetail newsDetail) {

    }

    @Override
    public void onSaveClick(NewsDetail newsDetail, String type) {
        // Follows the like flow, setting the save flag on items whose news id matches the clicked
        // one.
        new PostApiHelper(mCtx).setSaveStatus(Storage.userId(mCtx), newsDetail.getId(), type, new OnPostResponseListener() {
            @Override
            public void onSuccess(String msg) {
                List<NewsDetail> tmp = new ArrayList<>();
                for(NewsDetail newsObj : newsDetailList) {
                    if(newsObj.getId().equals(newsDetail.getId())) {
                        newsObj.setIsSaved(Integer.parseInt(type));
                    }
                    tmp.add(newsObj);
                }
                newsDetailList = tmp;
                mNewsAdapter.notifyDataSetChanged();
                // A type of 1 shows the saved snackbar, and any other value the unsaved toast;
                // parseInt above has already thrown on a null or non-numeric type.
                if(type.equals("1")) {
                    Alerts.snackBar(layoutRoot, mCtx.getString(R.string.news_saved));
                } else {
                    Alerts.toast(mCtx, mCtx.getString(R.string.unsaved));
                }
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

    /**
     * Replaces the placeholder adapter with one over the fetched list and attaches this fragment
     * again as its click listener.
     */
    private void loadNews() {
        mNewsAdapter = new NewsAdapter(newsDetailList, viewPager2);
        mNewsAdapter.setOnNewsClickListener(this);
        viewPager2.setAdapter(mNewsAdapter);
        // The callback's methods only forward to the base class, so page changes trigger no extra
        // work here.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }
}
