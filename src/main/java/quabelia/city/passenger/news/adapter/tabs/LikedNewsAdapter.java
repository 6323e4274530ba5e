/*
 * Lists news the user has liked, each row showing a heading, a thumbnail and a remove button.
 * refreshData installs the list, and bind wires two clicks per row: the remove button reports the
 * news id with "0" to the listener, while tapping the body either opens an OtherFragment for that
 * id or reports just the id to the listener, depending on the stored user's news view type. The
 * listener must be set through setOnNewsItemLickListener before rows are tapped.
 */
package quabelia.city.passenger.news.adapter.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.news.fragments.OtherFragment;
import quabelia.city.passenger.news.listener.OnListItemClickListener;
import quabelia.city.passenger.news.model.news.News;
import quabelia.city.passenger.utils.NavigationHelper;
import quabelia.city.passenger.utils.Storage;

import com.sydanex.user.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LikedNewsAdapter extends RecyclerView.Adapter<LikedNewsAdapter.SearchViewHolder>{
    private List<News> likedNewsList = new ArrayList<>();
    private OnListItemClickListener listener;

    /**
     * Keeps the caller's list by reference rather than copying it; when a different list is
     * passed, the previous one is emptied first, which empties it for anyone else holding it too.
     * Passing the same list again skips the clear so its items are not wiped before being shown.
     */
    public void refreshData(List<News> likedNewsList){
        if (this.likedNewsList != likedNewsList) this.likedNewsList.clear();
        this.likedNewsList = likedNewsList;
        notifyDataSetChanged();
    }

    public void setOnNewsItemLickListener(OnListItemClickListener listener){
        this.listener = listener;
    }

    @Override public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SearchViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_liked_news, viewGroup, false));
    }

    @Override public void onBindViewHolder(SearchViewHolder holder, int position) {
        holder.bind(likedNewsList.get(position));
    }

    @Override public int getItemCount() {
        return likedNewsList.size();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textHeader;
        ImageView close;
        TextView dialogHeader;
        ImageButton imageButton;
        ViewPager2 viewPager2;
        LinearLayout likedNewsBody;
        Context context;

        public SearchViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.likedNewsImage);
            textHeader = itemView.findViewById(R.id.likedNewsHeading);
            imageButton = itemView.findViewById(R.id.LikedNewsRemove);
            likedNewsBody = itemView.findViewById(R.id.likeNewsBody);
            context = itemView.getContext();
        }

        void bind(News news) {
            textHeader.setText(news.getHeading());
            Picasso.with(context).load(BaseURL.IMG_NEWS_THUMBNAIL + news.getThumbnail()).into(imageView);
            // requireNonNull makes a press with no listener fail with a message; the body click in
            // the other branch calls the listener without that check.
            imageButton.setOnClickListener(view -> Objects.requireNonNull(listener,"OnListItemClickListener must ne initialized").OnItemClicked(news.getId(), "0"));
            // News view type "1" opens the item in its own fragment; otherwise the listener handles it
            if(Storage.getUser(context).getNewsViewType().equals("1")){
                // The bundle carries the news id, a header title and the key "get_liked_news", and
                // goes with a new OtherFragment to NavigationHelper.changeFragment.
                likedNewsBody.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", news.getId());
                    bundle.putString("HEADER", "Liked News");
                    bundle.putString("URL", "get_liked_news");
                    NavigationHelper.changeFragment(context, new OtherFragment(), bundle, true);
                });
            }else{
                likedNewsBody.setOnClickListener(view -> listener.OnItemClicked(news.getId()));
            }
        }

    }
}
