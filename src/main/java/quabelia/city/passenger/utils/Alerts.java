/*
 * Shows user feedback from any Context: toasts, a snackbar, a custom failed-to-add dialog and a
 * no-internet alert. Every method is static and builds its UI on each call, so there is no shared
 * state. The cart dialogs start PreCartActivity through the given Context. The Volley error
 * handlers log first, then turn the error message into a toast via toast().
 */
package quabelia.city.passenger.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import quabelia.city.passenger.acts.checkout.PreCartActivity;

import com.android.volley.VolleyError;
import com.sydanex.user.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

public class Alerts {
    /**
     * Toast.makeText needs a thread with a Looper, so call this and the other toast helpers from
     * the main thread rather than from a background worker.
     */
    public static void toastLong(Context ctx, String mess) {
        Toast.makeText(ctx, mess, Toast.LENGTH_LONG).show();
    }

    public static void toast(Context ctx, String mess) {
        Toast.makeText(ctx, mess, Toast.LENGTH_SHORT).show();
    }

    public static void toastError(Context ctx) {
        Toast.makeText(ctx, "An error occurred", Toast.LENGTH_SHORT).show();
    }

    public static void snackBar(View view, String mess) {
        Snackbar.make(view, mess, Snackbar.LENGTH_LONG).show();
    }

    public static void dialogFailedToAdd(Context ctx) {
        Dialog dialog = new Dialog(ctx);
        // Must run before setContentView; Android throws if a window feature is requested after
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_failed_to_add);
        // Widens the dialog window to the full width once content is set; requireNonNull turns a
        // missing window into an immediate NullPointerException.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // findViewById works here because setContentView has already run; the dialog is dismissed
        // only after the cart screen has been started.
        dialog.findViewById(R.id.btnOpenCart).setOnClickListener(view -> {
            ctx.startActivity(new Intent(ctx, PreCartActivity.class));
            Transitions.startActivity(ctx);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Same dialog as above, but the cart intent carries serviceId as a string extra, so
     * PreCartActivity receives it under the key "service_type".
     */
    public static void dialogFailedToAdd(Context ctx, String serviceId) { // For Service
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_failed_to_add);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        dialog.findViewById(R.id.btnOpenCart).setOnClickListener(view -> {
            Intent intent = new Intent(ctx, PreCartActivity.class);
            intent.putExtra(Const.KEY_API_SERVICE_TYPE, serviceId);
            ctx.startActivity(intent);
            Transitions.startActivity(ctx);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(view -> dialog.dismiss());
    }

    public static void dialogNoInternet(Context ctx) {
        new AlertDialog.Builder(ctx)
                .setIcon(R.drawable.ic_no_internet_24dp)
                .setTitle("No internet")
                .setMessage("Please check your internet connection and try again")
                .setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    /**
     * With isRestart true the alert cannot be closed by back or an outside tap, and OK calls
     * Transitions.finishActivity(ctx) instead of dismissing; with false it behaves like the
     * one-argument version.
     */
    public static void dialogNoInternet(Context ctx, boolean isRestart) {
        new AlertDialog.Builder(ctx)
                .setCancelable(!isRestart)
                .setIcon(R.drawable.ic_no_internet_24dp)
                .setTitle("No internet")
                .setMessage("Please check your internet connection and try again")
                .setPositiveButton("OK", (dialogInterface, i) -> {
                    if (isRestart) Transitions.finishActivity(ctx);
                    else dialogInterface.dismiss();
                })
                .show();
    }

    /**
     * Logs under the Context's simple class name, then picks the toast text: a null message, or
     * one containing "servererror" in any case (e.g. "ServerError"), shows
     * R.string.connection_time_out; any other message is shown as is.
     */
    public static void handleVolleyError(VolleyError error, String apiName, Context ctx) {
        Log.e(ctx.getClass().getSimpleName(), apiName + " -> " + error.toString());
        String errMess = error.getMessage();
        if (errMess != null) {
            if (errMess.toLowerCase().trim().contains("servererror")) {
                toast(ctx, ctx.getString(R.string.connection_time_out));
            } else {
                toast(ctx, errMess);
            }
        } else {
            toast(ctx, ctx.getString(R.string.connection_time_out));
        }
    }

    /**
     * Logs exactly as above; with isShowToast false nothing else happens.
     */
    public static void handleVolleyError(VolleyError error, String apiName, Context ctx, boolean isShowToast) {
        Log.e(ctx.getClass().getSimpleName(), apiName + " -> " + error.toString());
        if (isShowToast) {
            String errMess = error.getMessage();
            if (errMess != null) {
                if (errMess.toLowerCase().trim().contains("servererror")) {
                    toast(ctx, ctx.getString(R.string.connection_time_out));
                } else {
                    toast(ctx, errMess);
                }
            } else {
                toast(ctx, ctx.getString(R.string.connection_time_out));
            }
        }
    }

}
