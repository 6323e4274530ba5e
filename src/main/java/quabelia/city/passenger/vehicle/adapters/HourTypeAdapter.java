/*
 * Shows hour options as a list of "N hr" rows whose background marks the selected one. A tap on
 * any row passes its bound position to the listener from setOnItemClickListener, which must be set
 * before rows can be tapped. The selection state is read from each HourType rather than kept in
 * the adapter. The adapter redraws a row from that flag each time the row is bound.
 */
package quabelia.city.passenger.vehicle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.listener.OnItemClickListener;
import quabelia.city.passenger.vehicle.models.HourType;

import com.sydanex.user.R;

import java.util.List;

public class HourTypeAdapter extends RecyclerView.Adapter<HourTypeAdapter.MyViewHolder> {

    private String TAG = HourTypeAdapter.class.getSimpleName();

    /**
     * The caller's list is kept by reference, so the item count and bound rows follow its current
     * contents.
     */
    private List<HourType> mHourList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public HourTypeAdapter(List<HourType> hourList) {
        mHourList = hourList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_hour, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(mHourList.get(position));

        // The position is captured when the row is bound, so a click reports the index the row had
        // at that moment.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onClicked(position));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mHourList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutParent;
        private TextView textHour;

        private MyViewHolder(@NonNull View view) {
            super(view);
            layoutParent = view.findViewById(R.id.layoutParent);
            textHour = view.findViewById(R.id.text_hour);
        }

        /**
         * Sets the label and background on every bind, because recycled rows carry the values of
         * whichever hour they showed before.
         */
        private void bind(HourType hour) {
            // An hour value of 2 is shown as "2 hr".
            textHour.setText(hour.getHour() + " hr");

            // Both backgrounds are set explicitly, so a recycled row loses the highlight from the
            // hour it showed earlier.
            if (hour.isSelected()) {
                layoutParent.setBackgroundResource(R.drawable.bg_hour_selected);
            } else {
                layoutParent.setBackgroundResource(R.drawable.bg_hour);
            }
        }
    }

}
