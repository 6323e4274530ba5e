package quabelia.city.passenger.acts.checkout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.models.TempOrder;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpiPaymentActivity extends AppCompatActivity {

    private static final String TAG = UpiPaymentActivity.class.getSimpleName();
    private Context context = this;
    /**
     * Package name of the UPI app picked before this screen; it selects the icon and is set as the
     * payment intent's target package.
     */
    private String paymentApp;
    private MyDB myDB;
    /**
     * Service type from the intent; it selects which cart rows are sent and cleared, and it is
     * forwarded to the completion screen.
     */
    private String mServiceType = "";

    private Store selectedStore;
    private TempOrder tempOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_payment);

        // Without a connection init never runs, so nothing is loaded and no payment is attempted.
        if (NetworkUtils.isConnected(context))
            init();
        else
            Alerts.dialogNoInternet(context, true);
    }

    private void init() {
        mServiceType = getIntent().getStringExtra("service_type");
        tempOrder = new Gson().fromJson(getIntent().getStringExtra("data"), TempOrder.class);
        Log.d(TAG, "init: tempOrder = " + new Gson().toJson(tempOrder));
        selectedStore = new Gson().fromJson(getIntent().getStringExtra("store"), Store.class);
        Log.d(TAG, "init: selectedStore = " + new Gson().toJson(selectedStore));
        paymentApp = getIntent().getStringExtra("type");
        myDB = new MyDB(context);

        ImageView imgIcon = findViewById(R.id.imgIcon);

        // paymentApp is dereferenced, so the "type" extra must be present; two package names get
        // their own icon, and any other leaves the layout's default image.
        if (paymentApp.equals("net.one97.paytm"))
            imgIcon.setImageResource(R.drawable.ic_paytm_24dp);
        else if (paymentApp.equals("com.google.android.apps.nbu.paisa.user"))
            imgIcon.setImageResource(R.drawable.ic_google_pay_24dp);

        // A Handler created on the main thread posts pay to run about 150 ms later, after onCreate
        // has returned.
        new Handler().postDelayed(this::pay, 150);
    }

    private void pay() {
        // The amount goes into the link as the raw string from TempOrder, in rupees: "249.50" is
        // sent as am=249.50, unlike the integer times a hundred used by the card checkout.
        String amount = tempOrder.getPayableAmount();
        String upi = selectedStore.getUpi_id();
        String name = selectedStore.getStore_name();
        String note = "Order amount on Swiftcab";

        if (Storage.isService(selectedStore))
            note = "Booking cost on Swiftcab";

        // The query keys follow the UPI deep-link format: pa is the payee address, pn the payee
        // name, tn the note, am the amount and cu the currency. appendQueryParameter
        // percent-encodes each value.
        Uri uri = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", upi)
                .appendQueryParameter("pn", name)
                .appendQueryParameter("tn", note)
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .build();

        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
        upiPayIntent.setData(uri);

        // setPackage limits the link to the chosen app, so resolution succeeds only when that app
        // is installed and handles upi links.
        upiPayIntent.setPackage(paymentApp);
        // The chooser wraps the targeted intent; resolution is tested on the inner intent, and the
        // result comes back under request code 1. When nothing resolves, only a toast is shown and
        // the activity stays open.
        Intent chooser = Intent.createChooser(upiPayIntent, "Pay with");

        // check if intent resolves
        if (null != upiPayIntent.resolveActivity(getPackageManager()))
            startActivityForResult(chooser, 1);
        else
            Toast.makeText(this, "No UPI app found", Toast.LENGTH_SHORT).show();
    }

    /*
     The UPI app returns "response" as '&'-separated key=value pairs, read here for status and txnId
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK and a non-null "response" string is parsed; any other
        // case ends in showError as a cancellation.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                String response = data.getStringExtra("response");
                Log.d(TAG, "onActivityResult: response = " + response);
                if (response != null) {
                    // Each &-separated pair is split on "=". For "txnId=T1&Status=SUCCESS" the
                    // keys compare case-insensitively, giving txnId "T1" and success true. A pair
                    // with no value, such as "Status=", splits to one element and is skipped by
                    // the i + 1 check.
                    String[] responseArr = response.split("&");
                    boolean success = false;
                    String txnId = "";

                    if (responseArr.length > 0) {
                        for (String s : responseArr) {
                            String[] columnsArr = s.split("=");
                            if (columnsArr.length > 0) {
                                for (int i = 0; i < columnsArr.length; i++) {
                                    // A later status pair overrides an earlier one, because each
                                    // match reassigns success.
                                    if (columnsArr[i].toLowerCase().equals("status") && i + 1 < columnsArr.length)
                                        success = columnsArr[i + 1].toLowerCase().equals("success");

                                    if (columnsArr[i].toLowerCase().equals("txnid") && i + 1 < columnsArr.length)
                                        txnId = columnsArr[i + 1];
                                }
                            } else
                                showError("columns length is 0", "Payment canceled");
                        }
                    } else
                        showError("response length is 0", "Payment canceled");

                    // success stays false unless some status value equals "success" ignoring case,
                    // so any other status or a missing one is treated as failure.
                    if (success)
                        completeOrder(txnId);
                    else
                        showError("Payment failed with response", "Payment failed");
                } else
                    showError("response is null", "Payment canceled");
            } else
                showError("data is null", "Payment canceled");
        } else
            showError("requestCode mismatch or resultCode is not OK", "Payment canceled");
    }

    /**
     * Converts this service type's cart rows into the product array the order API expects and
     * sends it if online. An empty cart or a lost connection after payment is reported, with the
     * transaction id written to the log message.
     */
    private void completeOrder(String txnId) {
        ArrayList<HashMap<String, String>> wordList = myDB.getAllCartItems(mServiceType);
        if (wordList.size() > 0) {
            JSONArray productsArr = new JSONArray();

            for (int i = 0; i < wordList.size(); i++) {
                HashMap<String, String> map = wordList.get(i);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("product_id", map.get("product_id"));
                    obj.put("qty", map.get("qty"));
                    obj.put("unit_value", map.get("unit_value"));
                    obj.put("unit", map.get("unit"));
                    obj.put("price", map.get("price"));
                    // Rewards are sent as "0" for every item.
                    obj.put("rewards", "0");

                    productsArr.put(obj);
                } catch (JSONException e) {
                    showError(e.getMessage(), e.getMessage());
                }
            }

            // Connectivity here is read through ConnectivityReceiver, while onCreate used
            // NetworkUtils.
            if (ConnectivityReceiver.isConnected()) {
                addOrder(txnId, productsArr);
            } else
                showError("no connection after payment, txnId = " + txnId, "Payment done but order not placed: no internet connection");
        } else
            showError("cart is empty after payment, txnId = " + txnId, "Payment done but order not placed: cart is empty");
    }

    /**
     * Form fields match the card-payment flow but are read straight from tempOrder; the UPI
     * transaction id becomes payment_id, and the cart items go as one JSON string in "data".
     */
    private void addOrder(String txnId, JSONArray productsArr) {
        Map<String, String> formData = new HashMap<>();
        formData.put("date", tempOrder.getDate());
        formData.put("time", tempOrder.getTime());
        formData.put("user_id", Storage.userId(context));
        formData.put("location", tempOrder.getLocationId());
        formData.put("store_id", tempOrder.getStoreId());
        formData.put("delivery_charges", tempOrder.getDeliveryCharges());
        formData.put("total_cart_value", tempOrder.getCartValue());
        formData.put("total_ammount", tempOrder.getPayableAmount());
        formData.put("payment_method", tempOrder.getPaymentMethod());
        formData.put("coupon_id", tempOrder.getCouponId());
        formData.put("coupon_amount", tempOrder.getCouponAmount());
        formData.put("wallet_amount", tempOrder.getWalletAmount());
        formData.put("delivery_type", tempOrder.getDeliveryType());
        formData.put("payment_id", txnId);
        formData.put("notes", tempOrder.getNotes());
        formData.put("professional_id", tempOrder.getProfessionalId());
        formData.put("data", productsArr.toString());

        Log.d(TAG, "sendOrder: formData = " + formData);

        RequestJson jsonObjReq = new RequestJson(com.android.volley.Request.Method.POST, BaseURL.ADD_ORDER_URL, formData,
                response -> {
                    Log.d(TAG, "makeAddOrderRequest: response = " + response.toString());

                    try {
                        // A true "responce" clears this service type's cart and hands the server's
                        // "data" string to the completion screen. A false one keeps the cart and
                        // closes with a message saying the payment was done.
                        boolean status = response.getBoolean("responce");
                        if (status) {
                            myDB.clearCartByServiceType(mServiceType);
                            String data = response.getString("data");

                            startActivity(new Intent(this, OrderCompletedActivity.class)
                                    .putExtra("data", data)
                                    .putExtra("store", new Gson().toJson(selectedStore))
                                    .putExtra("service_type", mServiceType));
                            Transitions.finishActivity(this);
                        } else
                            showError("addOrder status false, txnId = " + txnId, "Payment done but order could not be placed");
                    } catch (JSONException e) {
                        showError(e.getMessage(), e.getMessage());
                    }
                },
                error -> {
                    // On a network or server error, Alerts handles the Volley error and the screen
                    // closes with the cart left intact.
                    Alerts.handleVolleyError(error, "addOrder", context, true);

                    Transitions.finishActivity(context);
                });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "addOrder");
    }

    /**
     * tag goes only to the debug log and msg to the user; every call closes the activity.
     */
    private void showError(String tag, String msg) {
        Log.d(TAG, "onActivityResult: " + tag);
        Alerts.toast(context, msg);
        Transitions.finishActivity(context);
    }

}
