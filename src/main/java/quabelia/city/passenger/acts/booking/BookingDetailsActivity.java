/*
 * Shows one booking's details and lets the passenger cancel it. onCreate fills the header views
 * from intent extras, shows the cancel button only for status "0", shows the OTP block only for a
 * non-empty otp, and then calls getOrderDetails to fetch the line items into the RecyclerView. The
 * saleId field is set in onCreate and read later when the user confirms cancelling in
 * showDeleteDialog, which calls cancelOrder. A successful cancel stores a flag in Prefs and closes
 * the screen through Transitions.finishActivity.
 */
package quabelia.city.passenger.acts.booking;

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

public class BookingDetailsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before any resources are resolved, so every getString call
        // in onCreate uses the context that LocaleHelper.onAttach returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Kept as a field so the Volley callbacks and dialog handlers can use it for toasts, dialogs
     * and Prefs.
     */
    private Context context = this;
    private static String TAG = BookingDetailsActivity.class.getSimpleName();

    private RecyclerView listOrders;
    /**
     * The initial empty list is replaced as a whole by the Gson result in getOrderDetails.
     */
    private List<OrderDetail> orderDetailList = new ArrayList<>();

    /**
     * Written once in onCreate and read again by the dialog's yes handler, which has no other
     * access to the intent.
     */
    private String saleId;

    private ConstraintLayout layoutOtp;

    private TextView tvOtp, textOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.booking_details));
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

        // Each missing extra below arrives as null, because getStringExtra returns null for an
        // absent key.
        listOrders.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        saleId = getIntent().getStringExtra("sale_id");
        String total_rs = getIntent().getStringExtra("total");
        String date = getIntent().getStringExtra("date");
        String time = getIntent().getStringExtra("time");
        String status = getIntent().getStringExtra("status");
        String deli_charge = getIntent().getStringExtra("deli_charge");
        String otp = getIntent().getStringExtra("otp");

        // Objects.equals accepts a null status, so a missing status hides the button like any
        // value other than "0".
        if (Objects.equals(status, "0")) btn_cancle.setVisibility(View.VISIBLE);
        else btn_cancle.setVisibility(View.GONE);

        tv_total.setText(getString(R.string.str_amount, total_rs));
        textDate.setText(getResources().getString(R.string.date) + TimeUtils.formatDate(date, "yyyy-MM-dd"));
        tv_time.setText(getResources().getString(R.string.time) + time);
        textOtp.setText(getString(R.string.service_otp));
        // When otp is null or empty, layoutOtp keeps whatever visibility the layout file declares.
        if(otp != null){
            if(!otp.isEmpty()){
                layoutOtp.setVisibility(View.VISIBLE);
                tvOtp.setText(otp);
            }
        }
        tv_delivery_charge.setText(getResources().getString(R.string.visiting_charge) + deli_charge);

        // Runs on every onCreate, including when the activity is recreated, so the list is fetched
        // again each time.
        getOrderDetails(saleId);

        btn_cancle.setOnClickListener(view -> {
            showDeleteDialog();
        });
    }

    /**
     * Confirmation step before cancelling; "no" only dismisses and sends nothing.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getResources().getString(R.string.cancle_order_note));
        alertDialog.setNegativeButton(getResources().getString(R.string.no), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        alertDialog.setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i) -> {
            // With no connection the dialog closes, no request is sent and the no-internet dialog shows.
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
     * Posts sale_id as a form parameter and expects a JSON array, which Gson turns into
     * OrderDetail objects. Each success builds a new adapter over the new list. An empty array
     * shows a "no record" toast and leaves an empty list. Errors go to Alerts.handleVolleyError.
     */
    private void getOrderDetails(String sale_id) {
        if (NetworkUtils.isConnected(context)) {
            Map<String, String> params = new HashMap<>();
            params.put("sale_id", sale_id);
            Log.d(TAG, "getOrderDetails: params = " + params);
            RequestJsonArray jsonObjReq = new RequestJsonArray(Request.Method.POST, BaseURL.ORDER_DETAIL_URL, params, response -> {
                Log.d(TAG, "getOrderDetails: response = " + response.toString());
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // OrderDetail objects and not plain maps.
                Type listType = new TypeToken<List<OrderDetail>>() {
                }.getType();
                orderDetailList = gson.fromJson(response.toString(), listType);
                MyOrderDetailAdapter adapter = new MyOrderDetailAdapter(orderDetailList);
                listOrders.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if (orderDetailList.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.no_rcord_found), Toast.LENGTH_SHORT).show();
                }
            }, error -> {
                Alerts.handleVolleyError(error, "getOrderDetails", context, true);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getOrderDetails");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Expects a body shaped like {"response":{"message":...,"status":true}}. When status is true,
     * the server's message is shown, the cancellation is recorded in Prefs and the activity
     * finishes. When it is false, a generic toast is shown and the screen stays open. A missing
     * key or malformed JSON shows the exception message instead.
     */
    private void cancelOrder(String orderId) {
        if (NetworkUtils.isConnected(context)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_UPDATE_ORDER_STATUS, response -> {
                Log.d(TAG, "cancelOrder: response = " + response);
                try {
                    JSONObject respObj = new JSONObject(response).getJSONObject("response");
                    String message = respObj.getString("message");
                    boolean success = respObj.getBoolean("status");
                    if (success) {
                        Alerts.toast(context, message);
                        new Prefs(context).setOrderCanceled(true);
                        Transitions.finishActivity(context);
                    } else {
                        Alerts.toast(context, "Something went wrong");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "cancelOrder: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                Alerts.handleVolleyError(error, "cancelOrder", context, true);
            }) {
                // Volley calls getParams when it builds the POST body, so the orderId captured
                // from the method argument is the one sent.
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> formData = new HashMap<>();
                    formData.put("order_id", orderId);
                    formData.put("boy_name", "");
                    formData.put("boy_id", "");
                    // A fixed status_id is sent for every cancel; no value from the screen affects
                    // it.
                    formData.put("status_id", "3");
                    Log.d(TAG, "getParams: cancelOrder -> formData = " + formData);
                    return formData;
                }
            };
            // This request goes on the AppController queue, the same one used by getOrderDetails.
            AppController.getInstance().addToRequestQueue(stringRequest, "cancelOrder");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so both ways out use the same
        // Transitions.finishActivity path.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
