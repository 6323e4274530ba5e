/*
 * A dead-end screen whose "Shop now" button, up arrow and back key all close it through
 * Transitions, returning to whatever screen opened it.
 */
package quabelia.city.passenger.acts.checkout;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;

/**
 * Shown instead of the cart when the cart of the current service type is empty; "Shop now" goes
 * back to the home screen.
 */
public class EmptyCartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_cart);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Cart");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Shop now goes through onBackPressed, so it closes with the same transition as the back
        // key and the up arrow.
        findViewById(R.id.btnShopNow).setOnClickListener(view -> onBackPressed());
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
        // Because back is overridden, every way out uses Transitions.finishActivity instead of the
        // default finish.
        Transitions.finishActivity(this);
    }
}
