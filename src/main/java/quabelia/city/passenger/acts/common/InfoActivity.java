/*
 * Fetches one information page when created and fills a single text view with it. onCreate sets
 * the toolbar title and calls getInfo once. getInfo checks connectivity, shows the progress layout
 * and queues a GET on the shared Volley queue. The response or error handler then hides the
 * progress layout before showing the page, the server's error text or an alert.
 */
package quabelia.city.passenger.acts.common;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.sydanex.user.R;

import org.json.JSONException;

/**
 * Shows one of the app's information pages (about us, support, terms): the "title" extra in the
 * toolbar, and the page text fetched from the "url" extra, whose "data" holds it as HTML.
 */
public class InfoActivity extends AppCompatActivity {

    private Context context = this;
    private TextView textInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        textInfo = findViewById(R.id.tv_info);
        getInfo(getIntent().getStringExtra("url"));
    }

    private void getInfo(String url) {
        // Offline, no request is made and the progress layout never appears; the user only gets
        // the no-internet dialog.
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            // A null body makes this a plain GET. Volley delivers both callbacks on the main
            // thread, so they may touch views directly.
            RequestJson jsonObjReq = new RequestJson(Request.Method.GET, url, null, response -> {
                showProgress(false);
                try {
                    // The key is spelled "responce", as the server sends it. True means "data"
                    // holds HTML to render; false means "error" holds a message shown as plain
                    // text.
                    if (response.getBoolean("responce")) {
                        textInfo.setText(Html.fromHtml(response.getString("data")));
                    } else {
                        textInfo.setText(response.getString("error"));
                    }
                } catch (JSONException e) {
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "getInfo", context, true);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getInfo");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void showProgress(boolean show) {
        findViewById(R.id.layoutProgress).setVisibility(show ? View.VISIBLE : View.GONE);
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
