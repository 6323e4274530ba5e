/*
 * Shows the support number and email from the stored app settings and turns taps into a dialer, an
 * email composer or a WhatsApp chat. Every action reads the one AppSetting loaded in onCreate.
 */
package quabelia.city.passenger.acts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.models.AppSetting;
import quabelia.city.passenger.utils.PlayStore;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;

/**
 * Reaching customer support by call, e-mail or WhatsApp, with the contacts of the app settings
 * (supportno, supportemail, whatsapp).
 */
public class CustomerSupportActivity extends AppCompatActivity {

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_support);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // If no settings are stored, the early return leaves the texts empty and no listener is
        // attached, so taps do nothing.
        AppSetting appSetting = Storage.appSetting(context);
        if (appSetting == null) return;
        ((TextView) findViewById(R.id.txt_call)).setText(appSetting.getSupportNo());
        ((TextView) findViewById(R.id.txt_mail)).setText(appSetting.getSupportEmail());

        // ACTION_DIAL only fills in the dialer, so no call permission is needed and the user still
        // presses call.
        findViewById(R.id.supportCall).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + appSetting.getSupportNo()))));
        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps.
        findViewById(R.id.txt_mail).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + appSetting.getSupportEmail()))));
        findViewById(R.id.btnWhatsApp).setOnClickListener(v ->
                PlayStore.openWhatsAppWithSelectedNumber(context, appSetting.getWhatsapp()));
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
