/*
 * Shows the user's news feed as swipeable pages in a ViewPager2 and handles the actions that the
 * page adapter reports back. onCreate loads the stored user and a PostApiHelper. onCreateView then
 * inflates the layout, binds the views and starts a Retrofit fetch of all news for that user. When
 * the fetch succeeds, a view-count request is queued for each item on the shared Volley queue, and
 * the list is handed to a new NewsAdapter. Follow, like and save results update flags on the items
 * in newsDetailList and refresh the adapter. Viewing comments opens a bottom sheet that loads
 * comments and posts new ones with Volley.
 */
package quabelia.city.passenger.news.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.User;
import quabelia.city.passenger.news.adapter.CommentAdapter;
import quabelia.city.passenger.news.adapter.NewsAdapter;
import quabelia.city.passenger.news.helper.PostApiHelper;
import quabelia.city.passenger.news.listener.OnNewsItemClickListener;
import quabelia.city.passenger.news.listener.api.OnPostResponseListener;
import quabelia.city.passenger.news.model.CommonResponse;
import quabelia.city.passenger.news.model.news.Comment;
import quabelia.city.passenger.news.model.news.NewsDetail;
import quabelia.city.passenger.news.model.news.NewsDetailResponse;
import quabelia.city.passenger.retrofit.GetNewsDataService;
import quabelia.city.passenger.retrofit.cient.RetrofitClientInstance;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Storage;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * loadNews registers this fragment on the adapter as its OnNewsItemClickListener, so the follow,
 * like, save and comment callbacks below are called by that adapter.
 */
