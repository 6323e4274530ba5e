package quabelia.city.passenger.acts.booking;

import androidx.fragment.app.Fragment;

import quabelia.city.passenger.acts.order.MyOrdersActivity;
import quabelia.city.passenger.fragments.service.BookingHistoryFragment;
import quabelia.city.passenger.fragments.service.PendingBookingsFragment;

import com.sydanex.user.R;

/**
 * The user's service bookings in two tabs: pending bookings and past (completed or cancelled) ones.
 * Opened by the drawer and by OrderCompletedActivity, with the extra "service_type".
 */
public class MyBookingsActivity extends MyOrdersActivity {

    @Override
    protected int title() {
        return R.string.my_bookings;
    }

    @Override
    protected Fragment tab(int position) {
        return position == 0 ? new PendingBookingsFragment() : new BookingHistoryFragment();
    }
}
