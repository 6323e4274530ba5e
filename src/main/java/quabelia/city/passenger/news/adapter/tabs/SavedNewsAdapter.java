/*
 * Lists saved news with heading, thumbnail and a remove button, and lets the user open an item in
 * full. refreshData copies the caller's items in; bind sets the remove button to report the news
 * id with "0" to the listener and, depending on the stored user's news view type, makes the row
 * body either navigate to an OtherFragment or open a full-screen dialog. In the dialog case a tap
 * calls displayNews, which POSTs the user id and news id, parses the "data" array into NewsDetail
 * objects and hands them to a NewsAdapter on the dialog's ViewPager2.
 */
package quabelia.city.passenger.news.adapter.tabs;

import android.view.WindowManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.news.adapter.NewsAdapter;
import quabelia.city.passenger.news.fragments.OtherFragment;
import quabelia.city.passenger.news.helper.NewsClickHandler;
import quabelia.city.passenger.news.listener.OnListItemClickListener;
import quabelia.city.passenger.news.model.news.News;
import quabelia.city.passenger.news.model.news.NewsDetail;
import quabelia.city.passenger.utils.NavigationHelper;
import quabelia.city.passenger.utils.Storage;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedNewsAdapter  extends RecyclerView.Adapter<SavedNewsAdapter.SearchViewHolder> {
    private List<News> savedNewsList = new ArrayList<>();
    private OnListItemClickListener listener;

    /**
     * Clearing then adding reuses the same list object; a null argument throws in addAll after the
     * old items are already gone.
     */
    public void refreshData(List<News> savedNewsList){
        this.savedNewsList.clear();
        // Copies the caller's items rather than keeping the caller's list by reference.
        this.savedNewsList.addAll(savedNewsList);
        notifyDataSetChanged();
    }

    public void setOnNewsItemLickListener(OnListItemClickListener listener){
        this.listener = listener;
    }

    @Override public SearchViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        return new SearchViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_item_saved_news, viewGroup, false));
    }

    @Override public void onBindViewHolder(SearchViewHolder holder, int position) {
        holder.bind(savedNewsList.get(position));
    }

    @Override public int getItemCount() {
        return savedNewsList.size();
    }


    /**
     * The dialog fields dialogHeader, close and viewPager2 are set only in the dialog branch of
     * bind and overwritten on each such bind, so the click lambdas and displayNews reach the
     * dialog built for the item currently bound.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textHeader;
        ImageButton imageButton;
        LinearLayout savedNewsBody;
        ImageView close;
        TextView dialogHeader;
        Context context;
        ViewPager2 viewPager2;

        public SearchViewHolder(View itemView) {
            super(itemView);
            savedNewsBody = itemView.findViewById(R.id.savedNewsBody);
            imageView = itemView.findViewById(R.id.savedNewsImage);
            textHeader = itemView.findViewById(R.id.savedNewsHeading);
            imageButton = itemView.findViewById(R.id.savedNewsRemove);
            context = itemView.getContext();
        }

        void bind(News news) {
            textHeader.setText(news.getHeading());
            Picasso.with(context).load(BaseURL.IMG_NEWS_THUMBNAIL + news.getThumbnail()).into(imageView);
            imageButton.setOnClickListener(view -> Objects.requireNonNull(listener, "OnListItemClickListener must ne initialized").OnItemClicked(news.getId(), "0"));

            // Shared by both branches: the first puts both into the OtherFragment bundle, the
            // second uses only the header as the dialog title.
            String header = "Saved News", url = "get_saved_news";
            if(Storage.getUser(context).getNewsViewType().equals("1")){
                savedNewsBody.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", news.getId());
                    bundle.putString("HEADER", header);
                    bundle.putString("URL", url);
                    OtherFragment otherFragment = new OtherFragment();
                    otherFragment.setArguments(bundle);
                    NavigationHelper.changeFragment(context, otherFragment, false);
                });
            }else{
                // Otherwise the news is shown in a full-screen dialog
                LayoutInflater li2 = ((FragmentActivity) context).getLayoutInflater();
                // The cast requires the row's context to be a FragmentActivity, otherwise bind
                // throws ClassCastException; the layout is inflated with no parent because the
                // Dialog hosts it.
                View otherView = li2.inflate(R.layout.fragment_other, null);
                // A new dialog is built on every bind in this branch, even if the row is never
                // tapped; only the body click shows it.
                Dialog dialog2 = new Dialog(itemView.getContext());
                dialog2.setContentView(otherView);
                dialog2.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialogHeader = otherView.findViewById(R.id.navbar_name);
                close = otherView.findViewById(R.id.close);
                viewPager2 = otherView.findViewById(R.id.otherViewPager);
                // The fetch starts on each tap, and the dialog is shown at once while the request
                // is still pending; the pager fills in when the response arrives.
                savedNewsBody.setOnClickListener(view -> {
                    dialogHeader.setText(header);
                    displayNews(news.getId());
                    dialog2.show();
                });
                close.setOnClickListener(view -> dialog2.dismiss());
            }

        }

        public void displayNews(String newsId){
            // Parsed items collect here and reach the pager only if the whole response parses.
            List<NewsDetail> news_Detail_items = new ArrayList<>();
            // Uses the app's Volley queue.
            RequestQueue queue = AppController.getInstance().getRequestQueue();
            // Volley runs the request asynchronously; a network or server error only shows a short
            // toast, and the already shown dialog stays open.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_NEWS_GET_SAVED_NEWS,
                    response -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The value is discarded, but a missing "responce" key throws
                            // JSONException and skips building the pager.
                            jsonObject.getString("responce");
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i=0 ; i<jsonArray.length(); i++)
                            {
                                // Each element must hold every key read below; getString and
                                // getInt throw on a missing key, and getInt also on a value that
                                // can't be read as an int, so one bad element drops the whole
                                // result.
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                NewsDetail news_Detail_Item_details = new NewsDetail();
                                news_Detail_Item_details.id = jsonObject1.getString("id");
                                news_Detail_Item_details.imageDescription = jsonObject1.getString("heading");
                                news_Detail_Item_details.imageURL = jsonObject1.getString("mediaurl");
                                news_Detail_Item_details.reporterId = jsonObject1.getString("reporter_id");
                                news_Detail_Item_details.reporterName = jsonObject1.getString("reporter_name");
                                news_Detail_Item_details.reporterImage = jsonObject1.getString("reporter_image");
                                news_Detail_Item_details.reporterType = jsonObject1.getInt("reporter_type");
                                news_Detail_Item_details.isLiked = jsonObject1.getInt("isliked");
                                news_Detail_Item_details.isFollowed = jsonObject1.getInt("isFollowed");
                                news_Detail_Item_details.isSaved = jsonObject1.getInt("issaved");
                                news_Detail_Item_details.sharedCount = jsonObject1.getInt("shared_count");
                                news_Detail_Item_details.commentCount = jsonObject1.getInt("commentscount");
                                news_Detail_Item_details.viewCount = jsonObject1.getInt("views_count");
                                news_Detail_Item_details.likeCount = jsonObject1.getInt("likes_count");
                                news_Detail_Item_details.location = jsonObject1.getString("location");
                                news_Detail_Item_details.date = jsonObject1.getString("date");
                                news_Detail_Item_details.newsType = jsonObject1.getString("news_type");
                                news_Detail_Item_details.imageDetails = jsonObject1.getString("details");
                                news_Detail_Item_details.thumbnail = jsonObject1.getString("thumbnail");
                                news_Detail_items.add(news_Detail_Item_details);
                            }
                            // The adapter is given the ViewPager2 it is attached to, and a
                            // NewsClickHandler built on this context and adapter handles its
                            // clicks; setting it replaces whatever the pager showed on an earlier
                            // open.
                            NewsAdapter newsAdapter = new NewsAdapter(news_Detail_items, viewPager2);
                            newsAdapter.setOnNewsClickListener(new NewsClickHandler(context, newsAdapter));
                            viewPager2.setAdapter(newsAdapter);
                        } catch (JSONException e) {
                            // On a parse failure the stack trace is printed and the pager keeps
                            // its previous adapter, if any.
                            e.printStackTrace();
                        }

                    },
                    error -> Toast.makeText(itemView.getContext(),"Some technical error occured while fetching the news please try again after sometime.",Toast.LENGTH_SHORT).show()
            ){
                // Volley calls getParams when it builds the form body, so the user id is read from
                // Storage at send time.
                @Override
                protected Map<String,String> getParams(){
                    Map<String,String> params=new HashMap<>();
                    params.put("user_id", Storage.userId(context));
                    params.put("top_news_id", newsId);
                    return params;
                }
            };
            queue.add(stringRequest);
        }
    }


}
