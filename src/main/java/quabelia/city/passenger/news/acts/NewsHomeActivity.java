/*
 * Hosts a bottom navigation bar and swaps the content fragment on each tap through
 * NavigationHelper. onCreate shows a new HomeFragment at once. Each later selection builds a fresh
 * fragment instance, and only the home case passes true as the last argument.
 */
package quabelia.city.passenger.news.acts;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.passenger.news.fragments.HomeFragment;
import quabelia.city.passenger.news.fragments.NotificationFragment;
import quabelia.city.passenger.news.fragments.ProfileFragment;
import quabelia.city.passenger.news.fragments.SearchFragment;
import quabelia.city.passenger.utils.NavigationHelper;

import com.sydanex.user.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class NewsHomeActivity extends AppCompatActivity {
    /**
     * Holds the activity itself, kept as the Context that NavigationHelper needs.
     */
    private Context mCtx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_home);
        this.mCtx = this;
        ((BottomNavigationView) findViewById(R.id.bottom_navigation)).setOnNavigationItemSelectedListener(this::onNavigationItemSelected);
        NavigationHelper.changeFragment(this.mCtx, new HomeFragment(), true);
    }

    /**
     * An id that matches none of the four items changes nothing, yet returning true still lets the
     * bar show that item as selected.
     */
    private boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.profile) {
            NavigationHelper.changeFragment(this.mCtx, new ProfileFragment(), false);
        } else if (id == R.id.home) {
            NavigationHelper.changeFragment(this.mCtx, new HomeFragment(), true);
        } else if (id == R.id.notification) {
            NavigationHelper.changeFragment(this.mCtx, new NotificationFragment(), false);
        } else if (id == R.id.search) {
            NavigationHelper.changeFragment(this.mCtx, new SearchFragment(), false);
        }
        return true;
    }
}
