/*
 * Shows one of two share texts from the stored app settings and sends it, with the user's referral
 * code, to any app that accepts plain text. init picks the settings set from the "type" extra and
 * fills the title, description, editable message and shareUrl; share then reads the message as the
 * user left it and builds the outgoing text.
 */
package quabelia.city.passenger.acts.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public class ShareAppActivity extends AppCompatActivity {

    private Context context = this;
    private static String TAG = ShareAppActivity.class.getSimpleName();
    /**
     * Static, so it is shared by all instances and holds whatever the latest init stored.
     */
    private static String shareUrl;

    private TextInputEditText fieldMsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);

        init();
    }

    private void init() {
        String type = getIntent().getStringExtra("type");
        Log.d(TAG, "init: type = " + type);
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Share");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        TextView textTitle = findViewById(R.id.textTitle);
        TextView textDesc = findViewById(R.id.textDesc);
        TextView textReferralCode = findViewById(R.id.textReferralCode);
        textReferralCode.setText(Storage.getUser(context).getReferralCode());
        fieldMsg = findViewById(R.id.fieldMsg);

        // Objects.equals tolerates a missing extra: "1" picks the first setting set, and anything
        // else, null included, picks the second.
        if (Objects.equals(type, "1")) {
            textTitle.setText(Storage.appSetting(context).getShareTitle());
            textDesc.setText(Storage.appSetting(context).getShareDesc());
            shareUrl = Storage.appSetting(context).getShareUrl();
            fieldMsg.setText(Storage.appSetting(context).getShareBody());
        } else {
            textTitle.setText(Storage.appSetting(context).getShareTitle2());
            textDesc.setText(Storage.appSetting(context).getShareDesc2());
            shareUrl = Storage.appSetting(context).getShareUrl2();
            fieldMsg.setText(Storage.appSetting(context).getShareBody2());
        }
    }

    /**
     * The View parameter matches the signature Android requires for a click handler named in a
     * layout.
     */
    public void copyText(View view) {
        quabelia.city.passenger.utils.System.copyText(context, Storage.getUser(context).getReferralCode(), true);
    }


    public void share(View view) {
        String shareMsg = Objects.requireNonNull(fieldMsg.getText()).toString();
        String referralCode = Storage.getUser(context).getReferralCode();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Example: message "Hi", code "AB12" and URL "u?x=1" give "Hi", a blank line, "Referral
        // Code:AB12", a blank line, then "u?x=1&referrer=AB12".
        intent.putExtra(Intent.EXTRA_TEXT, shareMsg + "\n\nReferral Code:" + referralCode + "\n\n" + shareUrl + "&referrer=" + referralCode);
        intent.setType("text/plain");
        // No chooser is wrapped around the intent, so the system resolves ACTION_SEND itself.
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
