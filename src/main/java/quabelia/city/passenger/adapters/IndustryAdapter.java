/*
 * Lists industries or categories by name in a RecyclerView. A tap reports only the tapped adapter
 * position to the OnItemClickListener given through setOnItemClickListener. The caller then reads
 * the Industry at that index from its own list, which is the same list this adapter holds by
 * reference.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.listener.OnItemClickListener;
import quabelia.city.passenger.models.Industry;

import com.sydanex.user.R;

import java.util.ArrayList;

/**
 * Adapter class of RecyclerView, containing List of Industries or Categories.
 */
public class IndustryAdapter extends RecyclerView.Adapter<IndustryAdapter.MyViewHolder> {

    private ArrayList<Industry> industries;
    private Context context;

    /**
     * Null until setOnItemClickListener is called, so set it before rows can be tapped.
     */
    private OnItemClickListener onItemClickListener;

    public IndustryAdapter(ArrayList<Industry> industries) {
        this.industries = industries;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup vg, int i) {
        context = vg.getContext();

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.list_item_industry, vg, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder vh, int pos) {
        // pos is the position at bind time, and the click lambda on the row captures that number,
        // not the Industry object.
        Industry ic = industries.get(pos);

        vh.textTitle.setText(ic.getName());

        // On Item Click
        vh.itemView.setOnClickListener(v -> onItemClickListener.onClicked(pos));
    }

    /**
     * Replaces any earlier listener. Rows that are already bound use the new one too, because the
     * lambda reads the field when the row is tapped.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return industries.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textTitle;

        private MyViewHolder(View view) {
            super(view);
            textTitle   = view.findViewById(R.id.textTitle);
        }
    }
}
