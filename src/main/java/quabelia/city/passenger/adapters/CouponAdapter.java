/*
 * Shows coupons as RecyclerView rows. Each row gets an HTML-formatted offer sentence, a validity
 * range built from the coupon's from and to dates, and the coupon value as an amount. Tapping a
 * row copies the coupon code through the app's System utility and shows a toast. The Context saved
 * in onCreateViewHolder is shared by the click handler and by the inner holder's setData, which
 * reads it through the enclosing adapter.
 */
package quabelia.city.passenger.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.models.Coupon;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.TimeUtils;

import com.sydanex.user.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Adapter class for RecyclerView, containing list of Coupons
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.MyViewHolder> {

    private ArrayList<Coupon> coupons;
    private Context context;

    public CouponAdapter(ArrayList<Coupon> coupons) {
        this.coupons = coupons;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Also used later by setData and the click handler. It is set before any bind because a
        // holder must be created first.
        context = viewGroup.getContext();
        View itemView =
                LayoutInflater.from(context).inflate(R.layout.list_item_coupon, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        Coupon coupon = coupons.get(position);
        vh.setData(coupon);
        vh.itemView.setOnClickListener(view -> {
            // Fully qualified because a plain System would resolve to java.lang.System. The code
            // copied is the one captured when the row was bound.
            quabelia.city.passenger.utils.System.copyText(context, coupon.getCode());
            Alerts.toast(context, "Coupon copied");
        });
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * ViewHolder class, containing views
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView textTitle, textValidity, textValue;

        private MyViewHolder(View view) {
            super(view);

            textTitle    = view.findViewById(R.id.textTitle);
            textValidity = view.findViewById(R.id.textValidity);
            textValue    = view.findViewById(R.id.textValue);
        }

        private void setData(Coupon coupon) {
            // Title
            String title = "Get flat <b>\u20b9"+ coupon.getValue() +"</b> off on shopping of " +
                    "<b>\u20b9"+ coupon.getCartValue() +"</b>.\nUse code " +
                    "<b>"+ coupon.getCode() +"</b> to avail this offer.";
            // Html.fromHtml turns the <b> tags into bold spans, so the view shows styled text and
            // not the raw tags.
            textTitle.setText(Html.fromHtml(title));

            // Validity
            String fd = Objects.requireNonNull(TimeUtils.getFormattedDate(coupon.getFromDate()))[0];
            // Only element 0 of each getFormattedDate result is used as the date text.
            // requireNonNull throws NullPointerException right here if either date cannot be
            // formatted, so the row is never shown with a blank date.
            String td = Objects.requireNonNull(TimeUtils.getFormattedDate(coupon.getToDate()))[0];
            String validity = "Validity <b>"+ fd +"</b> to <b>"+ td +"</b>";
            textValidity.setText(Html.fromHtml(validity));

            // Value
            textValue.setText(context.getString(R.string.str_amount, coupon.getValue()));
        }
    }
}
