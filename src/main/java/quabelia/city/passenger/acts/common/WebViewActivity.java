/*
 * Loads a page into a WebView with JavaScript enabled and covers it with a progress overlay until
 * loading completes. init gathers the toolbar and both extras, and loadWebViewContent either
 * starts the load or, with no connection, shows a no-internet dialog instead.
 */
package quabelia.city.passenger.acts.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;

/**
 * Shows the page given in the "url" extra. The toolbar reads as loading until progress reaches
 * 100, and then shows the title given in the "Title" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = WebViewActivity.class.getSimpleName();
    private WebView myWebView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        init();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Clearing the title keeps the activity label from showing before the first progress
            // callback sets the loading text.
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        myWebView = findViewById(R.id.myWebView);
        String url = getIntent().getStringExtra("url");
        Log.d(TAG, "init: url = " + url);
        String toolbarTitle = getIntent().getStringExtra("Title");
        Log.d(TAG, "init: toolbarTitle = " + toolbarTitle);
        loadWebViewContent(toolbarTitle, url);
    }

    void loadWebViewContent(String title, String url) {
        // With no connection the WebView is left as it is and only the dialog appears.
        if (NetworkUtils.isConnected(context)) {
            myWebView.setOnLongClickListener(quabelia.city.passenger.utils.System.consumingLongClickListener());
            myWebView.setVisibility(View.VISIBLE);
            myWebView.loadUrl(url);
            // JavaScript is enabled before the final loadUrl below, so that load runs with scripts
            // on.
            myWebView.getSettings().setJavaScriptEnabled(true);

            showProgress(true);
            myWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // The loading text is set on every callback, including the one that reports
                    // 100, and is replaced just after in that case.
                    toolbar.setTitle(getString(R.string.str_loading));
                    // Only a report of exactly 100 restores the passed title and hides the
                    // overlay; if the "Title" extra is missing, title is null and the toolbar ends
                    // up with no title.
                    if (progress == 100) {
                        toolbar.setTitle(title);
                        showProgress(false);
                    }
                }
            });
            myWebView.loadUrl(url);
        } else Alerts.dialogNoInternet(context);
    }

    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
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
        // Both back and up close the screen through Transitions, so back never steps through the
        // WebView's page history.
        Transitions.finishActivity(context);
    }
}