public class HomeFragment extends Fragment implements OnNewsItemClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Root of the inflated layout; showAdvertisement builds its Dialog and starts the browser from
     * this view's context, so it must be set before any page change.
     */
    private View view;

    /**
     * layoutRoot and layoutProgress are looked up in the hosting activity, not in this fragment's
     * layout, so the activity must contain these ids or the later snackbar and setVisibility calls
     * receive null.
     */
    private CoordinatorLayout layoutRoot;
    private RelativeLayout layoutProgress;
    private ViewPager2 imageViewPager;

    private Context mCtx;
    private User mUser;
    /**
     * Set only by a successful fetch. Follow changes its items in place, while like and save
     * reassign it to a new list that holds the same NewsDetail objects in the same order.
     */
    private List<NewsDetail> newsDetailList;
    private NewsAdapter mNewsAdapter;

    private PostApiHelper apiHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getContext() is available here because a fragment is attached before onCreate. The user
        // is read once and is not re-read anywhere in this class.
        mCtx = getContext();
        mUser = Storage.getUser(mCtx);
        apiHelper = new PostApiHelper(mCtx);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.home_fragment, container, false);
        // initViews must run before getAllNews, because the fetch calls showProgress at once and
        // that uses layoutProgress.
        initViews(view);
        getAllNews();
        return view;
    }

    private void initViews(View view) {
        layoutRoot = getActivity().findViewById(R.id.layout_root);
        layoutProgress = getActivity().findViewById(R.id.layoutProgress);

        imageViewPager = view.findViewById(R.id.newsViewPager);
    }

    private void getAllNews() {
        // A service is created on each call from the shared Retrofit instance; the user id is its
        // only argument.
        GetNewsDataService newsDataService = RetrofitClientInstance.getRetrofitInstance().create(GetNewsDataService.class);

        Call<NewsDetailResponse> call = newsDataService.getAllNews(mUser.getUserId());

        showProgress(true);

        call.enqueue(new Callback<NewsDetailResponse>() {
            @Override
            public void onResponse(Call<NewsDetailResponse> call, Response<NewsDetailResponse> response) {
                // The spinner is hidden before any branch, so every outcome, including a missing
                // body or an error code, clears it.
                showProgress(false);

                if (response.isSuccessful()) {
                    NewsDetailResponse apiResponse = response.body();

                    if (apiResponse != null) {
                        // getResponse() is the server's success flag. A true flag with a null list
                        // ends in the same "No news." toast as a false flag.
                        if (apiResponse.getResponse() && apiResponse.getNewsDetailList() != null) {
                            newsDetailList = apiResponse.getNewsDetailList();

                            // One view-count POST is queued per item before the pager is filled. A
                            // feed of 10 items sends 10 requests, and none of them holds up
                            // loadNews because they run asynchronously.
                            for (NewsDetail item : newsDetailList) {
                                increaseView(item.getId());
                            }
                            loadNews();
                        } else {
                            Alerts.toast(mCtx, "No news.");
                        }
                    } else {
                        Alerts.toast(mCtx, mCtx.getString(R.string.text_response_not_available));
                    }

                } else {
                    Alerts.toast(mCtx, mCtx.getString(R.string.text_something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<NewsDetailResponse> call, Throwable t) {
                showProgress(false);

                // Network and conversion failures end here, and the throwable's message becomes
                // the toast text.
                Alerts.toast(mCtx, t.getMessage());
            }
        });
    }

    private void loadNews() {
        // The adapter receives the pager itself as well as the list.
        mNewsAdapter = new NewsAdapter(newsDetailList, imageViewPager);
        mNewsAdapter.setOnNewsClickListener(this);
        imageViewPager.setAdapter(mNewsAdapter);

        // The scroll overrides only call super; onPageSelected is the one that does work.
        imageViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The interval is read from the user on every page change. A non-numeric value
                // throws NumberFormatException, and "0" shows no ad. With "3", the ad shows on
                // positions 3, 6 and 9; position 0
                // never shows it because of the position > 0 check.
                int advt = Integer.parseInt(mUser.getDisplayAdvtAfterNews());

                if (position > 0 && advt != 0 && position % advt == 0) {
                    showAdvertisement();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    private void showAdvertisement() {
        // The cast requires the fragment's context to be a FragmentActivity. onViewCommentClick
        // makes the same assumption.
        View dialogView = ((FragmentActivity) getContext()).getLayoutInflater().inflate(R.layout.dialog_advertisement, null);
        Dialog advtDialog = new Dialog(view.getContext());
        advtDialog.setContentView(dialogView);
        // Sizes the dialog window to fill the screen in both directions after the content is set.
        advtDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ImageView imageView = advtDialog.findViewById(R.id.advtImage);

        TextView textView = advtDialog.findViewById(R.id.advt_url);
        // Tapping the link text starts an ACTION_VIEW intent for a fixed address, so whichever
        // installed app handles that link opens it.
        textView.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.google.com/topstories?hl=en-IN&gl=IN&ceid=IN:en"));
            view.getContext().startActivity(browserIntent);
        });

        // Picasso loads a fixed remote image asynchronously, so the dialog can appear before the
        // image arrives.
        Picasso.with(getContext()).load("https://english.cdn.zeenews.com/sites/default/files/2020/12/15/905381-713613-aiims-nursing-staff-on-stri.jpg").into(imageView);

        advtDialog.show();

        // The close button is found through the dialog, which searches its content view; tapping
        // it dismisses the dialog.
        advtDialog.findViewById(R.id.close).setOnClickListener(v -> advtDialog.dismiss());
    }

    /**
     * Posts user_id, news_id and type "1" to the view endpoint on the app's Volley queue under the
     * tag increaseView. A successful body is only parsed. Each failure shows its own toast, so a
     * feed of 10 items that all fail shows 10 toasts.
     */
    private void increaseView(String id) {
        StringRequest strReqObj = new StringRequest(Request.Method.POST,
                BaseURL.URL_NEWS_GET_SAVED_NEWS_VIEW, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), "Technical error please try again after some time", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", mUser.getUserId());
                params.put("news_id", id);
                params.put("type", "1");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReqObj, "increaseView");
    }

    /**
     * Toggles the activity-level progress overlay. GONE rather than INVISIBLE means it takes no
     * layout space while hidden.
     */
    private void showProgress(boolean isShown) {
        if (isShown) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFollowClick(NewsDetail newsDetail, String type) {
        // Sends the reporter id rather than the news id. type "1" leads to the following snackbar
        // in onSuccess, and any other value leads to the unfollowed toast.
        apiHelper.setStartFollowing(mUser.getUserId(), newsDetail.getReporterId(), type, new OnPostResponseListener() {
            @Override
            public void onSuccess(String msg) {
                // Every item from the clicked item's reporter gets the new flag.
                for (NewsDetail newsObj : newsDetailList) {
                    if (newsDetail.getReporterId().equals(newsObj.getReporterId())) {
                        // type must be a numeric string or parseInt throws. For example, with type
                        // "1" and the same reporter on pages 0 and 3, both items get isFollowed 1.
                        newsObj.setIsFollowed(Integer.parseInt(type));
                    }
                }

                // Rebinds every page, so all items from that reporter show the new state together.
                mNewsAdapter.notifyDataSetChanged();

                if ("1".equals(type)) {
                    Alerts.snackBar(layoutRoot, mCtx.getString(R.string.started_following));
                } else {
                    Alerts.toast(mCtx, mCtx.getString(R.string.unfollowed));
                }
            }

            @Override
            public void onError(String errMsg) {
                // onError logs the message and shows it as a toast; onErrorHandled below only logs
                // it.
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
        // Builds a new helper here instead of reusing apiHelper, and takes the user id from
        // Storage.userId rather than from mUser.
        PostApiHelper apiHelper = new PostApiHelper(mCtx);
        apiHelper.setLikeStatus(
                Storage.userId(getContext()),
                newsDetail.getId(),
                type,
                new OnPostResponseListener() {
                    @Override
                    public void onSuccess(String msg) {
                        // Walks the list in order, sets isLiked only on the item whose id matches
                        // and copies every item into tmp. Liking id "7" with type "1" sets that
                        // one item to 1 and leaves the rest as they were.
                        List<NewsDetail> tmp = new ArrayList<>();

                        for (NewsDetail newsObj : newsDetailList) {
                            if (newsObj.getId().equals(newsDetail.getId())) {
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
    public void onSaveClick(NewsDetail newsDetail, String type) {
        // As in onLikeClick, this uses a new helper and Storage.userId, and changes only the item
        // with the matching id.
        new PostApiHelper(mCtx).setSaveStatus(
                Storage.userId(mCtx),
                newsDetail.getId(),
                type,
                new OnPostResponseListener() {
                    @Override
                    public void onSuccess(String msg) {
                        List<NewsDetail> tmp = new ArrayList<>();
                        for (NewsDetail newsObj : newsDetailList) {
                            if (newsObj.getId().equals(newsDetail.getId())) {
                                newsObj.setIsSaved(Integer.parseInt(type));
                            }
                            tmp.add(newsObj);
                        }

                        newsDetailList = tmp;
                        mNewsAdapter.notifyDataSetChanged();


                        // type "1" is confirmed with a snackbar on the activity's root layout; any
                        // other value is confirmed with a toast.
                        if (type.equals("1")) {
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

    @Override
    public void onSubmitCommentClick(NewsDetail newsDetail) {

    }

    @Override
    public void onViewCommentClick(NewsDetail newsDetail) {
        // The content is inflated with the activity's inflater, so mCtx must be a
        // FragmentActivity.
        BottomSheetDialog dialog = new BottomSheetDialog(mCtx);
        View view = ((FragmentActivity) mCtx).getLayoutInflater().inflate(R.layout.comment_layout, null);
        dialog.setContentView(view);

        // These lookups go through the dialog and so must come after setContentView.
        EditText commentWrite = dialog.findViewById(R.id.submitCommentWrite);
        ImageButton commentSubmit = dialog.findViewById(R.id.submitCommentBtn);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerComment);
        // Comments load asynchronously. The sheet is shown right away, and the list fills in when
        // the response arrives.
        getComments(newsDetail, recyclerView);


        commentSubmit.setOnClickListener(v -> {
            String comment = commentWrite.getText().toString();
            // Only an empty string is rejected; text made only of spaces still passes this length
            // check.
            if (comment.length() > 0) {
                submitComment(newsDetail, comment);
                // The sheet closes as soon as the request is queued, before the server replies.
                // The outcome is reported later as a toast.
                dialog.dismiss();
            } else {
                Alerts.toast(mCtx, "Write few words");
            }

        });
        dialog.show();
    }

    /**
     * Fetches the comments for one news item, using the app's shared Volley queue. The layout
     * manager and adapter are set only after the whole array parses; any missing key throws, which
     * leaves the list empty with only a stack trace.
     */
    private void getComments(NewsDetail newsDetail, RecyclerView recyclerView) {
        List<Comment> comments = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_GET_COMMENT,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String responce = jsonObject.getString("responce");
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonComment = jsonArray.getJSONObject(i);
                                Comment comment = new Comment();
                                comment.id = jsonComment.getString("id");
                                comment.name =jsonComment.getString("user_fullname");
                                comment.details = jsonComment.getString("details");
                                comment.image = jsonComment.getString("user_image");
                                comments.add(comment);

                            }
                            // A new layout manager is set on each load because every bottom sheet
                            // inflates a new RecyclerView.
                            recyclerView.setLayoutManager(new LinearLayoutManager(mCtx, LinearLayoutManager.VERTICAL, false));
                            CommentAdapter adapter = new CommentAdapter(comments);
                            recyclerView.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mCtx, "Some technical error occured while fetching the newsDetail please try again after sometime.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("news_id", newsDetail.getId());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getComments");
    }

    /**
     * Posts user_id, news_id and the comment text as details. The server's msg is toasted whether
     * its response flag is true or false.
     */
    private void submitComment(NewsDetail newsDetail, String comment) {

        StringRequest stringRequest=new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_SAVE_COMMENT,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        CommonResponse commonResponse = new Gson().fromJson(response, CommonResponse.class);
                        if (commonResponse.getResponse()) {
                            Alerts.toast(mCtx, commonResponse.getMsg());
                        } else {
                            Alerts.toast(mCtx, commonResponse.getMsg());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mCtx, "Technical error please try again after some time", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id",mUser.getUserId());
                params.put("news_id",newsDetail.getId());
                params.put("details",comment);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "submitComment");
    }

    private void updateList() {
        // Posting on the pager runs the refresh on the main thread. It hands the current list to
        // the adapter after 500 ms.
        imageViewPager.postDelayed(() -> mNewsAdapter.refreshData(newsDetailList), 500);
    }
}
