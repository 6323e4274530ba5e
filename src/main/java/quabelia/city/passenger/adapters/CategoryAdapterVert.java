/*
 * Binds a list of categories to grid rows. Each row shows the category title and an image that
 * Picasso fetches from IMG_CATEGORY_URL plus the category's image file name. onCreateViewHolder
 * keeps the parent's context for onBindViewHolder to load images with. The list is held as given,
 * so the row count follows its size.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Category;

import com.squareup.picasso.Picasso;
import com.sydanex.user.R;

import java.util.List;

/**
 * Category grid of the home screens: image and title. Taps are caught by the RecyclerView's
 * RecyclerTouchListener, so rows have no listener of their own.
 */
public class CategoryAdapterVert extends RecyclerView.Adapter<CategoryAdapterVert.MyViewHolder> {

    private List<Category> categories;
    private Context context;

    public CategoryAdapterVert(List<Category> categories) {
        this.categories = categories;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept because onBindViewHolder needs a context for Picasso and the constructor takes
        // none; a row is always created before it is bound.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_category, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.textTitle.setText(category.getTitle());
        // The placeholder shows while the image loads and img_broken shows if the load fails, for
        // example for an empty or unknown image name.
        Picasso.with(context)
                .load(BaseURL.IMG_CATEGORY_URL + category.getImage())
                .placeholder(R.drawable.img_default)
                .error(R.drawable.img_broken)
                .into(holder.imgCategory);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Both views are looked up once per inflated row, so binding does no lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        ImageView imgCategory;

        public MyViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            imgCategory = view.findViewById(R.id.imgCategory);
        }
    }
}
