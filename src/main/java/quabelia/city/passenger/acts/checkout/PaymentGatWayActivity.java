/*
 * Charges the payable amount of a pending order through Razorpay's Checkout. Once the payment
 * succeeds, it submits the order to the server. onCreate decodes the store and the TempOrder from
 * the launching intent's JSON extras, copies the order fields into instance fields, and opens
 * checkout when a connection is available. Checkout reports back through the PaymentResultListener
 * callbacks: an error finishes the screen, while success passes the payment id to attemptOrder.
 * attemptOrder reads the local cart for the current service type and hands it to
 * makeAddOrderRequest. A positive server reply clears that cart and moves on to
 * OrderCompletedActivity.
 */
package quabelia.city.passenger.acts.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.LocaleHelper;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.models.TempOrder;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.VolleyLog;
import com.sydanex.user.R;
import com.google.gson.Gson;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatWayActivity extends Activity implements PaymentResultListener {

    private Context context = this;

    private MyDB myDB;

    /**
     * Order fields are copied from the TempOrder in onCreate and sent as form fields by
     * makeAddOrderRequest; onCreate replaces these defaults before any request is built.
     */
    private String locationId = "";
    private String storeId = "";
    private String paymentMethod = "";
    private String time = "";
    private String date = "";
    private String couponId = "";
    private String couponAmount = "";
    private String usedWalletAmount = "";
    private String delType = "";
    private String totalPayableAmount = "";
    private String totalCartValue = "";
    private String delCharges = "0";
    /**
     * Service type from the intent; it selects which cart rows are sent and later cleared, and it
     * is passed on to the completion screen.
     */
    private String mServiceType = "";

    /**
     * Kept so the notes and professional id can be read from it at request time, since they are
     * not copied into fields.
     */
    private TempOrder tempOrder;
    /**
     * Used here only to choose the payment description and to be serialized again into the
     * completion screen's intent.
     */
    private Store selectedStore;

    @Override
    protected void attachBaseContext(Context base) {
        // Passes the base context through LocaleHelper.onAttach before attaching, so the activity
        // is built on whatever context that helper returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instamojo_payment);

        String storeJson = getIntent().getStringExtra("store");
        Log.d(VolleyLog.TAG, "init: storeJson = " + storeJson);

        // Gson gives null for a null extra, in which case the Storage.isService call below
        // receives null.
        selectedStore = new Gson().fromJson(storeJson, Store.class);

        mServiceType = getIntent().getStringExtra("service_type");

        String email = Storage.getUser(context).getEmail();
        String mobile = Storage.getUser(context).getMobile();
        String name = Storage.getUser(context).getName();
        String desc = "Paying for Order";

        // The booking wording replaces the default order wording when Storage classes the store as
        // a service.
        if (Storage.isService(selectedStore))
            desc = "Paying for Booking";

        // Every value later sent with the order comes from this object; the copies below fix those
        // values before checkout opens.
        tempOrder = new Gson().fromJson(getIntent().getStringExtra("data"), TempOrder.class);
        totalCartValue = tempOrder.getCartValue();
        locationId = tempOrder.getLocationId();
        storeId = tempOrder.getStoreId();
        time = tempOrder.getTime();
        paymentMethod = tempOrder.getPaymentMethod();
        date = tempOrder.getDate();
        couponId = tempOrder.getCouponId();
        couponAmount = tempOrder.getCouponAmount();
        usedWalletAmount = tempOrder.getWalletAmount();
        delType = tempOrder.getDeliveryType();
        totalPayableAmount = tempOrder.getPayableAmount();
        delCharges = tempOrder.getDeliveryCharges();

        // Opened before checkout so the local cart can be read once the success callback arrives.
        myDB = new MyDB(this);

        // With no connection, checkout is never opened and only the no-internet dialog is shown.
        if (NetworkUtils.isConnected(context)) {
            startPayment(name, desc, totalPayableAmount, email, mobile);
        } else
            Alerts.dialogNoInternet(context);
    }

    /**
     * Starts the payment
     *
     * @param amount value to be charged
     * @param email  user email
     * @param phone  user number
     */
    public void startPayment(String name, String desc, String amount, String email, String phone) {
        // A new Checkout is created for each call and opened against this activity, which receives
        // the outcome through onPaymentSuccess or onPaymentError below.
        final Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.logo);

        try {
            JSONObject options = new JSONObject();
            options.put("name", name);
            options.put("description", desc);
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            options.put("currency", "INR");
            // The amount goes in the smallest currency unit: "249.50" becomes Math.round(24950.0)
            // = 24950, and rounding removes binary fraction error from the multiplication. A null
            // or non-numeric amount throws here and ends in the catch below.
            options.put("amount", Math.round(Double.parseDouble(amount) * 100));

            // Prefill hands the user's email and mobile from Storage to the checkout form.
            JSONObject preFill = new JSONObject();
            preFill.put("email", email);
            preFill.put("contact", phone);

            options.put("prefill", preFill);

            JSONObject theme = new JSONObject();
            theme.put("color", "#ff0000");
            options.put("theme", theme);

            checkout.open(this, options);

        } catch (Exception e) {
            // A failure while building options or opening checkout is only reported as a toast;
            // the activity is not finished, so the user stays on this screen.
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onPaymentSuccess(String paymentId) {
        // The payment id is the only data carried forward from checkout and becomes the order's
        // payment_id form field.
        Log.d(VolleyLog.TAG, "onPaymentSuccess: paymentId = " + paymentId);
        Alerts.toast(this, "Payment successful");
        attemptOrder(paymentId);
    }

    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int errorCode, String error) {
        Log.e(VolleyLog.TAG, "onPaymentError: error = " + error);
        // The error text from Checkout is shown as it is, and the screen closes without placing
        // any order.
        Alerts.toastLong(this, error);
        Transitions.finishActivity(this);
    }

    private void attemptOrder(String paymentId) {
        // Cart rows are read only after payment and are filtered by service type; each row is a
        // map from column name to value.
        ArrayList<HashMap<String, String>> wordList = myDB.getAllCartItems(mServiceType);

        // If the cart is empty here, the payment has completed but no order is sent; the user gets
        // a toast and the screen closes.
        if (wordList.size() > 0) {
            JSONArray passArray = new JSONArray();

            for (int i = 0; i < wordList.size(); i++) {
                HashMap<String, String> map = wordList.get(i);
                JSONObject jObjP = new JSONObject();
                // passArray.put comes last in the try, so a row whose fields fail to go in is
                // skipped while the loop carries on with the remaining rows.
                try {
                    jObjP.put("product_id", map.get("product_id"));
                    jObjP.put("qty", map.get("qty"));
                    jObjP.put("unit_value", map.get("unit_value"));
                    jObjP.put("unit", map.get("unit"));
                    jObjP.put("price", map.get("price"));
                    // Rewards are sent as "0" for every item.
                    jObjP.put("rewards", "0");

                    passArray.put(jObjP);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // If offline at this point, the payment has completed but the order request is not
            // made; the dialog is shown with its second argument set to true.
            if (NetworkUtils.isConnected(context)) {
                Log.e(VolleyLog.TAG, "from:" + time + "\ndate:" + date + "\n\nuser_id:" + Storage.userId(context) + "\n" + locationId + storeId + "\ndata:" + passArray.toString());
                makeAddOrderRequest(date, time, Storage.userId(context), locationId, storeId, passArray, paymentId);
            } else
                Alerts.dialogNoInternet(context, true);
        } else {
            Alerts.toastLong(context, "Order could not be placed");
            Transitions.finishActivity(this);
        }
    }

    /**
     * Posts the order as form fields to ADD_ORDER_URL through the app-wide Volley queue. Date,
     * time, user, location and store arrive as parameters, while totals, coupon, wallet, delivery
     * and payment method come from the fields set in onCreate.
     */
    private void makeAddOrderRequest(String date, String gettime, String userid, String location, String store_id, JSONArray passArray, String paymentId) {
        String tag_json_obj = "json_add_order_req";

        Map<String, String> formData = new HashMap<>();
        formData.put("date", date);
        formData.put("time", gettime);
        formData.put("user_id", userid);
        formData.put("location", location);
        formData.put("store_id", store_id);
        formData.put("delivery_charges", delCharges);
        formData.put("total_cart_value", totalCartValue);
        formData.put("total_ammount", totalPayableAmount);
        formData.put("payment_method", paymentMethod);
        formData.put("coupon_id", couponId);
        formData.put("coupon_amount", couponAmount);
        formData.put("wallet_amount", usedWalletAmount);
        formData.put("delivery_type", delType);
        formData.put("payment_id", paymentId);
        formData.put("notes", tempOrder.getNotes());
        formData.put("professional_id", tempOrder.getProfessionalId());
        // All cart items travel as one JSON array string in a single form field.
        formData.put("data", passArray.toString());

        Log.d(VolleyLog.TAG, "sendOrder: formData = " + formData);

        RequestJson jsonObjReq = new RequestJson(com.android.volley.Request.Method.POST, BaseURL.ADD_ORDER_URL, formData,
                response -> {
                    Log.d(VolleyLog.TAG, "makeAddOrderRequest: response = " + response.toString());

                    try {
                        // Success is read from the boolean "responce" key; getBoolean throws if
                        // the key is missing, which lands in the catch and closes the screen just
                        // like a false reply.
                        boolean status = response.getBoolean("responce");
                        if (status) {
                            // The cart for this service type is cleared only after the server
                            // confirms, so a rejected order keeps its items.
                            myDB.clearCartByServiceType(mServiceType);
                            // The server's "data" value is passed to the completion screen as a
                            // string without being parsed here.
                            String data = response.getString("data");

                            startActivity(new Intent(this, OrderCompletedActivity.class)
                                    .putExtra("data", data)
                                    .putExtra("store", new Gson().toJson(selectedStore))
                                    .putExtra("service_type", mServiceType));
                            Transitions.finishActivity(this);
                        } else {
                            Alerts.toastLong(context, "Order could not be placed");
                            Transitions.finishActivity(this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Alerts.toastLong(context, "Order could not be placed");
                        Transitions.finishActivity(this);
                    }
                },
                error -> Alerts.handleVolleyError(error, "makeAddOrderRequest", context, true));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
