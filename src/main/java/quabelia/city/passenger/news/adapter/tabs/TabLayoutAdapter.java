/*
 * Supplies the pages and titles for a tab pager whose positions 0, 1 and 2 are liked news, saved
 * news and followed accounts. The page count comes from the constructor, not from the title array.
 */
package quabelia.city.passenger.news.adapter.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import quabelia.city.passenger.news.fragments.tabs.TabFollowerFragment;
import quabelia.city.passenger.news.fragments.tabs.TabLikeFragment;
import quabelia.city.passenger.news.fragments.tabs.TabSavedFragment;

public class TabLayoutAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    private final String tabTiles[] = new String[] { "Liked", "Saved", "Followed" };

    /**
     * NumOfTabs must stay at or below 3: positions past 2 have no title in tabTiles and no
     * fragment in getItem.
     */
    public TabLayoutAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTiles[position];
    }


    @Override
    public Fragment getItem(int position) {

        // FragmentStatePagerAdapter calls this when it needs a page, and each call builds a fresh
        // fragment.
        switch (position) {
            case 0:
                return new TabLikeFragment();
            case 1:
                return new TabSavedFragment();
            case 2:
                return new TabFollowerFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
