/*
 * Runs the checkout payment step. It reads the order details and a JSON-encoded store from the
 * launching intent and shows the cart total. The user can take a wallet amount and a coupon off
 * the payable amount, then pick a payment method. The wallet listener, the coupon response and the
 * remove-coupon handler all adjust the shared totalPayableAmount string, so each one has to add
 * back exactly what it took off. On submit, online payment builds a TempOrder and hands it to a
 * gateway or UPI screen as JSON; any other method posts the cart straight to the order API. After
 * a successful order it charges the wallet, refreshes the cached balance, clears the cart and
 * opens the completion screen.
 */
package quabelia.city.passenger.acts.checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.models.TempOrder;
import quabelia.city.passenger.network_utils.NetworkConnection;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.MyDB;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.RequestJson;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = PaymentActivity.class.getSimpleName();

    private MyDB myDB;
    private Store selectedStore;

    /**
     * Date, time, location and store ids are copied from the intent in init and sent unchanged
     * with the coupon, temp-order and order requests.
     */
    private String locationId = "", storeId = "", time = "", date = "";
    /**
     * Both start at "0" so the Double.parseDouble calls in the add-back and subtract steps work
     * before any wallet or coupon is used; they are reset to "0" when the wallet is unchecked or
     * the coupon is removed.
     */
    private String usedWalletAmount = "0", couponAmount = "0";
    private String couponId = "";
    private String delCharges = "0";
    private String mServiceType = "";
    /**
     * Both amounts are kept as decimal strings and parsed on every use. Arithmetic results are
     * written back with String.valueOf(double), so a payable of 100 minus 30 becomes "70.0".
     */
    private String totalCartValue, totalPayableAmount; // total checkout amount, payable -> total - (wallet + coupon)
    private String walletBal; // users wallet balance

    private String professionalId;

    private RadioGroup rgPaymentMethod;

    private TextView btnSubmit, btnApplyCoupon;
    private ImageView btnRemoveCoupon;
    private EditText fieldCoupon;

    private TextView textUsedWalletAmount, textUsedCouponAmount, textPayableAmount;

    private LinearLayout layoutCoupon, layoutCouponNWallet, layoutWallet;
    private CheckBox checkBoxWallet;

    /**
     * Set only while a coupon is accepted. The wallet-uncheck path reads it to decide whether the
     * combined coupon-and-wallet summary should stay visible.
     */
    private boolean isCouponApplied = false;
    private String delType; // Delivery type
    private String paymentMethod; // Payment method
    private String notes; // notes from user

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        init();
    }

    private void init() {
        myDB = new MyDB(context);
        // Gson returns null for a missing "data" extra, which the check below catches before any
        // store field is read.
        selectedStore = new Gson().fromJson(getIntent().getStringExtra("data"), Store.class);
        if (selectedStore == null) {
            Log.e(TAG, "init: selectedStore is null");
            Alerts.toast(context, "No store was selected");
            // Finishes and returns early because the rest of init dereferences selectedStore.
            Transitions.finishActivity(context);
            return;
        }
        mServiceType = getIntent().getStringExtra("service_type");
        totalCartValue = getIntent().getStringExtra("total");

        delType = getIntent().getStringExtra("delType");
        // totalPayableAmount is set again from totalCartValue further down, before it is first
        // shown.
        totalPayableAmount = getIntent().getStringExtra("total");

        date = getIntent().getStringExtra("getdate");
        time = getIntent().getStringExtra("gettime");
        locationId = getIntent().getStringExtra("getlocationid");
        storeId = getIntent().getStringExtra("getstoreid");
        delCharges = getIntent().getStringExtra("delivery_charges");
        notes = getIntent().getStringExtra("notes");
        professionalId = getIntent().getStringExtra("professionalId");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Payment");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Typeface font = Typeface.createFromAsset(context.getAssets(), "Font/Bold.ttf");
        checkBoxWallet = findViewById(R.id.checkBoxWallet);
        checkBoxWallet.setTypeface(font);
        rgPaymentMethod = findViewById(R.id.rgPaymentMethod);

        // Enable the button when any payment method is selected
        rgPaymentMethod.setOnCheckedChangeListener((group, checkedId) -> {
            btnSubmit.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btnSubmit.setEnabled(true);
        });

        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setBackgroundColor(getResources().getColor(R.color.colorGray));
        // Submit stays grey and disabled until a payment method is chosen, or until a wallet
        // change leaves a payable amount above zero.
        btnSubmit.setEnabled(false);
        btnSubmit.setOnClickListener(v -> makeOrder());

        btnApplyCoupon = findViewById(R.id.btnApplyCoupon);
        btnRemoveCoupon = findViewById(R.id.btnRemoveCoupon);
        btnRemoveCoupon.setVisibility(View.GONE);
        // Undoes an accepted coupon by adding couponAmount back. For example, a payable of 80
        // after a 20 coupon returns to 100.0; then the coupon state and the coupon UI are reset.
        btnRemoveCoupon.setOnClickListener(v -> {
            totalPayableAmount = String.valueOf(Double.parseDouble(totalPayableAmount) + Double.parseDouble(couponAmount));
            textPayableAmount.setText(getString(R.string.str_amount, totalPayableAmount));
            couponId = "";
            couponAmount = "0";
            textUsedCouponAmount.setText("");
            layoutCoupon.setVisibility(View.GONE);
            // The combined summary is hidden only when the wallet is not also in use, because the
            // same layout shows both deductions.
            if (!checkBoxWallet.isChecked()) {
                layoutCouponNWallet.setVisibility(View.GONE);
            }
            fieldCoupon.setText("");
            fieldCoupon.setEnabled(true);
            btnRemoveCoupon.setVisibility(View.GONE);
            btnApplyCoupon.setEnabled(true);
            btnApplyCoupon.setText(getString(R.string.str_apply));
            isCouponApplied = false;
        });

        TextView textWalletNoApplication = findViewById(R.id.textWalletNotApplicable);
        // The store flag "1" allows wallet payment; any other value disables the wallet checkbox
        // and shows the notice.
        if (selectedStore.getWalletpayment().equals("1")) {
            textWalletNoApplication.setVisibility(View.GONE);
        } else {
            textWalletNoApplication.setVisibility(View.VISIBLE);
            checkBoxWallet.setEnabled(false);
        }

        RadioButton radioOnline = findViewById(R.id.radioOnline);
        TextView textOnlineNotApplicable = findViewById(R.id.textOnlineNotApplicable);
        // Online payment is disabled only when the store has no online flag of "1" and also has no
        // UPI id. Either one alone keeps the option enabled.
        if (!Objects.requireNonNull(selectedStore).getOnlinepayment().equals("1") && selectedStore.getUpi_id().isEmpty()) {
            textOnlineNotApplicable.setVisibility(View.VISIBLE);
            radioOnline.setEnabled(false);
        } else {
            textOnlineNotApplicable.setVisibility(View.GONE);
        }

        fieldCoupon = findViewById(R.id.fieldCoupon);
        layoutCouponNWallet = findViewById(R.id.layoutCouponNWallet);
        layoutCouponNWallet.setVisibility(View.GONE);
        layoutWallet = findViewById(R.id.layoutWallet);
        layoutWallet.setVisibility(View.GONE);
        layoutCoupon = findViewById(R.id.layoutCoupon);
        layoutCoupon.setVisibility(View.GONE);

        // Reads the cached balance under the same "wallet_ammount" key that refreshWallet writes
        // after an order.
        walletBal = SharedPref.getString(context, "wallet_ammount");
        TextView textWalletBalance = findViewById(R.id.textWalletBalance);
        textWalletBalance.setText(getString(R.string.str_amount, walletBal));

        textUsedWalletAmount = findViewById(R.id.textUsedWalletAmount);
        textUsedCouponAmount = findViewById(R.id.textUsedCouponAmount);
        TextView textTotalCartValue = findViewById(R.id.textTotalCartValue);
        textTotalCartValue.setText(getString(R.string.str_amount, totalCartValue));
        textPayableAmount = findViewById(R.id.textPayableAmount);
        totalPayableAmount = totalCartValue;
        textPayableAmount.setText(getString(R.string.str_amount, totalPayableAmount));

        // A null or empty balance, or one below 1 (for example 0.5), disables and unchecks the
        // wallet box and shows 0 as the balance.
        if (walletBal != null) {
            if (walletBal.isEmpty()) {
                checkBoxWallet.setEnabled(false);
                checkBoxWallet.setChecked(false);
                textWalletBalance.setText(getString(R.string.str_amount, "0"));
            } else {
                if (Double.parseDouble(walletBal) < 1) {
                    checkBoxWallet.setEnabled(false);
                    checkBoxWallet.setChecked(false);
                    textWalletBalance.setText(getString(R.string.str_amount, "0"));
                }
            }
        } else {
            checkBoxWallet.setEnabled(false);
            checkBoxWallet.setChecked(false);
            textWalletBalance.setText(getString(R.string.str_amount, "0"));
        }

        // Calling setChecked(false) inside this listener fires it again with isChecked false.
        // usedWalletAmount is still "0" on those paths, so the add-back branch leaves the payable
        // amount unchanged.
        checkBoxWallet.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (walletBal != null) {
                if (!walletBal.isEmpty()) {
                    if (Double.parseDouble(walletBal) > 0) {
                        if (isChecked) {

                            // Refuses to use the wallet when less than 1 is left to pay, for
                            // example after a coupon has covered the whole order.
                            if (Double.parseDouble(totalPayableAmount) < 1) {
                                Alerts.toast(context, "Failed to use wallet as the payable amount is 0");
                                checkBoxWallet.setChecked(false);
                                return;
                            }

                            if (walletBal != null) {
                                if (!walletBal.isEmpty()) {
                                    // Uses the whole balance when it fits, or only as much as is
                                    // payable. A balance of 30 on 100 uses 30 and leaves 70.0; a
                                    // balance of 150 on 100 uses 100 and leaves 0.0.
                                    if (Double.parseDouble(walletBal) <= Double.parseDouble(totalPayableAmount)) {
                                        usedWalletAmount = walletBal;
                                    } else {
                                        usedWalletAmount = totalPayableAmount;
                                    }
                                }
                            }

                            totalPayableAmount = String.valueOf(Double.parseDouble(totalPayableAmount) - Double.parseDouble(usedWalletAmount));
                            textUsedWalletAmount.setText(getString(R.string.str_amount, usedWalletAmount));
                            textPayableAmount.setText(getString(R.string.str_amount, totalPayableAmount));
                            layoutCouponNWallet.setVisibility(View.VISIBLE);
                            layoutWallet.setVisibility(View.VISIBLE);
                        } else {
                            // Unchecking returns the deducted wallet amount to the payable total
                            // before usedWalletAmount is reset to "0"; this order of steps is what
                            // makes the add-back work.
                            totalPayableAmount = String.valueOf(Double.parseDouble(totalPayableAmount) + Double.parseDouble(usedWalletAmount));
                            textPayableAmount.setText(getString(R.string.str_amount, totalPayableAmount));
                            textUsedWalletAmount.setText("");
                            usedWalletAmount = "0";
                            layoutWallet.setVisibility(View.GONE);
                            if (!isCouponApplied) {
                                layoutCouponNWallet.setVisibility(View.GONE);
                            }
                        }
                        // Submit is enabled here only when something is still payable; at 0 the
                        // button keeps whatever state it already had.
                        if (Double.parseDouble(totalPayableAmount) > 0) {
                            btnSubmit.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            btnSubmit.setEnabled(true);
                        }
                    } else {
                        checkBoxWallet.setChecked(false);
                        checkBoxWallet.setEnabled(false);
                    }
                } else {
                    checkBoxWallet.setChecked(false);
                    checkBoxWallet.setEnabled(false);
                }
            } else {
                checkBoxWallet.setChecked(false);
                checkBoxWallet.setEnabled(false);
            }
        });

        TextView textOrderAmount = findViewById(R.id.textOrderAmount);
        // Service stores get a different label for the order amount than product stores.
        if (Storage.isService(selectedStore)) {
            textOrderAmount.setText(getString(R.string.str_order_amount2));
        } else {
            textOrderAmount.setText(getString(R.string.str_order_amount));
        }

        //Below layout is used to show the wallet option on payment screen.
        findViewById(R.id.layoutWalletOption).setVisibility(View.GONE);
    }

    /**
     * applyCoupon()
     * Call COUPON_CODE API to check if the coupon is valid
     */

    public void applyCoupon(View view) {

        // Checks connectivity before parsing amounts or reading the coupon field, so an offline
        // tap only shows the no-internet dialog.
        if (!NetworkUtils.isConnected(context)) {
            Alerts.dialogNoInternet(context);
            return;
        }

        // A coupon cannot be applied once the payable amount is below 1, for example when the
        // wallet already covers it.
        if (Double.parseDouble(totalPayableAmount) < 1) {
            Alerts.toast(context, "Failed to apply coupon as the payable amount is 0");
            return;
        }

        final String couponCode = fieldCoupon.getText().toString();

        // An empty coupon field sends no request and shows no message.
        if (!couponCode.isEmpty()) {
            showProgress(true);

            if (NetworkConnection.connectionChecking(context)) {
                RequestQueue rq = AppController.getInstance().getRequestQueue();
                // Request a string response from the provided URL.
                StringRequest postReq = new StringRequest(Request.Method.POST, BaseURL.COUPON_CODE, response -> {
                    showProgress(false);
                    Log.d(TAG, "applyCoupon: response = " + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The server's success flag is read under the key "responce", spelled as
                        // the API returns it.
                        if (obj.getBoolean("responce")) {
                            couponId = obj.getString("coupon_id");
                            couponAmount = obj.getString("coupon_value");
                            // Caps the discount at what is still payable. A coupon_value of 50
                            // against a payable of 30 applies 30 and leaves 0.0, so the total
                            // never goes negative.
                            if (Double.parseDouble(couponAmount) > Double.parseDouble(totalPayableAmount)) {
                                couponAmount = totalPayableAmount;
                            }
                            textUsedCouponAmount.setText(getString(R.string.str_amount, couponAmount));
                            totalPayableAmount = String.valueOf(Double.parseDouble(totalPayableAmount) - Double.parseDouble(couponAmount));
                            textPayableAmount.setText(getString(R.string.str_amount, totalPayableAmount));
                            layoutCouponNWallet.setVisibility(View.VISIBLE);
                            layoutCoupon.setVisibility(View.VISIBLE);

                            btnRemoveCoupon.setVisibility(View.VISIBLE);
                            // Locks the field and the apply button while a coupon is active; only
                            // the remove button unlocks them again.
                            btnApplyCoupon.setEnabled(false);
                            fieldCoupon.setEnabled(false);
                            btnApplyCoupon.setText(getString(R.string.btn_apply));
                            isCouponApplied = true;

                        } else {
                            String msg = obj.getString("msg");
                            Log.e(TAG, "Coupon_code: " + msg);
                            Alerts.toast(context, msg);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "applyCoupon: " + e.getMessage());
                    }
                }, error -> {
                    showProgress(false);
                    Alerts.handleVolleyError(error, "applyCoupon", context, true);
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> formData = new HashMap<>();
                        formData.put("store_id", storeId);
                        formData.put("coupon_code", couponCode);
                        // The server is given the full cart value, not the amount already reduced
                        // by the wallet.
                        formData.put("payable_amount", totalCartValue);
                        Log.d(TAG, "getParams: applyCoupon -> formData = " + formData);
                        return formData;
                    }
                };
                rq.add(postReq);
            } else {
                Toast.makeText(context, "Somthing Went Wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * makeOrder()
     * Check for payment method, then open the online payment options or call sendOrder()
     */

    private void makeOrder() {

        if (!NetworkUtils.isConnected(context)) {
            Alerts.dialogNoInternet(context);
            return;
        }

        // A payment method must be chosen only while something is payable; at 0 or below, the
        // order is recorded with the method "Wallet".
        if (Double.parseDouble(totalPayableAmount) > 0) {
            if (rgPaymentMethod.getCheckedRadioButtonId() == -1) {
                Alerts.toast(context, "Please select a payment type");
                return;
            } else {
                int id = rgPaymentMethod.getCheckedRadioButtonId();
                // The method is the label text of the checked radio button, and that text is
                // matched against the online label string below.
                paymentMethod = ((RadioButton) findViewById(id)).getText().toString();
            }
        } else {
            paymentMethod = "Wallet";
        }

        // Online orders are not posted from here. Their details go in a TempOrder that the next
        // screen receives as JSON, along with the store and service type.
        if (paymentMethod.equals(getString(R.string.text_online))) {
            TempOrder tempOrder = new TempOrder();
            // create a temp order with the order details, used in payment screen
            tempOrder.setDeliveryType(delType);
            tempOrder.setDate(date);
            tempOrder.setTime(time);
            tempOrder.setLocationId(locationId);
            tempOrder.setStoreId(storeId);
            tempOrder.setPaymentMethod(paymentMethod);
            tempOrder.setDeliveryCharges(delCharges);
            tempOrder.setCartValue(totalCartValue);
            tempOrder.setPayableAmount(totalPayableAmount);
            tempOrder.setWalletAmount(usedWalletAmount);
            tempOrder.setCouponAmount(couponAmount);
            tempOrder.setCouponId(couponId);
            tempOrder.setNotes(notes);
            tempOrder.setProfessionalId(professionalId);
            // A store without a UPI id goes straight to the gateway screen; otherwise a dialog
            // offers UPI apps and, if enabled, the gateway.
            if (selectedStore.getUpi_id().isEmpty()) {
                startActivity(new Intent(context, PaymentGatWayActivity.class)
                        .putExtra("data", new Gson().toJson(tempOrder))
                        .putExtra("store", new Gson().toJson(selectedStore))
                        .putExtra("service_type", mServiceType)
                );
                Transitions.startActivity(context);
            } else {
                // open a dialog box where the user can select the payment method (GPAY/PAYTM)
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_payment_options);
                // Widens the dialog to full screen width while its height wraps its content.
                Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();

                // Paytm payment
                dialog.findViewById(R.id.btnPaytm).setOnClickListener(v -> {
                    // The "type" extra carries the Android package name of the chosen UPI app for
                    // UpiPaymentActivity.
                    startActivity(new Intent(context, UpiPaymentActivity.class)
                            .putExtra("type", "net.one97.paytm")
                            .putExtra("data", new Gson().toJson(tempOrder))
                            .putExtra("store", new Gson().toJson(selectedStore))
                            .putExtra("service_type", mServiceType)
                    );
                    Transitions.startActivity(context);
                });

                // Gpay payment
                dialog.findViewById(R.id.btnGPay).setOnClickListener(v -> {
                    startActivity(new Intent(context, UpiPaymentActivity.class)
                            .putExtra("type", "com.google.android.apps.nbu.paisa.user")
                            .putExtra("data", new Gson().toJson(tempOrder))
                            .putExtra("store", new Gson().toJson(selectedStore))
                            .putExtra("service_type", mServiceType)
                    );
                    Transitions.startActivity(context);
                });

                TextView btnOthers = dialog.findViewById(R.id.btnOthers);
                // The "others" gateway choice appears only when the store's online payment flag is
                // "1".
                if (!selectedStore.getOnlinepayment().equals("1")) {
                    btnOthers.setVisibility(View.GONE);
                }

                btnOthers.setOnClickListener(v -> {
                    // Other payments options
                    startActivity(new Intent(context, PaymentGatWayActivity.class)
                            .putExtra("data", new Gson().toJson(tempOrder))
                            .putExtra("store", new Gson().toJson(selectedStore))
                            .putExtra("service_type", mServiceType)
                    );
                    Transitions.startActivity(context);
                });
            }
        } else {
            // Every non-online method, including the "Wallet" case for a zero payable amount, is
            // posted directly.
            sendOrder();
        }
    }

    /**
     * sendOrder()
     * Sends the order to the ADD_ORDER_URL API in the backend
     */

    private void sendOrder() {

        // Only cart rows for the current service type are ordered, and only those rows are cleared
        // after success.
        ArrayList<HashMap<String, String>> items = myDB.getAllCartItems(mServiceType);
        JSONArray itemsArr = new JSONArray();

        // With an empty cart, no request is sent and nothing is shown.
        if (items.size() > 0) {
            try {
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String, String> map = items.get(i);
                    JSONObject obj = new JSONObject();
                    obj.put("product_id", map.get("product_id"));
                    obj.put("qty", map.get("qty"));
                    obj.put("unit_value", map.get("unit_value"));
                    obj.put("unit", map.get("unit"));
                    obj.put("price", map.get("price"));
                    // Each item is sent with rewards fixed at "0"; the other fields are copied
                    // from the stored cart row.
                    obj.put("rewards", "0");
                    itemsArr.put(obj);
                }
            } catch (JSONException e) {
                Log.e(TAG, "attemptOrder: " + e.getMessage());
            }

            // When ConnectivityReceiver reports no connection, the method ends without a request
            // or a message.
            if (ConnectivityReceiver.isConnected()) {

                showProgress(true);

                Map<String, String> formData = new HashMap<>();
                formData.put("date", date);
                formData.put("time", time);
                formData.put("user_id", Storage.userId(context));
                formData.put("location", locationId);
                formData.put("store_id", storeId);
                formData.put("delivery_charges", delCharges);
                formData.put("total_cart_value", totalCartValue);
                // "total_ammount" carries the payable amount after the wallet and coupon
                // deductions, while "total_cart_value" carries the amount before them.
                formData.put("total_ammount", totalPayableAmount);
                formData.put("payment_method", paymentMethod);
                formData.put("coupon_id", couponId);
                formData.put("coupon_amount", couponAmount);
                formData.put("wallet_amount", usedWalletAmount);
                formData.put("delivery_type", delType);
                formData.put("notes", notes);
                formData.put("professional_id", professionalId);
                formData.put("data", itemsArr.toString());
                Log.d(TAG, "sendOrder: formData = " + formData);

                RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                        BaseURL.ADD_ORDER_URL, formData,
                        response -> {
                            showProgress(false);
                            Log.d(TAG, "sendOrder: response = " + response.toString());
                            try {
                                boolean status = response.getBoolean("responce");
                                if (status) {
                                    // The wallet is charged only after the order succeeds, and
                                    // only if the box is still checked, using the amount already
                                    // taken off the total.
                                    if (checkBoxWallet.isChecked()) {
                                        useWalletForOrder(usedWalletAmount);
                                    }
                                    // The cart is cleared only after a successful response, so a
                                    // failed order keeps the items for another try.
                                    myDB.clearCartByServiceType(mServiceType);
                                    String data = response.getString("data");
                                    startActivity(new Intent(context, OrderCompletedActivity.class)
                                            .putExtra("data", data)
                                            .putExtra("store", new Gson().toJson(selectedStore))
                                            .putExtra("service_type", mServiceType));
                                    // Finishes this screen so that going back from the completion
                                    // screen does not return to payment.
                                    Transitions.finishActivity(this);
                                } else {
                                    String msg = response.optString("msg");
                                    Alerts.toast(context, msg.isEmpty() ? "Failed to place order" : msg);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "sendOrder: " + e.getMessage());
                                Alerts.toast(context, e.getMessage());
                            }
                        }, error -> {
                    showProgress(false);
                    Alerts.handleVolleyError(error, "sendOrder", context, true);
                });
                AppController.getInstance().addToRequestQueue(jsonObjReq, "sendOrder");
            }
        }

    }

    /**
     * Posts the user id and the used wallet amount to the wallet checkout API. Any response that
     * contains "responce" triggers refreshWallet, whatever its value, while a response without
     * that key is only logged.
     */
    private void useWalletForOrder(String usedWalletAmount) {

        if (!NetworkUtils.isConnected(context)) {
            Alerts.dialogNoInternet(context);
            return;
        }

        String tag_json_obj = "json_add_order_req";

        Map<String, String> params = new HashMap<>();
        params.put("user_id", Storage.userId(context));
        params.put("wallet_amount", usedWalletAmount);

        RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.Wallet_CHECKOUT, params,
                response -> {

                    Log.d(TAG, response.toString());
                    Log.d(TAG, "useWalletForOrder: response = " + response.toString());
                    try {
                        String status = response.getString("responce");
                        Log.d(TAG, "Usewalletfororder: status = " + status);
                        refreshWallet();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> Alerts.handleVolleyError(error, "userWalletForOrder", context, true));

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

    }

    /**
     * Fetches the user's wallet with a GET request whose URL ends with the user id. It caches the
     * value under "wallet_ammount" only when the "success" field equals "success", ignoring case,
     * so later checkouts read the updated balance.
     */
    public void refreshWallet() {

        if (!NetworkUtils.isConnected(context)) {
            Alerts.dialogNoInternet(context);
            return;
        }

        RequestQueue rq = AppController.getInstance().getRequestQueue();

        StringRequest strReq = new StringRequest(Request.Method.GET, BaseURL.WALLET_REFRESH + Storage.userId(context), response -> {
            Log.d(TAG, "refreshWallet: response = " + response);
            try {
                JSONObject jObj = new JSONObject(response);
                if (jObj.optString("success").equalsIgnoreCase("success")) {
                    String wallet_amount = jObj.getString("wallet");
                    SharedPref.putString(context, "wallet_ammount", wallet_amount);
                }
            } catch (JSONException e) {
                Log.e(TAG, "refreshWallet: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }
        }, error -> Alerts.handleVolleyError(error, "refreshWallet", context, true)) {

        };

        rq.add(strReq);
    }

    /**
     * Shows or hides the full-screen progress overlay. Before showing it, clears focus and closes
     * the keyboard so no field keeps input while a request runs.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            findViewById(R.id.layoutParent).clearFocus();
            quabelia.city.passenger.utils.System.closeKeyboard(context);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //respond to menu item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow uses the same exit as the back button.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes through Transitions instead of the default back handling, so this screen always
        // closes the same way.
        Transitions.finishActivity(context);
    }

}
