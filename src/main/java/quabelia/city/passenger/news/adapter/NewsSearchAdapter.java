/*
 * Lists news search results as rows with a heading and a thumbnail, and routes a row tap one of
 * two ways. The route is chosen on each bind from the stored user's news view type. With "1", the
 * tap opens OtherFragment with the result id, a localized header and the endpoint name
 * get_searched_news as arguments. With any other value, the id goes to the OnListItemClickListener
 * set through setOnNewsClickListener.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.User;
import quabelia.city.passenger.news.fragments.OtherFragment;
import quabelia.city.passenger.news.listener.OnListItemClickListener;
import quabelia.city.passenger.news.model.news.NewsSearch;
import quabelia.city.passenger.utils.NavigationHelper;
import quabelia.city.passenger.utils.Storage;

import com.sydanex.user.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsSearchAdapter extends RecyclerView.Adapter<NewsSearchAdapter.SearchViewHolder> {

    private List<NewsSearch> newSearch;
    private OnListItemClickListener listener;
    /**
     * Reloaded from Storage on every bind, so a changed view type affects rows bound afterwards.
     */
    private User user;

    public NewsSearchAdapter(List<NewsSearch> newSearch) {
        this.newSearch = newSearch;
    }

    public void setOnNewsClickListener(OnListItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_search_news, parent, false
                )
        );
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        holder.bind(newSearch.get(position));
    }

    @Override
    public int getItemCount() {
        return newSearch.size();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView,close;
        TextView textHeader, dialogHeader;
        ViewPager2 viewPager2;
        Context context;
        LinearLayout searchBoxBody;


        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.searchNewsImage);
            textHeader = itemView.findViewById(R.id.searchNewsHeader);
            searchBoxBody = itemView.findViewById(R.id.searchNewsBody);

            context = itemView.getContext();
        }

        void bind(NewsSearch newsSearch) {
            textHeader.setText(newsSearch.heading);

            // The thumbnail URL is the news-thumbnail base URL plus the result's image name.
            Picasso.with(context).load(BaseURL.IMG_NEWS_THUMBNAIL + newsSearch.image).into(imageView);

            user = Storage.getUser(context);
            String url = "get_searched_news";

            // Only the exact string "1" opens the fragment directly. A null user or a null view
            // type throws here.
            if(user.getNewsViewType().equals("1")){
                searchBoxBody.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", newsSearch.id);
                    bundle.putString("HEADER", context.getString(R.string.title_search_news));
                    bundle.putString("URL", url);

                    OtherFragment otherFragment = new OtherFragment();
                    otherFragment.setArguments(bundle);

                    NavigationHelper.changeFragment(context, otherFragment, false);
                });
            }else{

                searchBoxBody.setOnClickListener(v -> {
                    // Not null-checked, so a tap before setOnNewsClickListener throws
                    // NullPointerException.
                    listener.OnItemClicked(newsSearch.id);
                });

            }



        }
    }
}
