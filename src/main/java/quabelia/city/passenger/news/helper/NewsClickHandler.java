/*
 * Turns news item taps into server calls through PostApiHelper, using the signed-in user id from
 * Storage in every call. Each action builds its response listener with the same helper: on success
 * it runs the item-specific update and then redraws the whole adapter. On failure the item's flag
 * is left unchanged, so the screen keeps showing the old state.
 */
package quabelia.city.passenger.news.helper;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.news.listener.OnNewsItemClickListener;
import quabelia.city.passenger.news.listener.api.OnPostResponseListener;
import quabelia.city.passenger.news.model.news.NewsDetail;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Storage;

import com.sydanex.user.R;

/**
 * Follow, like and save for the news pagers shown in a dialog (liked and saved tabs): the change
 * is posted, and once the server confirms it the item's flag is set and the pager redrawn. Comment
 * taps do nothing there, as in the other news dialogs.
 */
public class NewsClickHandler implements OnNewsItemClickListener {
    private static final String TAG = NewsClickHandler.class.getSimpleName();

    private final Context mCtx;
    private final RecyclerView.Adapter<?> adapter;
    private final PostApiHelper apiHelper;

    public NewsClickHandler(Context ctx, RecyclerView.Adapter<?> adapter) {
        this.mCtx = ctx;
        this.adapter = adapter;
        this.apiHelper = new PostApiHelper(ctx);
    }

    @Override
    public void onFollowClick(NewsDetail newsDetail, String type) {
        // type is sent as it is and then parsed with Integer.parseInt on success, so it must be
        // numeric text such as "1".
        apiHelper.setStartFollowing(Storage.userId(mCtx), newsDetail.getReporterId(), type, listener(() -> {
            newsDetail.setIsFollowed(Integer.parseInt(type));
            // "1" means followed; any other type shows the unfollow message.
            Alerts.toast(mCtx, mCtx.getString("1".equals(type) ? R.string.started_following : R.string.unfollowed));
        }));
    }

    @Override
    public void onLikeClick(NewsDetail newsDetail, String type) {
        // A like updates the flag and redraws the list but shows no toast.
        apiHelper.setLikeStatus(Storage.userId(mCtx), newsDetail.getId(), type, listener(() -> newsDetail.setIsLiked(Integer.parseInt(type))));
    }

    @Override
    public void onSaveClick(NewsDetail newsDetail, String type) {
        apiHelper.setSaveStatus(Storage.userId(mCtx), newsDetail.getId(), type, listener(() -> {
            newsDetail.setIsSaved(Integer.parseInt(type));
            Alerts.toast(mCtx, mCtx.getString("1".equals(type) ? R.string.news_saved : R.string.unsaved));
        }));
    }

    @Override
    public void onViewCommentClick(NewsDetail newsDetail) {
    }

    @Override
    public void onSubmitCommentClick(NewsDetail newsDetail) {
    }

    /**
     * The update runs before notifyDataSetChanged, so the rebound rows see the new flag. onError
     * logs the message and shows it as a toast; onErrorHandled only logs it.
     */
    private OnPostResponseListener listener(Runnable onSuccess) {
        return new OnPostResponseListener() {
            @Override
            public void onSuccess(String message) {
                onSuccess.run();
                // Redraws every item, not just the one that changed.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMessage) {
                Log.e(TAG, "onError-> " + errorMessage);
                Alerts.toast(mCtx, errorMessage);
            }

            @Override
            public void onErrorHandled(String error) {
                Log.e(TAG, "onErrorHandled-> " + error);
            }
        };
    }
}
