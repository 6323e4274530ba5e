/*
 * Dialog that offers to open the system settings for this app's notifications. getInstance returns
 * a new fragment with no arguments. onCreateView inflates the dialog layout and wires its settings
 * and cancel buttons. Which settings screen opens depends on the Android version.
 */
package quabelia.city.passenger.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sydanex.user.R;

/**
 * Asks the user to turn notifications on. Its callers make it not cancelable, so both of its
 * buttons close it: "Settings" after opening the app's notification settings, "Later" at once.
 */
public class PermissionDialogFragment extends DialogFragment {

    public static PermissionDialogFragment getInstance() {
        return new PermissionDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_permission, container, false);
        view.findViewById(R.id.btnSettings).setOnClickListener(v -> {
            Intent intent;
            // From Android O (API 26) the system has a screen for one app's notification settings,
            // chosen by package name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
            } else {
                // Older versions lack that screen, so this opens the app details page, addressed
                // by a "package:" URI.
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(android.net.Uri.parse("package:" + requireContext().getPackageName()));
            }
            // The activity starts before dismiss, while the fragment is still attached, because
            // requireContext and startActivity both need a host.
            startActivity(intent);
            dismiss();
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
