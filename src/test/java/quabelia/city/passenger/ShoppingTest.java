/*
 * Drives the shopping tab, the product lists and details, search, and the pre-cart, cart and
 * empty-cart screens under Robolectric, against the in-process Backend and the local MyDB cart.
 * Tests that need a filled cart seed it with inCart, copying Backend product rows, before
 * shopping() signs in and switches to the shopping tab. Cart rows are keyed by product id and
 * store id: getCartItemQty and isInCart take both, while getCartCount and getAllCartItems take a
 * service type. Here "1" means shopping and "2" services, as the assertions show. Started
 * activities are picked up with TestSupport.started and then opened.
 */
package quabelia.city.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quabelia.city.passenger.TestSupport.in;
import static quabelia.city.passenger.TestSupport.row;
import static quabelia.city.passenger.TestSupport.rows;
import static quabelia.city.passenger.TestSupport.shown;
import static quabelia.city.passenger.TestSupport.started;
import static quabelia.city.passenger.TestSupport.text;
import static quabelia.city.passenger.TestSupport.touch;
import static quabelia.city.passenger.TestSupport.withText;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sydanex.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import quabelia.city.passenger.acts.MainActivity;
import quabelia.city.passenger.acts.SearchActivity;
import quabelia.city.passenger.acts.ViewImageActivity;
import quabelia.city.passenger.acts.checkout.CartActivity;
import quabelia.city.passenger.acts.checkout.DeliveryDetailsActivity;
import quabelia.city.passenger.acts.checkout.EmptyCartActivity;
import quabelia.city.passenger.acts.checkout.PreCartActivity;
import quabelia.city.passenger.fragments.shopping.PackagesFragment;
import quabelia.city.passenger.fragments.shopping.ProductDetailsFragment;
import quabelia.city.passenger.fragments.shopping.ProductsFragment;
import quabelia.city.passenger.fragments.shopping.ShoppingHomeFragment;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.utils.MyDB;

