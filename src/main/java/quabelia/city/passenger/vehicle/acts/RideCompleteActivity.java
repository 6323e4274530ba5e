package quabelia.city.passenger.vehicle.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.models.Ride;
import quabelia.city.passenger.vehicle.models.Trip;

import com.google.gson.Gson;
import com.sydanex.user.R;

/**
 * End of a booking. Two screens send it "data": the trip sheet, after booking a ride for later,
 * sends the Trip with its "ride_id" (booking confirmed, estimated fare); the tracking screen, when
 * the driver ends the ride, sends the Ride (ride completed, fare and amount paid, rating of the
 * driver). Either way no ride is pending any more.
 */
public class RideCompleteActivity extends AppCompatActivity {
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_complete);
        new Prefs(context).savePendingRide(null);
        new Prefs(context).saveTrackingKey(null);

        TextView textTitle = findViewById(R.id.textTitle);
        TextView textTotalFare = findViewById(R.id.textTotalFare);
        TextView textPickUpAddress = findViewById(R.id.textPickUpAddress);
        TextView textDropAtAddress = findViewById(R.id.textDropAtAddress);
        View btnFeedback = findViewById(R.id.btnFeedback);

        if (getIntent().hasExtra("ride_id")) {
            Trip trip = new Gson().fromJson(getIntent().getStringExtra("data"), Trip.class);
            textTitle.setText(getString(R.string.scheduled) + " · " + trip.getTripType());
            textTotalFare.setText(getString(R.string.str_amount, trip.getCost()));
            textPickUpAddress.setText(trip.getPickUpPlace());
            textDropAtAddress.setText(trip.getDropAtPlace());
            findViewById(R.id.layoutWallet).setVisibility(View.GONE);
            btnFeedback.setVisibility(View.GONE);
        } else {
            Ride ride = new Gson().fromJson(getIntent().getStringExtra("data"), Ride.class);
            findViewById(R.id.textMessage).setVisibility(View.GONE);
            textTotalFare.setText(getString(R.string.str_amount, ride.getAmount()));
            textPickUpAddress.setText(ride.getPickUpAddress());
            textDropAtAddress.setText(ride.getDropUpAddress());
            TextView textAmountPaid = findViewById(R.id.textAmountPaid);
            textAmountPaid.setText(getString(R.string.str_amount, "1".equals(ride.getPaymentStatus()) ? ride.getAmount() : "0"));
            btnFeedback.setOnClickListener(view -> {
                startActivity(new Intent(context, DriverFeedbackActivity.class)
                        .putExtra("professionalId", ride.getStoreId())
                        .putExtra("order_id", ride.getId()));
                Transitions.startActivity(context);
            });
        }
        findViewById(R.id.btnHome).setOnClickListener(view -> onBackPressed());
    }

    /**
     * Leaves for the ride home screen, as a new task: nothing before this screen is returned to.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, VehicleHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Transitions.finishActivity(context);
    }
}
