/*
 * Lists reporters with a name, an avatar and a follow or unfollow button, chosen by each
 * reporter's followed flag. Button taps go out through an OnListItemClickListener with the
 * reporter id and "1" for follow or "0" for unfollow, so setOnListItemClickListener must run
 * before any tap. Each holder can also post a follow or unfollow itself through the shared Volley
 * queue. That request uses the user id from the LOGIN preferences and the reporter id stored by
 * the last bind, and on a JSON reply it flips the two buttons and shows a toast.
 */
package quabelia.city.passenger.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.news.listener.OnListItemClickListener;
import quabelia.city.passenger.news.model.Reporter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReporterAdapter extends RecyclerView.Adapter<ReporterAdapter.ReporterViewHolder>{


    /**
     * Starts empty, so getItemCount returns 0 until refreshData is first called.
     */
    private List<Reporter> reporter_items = new ArrayList<>();
    private OnListItemClickListener listener;

    /**
     * Clears the list held so far unless the same object is passed again, then keeps the new list
     * by reference and redraws every row. Because the old list is cleared in place, any other code
     * holding that object sees it emptied. Passing the same object skips the clear, so the data is
     * not wiped before it is shown again.
     */
    public void refreshData(List<Reporter> reporter_items) {
        if (this.reporter_items != reporter_items) this.reporter_items.clear();
        this.reporter_items = reporter_items;
        notifyDataSetChanged();
    }

    public void setOnListItemClickListener(OnListItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public ReporterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReporterViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_search_reporter, parent, false));
    }

    @Override
    public void onBindViewHolder(ReporterViewHolder holder, int position) {
        holder.setReporterData(reporter_items.get(position));
    }

    @Override
    public int getItemCount() {
        return reporter_items.size();
    }

    public class ReporterViewHolder extends RecyclerView.ViewHolder {

        TextView reporterName;
        ImageView reporterImage;
        Button reporterFollow;
        Button reporterUnfollow;
        /**
         * Written by setReporterData and read by getParams in startFollow and startUnfollow, so
         * those requests use whichever reporter the holder was bound to last.
         */
        String reporter_id;
        String type;
        Context context;

        public ReporterViewHolder(View itemView) {
            super(itemView);
            reporterName = itemView.findViewById(R.id.searchReporterName);
            reporterImage = itemView.findViewById(R.id.searchReporterImage);
            reporterFollow = itemView.findViewById(R.id.searchReporterFolow);
            reporterUnfollow = itemView.findViewById(R.id.searchReporterUnfolow);
            context = itemView.getContext();

        }

        void setReporterData(Reporter search_reporter) {
            reporterName.setText(search_reporter.getName());
            reporter_id = search_reporter.getId();

            // Only a flag of exactly 1 counts as followed; any other value shows the follow
            // button.
            if(search_reporter.isFollowed==1){
                reporterUnfollow.setVisibility(View.VISIBLE);
                reporterFollow.setVisibility(View.GONE);
            }
            else{
                reporterUnfollow.setVisibility(View.GONE);
                reporterFollow.setVisibility(View.VISIBLE);
            }

            // An empty image name cancels any Picasso load still pending for this recycled
            // ImageView, so an earlier reporter's avatar cannot arrive later and replace the
            // default icon. Any other value, null included, is appended to the image store base
            // and loaded.
            if(!"".equals(search_reporter.getImage())) {
                Picasso.with(context)
                        .load(BaseURL.IMG_STORE_URL + search_reporter.getImage())
                        .into(reporterImage);
            }
            else{
                Picasso.with(context).cancelRequest(reporterImage);
                reporterImage.setImageResource(R.drawable.ico_default_user);
            }

            // The listeners are reset on every bind, so a reused holder reports the reporter it
            // now shows. The "1" and "0" match the type values that startFollow and startUnfollow
            // send.
            reporterFollow.setOnClickListener(v -> ReporterAdapter.this.listener.OnItemClicked
                    (search_reporter.getId(), "1"));
            reporterUnfollow.setOnClickListener(v -> ReporterAdapter.this.listener.OnItemClicked
                    (search_reporter.getId(), "0"));


        }

        /**
         * Posts a follow with type "1". The buttons switch only when the reply parses as a JSON
         * object. A reply that is not JSON prints a stack trace and leaves them as they were, and
         * a network or HTTP error only shows a toast.
         */
        public void startFollow() {

            String url = "http://news.example/androidapp/index.php/api/save_follow";
            // Falls back to the default value when no ID is stored under LOGIN, and the request is
            // still sent.
            String userid = itemView.getContext().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("ID", "");
            RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject json = new JSONObject(response);
                                Toast.makeText(itemView.getContext(), "Started Following", Toast.LENGTH_SHORT).show();
                                reporterUnfollow.setVisibility(View.VISIBLE);
                                reporterFollow.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(itemView.getContext(), "Technical error please try again after some time", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                // Supplies the POST form body. It reads reporter_id from the holder field rather
                // than from a local copy.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", userid);
                    params.put("reporter_id", reporter_id);
                    params.put("type", "1");
                    return params;
                }
            };

// Add the request to the RequestQueue.
            requestQueue.add(stringRequest);
        }

        /**
         * Sends the same request as startFollow but with type "0"; a reply that parses as JSON
         * brings the follow button back.
         */
        public void startUnfollow() {

            String url = "http://news.example/androidapp/index.php/api/save_follow";
            String userid = itemView.getContext().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("ID", "");
            RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject json = new JSONObject(response);
                                Toast.makeText(itemView.getContext(), "Unfollwed the reporter", Toast.LENGTH_SHORT).show();
                                reporterUnfollow.setVisibility(View.GONE);
                                reporterFollow.setVisibility(View.VISIBLE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(itemView.getContext(), "Technical error please try again after some time", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", userid);
                    params.put("reporter_id", reporter_id);
                    params.put("type","0");
                    return params;
                }
            };

// Add the request to the RequestQueue.
            requestQueue.add(stringRequest);

        }
    }
}
