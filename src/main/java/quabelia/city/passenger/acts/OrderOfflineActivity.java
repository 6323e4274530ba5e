/*
 * Lets the user order by phone or WhatsApp using the two numbers kept in the private "calling"
 * preferences. Both are read once in onCreate into fields that the click handlers check, so a
 * number saved while this screen is open only appears once it is reopened.
 */
package quabelia.city.passenger.acts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.PlayStore;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;

/**
 * Ordering without the app's cart: by a call or a WhatsApp message to the numbers MainActivity
 * fetched (contact_numbers) and keeps in the "calling" prefs.
 */
public class OrderOfflineActivity extends AppCompatActivity {

    private Context context = this;
    /**
     * Kept as fields so the click lambdas read the values loaded in onCreate.
     */
    private String callNumber, whatsAppNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_offline);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Missing keys give empty strings rather than null, which is what the isEmpty checks in
        // the handlers rely on.
        SharedPreferences numbers = getSharedPreferences("calling", MODE_PRIVATE);
        callNumber = numbers.getString("call", "");
        whatsAppNumber = numbers.getString("whatsapp", "");
        ((TextView) findViewById(R.id.txt_call)).setText(callNumber);

        // An empty number only shows a toast; otherwise the dialer opens prefilled, since
        // ACTION_DIAL places no call by itself.
        findViewById(R.id.offlineCall).setOnClickListener(v -> {
            if (callNumber.isEmpty()) Alerts.toast(context, "Number not available yet, please try again");
            else startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber)));
        });
        // The same guard for WhatsApp: an empty number never reaches PlayStore.
        findViewById(R.id.btnWhatsApp).setOnClickListener(v -> {
            if (whatsAppNumber.isEmpty()) Alerts.toast(context, "Number not available yet, please try again");
            else PlayStore.openWhatsAppWithSelectedNumber(context, whatsAppNumber);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
