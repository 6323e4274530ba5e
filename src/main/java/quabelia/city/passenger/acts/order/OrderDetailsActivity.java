/*
 * Shows one past order. The header values (total, date, time, delivery charge and an optional
 * delivery OTP) come straight from the launching intent, while the item rows are fetched by sale
 * id and shown in a RecyclerView through MyOrderDetailAdapter. When the intent's status is "0" a
 * cancel button appears, and confirming its dialog posts an order-status update for the same sale
 * id. A successful cancel sets Prefs.setOrderCanceled(true) and closes the screen; the code here
 * does not finish the activity on any other cancel outcome.
 */
package quabelia.city.passenger.acts.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.LocaleHelper;
import quabelia.city.passenger.adapters.MyOrderDetailAdapter;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.OrderDetail;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.RequestJsonArray;
import quabelia.city.passenger.utils.TimeUtils;
import quabelia.city.passenger.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sydanex.user.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity {
    private static final String TAG = OrderDetailsActivity.class.getSimpleName();

    private Context context = this;
    private RecyclerView listOrders;
    private ConstraintLayout layoutOtp;
    /**
     * Starts empty and is replaced wholesale by each detail response, never appended to.
     */
    private List<OrderDetail> orderDetailList = new ArrayList<>();
    /**
     * Stored so the confirmation dialog, built later on a button tap, cancels the same sale that
     * was loaded.
     */
    private String saleId;
    private TextView tvOtp, textOtp;

    /**
     * Wraps the base context with LocaleHelper.onAttach before any resources are read, so every
     * getString and getResources call in this activity goes through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * The lint suppression covers the setText calls below that join a label and a raw value by
     * string concatenation.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.order_details));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView textDate = findViewById(R.id.textDate);
        TextView tv_time = findViewById(R.id.tv_order_Detail_time);
        TextView tv_delivery_charge = findViewById(R.id.tv_order_Detail_deli_charge);
        TextView tv_total = findViewById(R.id.tv_order_Detail_total);
        RelativeLayout btn_cancle = findViewById(R.id.btn_order_detail_cancle);
        listOrders = findViewById(R.id.listOrders);
        layoutOtp = findViewById(R.id.layout_otp);
        tvOtp = findViewById(R.id.txt_otp);
        textOtp = findViewById(R.id.text_otp);

        // The layout manager has to be in place before an adapter arrives, or RecyclerView lays
        // out no rows.
        listOrders.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        /*Get Data from Intent*/
        saleId = getIntent().getStringExtra("sale_id");
        String total_rs = getIntent().getStringExtra("total");
        String date = getIntent().getStringExtra("date");
        String time = getIntent().getStringExtra("time");
        String status = getIntent().getStringExtra("status");
        String deli_charge = getIntent().getStringExtra("deli_charge");
        String otp = getIntent().getStringExtra("otp");

        // Objects.equals tolerates a missing status extra, so both null and any value other than
        // "0" hide the cancel button.
        if (Objects.equals(status, "0")) {
            btn_cancle.setVisibility(View.VISIBLE);
        } else {
            btn_cancle.setVisibility(View.GONE);
        }

        // str_amount is a format string, and the total extra is inserted as text without being
        // parsed.
        tv_total.setText(getString(R.string.str_amount, total_rs));
        textDate.setText(getResources().getString(R.string.date) + TimeUtils.formatDate(date, "yyyy-MM-dd")); //order_date
        tv_time.setText(getResources().getString(R.string.time) + time); //order_time
        //delivery_otp
        textOtp.setText(getString(R.string.delivery_otp));
        // The OTP block is made visible only for a non-null, non-empty otp; otherwise this code
        // leaves layoutOtp at the visibility the layout gives it.
        if (otp != null && !otp.isEmpty()) {
            layoutOtp.setVisibility(View.VISIBLE);
            tvOtp.setText(otp);
        }

        tv_delivery_charge.setText(getResources().getString(R.string.delivery_charge) + deli_charge);
        // The header is filled synchronously from the intent before the item request starts, so it
        // shows even if that request fails.
        getOrderDetails(saleId);
        /*Cancle the order*/

        btn_cancle.setOnClickListener(view -> showDeleteDialog());
    }

    /**
     * A fresh dialog is built on every tap of the cancel button. "No" only dismisses it.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getResources().getString(R.string.cancle_order_note));
        alertDialog.setNegativeButton(getResources().getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss());
        alertDialog.setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i) -> {
            // When this check fails, the dialog still closes, no request is sent and the
            // no-internet dialog shows. cancelOrder checks connectivity again with NetworkUtils.
            if (ConnectivityReceiver.isConnected()) {
                cancelOrder(saleId);
            } else {
                Alerts.dialogNoInternet(context);
            }

            dialogInterface.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Uses RequestJsonArray, so the reply is read as a top-level JSON array of items. Network
     * errors are only reported through Alerts, and the intent-supplied header stays on screen.
     */
    private void getOrderDetails(String sale_id) {
        if (NetworkUtils.isConnected(context)) {
            Map<String, String> params = new HashMap<>();
            params.put("sale_id", sale_id);

            Log.d(TAG, "getOrderDetails: params = " + params);

            RequestJsonArray jsonObjReq = new RequestJsonArray(Request.Method.POST, BaseURL.ORDER_DETAIL_URL, params,
                    response -> {
                        Log.d(TAG, "getOrderDetails: response = " + response.toString());

                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<OrderDetail>>() {
                        }.getType();
                        // Gson maps each array element to an OrderDetail. An empty array gives an
                        // empty list, which still gets an adapter and then triggers the toast
                        // below.
                        orderDetailList = gson.fromJson(response.toString(), listType);
                        // A new adapter is created for each response, so the notifyDataSetChanged
                        // call only redraws what setAdapter already shows.
                        MyOrderDetailAdapter adapter = new MyOrderDetailAdapter(orderDetailList);

                        listOrders.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        if (orderDetailList.isEmpty()) {
                            // Inside this lambda, this refers to the activity, so the toast uses
                            // the activity context.
                            Toast.makeText(this, getResources().getString(R.string.no_rcord_found), Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> Alerts.handleVolleyError(error, "getOrderDetails", context, true));

            AppController.getInstance().addToRequestQueue(jsonObjReq, "getOrderDetails");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Sends a form-encoded POST through StringRequest, with the body supplied by the getParams
     * override, and parses the reply by hand. The reply must hold a "response" object with
     * "message" and "status".
     */
    private void cancelOrder(final String orderId) {
        if (NetworkUtils.isConnected(context)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_UPDATE_ORDER_STATUS,
                    response -> {
                        Log.d(TAG, "cancelOrder: response = " + response);

                        try {
                            // For example, {"response":{"status":false,"message":"x"}} reaches the
                            // else branch, which shows a fixed text instead of "x".
                            JSONObject respObj = new JSONObject(response).getJSONObject("response");
                            String message = respObj.getString("message");
                            boolean success = respObj.getBoolean("status");

                            if (success) {
                                Alerts.toast(context, message);

                                // The flag is written before the screen closes, so it is already
                                // set by the time this activity finishes.
                                new Prefs(context).setOrderCanceled(true);

                                Transitions.finishActivity(context);
                            } else {
                                Alerts.toast(context, "Something went wrong");
                            }
                        } catch (JSONException e) {
                            // A reply without the expected keys lands here: the exception message
                            // is toasted and the screen stays open.
                            Log.e(TAG, "cancelOrder: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> Alerts.handleVolleyError(error, "cancelOrder", context, true)) {
                // Volley calls getParams when it builds the request body, so this map is assembled
                // then rather than when the request object is created.
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> formData = new HashMap<>();
                    formData.put("order_id", orderId);
                    // boy_name and boy_id are sent empty and status_id is fixed at "3"; order_id
                    // is the saleId passed in from the dialog.
                    formData.put("boy_name", "");
                    formData.put("boy_id", "");
                    formData.put("status_id", "3");

                    Log.d(TAG, "getParams: cancelOrder -> formData = " + formData);
                    return formData;
                }
            };
            // This request goes to AppController's shared queue under the "cancelOrder" tag.
            AppController.getInstance().addToRequestQueue(stringRequest, "cancelOrder");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same exit as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back skips super and closes through Transitions.finishActivity.
     */
    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
