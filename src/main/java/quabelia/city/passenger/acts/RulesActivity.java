/*
 * Click handling is wired only after MyAsyncTask calls back: onCreate starts the task with this
 * activity as its SecondTask, and doSecondTask then runs clickEvent. Until that callback arrives
 * the rows and the back icon do nothing. Each row joins the base address, a page name, a slash and
 * the language code saved under "Language", then passes the result and a localized title to
 * openWebView.
 */
package quabelia.city.passenger.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.passenger.acts.common.WebViewActivity;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.SecondTask;
import quabelia.city.passenger.vehicle.utils.MyAsyncTask;

import com.sydanex.user.R;

/**
 * A menu of rule and policy pages, each opened as a URL in WebViewActivity.
 */
public class RulesActivity extends AppCompatActivity implements SecondTask {

    /**
     * For example, with the stored code "en" the service row opens this prefix followed by
     * "ServiceRules/en".
     */
    private static final String WEB_URL = "https://quabelia.example/androidapp/mobile/page/";
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        MyAsyncTask myAsyncTask = new MyAsyncTask(context, this);
        myAsyncTask.execute();

    }

    private void clickEvent() {
        // The code is read once, when the listeners are set, and captured by each lambda. A
        // language change made while this screen stays open is not seen until it is set up again.
        String defaultLanguage = SharedPref.getString(context, "Language");
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.llService).setOnClickListener(view -> {
            openWebView(WEB_URL + "ServiceRules/" + defaultLanguage, getString(R.string.service_rules));
        });
        findViewById(R.id.llTerms).setOnClickListener(view -> {
            openWebView(WEB_URL + "TermsCondition/" + defaultLanguage, getString(R.string.item_terms_condition));
        });
        findViewById(R.id.llPolicy).setOnClickListener(view -> {
            openWebView(WEB_URL + "PrivacyPolicy/" + defaultLanguage, getString(R.string.privacy_policy));
        });
        findViewById(R.id.llLicenses).setOnClickListener(view -> {
            openWebView(WEB_URL + "Licenses/" + defaultLanguage, getString(R.string.licenses));
        });
    }

    private void openWebView(String data, String title) {
        // The URL goes in the "url" extra, the one WebViewActivity reads, and the screen title in "Title".
        startActivity(new Intent(context, WebViewActivity.class).putExtra("url", data).putExtra("Title", title));
        // Runs right after startActivity, mirroring the finishActivity call made on the way back.
        Transitions.startActivity(context);
    }

    @Override
    public void onBackPressed() {
        // Unlike the other screens, super.onBackPressed runs first, so the normal back handling
        // happens before Transitions.finishActivity.
        super.onBackPressed();
        Transitions.finishActivity(context);
    }

    @Override
    public void doSecondTask() {
        clickEvent();
    }
}
