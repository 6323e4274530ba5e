/*
 * Shows the success screen after checkout. It reads a service type, a store as JSON and an HTML
 * summary from the launching intent, then picks booking wording for service type "2" and order
 * wording for any other value. Home, back and the toolbar up button all restart the main screen in
 * a fresh task. The view-orders button opens the bookings list for "2" or the orders list
 * otherwise, also clearing the task.
 */
package quabelia.city.passenger.acts.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.acts.booking.MyBookingsActivity;
import quabelia.city.passenger.acts.order.MyOrdersActivity;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.VolleyLog;
import com.sydanex.user.R;
import com.google.gson.Gson;

public class OrderCompletedActivity extends AppCompatActivity {

    private Context context = this;
    private Store selectedStore;
    private String mServiceType = "";

    TextView btnHome, textInfo, btnViewOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_completed);

        // The extra must be set, since every branch below calls equals on it and a missing value
        // throws before the screen is built.
        mServiceType = getIntent().getStringExtra("service_type");

        String storeJson = getIntent().getStringExtra("store");
        Log.d(VolleyLog.TAG, "init: storeJson = " + storeJson);
        selectedStore =  new Gson().fromJson(storeJson, Store.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if(mServiceType.equals("2")){
            toolbar.setTitle("Booking Successful");
        } else {
            toolbar.setTitle("Order Completed");
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        btnHome = (TextView) findViewById(R.id.btnHome);
        btnViewOrders = (TextView) findViewById(R.id.btnViewOrders);

        String data = getIntent().getStringExtra("data");
        textInfo = (TextView) findViewById(R.id.textInfo);
        // Html.fromHtml turns the summary's markup into styled text, so tags in the extra show as
        // formatting, not as literal text.
        textInfo.setText(Html.fromHtml(data));

        // Both buttons leave this screen for good, because each target is started with a cleared
        // task.
        btnHome.setOnClickListener(v -> openHome());
        btnViewOrders.setOnClickListener(v -> openMyOrders());

        TextView textThankNote = (TextView) findViewById(R.id.textThankNote);

        if(mServiceType.equals("2")){
            textThankNote.setText(getString(R.string.str_thanks_note_for_order2));
            btnViewOrders.setText(getString(R.string.btn_view_orders2));
        } else {
            textThankNote.setText(getString(R.string.str_thanks_note_for_order));
            btnViewOrders.setText(getString(R.string.btn_view_orders));
        }
    }

    private void openHome() {
        // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so back from
        // the main screen cannot return to the checkout screens.
        startActivity(new Intent(context, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Transitions.finishActivity(this);
    }

    private void openMyOrders() {
        // "2" leads to the bookings list and any other value to the orders list; the same service
        // type is passed on in either case.
        if(mServiceType.equals("2")){
            startActivity(new Intent(context, MyBookingsActivity.class).putExtra("service_type", mServiceType)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            startActivity(new Intent(context, MyOrdersActivity.class).putExtra("service_type", mServiceType)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        Transitions.finishActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed is overridden below, so the up button also goes home.
            onBackPressed(); //called when the up button pressed
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        openHome();
    }
}
