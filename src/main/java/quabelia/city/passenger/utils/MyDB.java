/*
 * Keeps a shopping cart and a list of recently viewed products in a local SQLite database opened
 * through SQLiteOpenHelper. Cart rows come in as string maps and go back out as maps, Store
 * objects or aggregate strings. Recently viewed rows go in and out as Product objects. Methods
 * that touch a table each fetch a handle into the shared db field, run one query or statement, and
 * close any cursor they opened. Several cart queries take a service type, where an empty string
 * selects every row, and cart items are addressed by product id together with store id.
 */
package quabelia.city.passenger.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import quabelia.city.passenger.models.Product;
import quabelia.city.passenger.models.Store;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDB extends SQLiteOpenHelper {

    private static final String TAG = MyDB.class.getSimpleName();

    private static String DB_NAME = "grocery";
    /**
     * Passed to SQLiteOpenHelper; onCreate runs only when the database file does not yet exist, so
     * a changed CREATE statement reaches only a new install.
     */
    private static int DB_VERSION = 3;
    /**
     * Shared handle that each method reassigns before use; onCreate sets it to the database being
     * created.
     */
    private SQLiteDatabase db;

    // db table fields
    public static final String COL_PRODUCT_ID = "product_id";
    public static final String COL_QTY = "qty";
    public static final String COL_CAT_ID = "category_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_IMAGE = "product_image";
    /**
     * Same column name as COL_PRODUCT_ID.
     */
    public static final String COL_ID = "product_id";
    public static final String COL_NAME = "product_name";
    public static final String COL_PRICE = "price";
    public static final String COL_REWARDS = "rewards";
    public static final String COL_UNIT_VALUE = "unit_value";
    public static final String COL_UNIT = "unit";
    public static final String COL_INCREAMENT = "increament";
    public static final String COL_STOCK = "stock";
    public static final String COL_TITLE = "title";
    public static final String CART_TABLE = "tbl_cart";
    public static final String COL_STATUS = "status";
    public static final String COL_START_DATE = "start_date";
    public static final String COL_END_DATE = "end_date";
    public static final String COL_START_TIME = "start_time";
    public static final String COL_END_TIME = "end_time";
    public static final String COL_MRP = "mrp";
    public static final String COL_DISCOUNT = "discount";
    public static final String COL_DEAL_PRICE = "deal_price";
    public static final String COL_DESC = "product_description";
    public static final String COL_STORE_NAME = "store_name";
    public static final String COL_STORE_ID = "store_id";
    public static final String COL_STORE_IMG = "store_image";
    /**
     * Same value as COL_STORE_IMG, so the two name one column and are used interchangeably below.
     */
    public static final String COL_STORE_IMAGE = "store_image";
    public static final String COL_SL_NO = "sl_no";
    public static final String TBL_RECENTLY_VIEWED = "tbl_recently_viewed";
    public static final String COL_SERVICE_TYPE = "service_type";

    /**
     * Nothing is opened here; the file is created or opened on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public MyDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        this.db = db;

        // Cart schema: product_id plus store_id pick out an item for updates and deletes, though
        // nothing enforces their uniqueness. Every column except increament and service_type is
        // NOT NULL.
        String exe = "CREATE TABLE IF NOT EXISTS " + CART_TABLE + "("
                + COL_SL_NO + " integer primary key, "
                + COL_PRODUCT_ID + " integer NOT NULL,"
                + COL_QTY + " DOUBLE NOT NULL,"
                + COL_IMAGE + " TEXT NOT NULL, "
                + COL_CAT_ID + " TEXT NOT NULL, "
                + COL_PARENT_CAT_ID + " TEXT NOT NULL, "
                + COL_NAME + " TEXT NOT NULL, "
                + COL_PRICE + " DOUBLE NOT NULL, "
                + COL_REWARDS + " DOUBLE NOT NULL, "
                + COL_UNIT_VALUE + " DOUBLE NOT NULL, "
                + COL_UNIT + " TEXT NOT NULL, "
                + COL_INCREAMENT + " DOUBLE, "
                + COL_STOCK + " DOUBLE NOT NULL, "
                + COL_TITLE + " TEXT NOT NULL, "
                + COL_STORE_ID + " TEXT NOT NULL, "
                + COL_STORE_NAME + " TEXT NOT NULL, "
                + COL_STORE_IMAGE + " TEXT NOT NULL, "
                + COL_SERVICE_TYPE + " TEXT"
                + ")";
        db.execSQL(exe);

        // AUTOINCREMENT keeps sl_no growing and never reused, which getRecentlyViewedItems relies
        // on to list newest first. Every other column is nullable TEXT, so prices and stock are
        // stored as given.
        String qry2 = "CREATE TABLE IF NOT EXISTS " + TBL_RECENTLY_VIEWED + "("
                + COL_SL_NO + " integer PRIMARY KEY AUTOINCREMENT, "
                + COL_PRODUCT_ID + " integer, "
                + COL_NAME + " TEXT,"
                + COL_CAT_ID + " TEXT,"
                + COL_PARENT_CAT_ID + " TEXT,"
                + COL_DESC + " TEXT, "
                + COL_DEAL_PRICE + " TEXT, "
                + COL_START_DATE + " TEXT, "
                + COL_START_TIME + " TEXT, "
                + COL_END_DATE + " TEXT, "
                + COL_END_TIME + " TEXT, "
                + COL_PRICE + " TEXT, "
                + COL_IMAGE + " TEXT, "
                + COL_STATUS + " TEXT, "
                + COL_UNIT + " TEXT, "
                + COL_UNIT_VALUE + " TEXT, "
                + COL_REWARDS + " TEXT, "
                + COL_STOCK + " TEXT, "
                + COL_TITLE + " TEXT, "
                + COL_MRP + " TEXT, "
                + COL_DISCOUNT + " TEXT, "
                + COL_STORE_ID + " TEXT, "
                + COL_STORE_NAME + " TEXT, "
                + COL_STORE_IMAGE + " TEXT, "
                + COL_SERVICE_TYPE + " TEXT"
                + ")";
        db.execSQL(qry2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // checks if a product can be added to the cart or not
    public boolean isCanBeAdded(String categoryId, String storeId) {

        // An empty cart accepts anything. Otherwise some row must have parent_cat_id equal to
        // categoryId and the same store id, because isInCart with COL_CAT_ID matches on
        // parent_cat_id. Example: the cart holds parent category 5 from store 9; (5, 9) passes,
        // while (5, 3) and (6, 9) do not.
        boolean result = false;

        if (getCartCount("") > 0) {    // some item(s) already in cart

            if (isInCart(categoryId, storeId, COL_CAT_ID)) // cart already holds items of this category from this store
                result = true;

        } else { // cart is empty
            result = true;
        }

        return result;
    }

    public boolean isCanBeAdded(String categoryId, String storeId, String serviceType) {

        // Only the emptiness test is limited to serviceType; the category and store match still
        // looks at every cart row whatever its service type. An empty serviceType makes this act
        // like the two-argument form.
        boolean result = false;

        if (getCartCount(serviceType) > 0) {    // some item(s) already in cart

            if (isInCart(categoryId, storeId, COL_CAT_ID)) // cart already holds items of this category from this store
                result = true;

        } else { // cart is empty
            result = true;
        }

        return result;
    }

    public void insertCartItem(HashMap<String, String> map, Float Qty) {

        // Example of the update branch: an item stored with qty 2 and called with Qty 3.0 ends at
        // 3.0, not 5. The quantity is replaced, and every other column keeps its first-inserted
        // value.
        db = this.getWritableDatabase();

        if (isInCart(map.get("product_id"), map.get("store_id"))) {
            // Qty is bound as text such as "3.0"; the DOUBLE column's numeric affinity stores it
            // as a number.
            db.execSQL("update " + CART_TABLE + " set " + COL_QTY + " = ? where " + COL_PRODUCT_ID + " = ? AND " + COL_STORE_ID + " = ?",
                    new Object[]{String.valueOf(Qty), String.valueOf(map.get("product_id")), String.valueOf(map.get("store_id"))});
        } else {

            // Map keys match the column names. A missing key puts null, and for a NOT NULL column
            // db.insert returns -1 and adds no row rather than throwing.
            ContentValues values = new ContentValues();

            values.put(COL_PRODUCT_ID, map.get("product_id"));
            values.put(COL_QTY, Qty);
            values.put(COL_CAT_ID, map.get("category_id"));
            values.put(COL_PARENT_CAT_ID, map.get("parent_cat_id"));
            values.put(COL_IMAGE, map.get("product_image"));
            values.put(COL_INCREAMENT, map.get("increament"));
            values.put(COL_NAME, map.get("product_name"));
            values.put(COL_PRICE, map.get("price"));
            values.put(COL_REWARDS, map.get("rewards"));
            values.put(COL_STOCK, map.get("stock"));
            values.put(COL_TITLE, map.get("title"));
            values.put(COL_UNIT, map.get("unit"));
            values.put(COL_UNIT_VALUE, map.get("unit_value"));
            values.put(COL_STORE_ID, map.get("store_id"));
            values.put(COL_STORE_NAME, map.get("store_name"));
            values.put(COL_STORE_IMAGE, map.get("store_image"));
            // A null service_type keeps the row out of every query filtered with = or <> on
            // service type; only the empty-string forms see it.
            values.put(COL_SERVICE_TYPE, map.get("service_type"));


            db.insert(CART_TABLE, null, values);
        }
    }

    /**
     * type only switches the first match: COL_CAT_ID compares id against parent_cat_id, and any
     * other value compares it against product_id. store_id is always the second match, and the
     * result is whether at least one row matched.
     */
    public boolean isInCart(String id, String storeId, String type) {

        db = this.getReadableDatabase();
        String qry = "Select *  from " + CART_TABLE + " where " + COL_PRODUCT_ID + " = ? AND " + COL_STORE_ID + " = ?";

        if (type.equals(COL_CAT_ID)) {
            qry = "Select *  from " + CART_TABLE + " where " + COL_PARENT_CAT_ID + " = ? AND " + COL_STORE_ID + " = ?";
        }

        // String.valueOf on a null String yields the text "null", which is what gets bound.
        Cursor cursor = db.rawQuery(qry, new String[]{String.valueOf(id), String.valueOf(storeId)});
        cursor.moveToFirst();

        boolean isInCart;

        if (cursor.getCount() > 0)
            isInCart = true;
        else
            isInCart = false;

        cursor.close();
        return isInCart;
    }

    /**
     * Same product and store lookup as the three-argument form with any type other than
     * COL_CAT_ID.
     */
    public boolean isInCart(String id, String storeId) {

        db = this.getReadableDatabase();
        String qry = "Select *  from " + CART_TABLE + " where " + COL_PRODUCT_ID + " = ? AND " + COL_STORE_ID + " = ?";

        Cursor cursor = db.rawQuery(qry, new String[]{String.valueOf(id), String.valueOf(storeId)});
        cursor.moveToFirst();

        boolean isInCart;

        if (cursor.getCount() > 0)
            isInCart = true;
        else
            isInCart = false;

        cursor.close();
        return isInCart;
    }

    public String getCartItemQty(String id, String storeId) {

        // Precondition: the item is in the cart. With no matching row the cursor is empty and
        // getString throws CursorIndexOutOfBoundsException; use getInCartItemQty when that is
        // uncertain. qty is REAL; the cursor formats a REAL with %g, so a quantity of 2 comes
        // back as "2", the whole number the steppers parse.
        db = this.getReadableDatabase();
        String qry = "Select *  from " + CART_TABLE + " where " + COL_PRODUCT_ID + " = ? AND " + COL_STORE_ID + " = ?";

        Cursor cursor = db.rawQuery(qry, new String[]{String.valueOf(id), String.valueOf(storeId)});
        cursor.moveToFirst();

        String qty = cursor.getString(cursor.getColumnIndex(COL_QTY));
        cursor.close();

        return qty;
    }

    public String getInCartItemQty(String id, String storeId) {

        // Returns "0.0" when the item is absent; callers parse it as a double.
        if (isInCart(id, storeId)) {

            db = this.getReadableDatabase();
            String qry = "Select *  from " + CART_TABLE + " where " + COL_PRODUCT_ID + " = ? AND " + COL_STORE_ID + " = ?";

            Cursor cursor = db.rawQuery(qry, new String[]{String.valueOf(id), String.valueOf(storeId)});
            cursor.moveToFirst();

            String qty = cursor.getString(cursor.getColumnIndex(COL_QTY));
            cursor.close();

            return qty;

        } else
            return "0.0";
    }

    /**
     * Counts by fetching the matching rows and reading the cursor size. Example: two rows of type
     * "1" and one of "2" give 1 for "2" and 3 for "".
     */
    public int getCartCount(String serviceType) {

        db = this.getReadableDatabase();
        String qry = "Select *  from " + CART_TABLE + " where " + COL_SERVICE_TYPE + " = ?";
        String[] args = new String[]{serviceType};

        if(serviceType.isEmpty()) {
            qry = "Select *  from " + CART_TABLE;
            args = null;
        }

        Cursor cursor = db.rawQuery(qry, args);

        int count;
        count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Example with rows "1", "1", "2": "1" gives 1, "2" gives 2, and "" gives all 3, the same as
     * getCartCount(""), not zero.
     */
    public int getCartCountNotForThisServiceType(String serviceType) {

        db = this.getReadableDatabase();
        String qry = "Select *  from " + CART_TABLE + " where " + COL_SERVICE_TYPE + " <> ?";
        String[] args = new String[]{serviceType};

        if(serviceType.isEmpty()) {
            qry = "Select *  from " + CART_TABLE;
            args = null;
        }

        Cursor cursor = db.rawQuery(qry, args);

        int count;
        count = cursor.getCount();
        cursor.close();

        return count;
    }

    public String getTotalAmount(String serviceType) {

        db = this.getReadableDatabase();
        // Sums qty times price per row: rows with qty 2 at price 30 and qty 1 at price 15 give 75.
        // With no matching rows, SUM yields NULL, and getString then returns null, which becomes
        // "0" below.
        String qry = "Select SUM(" + COL_QTY + " * " + COL_PRICE + ") as total_amount  from " + CART_TABLE + " where " + COL_SERVICE_TYPE + " = ?";
        String[] args = new String[]{serviceType};

        if(serviceType.isEmpty()) {
            qry = "Select SUM(" + COL_QTY + " * " + COL_PRICE + ") as total_amount  from " + CART_TABLE;
            args = null;
        }

        Cursor cursor = db.rawQuery(qry, args);
        cursor.moveToFirst();
        String total = cursor.getString(cursor.getColumnIndex("total_amount"));

        Log.d(TAG, "getTotalAmount: total = " + total);

        cursor.close();

        if (total != null)
            return total;
        else
            return "0";
    }

    public ArrayList<HashMap<String, String>> getAllCartItems(String serviceType) {

        // Each row becomes a map with the keys insertCartItem reads, plus qty; service_type is not
        // copied. Numeric columns come back as strings from the cursor.
        String qry = "Select *  from " + CART_TABLE + " WHERE " + COL_SERVICE_TYPE + " = ?";
        String[] args = new String[]{serviceType};

        if(serviceType.isEmpty()) {
            qry = "Select *  from " + CART_TABLE;
            args = null;
        }

        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(qry, args);
        cursor.moveToFirst();

        // moveToFirst before the loop and moveToNext at its end keep the cursor on row i; an empty
        // result skips the loop.
        for (int i = 0; i < cursor.getCount(); i++) {

            HashMap<String, String> map = new HashMap<>();

            map.put("product_id", cursor.getString(cursor.getColumnIndex(COL_PRODUCT_ID)));
            map.put("qty", cursor.getString(cursor.getColumnIndex(COL_QTY)));
            map.put("product_image", cursor.getString(cursor.getColumnIndex(COL_IMAGE)));
            map.put("category_id", cursor.getString(cursor.getColumnIndex(COL_CAT_ID)));
            map.put("parent_cat_id", cursor.getString(cursor.getColumnIndex(COL_PARENT_CAT_ID)));
            map.put("product_name", cursor.getString(cursor.getColumnIndex(COL_NAME)));
            map.put("price", cursor.getString(cursor.getColumnIndex(COL_PRICE)));
            map.put("rewards", cursor.getString(cursor.getColumnIndex(COL_REWARDS)));
            map.put("unit_value", cursor.getString(cursor.getColumnIndex(COL_UNIT_VALUE)));
            map.put("unit", cursor.getString(cursor.getColumnIndex(COL_UNIT)));
            map.put("increament", cursor.getString(cursor.getColumnIndex(COL_INCREAMENT)));
            map.put("stock", cursor.getString(cursor.getColumnIndex(COL_STOCK)));
            map.put("title", cursor.getString(cursor.getColumnIndex(COL_TITLE)));
            map.put("store_id", cursor.getString(cursor.getColumnIndex(COL_STORE_ID)));
            map.put("store_name", cursor.getString(cursor.getColumnIndex(COL_STORE_NAME)));
            map.put("store_image", cursor.getString(cursor.getColumnIndex(COL_STORE_IMG)));

            list.add(map);
            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    public ArrayList<Store> getStoresFromCart() {

        ArrayList<Store> stores = new ArrayList<>();

        // DISTINCT covers id, name and image together, so one store id stored with two different
        // names or images yields two Store entries.
        String qry = "Select DISTINCT " + COL_STORE_ID + ", " + COL_STORE_NAME + ", " + COL_STORE_IMG + " from " + CART_TABLE;

        db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(qry, null);
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            Store store = new Store();
            store.setStore_id(cursor.getString(cursor.getColumnIndex(COL_STORE_ID)));
            store.setStore_name(cursor.getString(cursor.getColumnIndex(COL_STORE_NAME)));
            store.setImage(cursor.getString(cursor.getColumnIndex(COL_STORE_IMG)));

            stores.add(store);
            cursor.moveToNext();
        }

        cursor.close();

        return stores;
    }

    /**
     * Precondition: the cart is not empty, since get(0) on an empty list throws
     * IndexOutOfBoundsException. Returns true when the cart spans several stores, or when its one
     * store differs from the id Storage.userSelectedStoreId gives for this context.
     */
    public boolean isStoreSelectionRequired(Context context) {

        if (hasCartItemsFromDifferentStores())
            return true;
        else
            return !getStoresFromCart().get(0).getStore_id().equals(Storage.userSelectedStoreId(context));
    }

    /**
     * Compares each row's store_id with the first row's and returns at the first difference,
     * closing the cursor first. store_id is NOT NULL, so firstStoreId holds a value for equals. An
     * empty or single-row cart gives false.
     */
    private boolean hasCartItemsFromDifferentStores() {

        String qry = "Select *  from " + CART_TABLE;

        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(qry, null);
        cursor.moveToFirst();

        String firstStoreId = null;
        String storeId;

        for (int i = 0; i < cursor.getCount(); i++) {

            if (i == 0)
                firstStoreId = cursor.getString(cursor.getColumnIndex(COL_STORE_ID));
            else {

                storeId = cursor.getString(cursor.getColumnIndex(COL_STORE_ID));

                if (!firstStoreId.equals(storeId)) {
                    cursor.close();
                    return true;
                }
            }

            cursor.moveToNext();
        }

        cursor.close();
        return false;
    }

    /**
     * Keeps only the last distinct parent_cat_id in cursor order. A cart with one parent category
     * returns that id, one with several returns whichever SQLite lists last, and an empty cart
     * returns "".
     */
    public String getParentCategoryId() {

        String id = "";

        String qry = "Select DISTINCT " + COL_PARENT_CAT_ID + " from " + CART_TABLE;

        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(qry, null);
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            id = cursor.getString(cursor.getColumnIndex(COL_PARENT_CAT_ID));
            cursor.moveToNext();
        }

        cursor.close();

        Log.d(TAG, "getParentCategoryId: id = " + id);

        return id;
    }

    /**
     * Reads only the first row's rewards. Precondition: at least one cart row; with none,
     * moveToFirst fails and getString throws CursorIndexOutOfBoundsException.
     */
    public String getColumnRewards() {

        db = this.getReadableDatabase();
        String qry = "SELECT " + COL_REWARDS + " FROM " + CART_TABLE;

        Cursor cursor = db.rawQuery(qry, null);
        cursor.moveToFirst();

        String reward = cursor.getString(cursor.getColumnIndex(COL_REWARDS));
        cursor.close();

        if (reward != null)
            return reward;
        else
            return "0";
    }

    /* product ids of all cart items joined with "_" */
    public String getFavConcatString() {

        // Example: rows with product ids 12, 40 and 7 give "12_40_7", and an empty cart gives "".
        // The empty test on the accumulated string decides whether a separator goes before the
        // next id.
        db = this.getReadableDatabase();
        String qry = "Select *  from " + CART_TABLE;

        Cursor cursor = db.rawQuery(qry, null);
        cursor.moveToFirst();

        String concate = "";

        for (int i = 0; i < cursor.getCount(); i++) {

            if (concate.equalsIgnoreCase("")) {
                concate += cursor.getString(cursor.getColumnIndex(MyDB.COL_PRODUCT_ID));
            } else {
                concate += "_" + cursor.getString(cursor.getColumnIndex(MyDB.COL_PRODUCT_ID));
            }
            cursor.moveToNext();
        }

        cursor.close();
        return concate;
    }

    public void clearCart() {

        // getReadableDatabase normally returns the same writable handle that getWritableDatabase
        // would, which lets these deletes run.
        db = this.getReadableDatabase();
        db.execSQL("delete from " + CART_TABLE);
    }

    /**
     * Same delete as clearCartByServiceType; rows whose service_type is null are kept.
     */
    public void clearCart(String serviceType) {

        db = this.getReadableDatabase();
        db.execSQL("delete from " + CART_TABLE + " WHERE " + COL_SERVICE_TYPE + " = ?",
                new Object[]{String.valueOf(serviceType)});
    }

    /**
     * Deletes every row matching both ids, so any repeated rows for the pair go together.
     */
    public void removeItemFromCart(String id, String storeId) {

        db = this.getReadableDatabase();
        db.execSQL("delete from " + CART_TABLE + " where " + COL_PRODUCT_ID + " = ? AND " + COL_STORE_ID + " = ?",
                new Object[]{String.valueOf(id), String.valueOf(storeId)});
    }

    /**
     * Removes all of the store's items across every service type.
     */
    public void clearCartByStore(String storeId) {

        db = this.getReadableDatabase();
        db.execSQL("delete from " + CART_TABLE + " where " + COL_STORE_ID + " = ?",
                new Object[]{String.valueOf(storeId)});
    }

    public void clearCartByServiceType(String serviceTypeIndex) {

        db = this.getReadableDatabase();
        db.execSQL("delete from " + CART_TABLE + " where " + COL_SERVICE_TYPE + " = ?",
                new Object[]{String.valueOf(serviceTypeIndex)});
    }

    public boolean isAlreadyAddedToRecentlyViewed(String id, String storeId) {

        db = this.getReadableDatabase();
        String qry = "Select *  from " + TBL_RECENTLY_VIEWED + " where " + COL_PRODUCT_ID + " = ? AND " + COL_STORE_ID + " = ?";

        Cursor cursor = db.rawQuery(qry, new String[]{String.valueOf(id), String.valueOf(storeId)});
        cursor.moveToFirst();

        boolean isInCart;

        if (cursor.getCount() > 0)
            isInCart = true;
        else
            isInCart = false;

        cursor.close();

        return isInCart;
    }

    public void insertToRecentlyViewed(Product product) {

        // A product viewed again is skipped rather than moved, so its sl_no, and thus its place in
        // getRecentlyViewedItems, stays that of its first view.
        db = this.getWritableDatabase();

        if (!isAlreadyAddedToRecentlyViewed(product.getId(), product.getStoreId())) {

            ContentValues values = new ContentValues();

            values.put(COL_PRODUCT_ID, product.getId());
            values.put(COL_NAME, product.getName());
            values.put(COL_CAT_ID, product.getCatId());
            values.put(COL_PARENT_CAT_ID, product.getParentCatId());
            values.put(COL_DESC, product.getDesc());
            values.put(COL_DEAL_PRICE, product.getDealPrice());
            values.put(COL_START_DATE, product.getStartDate());
            values.put(COL_START_TIME, product.getStartTime());
            values.put(COL_END_DATE, product.getEndDate());
            values.put(COL_END_TIME, product.getEndTime());
            values.put(COL_PRICE, product.getPrice());
            values.put(COL_IMAGE, product.getImgUrl());
            values.put(COL_STATUS, product.getStatus());
            values.put(COL_UNIT, product.getUnit());
            values.put(COL_UNIT_VALUE, product.getUnitValue());
            values.put(COL_REWARDS, product.getRewards());
            values.put(COL_STOCK, product.getStock());
            values.put(COL_TITLE, product.getTitle());
            values.put(COL_MRP, product.getMrp());
            values.put(COL_DISCOUNT, product.getDiscount());
            values.put(COL_STORE_ID, product.getStoreId());
            values.put(COL_STORE_NAME, product.getStoreName());
            values.put(COL_STORE_IMG, product.getStoreImgUrl());
            values.put(COL_SERVICE_TYPE, product.getServiceType());

            db.insert(TBL_RECENTLY_VIEWED, null, values);
        }
    }

    public ArrayList<Product> getRecentlyViewedItems(String serviceType) {

        ArrayList<Product> products = new ArrayList<>();

        // Newest first by sl_no, capped at 50; older rows stay in the table. service_type is
        // filtered on but not copied back into the Product.
        String qry = "Select *  from " + TBL_RECENTLY_VIEWED + " WHERE " + COL_SERVICE_TYPE + " = ? ORDER BY " + COL_SL_NO + " DESC LIMIT 50";
        db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(qry, new String[]{String.valueOf(serviceType)});
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            Product product = new Product();

            product.setId(cursor.getString(cursor.getColumnIndex(COL_PRODUCT_ID)));
            product.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
            product.setCatId(cursor.getString(cursor.getColumnIndex(COL_CAT_ID)));
            product.setParentCatId(cursor.getString(cursor.getColumnIndex(COL_PARENT_CAT_ID)));
            product.setDesc(cursor.getString(cursor.getColumnIndex(COL_DESC)));
            product.setDealPrice(cursor.getString(cursor.getColumnIndex(COL_DEAL_PRICE)));
            product.setStartDate(cursor.getString(cursor.getColumnIndex(COL_START_DATE)));
            product.setStartTime(cursor.getString(cursor.getColumnIndex(COL_START_TIME)));
            product.setEndDate(cursor.getString(cursor.getColumnIndex(COL_END_DATE)));
            product.setEndTime(cursor.getString(cursor.getColumnIndex(COL_END_TIME)));
            product.setPrice(cursor.getString(cursor.getColumnIndex(COL_PRICE)));
            product.setImgUrl(cursor.getString(cursor.getColumnIndex(COL_IMAGE)));
            product.setStatus(cursor.getString(cursor.getColumnIndex(COL_STATUS)));
            product.setUnit(cursor.getString(cursor.getColumnIndex(COL_UNIT)));
            product.setUnitValue(cursor.getString(cursor.getColumnIndex(COL_UNIT_VALUE)));
            product.setRewards(cursor.getString(cursor.getColumnIndex(COL_REWARDS)));
            product.setStock(cursor.getString(cursor.getColumnIndex(COL_STOCK)));
            product.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
            product.setMrp(cursor.getString(cursor.getColumnIndex(COL_MRP)));
            product.setDiscount(cursor.getString(cursor.getColumnIndex(COL_DISCOUNT)));
            product.setStoreId(cursor.getString(cursor.getColumnIndex(COL_STORE_ID)));
            product.setStoreName(cursor.getString(cursor.getColumnIndex(COL_STORE_NAME)));
            product.setStoreImgUrl(cursor.getString(cursor.getColumnIndex(COL_STORE_IMAGE)));

            products.add(product);
            cursor.moveToNext();
        }

        cursor.close();
        return products;
    }
}
