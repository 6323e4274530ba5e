/*
 * Records a ride payment with the backend, then updates the ride's status and reports the outcome
 * to an OnTransactionProcessListener. setRide and setOnTransactionProcessListener must be called
 * before saveTransaction, because the request bodies and callbacks dereference both fields.
 * saveTransaction posts the payment, and only a true "responce" flag leads to updateStatus.
 * updateStatus posts status "7" and, on a true "response" flag, writes "1" to the tracking node's
 * pstatus in Firebase, shows a toast and calls onSuccess. Each path ends in exactly one listener
 * call, either onSuccess or onFailure, partly through showError.
 */
package quabelia.city.passenger.vehicle.utils.helper;

import android.content.Context;
import android.util.Log;

import quabelia.city.passenger.AppController;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.vehicle.listeners.api.OnTransactionProcessListener;
import quabelia.city.passenger.vehicle.models.Ride;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHelper {
    private final String TAG = getClass().getSimpleName();


    private Context mContext;
    /**
     * Supplies the ride id, store id and amount for both requests.
     */
    private Ride mRide;

    private OnTransactionProcessListener mListener;

    public TransactionHelper(Context context) {

        mContext = context;
    }

    public void setRide(Ride ride) {
        mRide = ride;
    }

    public void setOnTransactionProcessListener(OnTransactionProcessListener listener) {
        mListener = listener;
    }


    /**
     * Sends the payment record with the given gateway transaction id; the status update follows
     * only after the server confirms it.
     */
    public void saveTransaction(String transactionID) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_SAVE_RIDE_PAYMENT_TRANSACTION, response -> {
            Log.d(TAG, "saveTransaction: response = " + response);

            try {
                JSONObject object = new JSONObject(response);
                // getBoolean throws JSONException when the key is missing or not boolean, which
                // the catch below turns into a failure report.
                if (object.getBoolean("responce")) {
                    updateStatus();

                } else {
                    showError(TAG, "Something went wrong while saving the transaction");
                }

            } catch (JSONException ex) {
                Log.e(TAG, "saveTransaction: " + ex.getMessage());
                showError(TAG, ex.getMessage());
            }

        }, error -> {
            // Network and HTTP errors skip showError, so there is no toast; the Volley helper
            // handles the user feedback instead.
            Alerts.handleVolleyError(error, "saveTransaction", mContext);
            mListener.onFailure(error.getMessage());
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> formData = new HashMap<>();

                formData.put("user_id", Storage.userId(mContext));
                // The store id here comes from the ride, while updateStatus sends the user's
                // selected store id.
                formData.put("store_id", mRide.getStoreId());
                formData.put("ride_id", mRide.getId());
                formData.put("payment_id", transactionID);
                formData.put("amount", mRide.getAmount());
                formData.put("remarks", "FOR RIDE PAYMENT RIDE NO " + mRide.getId());
                formData.put("paymenttype", "ride");
                formData.put("gateway", "Razorpay");

                Log.d(TAG, "getParams: saveTransaction -> formData = " + formData);

                return formData;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Posts status "7" with empty location fields. Without a connection it shows a dialog and
     * reports failure to the listener.
     */
    private void updateStatus() {
        // Connectivity is checked only at this second step; saveTransaction posts without
        // checking.
        if (NetworkUtils.isConnected(mContext)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_UPDATE_RIDE_STATUS, response -> {
                Log.d(TAG, "onResponse: updateStatus -> response = " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // This reply is read under "response", a different key from the "responce" key
                    // checked in saveTransaction.
                    if (object.getBoolean("response")) {
                        // Writes "1" to tracking/<trackingKey>/pstatus; the Firebase listeners
                        // below only log or toast and never reach mListener.
                        FirebaseDatabase.getInstance().getReference().child("tracking/" + new Prefs(mContext).getTrackingKey() + "/" + "pstatus")
                                .setValue("1").addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d(TAG, "setRideStatus onDataChange: value updated");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.e(TAG, "setRideStatus onCancelled: " + e.getMessage());
                                Alerts.toast(mContext, e.getMessage());
                            }
                        });

                        // Success is reported right after the Firebase write starts, without
                        // waiting for it to finish.
                        Alerts.toast(mContext, "Payment successful");
                        mListener.onSuccess();

                    } else {
                        showError(TAG, object.getString("msg"));
                    }
                } catch (JSONException ex) {
                    Log.e(TAG, "updateStatus: " + ex.getMessage());
                    showError(TAG, ex.getMessage());
                }
            }, error -> {
                Log.e(TAG, "updateStatus: " + error.getMessage());
                showError(TAG, error.getMessage());
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("ride_id", mRide.getId());
                    formData.put("store_id", Storage.userSelectedStoreId(mContext));
                    // The status and the empty coordinates are sent as form strings.
                    formData.put("status", "7");
                    formData.put("locationx", "");
                    formData.put("locationy", "");

                    Log.d(TAG, "getParams: updateStatus -> formData = " + formData);
                    return formData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);

        } else {
            Alerts.dialogNoInternet(mContext);
            mListener.onFailure("No internet connection");
        }

    }

    /**
     * Logs the tag under an "onActivityResult" label, toasts the message, and passes the same
     * message to the listener's onFailure.
     */
    private void showError(String tag, String msg) {
        Log.d(TAG, "onActivityResult: " + tag);
        Alerts.toast(mContext, msg);
        mListener.onFailure(msg);
    }
}