/** Shopping catalogue and cart, from the shopping tab and the cart screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

    /**
     * Application context, so MyDB reads the same cart database the screens write.
     */
    private Context app;

    @Before
    public void setUp() {
        TestSupport.launched();
        app = RuntimeEnvironment.getApplication();
    }

    /** Signed in, on the shopping tab. */
    private static MainActivity shopping() {
        // Signs in as a customer whose shopping data gives three deals, then selects the shopping
        // page of the bottom navigation and waits for it.
        MainActivity main = (MainActivity) TestSupport.signIn("9876500005", "anil@123");
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.page_shopping);
        TestSupport.waitFor(() -> shown(main) instanceof ShoppingHomeFragment && rows(main.findViewById(R.id.listDeals)) == 3);
        return main;
    }

    /** The cart's total as it shows it. */
    private static double total(Activity cart) {
        // Strips the currency sign and spaces before parsing, so "₹ 280" gives 280.0 and "₹ 50.0"
        // gives 50.0.
        return Double.parseDouble(text(cart.getWindow().getDecorView(), R.id.textSubTotal).replace("₹", "").trim());
    }

    /** The pages a slider shows. */
    private static ViewPager pager(View slider) {
        // Assumes the slider keeps its ViewPager as its first child.
        return (ViewPager) ((ViewGroup) slider).getChildAt(0);
    }

    /** Puts a catalogue product in the cart as the steppers do (the cart row keys are the product's). */
    private void inCart(String productId, float qty) {
        HashMap<String, String> map = new HashMap<>();
        // Backend is read under its lock, since the screens may be querying it at the same time.
        synchronized (Backend.data()) {
            JsonObject p = Backend.find("products", "product_id", productId);
            for (Map.Entry<String, com.google.gson.JsonElement> e : p.entrySet()) {
                // Only primitive fields are copied as strings; nested arrays or objects in the
                // product row are skipped.
                if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
            }
        }
        // Sets store_name and store_image to empty strings, overriding whatever the product row
        // held.
        map.put("store_name", "");
        map.put("store_image", "");
        // Writes the row at the given quantity. The last test shows a second insert for the same
        // product and store replaces the quantity.
        new MyDB(app).insertCartItem(map, qty);
    }

    @Test
    public void homeShowsTheCatalogueAndACategoryPagesItsProductsToTheEnd() {
        MainActivity main = shopping();
        // Each home section loads separately. The featured slider holds a single page.
        TestSupport.waitFor(() -> rows(main.findViewById(R.id.listCategories)) == 4 && rows(main.findViewById(R.id.listTopSelling)) == 4
                && pager(main.findViewById(R.id.headerSlider)).getAdapter().getCount() == 2
                && pager(main.findViewById(R.id.sliderBanner)).getAdapter().getCount() == 2
                && pager(main.findViewById(R.id.sliderFeatured)).getAdapter().getCount() == 1); // this store's groceries only
        assertTrue(TestSupport.texts(main.findViewById(R.id.listCategories)).containsAll(List.of("Fruits & Vegetables", "Dairy & Bakery", "Staples", "Household")));
        assertEquals("Toned Milk", text(row(main.findViewById(R.id.listTopSelling), 0), R.id.textTitle));
        // the mango deal is over
        assertEquals("Expired", text(row(main.findViewById(R.id.listDeals), 1), R.id.textOfferPrice));
        assertEquals(View.GONE, main.findViewById(R.id.layoutRecentlyViewed).getVisibility());

        // a banner opens its category's packages
        ViewPager banner = pager(main.findViewById(R.id.sliderBanner));
        // The banner's page views appear after its adapter fills, so the test waits for a child
        // before clicking it.
        TestSupport.waitFor(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        // The banner opens three packages, and the action bar takes the banner's title instead of
        // a category name.
        TestSupport.waitFor(() -> shown(main) instanceof PackagesFragment && rows(in(shown(main), R.id.listPackages)) == 3);
        assertEquals("Stock up on staples", main.getSupportActionBar().getTitle().toString());
        main.onBackPressed();

        TestSupport.waitFor(() -> shown(main) instanceof ShoppingHomeFragment && rows(main.findViewById(R.id.listCategories)) == 4);
        touch(main.findViewById(R.id.listCategories), 0);
        TestSupport.waitFor(() -> shown(main) instanceof PackagesFragment && rows(in(shown(main), R.id.listPackages)) == 3);
        assertEquals("Fresh Fruits", text(row(in(shown(main), R.id.listPackages), 0), R.id.textTitle));
        row(in(shown(main), R.id.listPackages), 0).performClick();

        // "Fresh Fruits" holds 12: a page of 10, 2 more on scrolling, then the end stays shown
        TestSupport.waitFor(() -> shown(main) instanceof ProductsFragment && rows(in(shown(main), R.id.listProducts)) == 10);
        RecyclerView products = in(shown(main), R.id.listProducts);
        products.scrollBy(0, 100000);
        TestSupport.waitFor(() -> rows(products) == 12);
        // Scrolls up and back to the end twice more. The no-more layout must show and then stay
        // shown, and no extra page may add rows past 12.
        products.scrollBy(0, -300);
        products.scrollBy(0, 100000);
        View noMore = in(shown(main), R.id.layoutNoMoreRecordFound);
        TestSupport.waitFor(() -> noMore.getVisibility() == View.VISIBLE);
        products.scrollBy(0, -300);
        products.scrollBy(0, 100000);
        // Lets waitFor run once with a condition that holds at once, before the final checks.
        TestSupport.waitFor(() -> true);
        assertEquals(View.VISIBLE, noMore.getVisibility());
        assertEquals(12, rows(products));
    }

    @Test
    public void listSteppersAddAndRemoveAndRefuseWhileServicesAreInTheCart() {
        MainActivity main = shopping();
        main.findViewById(R.id.btnViewTopSelling).performClick();
        TestSupport.waitFor(() -> shown(main) instanceof ProductsFragment && rows(in(shown(main), R.id.listProducts)) == 10);
        View milk = row(in(shown(main), R.id.listProducts), 0);
        assertEquals("Toned Milk", text(milk, R.id.textTitle));

        // Add then plus gives 2 units of product 118 in store "2". The row subtotal of ₹ 50.0 is
        // two units at 25 each, and the badge counts the product once.
        milk.findViewById(R.id.btnAddProduct).performClick();
        milk.findViewById(R.id.btnAddUnit).performClick();
        MyDB db = new MyDB(app);
        assertEquals("2", db.getCartItemQty("118", "2"));
        assertEquals("₹ 50.0", text(milk, R.id.textSubTotal));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.textCartCount));
        // down to zero takes it out of the cart
        milk.findViewById(R.id.btnRemoveUnit).performClick();
        // Two removes go 2 → 1 → 0. At zero the row leaves the cart and the Add button shows
        // again.
        milk.findViewById(R.id.btnRemoveUnit).performClick();
        assertFalse(db.isInCart("118", "2"));
        assertEquals(View.VISIBLE, milk.findViewById(R.id.btnAddProduct).getVisibility());

        // a service waits in the cart: a product of the shop is refused and the cart can be opened
        inCart("2001", 1);
        milk.findViewById(R.id.btnAddProduct).performClick();
        assertFalse(db.isInCart("118", "2"));
        assertEquals("0", text(milk, R.id.textTotalUnit));
        Dialog refused = ShadowDialog.getLatestDialog();
        refused.findViewById(R.id.btnOpenCart).performClick();
        Intent open = started(PreCartActivity.class);
        // The cart opened from the refusal is the shopping pre-cart, service type "1".
        assertEquals("1", open.getStringExtra("service_type"));
    }

    @Test
    public void dealDetailsShowTheProductAndKeepItsCartQuantity() {
        MainActivity main = shopping();
        main.findViewById(R.id.btnViewDeals).performClick();
        TestSupport.waitFor(() -> shown(main) instanceof ProductsFragment && rows(in(shown(main), R.id.listProducts)) == 2);
        View apple = row(in(shown(main), R.id.listProducts), 0);
        assertEquals("₹ 99", text(apple, R.id.textPrice));
        apple.performClick();

        // Waits for both the title and the six related products, which load separately.
        TestSupport.waitFor(() -> shown(main) instanceof ProductDetailsFragment && "Apple".equals(text(shown(main).requireView(), R.id.textTitle))
                && rows(in(shown(main), R.id.listRelatedProducts)) == 6);
        View details = shown(main).requireView();
        assertEquals("₹ 99", text(details, R.id.textPrice));
        assertEquals("29% OFF", text(details, R.id.textDiscount));
        assertEquals(3, rows(in(shown(main), R.id.listImages)));
        assertEquals(2, rows(in(shown(main), R.id.listDetails)));
        assertEquals("Storage: Keep refrigerated after purchase.", text(details, R.id.textDisclaimer));
        assertEquals("Rich in fibre and vitamin C.", text(details, R.id.textBenefits2));

        // Add then plus on the details page gives 2 units of product 101 in store "2".
        details.findViewById(R.id.btnAddProduct).performClick();
        details.findViewById(R.id.btnAddUnit).performClick();
        assertEquals("2", new MyDB(app).getCartItemQty("101", "2"));

        // the second thumbnail becomes the full image
        row(in(shown(main), R.id.listImages), 1).performClick();
        // Clears the recorded starts after the thumbnail click, so started() finds the intent from
        // the image click.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        details.findViewById(R.id.imgProduct).performClick();
        Intent image = started(ViewImageActivity.class);
        // The full image is the second thumbnail's file, not the first.
        assertTrue(image.getStringExtra("url").endsWith("/androidapp/uploads/products/p101_b.png"));
        assertNotNull(TestSupport.open(image).findViewById(R.id.imageViewer));

        // home lists it as recently viewed; opened from there, the cart's quantity goes on counting
        main.onBackPressed();
        // Two backs: details to the deals list, then the deals list to home.
        main.onBackPressed();
        TestSupport.waitFor(() -> shown(main) instanceof ShoppingHomeFragment
                && main.findViewById(R.id.layoutRecentlyViewed).getVisibility() == View.VISIBLE);
        row(main.findViewById(R.id.listRecentlyViewed), 0).findViewById(R.id.imgProduct).performClick();
        // Opened from recently viewed, the details read the cart's 2. Plus then takes it to 3.
        TestSupport.waitFor(() -> shown(main) instanceof ProductDetailsFragment && "2".equals(text(shown(main).requireView(), R.id.textTotalUnit)));
        in(shown(main), R.id.btnAddUnit).performClick();
        assertEquals("3", new MyDB(app).getCartItemQty("101", "2"));
    }

    @Test
    public void searchResultsPutItemsInTheShoppingCart() {
        MainActivity main = shopping();
        main.findViewById(R.id.btnSearch).performClick();
        Activity search = TestSupport.open(started(SearchActivity.class));
        EditText field = search.findViewById(R.id.fieldSearch);
        field.setText("banana");
        // The search runs on the keyboard's search action, not on each change to the text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> rows(search.findViewById(R.id.listProducts)) == 1);
        row(search.findViewById(R.id.listProducts), 0).findViewById(R.id.btnAddProduct).performClick();
        MyDB db = new MyDB(app);
        assertEquals(1, db.getCartCount("1"));
        // The banana result is product 102, and it lands in the shopping cart, service type "1".
        assertEquals("102", db.getAllCartItems("1").get(0).get("product_id"));
    }

    @Test
    public void cartChangesQuantitiesRemovesAndClearsOnlyItsOwnItems() {
        inCart("101", 2);
        inCart("102", 1);
        // Service 2001 sits in the cart beside the two products, but the shopping cart lists only
        // the two products.
        inCart("2001", 1);
        MainActivity main = shopping();
        main.findViewById(R.id.btnCart).performClick();
        Activity preCart = TestSupport.open(started(PreCartActivity.class));
        // one store, the user's own: straight on to its cart
        assertTrue(preCart.isFinishing());
        CartActivity cart = (CartActivity) TestSupport.open(started(CartActivity.class));
        RecyclerView list = cart.findViewById(R.id.listProducts);
        TestSupport.waitFor(() -> rows(list) == 2);
        // The totals imply 120 per apple and 40 per banana: 2×120 + 40 = 280, then 3×120 + 40 =
        // 400.
        assertEquals(280, total(cart), 0);
        assertEquals("2", text(cart.getWindow().getDecorView(), R.id.textTotalDeliveryItems));

        View apple = row(list, 0);
        assertEquals("2", text(apple, R.id.textTotalUnit));
        apple.findViewById(R.id.btnAddUnit).performClick();
        TestSupport.waitFor(() -> total(cart) == 400);
        // The banana row at quantity 1 goes to 0 and leaves both the list and the cart, so the
        // item count becomes "1".
        row(list, 1).findViewById(R.id.btnRemoveUnit).performClick();
        TestSupport.waitFor(() -> rows(list) == 1 && "1".equals(text(cart.getWindow().getDecorView(), R.id.textTotalDeliveryItems)));
        assertFalse(new MyDB(app).isInCart("102", "2"));
        // the row left shows the cart's quantity, and + counts on from it
        View appleAgain = row(list, 0);
        assertEquals("3", text(appleAgain, R.id.textTotalUnit));
        appleAgain.findViewById(R.id.btnAddUnit).performClick();
        // Plus counts on from the cart's 3, so 4×120 = 480.
        TestSupport.waitFor(() -> total(cart) == 480);

        withText(cart.getWindow().getDecorView(), "Clear all").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(cart::isFinishing);
        assertEquals(0, rows(list));
        MyDB db = new MyDB(app);
        assertEquals(0, db.getCartCount("1"));
        assertEquals(1, db.getCartCount("2"));

        // an empty shopping cart opens the empty-cart screen
        main.findViewById(R.id.btnCart).performClick();
        Activity empty = TestSupport.open(started(EmptyCartActivity.class));
        empty.findViewById(R.id.btnShopNow).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void checkoutGoesOnToDeliveryOnlyWithinTheOrderLimits() {
        inCart("102", 1);
        MainActivity main = shopping();
        main.findViewById(R.id.btnCart).performClick();
        Activity preCart = TestSupport.open(started(PreCartActivity.class));
        CartActivity cart = (CartActivity) TestSupport.open(started(CartActivity.class));
        withText(cart.getWindow().getDecorView(), "Proceed to checkout").performClick();
        // A single banana comes to 40, below the store minimum of 50, so checkout is refused with
        // a toast.
        TestSupport.waitFor(() -> "Minimum order amount : 50".equals(ShadowToast.getTextOfLatestToast()));

        // Two bananas come to 80, which meets the minimum and lets checkout go on.
        row(cart.findViewById(R.id.listProducts), 0).findViewById(R.id.btnAddUnit).performClick();
        withText(cart.getWindow().getDecorView(), "Proceed to checkout").performClick();
        Intent[] delivery = new Intent[1];
        // Each evaluation takes one recorded start. The condition holds only once the taken intent
        // is the delivery screen, so other starts are passed over.
        TestSupport.waitFor(() -> (delivery[0] = shadowOf(cart.getApplication()).getNextStartedActivity()) != null
                && delivery[0].getComponent().getClassName().equals(DeliveryDetailsActivity.class.getName()));
        assertEquals("1", delivery[0].getStringExtra("service_type"));
        // The "data" extra carries the store as JSON.
        assertEquals("Quabelia City Mart", new Gson().fromJson(delivery[0].getStringExtra("data"), Store.class).getStore_name());
    }

    @Test
    public void aCartOfTwoStoresAsksWhichStoresCartToOpen() {
        inCart("101", 1);
        inCart("125", 1);
        MainActivity main = shopping();
        main.findViewById(R.id.btnCart).performClick();
        Activity preCart = TestSupport.open(started(PreCartActivity.class));
        RecyclerView stores = preCart.findViewById(R.id.rvStores);
        TestSupport.waitFor(() -> rows(stores) == 2);
        // The order of store rows is not relied on, so the test picks the Green Basket row by its
        // title.
        View greenBasket = text(row(stores, 0), R.id.textTitle).equals("Green Basket") ? row(stores, 0) : row(stores, 1);
        greenBasket.performClick();
        TestSupport.waitFor(preCart::isFinishing);
        Intent cart = started(CartActivity.class);
        // The chosen store reaches the cart as JSON in "data", with its own minimum order amount
        // of 150.
        Store store = new Gson().fromJson(cart.getStringExtra("data"), Store.class);
        assertEquals("3", store.getStore_id());
        assertEquals("150", store.getMinorderamount());
        assertEquals("1", cart.getStringExtra("service_type"));
    }

    @Test
    public void cartRowsAreOnePerProductAndStoreReadBackAsWholeNumbers() {
        MyDB db = new MyDB(app);
        HashMap<String, String> apple = new HashMap<>();
        // Every column is "1" except the three overridden below, so both rows share service type
        // "1".
        for (String key : new String[]{"product_id", "product_name", "category_id", "parent_cat_id", "price", "product_image", "unit_value",
                "unit", "rewards", "stock", "title", "store_id", "store_name", "store_image", "service_type"}) apple.put(key, "1");
        apple.put("product_id", "101");
        apple.put("stock", "20");
        apple.put("store_id", "2");
        db.insertCartItem(apple, 1f);
        HashMap<String, String> sameInOtherStore = new HashMap<>(apple);
        sameInOtherStore.put("store_id", "3");
        // Same product in another store: a second row, not a change to the first.
        db.insertCartItem(sameInOtherStore, 4f);

        // setting one store's quantity leaves the other's
        db.insertCartItem(apple, 5f);
        assertEquals(2, db.getCartCount(""));
        assertEquals("5", db.getCartItemQty("101", "2"));
        assertEquals("4", db.getInCartItemQty("101", "3"));
        for (HashMap<String, String> row : db.getAllCartItems("1")) {
            // The quantities were inserted as floats, but they read back as whole-number strings
            // such as "5", so parseInt succeeds.
            Integer.parseInt(row.get("qty"));
            assertEquals("20", row.get("stock"));
        }
        // Removing the row for store "2" leaves the store "3" row at 4 and one shopping row
        // counted.
        db.removeItemFromCart("101", "2");
        assertEquals("4", db.getCartItemQty("101", "3"));
        assertEquals(1, db.getCartCount("1"));
    }
}
