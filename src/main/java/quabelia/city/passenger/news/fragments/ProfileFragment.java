/*
 * Shows the stored user's name, email and picture above a three-tab pager of Liked, Saved and
 * Followed lists, plus a settings menu. onCreate reads the user from Storage. onCreateView
 * inflates the layout, then runs initViews, initTab, createEvents and loadData in that order,
 * because the later steps use the views bound first and initTab reads the view field. Tabs and
 * pages are linked both ways: swiping selects a tab, and selecting a tab moves the pager.
 */
package quabelia.city.passenger.news.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.User;
import quabelia.city.passenger.acts.common.InfoActivity;
import quabelia.city.passenger.news.adapter.tabs.TabLayoutAdapter;
import quabelia.city.passenger.utils.Storage;

import com.sydanex.user.R;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends Fragment {

    View view;
    Button update;
    TabLayout tabLayout;
    TextView name;
    TextView email;
    ImageButton close;
    ImageButton settings;
    TextView phone;
    EditText userName1;
    EditText userEmail1;
    EditText userPhone1;
    EditText userPassword1;
    EditText userConfirm1;
    LinearLayout progress;
    Button logout;
    ViewPager viewPager;
    CircleImageView image;
    private Context mCtx;

    private User user;
    /**
     * Request code passed when the settings menu opens the terms screen.
     */
    private static final int RC_NEWS_INFO = 120;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = getContext();
        user = Storage.getUser(mCtx);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        initViews(view);
        initTab();
        createEvents();
        loadData();
        return view;
    }

    private void initViews(View view) {
        settings = view.findViewById(R.id.settings);
        name = view.findViewById(R.id.userName);
        email = view.findViewById(R.id.userEmail);
        image = view.findViewById(R.id.userImage);
        tabLayout = view.findViewById(R.id.tabLayout);
    }

    private void initTab() {
        tabLayout.addTab(tabLayout.newTab().setText("Liked"));
        tabLayout.addTab(tabLayout.newTab().setText("Saved"));
        tabLayout.addTab(tabLayout.newTab().setText("Followed"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The adapter receives the tab count, which is three at this point.
        viewPager.setAdapter(new TabLayoutAdapter(getChildFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // setupWithViewPager rebuilds the tabs from the adapter's pages, so the labels shown come
        // from TabLayoutAdapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void createEvents() {
        settings.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(view.getContext(), v);
            popupMenu.setOnMenuItemClickListener(item -> {
                // Only menu_item1 has an action, opening InfoActivity with the terms title and
                // URL; the listener returns true for every item, so any other item is consumed
                // with no effect.
                if (item.getItemId() == R.id.menu_item1) {
                    Intent intent = new Intent(mCtx, InfoActivity.class);
                    intent.putExtra("title", getString(R.string.nav_terms));
                    intent.putExtra("url", BaseURL.GET_TERMS_URL);
                    startActivityForResult(intent, RC_NEWS_INFO);
                }

                return true;
            });

            MenuInflater menuInflater = popupMenu.getMenuInflater();
            // The menu items are inflated after the click listener is set but before show, so they
            // exist when the popup opens.
            menuInflater.inflate(R.menu.popup_menu_profile, popupMenu.getMenu());
            popupMenu.show();
        });

        // Selecting a tab moves the pager to the same position; unselecting or reselecting a tab
        // does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void loadData() {
        name.setText(user.getName());
        email.setText(user.getEmail());
        // getImage must not be null here. An empty string shows the bundled default picture;
        // otherwise the image name is appended to IMG_PROFILE_URL and loaded by Picasso.
        if (!user.getImage().isEmpty()) {
            Picasso.with(mCtx).load(BaseURL.IMG_PROFILE_URL + user.getImage())
                    .into(image);
        } else {
            image.setImageResource(R.drawable.ico_default_user);
        }
    }
}
