/*
 * Shows followers in a RecyclerView, each row with a name, an optional profile picture and a
 * button. The caller hands a list to refreshData and sets a listener; RecyclerView then inflates
 * rows through onCreateViewHolder and fills them through bind. Pressing a row's button passes that
 * follower's id and the string "0" to the shared listener, so the listener must be set before any
 * button is pressed.
 */
package quabelia.city.passenger.news.adapter.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.news.listener.OnListItemClickListener;
import quabelia.city.passenger.news.model.Follower;

import com.sydanex.user.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.SearchViewHolder> {
    private List<Follower> followers = new ArrayList<>();
    private OnListItemClickListener listener;

    /**
     * Empties the old list, then replaces it with a copy of the given one, so later changes to the
     * caller's list don't show until the next call; a null argument throws from the copy
     * constructor.
     */
    public void refreshData(List<Follower> followers){
        this.followers.clear();
        this.followers = new ArrayList<>(followers);
        notifyDataSetChanged();
    }

    public void setOnListItemClickListener(OnListItemClickListener listener){
        this.listener = listener;
    }

    @Override public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SearchViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_follower, viewGroup, false));
    }

    @Override public void onBindViewHolder(SearchViewHolder holder, int position) {
        holder.bind(followers.get(position));
    }
    @Override public int getItemCount() {
        return followers.size();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        String reporter_id;
        CircleImageView imageView;
        TextView textHeader;
        Button button;
        Context context;

        public SearchViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.followerImage1);
            textHeader = itemView.findViewById(R.id.followerName1);
            button = itemView.findViewById(R.id.followerBtn);
            context = itemView.getContext();
        }

        void bind(Follower follower) {
            textHeader.setText(follower.getName());
            // The image name is appended to the profile image base URL; a null or empty name skips
            // loading entirely.
            if(follower.getImage() != null && !follower.getImage().isEmpty()){
                Picasso.with(context).load(BaseURL.IMG_PROFILE_URL + follower.getImage()).into(imageView);
            }

            // The listener field is read when the button is pressed, not at bind time, so setting
            // it after binding still takes effect; if it is still null then, the press throws.
            button.setOnClickListener(view -> listener.OnItemClicked(follower.getId(), "0"));
        }
    }

}
