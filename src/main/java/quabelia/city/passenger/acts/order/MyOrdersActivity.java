/*
 * Builds a two-tab pager screen whose title and pages come from the overridable title() and
 * tab(int), so a subclass reuses the layout with its own fragments. A FragmentStateAdapter asks
 * tab(position) for each page and takes its page count from the titles array. TabLayoutMediator
 * labels the tabs from the same array.
 */
package quabelia.city.passenger.acts.order;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import quabelia.city.passenger.fragments.shopping.OrderHistoryFragment;
import quabelia.city.passenger.fragments.shopping.PendingOrdersFragment;
import quabelia.city.passenger.utils.Transitions;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sydanex.user.R;

/**
 * The user's shopping orders in two tabs: pending orders and past (delivered or cancelled) ones.
 */
public class MyOrdersActivity extends AppCompatActivity {

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(title()));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The page count comes from this array, so tab() must return a fragment for each index in
        // it, 0 and 1 here.
        String[] titles = {getString(R.string.pending), getString(R.string.past)};
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        // FragmentStateAdapter may call createFragment again after it drops a page, so tab() must
        // return a new fragment each time.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return tab(position);
            }

            @Override
            public int getItemCount() {
                return titles.length;
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // attach() keeps tab selection and pager swipes in step and applies the labels; without it
        // the tabs stay empty.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(titles[position])).attach();
    }

    /** The screen's title; the bookings screen has its own. */
    protected int title() {
        return R.string.my_orders;
    }

    /** The pending tab, then the past one. */
    protected Fragment tab(int position) {
        return position == 0 ? new PendingOrdersFragment() : new OrderHistoryFragment();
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
