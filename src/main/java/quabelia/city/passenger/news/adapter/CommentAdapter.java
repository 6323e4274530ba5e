/*
 * Feeds a RecyclerView from a list of Comment objects, one list_item_comment row each.
 * onCreateViewHolder inflates the row, and the holder looks up its three views once.
 * onBindViewHolder then hands the comment at that position to bind. bind sets the name and details
 * text and has Picasso load an image from BaseURL.IMG_PROFILE_URL followed by the comment's image
 * value.
 */
package quabelia.city.passenger.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.news.model.news.Comment;

import com.sydanex.user.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.SearchViewHolder> {
    /**
     * This is the caller's list itself, not a copy; it must not be null, since getItemCount calls
     * size on it.
     */
    private List<Comment> comment_s;

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textDetails;
        TextView textHeader;
        Context context;

        public SearchViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.commentImage);
            this.textHeader = (TextView) itemView.findViewById(R.id.commentName);
            this.textDetails = (TextView) itemView.findViewById(R.id.commentDetails);
            // The context is taken from the row view once, so bind can pass it to Picasso without
            // another lookup.
            this.context = itemView.getContext();
        }

        void bind(Comment commentItem) {
            this.textHeader.setText(commentItem.name);
            this.textDetails.setText(commentItem.details);
            Picasso.with(this.context).load(BaseURL.IMG_PROFILE_URL + commentItem.image).into(this.imageView);
        }
    }

    public CommentAdapter(List<Comment> comment_s) {
        this.comment_s = comment_s;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the inflated row detached while still using the parent's layout
        // params; RecyclerView attaches the row itself.
        return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        holder.bind(this.comment_s.get(position));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.comment_s.size();
    }
}
