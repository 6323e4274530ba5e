/*
 * Sends the news follow, like and save actions to the server as form-encoded Volley POST requests
 * and reports the outcome through an OnPostResponseListener. All three methods work the same way.
 * Each builds a StringRequest carrying the user id, a target id and a type value, and queues it on
 * the app-wide request queue. Each then screens the body with ApiUtils, parses it into
 * CommonResponse with Gson and branches on its response flag. The stored context is used only by
 * the callbacks, for the string resource, the toast and Alerts.
 */
package quabelia.city.passenger.news.helper;

import android.content.Context;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.news.listener.api.OnPostResponseListener;
import quabelia.city.passenger.news.model.CommonResponse;
import quabelia.city.passenger.utils.Alerts;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class PostApiHelper {

    /**
     * Kept so the callbacks can reach resources and Alerts after the calling method has returned.
     */
    private Context ctx;

    public PostApiHelper(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Posts user_id, reporter_id and type to the follow endpoint; type is passed through
     * unchanged.
     */
    public void setStartFollowing(String userId, String reporterId, String type,OnPostResponseListener listener) {
        // Volley delivers this lambda and the error lambda on the main thread, which is why the
        // toast can be shown directly here.
        StringRequest strReq = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_SAVE_FOLLOW, res -> {
            try {
                // Bodies such as "null" or "{}" never reach Gson; they end in a toast followed by
                // onErrorHandled.
                if (ApiUtils.isValidResponse(res)) {
                    CommonResponse objResponse = new Gson().fromJson(res, CommonResponse.class);
                    // A parsed object whose response flag is false goes to onError with the
                    // server's own message rather than to onSuccess.
                    if (objResponse != null && objResponse.getResponse()) {
                        listener.onSuccess(objResponse.getMsg());
                    } else {
                        listener.onError(objResponse.getMsg());
                    }
                } else {
                    Alerts.toast(ctx, ctx.getString(R.string.text_something_went_wrong));
                    listener.onErrorHandled("Invalid response");
                }
            } catch (Exception e) {
                // Any exception thrown while parsing, or inside the listener's callbacks, lands
                // here, so onError may receive a Gson message instead of a server one.
                listener.onError(e.getLocalizedMessage());
            }
        }, error -> {
            // Network, timeout and HTTP status failures are passed to Alerts under this method
            // name, then reported through onErrorHandled with Volley's message, which can be null.
            Alerts.handleVolleyError(error, "setStartFollowing", ctx, true);
            listener.onErrorHandled(error.getLocalizedMessage());
        }) {

            // Overriding getParams makes Volley send these pairs as a form-encoded body; Volley
            // calls it when the request is sent, reading the captured arguments then.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("reporter_id", reporterId);
                params.put("type", type);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "setStartFollowing");
    }

    /**
     * Same flow as setStartFollowing, but posts news_id instead of reporter_id, to the like
     * endpoint.
     */
    public void setLikeStatus(String userId, String newsId, String type, OnPostResponseListener listener) {
        StringRequest strReq = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_SAVE_LIKE, res -> {
            try {
                if (ApiUtils.isValidResponse(res)) {
                    CommonResponse objResponse = new Gson().fromJson(res, CommonResponse.class);
                    if (objResponse != null && objResponse.getResponse()) {
                        listener.onSuccess(objResponse.getMsg());
                    } else {
                        listener.onError(objResponse.getMsg());
                    }
                } else {
                    Alerts.toast(ctx, ctx.getString(R.string.text_something_went_wrong));
                    listener.onErrorHandled("Invalid response");
                }
            } catch (Exception e) {
                listener.onError(e.getLocalizedMessage());
            }
        }, error -> {
            Alerts.handleVolleyError(error, "setLikeStatus", ctx, true);
            listener.onErrorHandled(error.getLocalizedMessage());
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("news_id", newsId);
                params.put("type", type);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "setLikeStatus");
    }

    /**
     * Same flow again, against the save endpoint, with user_id, news_id and type.
     */
    public void setSaveStatus(String userId, String newsId, String type, OnPostResponseListener listener) {
        StringRequest strReq = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_SAVE, res -> {
            try {
                if (ApiUtils.isValidResponse(res)) {
                    CommonResponse objResponse = new Gson().fromJson(res, CommonResponse.class);
                    if (objResponse != null && objResponse.getResponse()) {
                        listener.onSuccess(objResponse.getMsg());
                    } else {
                        listener.onError(objResponse.getMsg());
                    }
                } else {
                    Alerts.toast(ctx, ctx.getString(R.string.text_something_went_wrong));
                    listener.onErrorHandled("Invalid response");
                }
            } catch (Exception e) {
                listener.onError(e.getLocalizedMessage());
            }
        }, error -> {
            Alerts.handleVolleyError(error, "setSaveStatus", ctx, true);
            listener.onErrorHandled(error.getLocalizedMessage());
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("news_id", newsId);
                params.put("type", type);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "setSaveStatus");
    }
}
