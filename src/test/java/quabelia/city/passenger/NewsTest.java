/*
 * Robolectric tests of the news section as the first user uses it, checking both the screens and
 * the rows the backend tables hold. openNews signs in, selects the news tab, opens the
 * NewsHomeActivity that selection started and waits for the feed pager to have pages. page() jumps
 * the pager to a position and returns that page's view, row() lays a list out so a holder exists,
 * and find() looks up a backend row for a user by one key. Tests that change shared backend rows
 * put them back in a finally block.
 */
package quabelia.city.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quabelia.city.passenger.TestSupport.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydanex.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import quabelia.city.passenger.news.acts.NewsHomeActivity;
import quabelia.city.passenger.news.fragments.HomeFragment;
import quabelia.city.passenger.news.fragments.OtherFragment;
import quabelia.city.passenger.news.fragments.PollFragment;

/** News: the news tab of the home screen, as a signed-in user uses it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Set by openNews. pager(), page(), shown() and tab() all read it, so every test calls
     * openNews before using them.
     */
    private NewsHomeActivity news;

    @Before
    public void setUp() {
        TestSupport.launched();
    }

    /** Signs Ravi in and opens the news tab of the home screen. */
    private void openNews() {
        Activity main = TestSupport.signIn("9876543210", "ravi@123");
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.page_news);
        // Every recorded started intent is read off. The last one naming NewsHomeActivity is kept,
        // so intents from sign-in or other screens are skipped. If none names it, opened stays
        // null.
        Intent opened = null, i;
        while ((i = shadowOf(main.getApplication()).getNextStartedActivity()) != null) {
            if (NewsHomeActivity.class.getName().equals(i.getComponent().getClassName())) opened = i;
        }
        news = (NewsHomeActivity) TestSupport.open(opened);
        // The feed is filled some time after the activity opens, so the test waits until the pager
        // has an adapter with at least one page.
        TestSupport.waitFor(() -> pager().getAdapter() != null && pager().getAdapter().getItemCount() > 0);
    }

    private ViewPager2 pager() {
        return news.findViewById(R.id.newsViewPager);
    }

    /** The page of the feed at this position, shown. */
    private View page(int position) {
        // ViewPager2 keeps its pages in a RecyclerView that is its first child. setCurrentItem
        // with smooth scrolling off jumps straight there, and the wait covers the holder being
        // bound.
        pager().setCurrentItem(position, false);
        RecyclerView list = (RecyclerView) pager().getChildAt(0);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Fragment shown() {
        // The news tabs swap fragments in contentPanel; this returns whichever is there now.
        return news.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
    }

    private void tab(int id) {
        ((BottomNavigationView) news.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        // waitFor(() -> true) has no condition; it sits between the tab change and the read of the
        // shown fragment.
        TestSupport.waitFor(() -> true);
    }

    private static int rows(View root, int id) {
        RecyclerView list = root.findViewById(id);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Lays the list out at 1000 by 2000 on every call, so the holder for a row that fits in that
     * space is bound before it is read.
     */
    private static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static JsonObject find(String table, String userId, String key, String id) {
        // Iterates the table while holding the Backend.data() lock, as the tests below do when
        // they change rows. Both user_id and the key are compared as strings, e.g. user '1' with
        // news_id '7'.
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table(table)) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("user_id").getAsString().equals(userId) && r.get(key).getAsString().equals(id)) return r;
            }
        }
        return null;
    }

    private void waitForToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Page 0 is a story with its own banner, page 1 a story without one, page 2 an advertisement
     * whose link starts its URL, and page 3 a video story. Pages 4, 0 and 1, shown after the
     * advert, must use the story layout again, so showing the advert does not leave a later page
     * in the advert layout.
     */
    @Test
    public void feedShowsStoriesAndAdvertisementsAndCountsViews() {
        openNews();
        View first = page(0);
        assertEquals("New metro line opens in Quabelia", text(first, R.id.imageHeader));
        assertEquals("Meera Sen", text(first, R.id.reporterName));
        assertEquals("2024-03-10", text(first, R.id.newsDate));
        // the story's own banner, and none on a story without one
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_advertisement).getVisibility());
        assertEquals(View.GONE, page(1).findViewById(R.id.news_advertisement).getVisibility());
        // every story fetched is counted as viewed by this user
        TestSupport.waitFor(() -> find("news_views", "1", "news_id", "7") != null);

        View advert = page(2);
        assertEquals(View.VISIBLE, advert.findViewById(R.id.advtBody).getVisibility());
        assertEquals(View.GONE, advert.findViewById(R.id.newsBody).getVisibility());
        assertEquals("Rides across the city from the Quabelia app", text(advert, R.id.advtHeading));
        // The link is read from the news activity's shadow because the advert page starts it.
        advert.findViewById(R.id.advt_url).performClick();
        assertEquals("https://rides.example/rides", shadowOf(news).getNextStartedActivity().getDataString());

        // the video story plays in the page, and a page shown after the advert is a story again
        View video = page(3);
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoViewer).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.imageViewer).getVisibility());
        for (int p : new int[]{4, 0, 1}) {
            assertEquals(View.VISIBLE, page(p).findViewById(R.id.newsBody).getVisibility());
        }
    }

    /**
     * Reaching page 5 shows an advertisement dialog that closes from its close button. Page 6
     * swaps in PollFragment, and a Yes answer stores 'yes' under APPLIED in the 'POLL'
     * preferences. Once the poll is closed, returning to pages 5 and 6 must leave HomeFragment
     * shown.
     */
    @Test
    public void timedAdvertisementAndThePoll() {
        openNews();
        // Ravi sees the advertisement after every fifth story
        page(5);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(ad.findViewById(R.id.advt_url));
        ad.findViewById(R.id.close).performClick();
        assertTrue(!ad.isShowing());

        page(6);
        TestSupport.waitFor(() -> shown() instanceof PollFragment);
        View poll = shown().getView();
        poll.findViewById(R.id.pollYes).performClick();
        assertEquals(View.VISIBLE, poll.findViewById(R.id.pollBody2).getVisibility());
        assertEquals("yes", news.getSharedPreferences("POLL", 0).getString("APPLIED", ""));
        poll.findViewById(R.id.pollClose).performClick();
        TestSupport.waitFor(() -> shown() instanceof HomeFragment);
        // answered: the poll's story is shown like any other
        TestSupport.waitFor(() -> pager() != null && pager().getAdapter() != null && pager().getAdapter().getItemCount() > 6);
        page(5);
        page(6);
        TestSupport.waitFor(() -> true);
        assertTrue(shown() instanceof HomeFragment);
    }

    /**
     * Like, save and follow on story 1 must each add a row for user 1 in news_likes, news_saves or
     * news_follows and turn the button into its undo state. The profile tab's three tabs then list
     * one row each, and each remove button must delete the backend row and empty its list.
     */
    @Test
    public void likeSaveAndFollowFromAStoryFillTheProfileTabsAndRemovalEmptiesThem() {
        openNews();
        View story = page(0);
        story.findViewById(R.id.likeBtn).performClick();
        // page(0) is fetched again inside the condition instead of reusing story, so the check
        // reads the page as it is bound when the condition is tested.
        TestSupport.waitFor(() -> find("news_likes", "1", "news_id", "1") != null
                && page(0).findViewById(R.id.dislikeBtn).getVisibility() == View.VISIBLE);
        page(0).findViewById(R.id.saveBtn).performClick();
        TestSupport.waitFor(() -> find("news_saves", "1", "news_id", "1") != null
                && page(0).findViewById(R.id.unsaveBtn).getVisibility() == View.VISIBLE);
        page(0).findViewById(R.id.isFollowed).performClick();
        TestSupport.waitFor(() -> find("news_follows", "1", "reporter_id", "1") != null
                && page(0).findViewById(R.id.haveFollowed).getVisibility() == View.VISIBLE);

        tab(R.id.profile);
        View profile = shown().getView();
        assertEquals("Ravi Kumar", text(profile, R.id.userName));
        TestSupport.waitFor(() -> rows(profile, R.id.likeRecyclerView) == 1);
        assertEquals("New metro line opens in Quabelia", text(row(profile, R.id.likeRecyclerView, 0), R.id.likedNewsHeading));
        row(profile, R.id.likeRecyclerView, 0).findViewById(R.id.LikedNewsRemove).performClick();
        TestSupport.waitFor(() -> find("news_likes", "1", "news_id", "1") == null && rows(profile, R.id.likeRecyclerView) == 0);

        ((TabLayout) profile.findViewById(R.id.tabLayout)).getTabAt(1).select();
        TestSupport.waitFor(() -> profile.findViewById(R.id.saveRecyclerView) != null && rows(profile, R.id.saveRecyclerView) == 1);
        row(profile, R.id.saveRecyclerView, 0).findViewById(R.id.savedNewsRemove).performClick();
        TestSupport.waitFor(() -> find("news_saves", "1", "news_id", "1") == null && rows(profile, R.id.saveRecyclerView) == 0);

        ((TabLayout) profile.findViewById(R.id.tabLayout)).getTabAt(2).select();
        TestSupport.waitFor(() -> profile.findViewById(R.id.followerRecyclerView) != null && rows(profile, R.id.followerRecyclerView) == 1);
        View reporter = row(profile, R.id.followerRecyclerView, 0);
        assertEquals("Meera Sen", text(reporter, R.id.followerName1));
        reporter.findViewById(R.id.followerBtn).performClick();
        TestSupport.waitFor(() -> find("news_follows", "1", "reporter_id", "1") == null && rows(profile, R.id.followerRecyclerView) == 0);
    }

    @Test
    public void likedAndSavedStoriesOpenInTheirOwnPagerWhereTheyCanBeChanged() {
        // news_view_type is set to '0' on user 1's row for this test and back to '1' in finally,
        // under the Backend.data() lock, so the change does not carry over to other tests.
        JsonObject ravi = Backend.find("users", "user_id", "1");
        synchronized (Backend.data()) {
            ravi.addProperty("news_view_type", "0");
        }
        try {
            openNews();
            page(1).findViewById(R.id.saveBtn).performClick();
            TestSupport.waitFor(() -> find("news_saves", "1", "news_id", "2") != null);
            tab(R.id.profile);
            View profile = shown().getView();
            ((TabLayout) profile.findViewById(R.id.tabLayout)).getTabAt(1).select();
            TestSupport.waitFor(() -> profile.findViewById(R.id.saveRecyclerView) != null && rows(profile, R.id.saveRecyclerView) == 1);
            // Tapping a saved row opens a dialog titled 'Saved News' with a pager holding that one
            // story.
            row(profile, R.id.saveRecyclerView, 0).findViewById(R.id.savedNewsBody).performClick();
            Dialog saved = ShadowDialog.getLatestDialog();
            assertEquals("Saved News", text(saved.findViewById(android.R.id.content), R.id.navbar_name));
            ViewPager2 pager = saved.findViewById(R.id.otherViewPager);
            TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 1);
            RecyclerView pages = (RecyclerView) pager.getChildAt(0);
            // Exact measure specs of 1000 by 2000 give the pager's list a size to lay its first
            // page out in before the holder is read.
            pages.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            pages.layout(0, 0, 1000, 2000);
            View story = pages.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("City market extends opening hours", text(story, R.id.imageHeader));
            // read the whole story, then unsave it from the pager
            story.findViewById(R.id.viewMore).performClick();
            Dialog full = ShadowDialog.getLatestDialog();
            assertEquals("Traders at the city market will stay open until ten at night during the festival weeks.",
                    text(full.findViewById(android.R.id.content), R.id.detailsdescription));
            full.dismiss();
            story.findViewById(R.id.unsaveBtn).performClick();
            // The toast is awaited before the table is read, so the unsave request has been
            // answered by the time news_saves is checked for story 2.
            waitForToast("Unsaved");
            assertEquals(null, find("news_saves", "1", "news_id", "2"));
        } finally {
            synchronized (Backend.data()) {
                ravi.addProperty("news_view_type", "1");
            }
        }
    }

    /**
     * Opens the comment sheet, whose list shows at least one comment. An empty field is refused by
     * the screen with a toast, while blank spaces pass that check and are refused by the server. A
     * real comment is then posted, and a newly opened sheet must list one more comment than
     * before.
     */
    @Test
    public void commentsAreListedAndPostedButEmptyOnesRefused() {
        openNews();
        page(0).findViewById(R.id.comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View content = sheet.findViewById(R.id.recyclerComment).getRootView();
        TestSupport.waitFor(() -> rows(content, R.id.recyclerComment) >= 1);
        // The count before posting is kept so the final check does not depend on how many comments
        // the data starts with.
        int before = rows(content, R.id.recyclerComment);
        assertEquals("Meera Das", text(row(content, R.id.recyclerComment, 0), R.id.commentName));

        sheet.findViewById(R.id.submitCommentBtn).performClick();
        assertEquals("Write few words", ShadowToast.getTextOfLatestToast());
        // blank text passes the screen's check: the server refuses it
        ((EditText) sheet.findViewById(R.id.submitCommentWrite)).setText("   ");
        sheet.findViewById(R.id.submitCommentBtn).performClick();
        waitForToast("Please write a comment");

        // The sheet is opened again for the real comment, and once more afterwards, so the final
        // count comes from a fresh load.
        page(0).findViewById(R.id.comment).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.submitCommentWrite)).setText("Great news for the east side");
        again.findViewById(R.id.submitCommentBtn).performClick();
        waitForToast("Comment posted");
        page(0).findViewById(R.id.comment).performClick();
        View list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerComment).getRootView();
        TestSupport.waitFor(() -> rows(list, R.id.recyclerComment) == before + 1);
    }

    /**
     * A report on story 2 must be stored with the chosen reason. Share starts a chooser wrapping
     * the story's heading. A like on a story removed from the news table is refused with 'News not
     * found' and leaves the like button visible.
     */
    @Test
    public void reportShareAndAnUnknownStoryIsRefused() {
        openNews();
        View story = page(1);
        story.findViewById(R.id.report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        RadioGroup reasons = report.findViewById(R.id.reportGroup);
        // The reason is picked by position; the second radio button must be the one stored as
        // 'Fake news'.
        reasons.check(reasons.getChildAt(1).getId());
        report.findViewById(R.id.reportsubmit).performClick();
        waitForToast("Thank  you. Your report has been submitted and now will be reviewed by our team.");
        assertEquals("Fake news", find("news_reports", "1", "news_id", "2").get("details").getAsString());

        story.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(news).getNextStartedActivity();
        // The share intent is wrapped in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("City market extends opening hours", share.getStringExtra(Intent.EXTRA_TEXT));

        // the story is taken down while on screen: a like on it is refused
        JsonObject gone = Backend.find("news", "id", "2");
        synchronized (Backend.data()) {
            Backend.table("news").remove(gone);
        }
        try {
            story.findViewById(R.id.likeBtn).performClick();
            waitForToast("News not found");
            assertEquals(View.VISIBLE, story.findViewById(R.id.likeBtn).getVisibility());
        } finally {
            synchronized (Backend.data()) {
                Backend.table("news").add(gone);
            }
        }
    }

    /**
     * The search tab lists three reporters and some trending stories. Following the first reporter
     * adds a news_follows row, and unfollowing removes it. A 'derby' search shows one result under
     * a 'Results For' header. Tapping the first trending story opens OtherFragment titled
     * 'Trending news', with that story first.
     */
    @Test
    public void searchTabListsReportersTrendingAndResultsThatOpenTheirPages() {
        openNews();
        tab(R.id.search);
        View search = shown().getView();
        TestSupport.waitFor(() -> rows(search, R.id.search_reporters) == 3 && rows(search, R.id.search_news) > 0);
        View reporter = row(search, R.id.search_reporters, 0);
        String name = text(reporter, R.id.searchReporterName);
        reporter.findViewById(R.id.searchReporterFolow).performClick();
        // row() measures and lays the list out on each poll, so the condition reads the holder as
        // it is bound at that moment.
        TestSupport.waitFor(() -> row(search, R.id.search_reporters, 0).findViewById(R.id.searchReporterUnfolow).getVisibility() == View.VISIBLE);
        // The reporter's backend id is looked up by the shown name, so the test does not depend on
        // which reporter is listed first.
        JsonObject followed = Backend.find("news_reporters", "name", name);
        assertNotNull(find("news_follows", "1", "reporter_id", followed.get("id").getAsString()));
        row(search, R.id.search_reporters, 0).findViewById(R.id.searchReporterUnfolow).performClick();
        TestSupport.waitFor(() -> find("news_follows", "1", "reporter_id", followed.get("id").getAsString()) == null);

        ((EditText) search.findViewById(R.id.searchText)).setText("derby");
        search.findViewById(R.id.searchButton).performClick();
        TestSupport.waitFor(() -> rows(search, R.id.searchBoxView) == 1);
        assertEquals("Results For derby", text(search, R.id.serchResult));
        assertEquals("Quabelia football club wins the derby", text(row(search, R.id.searchBoxView, 0), R.id.searchNewsHeader));

        // the most read story leads the trending list, and opens the topic pager from there on
        assertEquals("Quabelia football club wins the derby", text(row(search, R.id.search_news, 0), R.id.searchNewsHeader));
        row(search, R.id.search_news, 0).findViewById(R.id.searchNewsBody).performClick();
        TestSupport.waitFor(() -> shown() instanceof OtherFragment);
        View topic = shown().getView();
        assertEquals("Trending news", text(topic, R.id.navbar_name));
        ViewPager2 pages = topic.findViewById(R.id.otherViewPager);
        TestSupport.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() > 1);
        RecyclerView list = (RecyclerView) pages.getChildAt(0);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Quabelia football club wins the derby", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.imageHeader));
    }

    /**
     * The news notifications tab lists two entries; tapping the first opens a dialog showing its
     * body text.
     */
    @Test
    public void notificationsTabShowsTheNewsNotifications() {
        openNews();
        tab(R.id.notification);
        View list = shown().getView();
        TestSupport.waitFor(() -> rows(list, R.id.listNotifications) == 2);
        View first = row(list, R.id.listNotifications, 0);
        assertEquals("Breaking: metro line opens", text(first, R.id.textTitle));
        first.performClick();
        assertEquals("The east-west metro line is open to passengers from today.",
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.text_body));
    }

    @Test
    public void profileSettingsOpenTheTerms() {
        openNews();
        tab(R.id.profile);
        shown().getView().findViewById(R.id.settings).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // The popup is not clicked through a view. The shadow's listener is called directly with
        // menu_item1, looked up on the latest popup's menu, and that item must start InfoActivity
        // titled 'Terms and conditions'.
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_item1));
        Intent terms = shadowOf(news).getNextStartedActivity();
        assertEquals("Terms and conditions", terms.getStringExtra("title"));
        assertEquals("quabelia.city.passenger.acts.common.InfoActivity", terms.getComponent().getClassName());
    }
}
