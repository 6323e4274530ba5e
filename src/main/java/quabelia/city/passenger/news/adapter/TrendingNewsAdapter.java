/*
 * Shows trending news as rows with a headline and a thumbnail, and handles a row tap in one of two
 * ways, chosen by the stored user's news view type. With type "1" the row opens OtherFragment
 * itself, passing the item id, the trending-news title and the "get_trending_news" key in a
 * Bundle. Otherwise the tap goes with the item id to the listener set through
 * setOnNewsClickListener. The list comes in through the constructor and is kept by reference.
 */
package quabelia.city.passenger.news.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.news.fragments.OtherFragment;
import quabelia.city.passenger.news.listener.OnListItemClickListener;
import quabelia.city.passenger.news.model.news.TrendingNews;
import quabelia.city.passenger.utils.NavigationHelper;
import quabelia.city.passenger.utils.Storage;

import com.sydanex.user.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TrendingNewsAdapter extends RecyclerView.Adapter<TrendingNewsAdapter.SearchViewHolder> {

    /**
     * Not copied, so the caller must call a notify method on this adapter after changing it.
     */
    private List<TrendingNews> news_items;
    private OnListItemClickListener listener;

    public TrendingNewsAdapter(List<TrendingNews> news_items) {
        this.news_items = news_items;
    }

    public void setOnNewsClickListener(OnListItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_trending_news, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        holder.bind(news_items.get(position));
    }

    @Override
    public int getItemCount() {
        return news_items.size();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textHeader;
        String news_id;
        Context context;
        LinearLayout searchNewsBody;

        public SearchViewHolder(View itemView) {
            super(itemView);
            // The click listener is attached to this body layout, not to the whole item view.
            searchNewsBody = itemView.findViewById(R.id.searchNewsBody);
            imageView = itemView.findViewById(R.id.searchNewsImage);
            textHeader = itemView.findViewById(R.id.searchNewsHeader);
            context = itemView.getContext();
        }

        void bind(TrendingNews newsItem) {
            textHeader.setText(newsItem.name);

            // The placeholder colour shows until the thumbnail arrives, so a recycled row does not
            // keep the previous item's image while loading.
            Picasso.with(context)
                    .load(BaseURL.IMG_NEWS_THUMBNAIL + newsItem.image)
                    .placeholder(R.color.colorImgPlaceholder)
                    .into(imageView);

            // The view type is read at bind time, so a change affects only rows bound after it.
            // Any value other than "1" routes taps to the listener, which must have been set by
            // then.
            if (Storage.getUser(context).getNewsViewType().equals("1")) {
                searchNewsBody.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", newsItem.getId());
                    bundle.putString("HEADER", context.getString(R.string.title_trending_news));
                    bundle.putString("URL", "get_trending_news");
                    NavigationHelper.changeFragment(context, new OtherFragment(), bundle,true);
                });
            }
            else{
                searchNewsBody.setOnClickListener(v -> TrendingNewsAdapter.this.listener.OnItemClicked(newsItem.getId()));
            }


        }
    }
}
