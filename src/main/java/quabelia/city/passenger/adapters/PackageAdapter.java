/*
 * Shows packages as RecyclerView rows with a title and an image. onCreateViewHolder saves the
 * Context, and the inner holder's setData uses it through the enclosing adapter for Picasso. The
 * image URL is built from BaseURL.IMG_CATEGORY_URL and the package's image path. A tap passes the
 * bound position to the OnItemClickListener given through setOnItemClickListener, which has to be
 * set before rows can be tapped.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.listener.OnItemClickListener;
import quabelia.city.passenger.models.Package;

import com.sydanex.user.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter class for RecyclerView, showing list of Packages.
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.MyViewHolder> {

    /**
     * Log tag for the image-URL debug line written by the holder.
     */
    private String TAG = PackageAdapter.class.getSimpleName();
    private ArrayList<Package> items;
    private OnItemClickListener onItemClickListener;
    private Context context;

    public PackageAdapter(ArrayList<Package> items) {
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // setData reads this field to build its Picasso request, so it must be set before any
        // bind, which holder creation ensures.
        context = viewGroup.getContext();

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.list_item_package, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder vh, final int pos) {

        Package item = items.get(pos);
        vh.setData(item);

        // Reports the position captured at bind time. The listener resolves the Package from its
        // own copy of the list.
        vh.itemView.setOnClickListener(view -> onItemClickListener.onClicked(pos));
        }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textTitle;
        private ImageView imgPackage;

        public MyViewHolder(View view) {
            super(view);
            textTitle   = view.findViewById(R.id.textTitle);
            imgPackage  = view.findViewById(R.id.imgPackage);
        }

        /**
         * Sets the title, then starts an image load. The placeholder shows until the load succeeds
         * or is replaced by the broken-image drawable in onError.
         */
        private void setData(Package item) {
            textTitle.setText(item.getTitle());

            // Set Image using Picasso
            String imgUrl = BaseURL.IMG_CATEGORY_URL + item.getImgUrl();
            Log.d(TAG, "onBindViewHolder: imgUrl = "+ imgUrl);

            Picasso.with(context)
                    .load(imgUrl)
                    .placeholder(R.drawable.img_default)
                    .into(imgPackage, new Callback() {
                        @Override
                        public void onSuccess() { }

                        @Override
                        public void onError() {
                            // Overwrites the placeholder so a failed load is visibly different
                            // from one that is still in progress.
                            imgPackage.setImageResource(R.drawable.img_broken);
                        }
                    });
        }
    }
}
