/*
 * Shows the app version and lets the user choose the interface language. As with the rules screen,
 * onCreate only starts MyAsyncTask. Its doSecondTask callback runs init, which finds the views and
 * fills in the version, and then clickEvent, which attaches the handlers. That order must be kept,
 * because the language handler is set on a field that init assigns. The language row opens a
 * dialog preselected from the stored "Language" code, and on save it passes the chosen code to
 * Utility.changeLanguage.
 */
package quabelia.city.passenger.acts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.utils.Prefs;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.vehicle.SecondTask;
import quabelia.city.passenger.vehicle.utils.MyAsyncTask;
import quabelia.city.passenger.vehicle.utils.Utility;

import com.sydanex.user.R;

public class SettingsActivity extends AppCompatActivity implements SecondTask {

    private final Context context = this;
    /**
     * Assigned in init; clickEvent reads llLanguage, so it must not run before init.
     */
    private LinearLayout llLanguage, llDeleteAccount, llLogout;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        MyAsyncTask myAsyncTask = new MyAsyncTask(context, this);
        myAsyncTask.execute();
    }

    private void init() {
        tvVersion = findViewById(R.id.tvVersion);
        try {
            // Shows this package's versionName. A lookup failure on the app's own package is
            // rethrown as an unchecked exception.
            tvVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        llLanguage = findViewById(R.id.llLanguage);
        llDeleteAccount = findViewById(R.id.llDeleteAccount);
        llLogout = findViewById(R.id.llLogout);
    }

    private void clickEvent() {
        findViewById(R.id.ivBack).setOnClickListener(v -> {
            onBackPressed();
        });

        llLanguage.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(R.layout.language_layout);
            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // show must come before the findViewById calls below, because an AlertDialog inflates
            // its content view only when it is first shown.
            alertDialog.show();

            RadioGroup rbGroup = alertDialog.findViewById(R.id.rbGroup);
            RadioButton rbBengali = alertDialog.findViewById(R.id.rbBengali);
            RadioButton rbHindi = alertDialog.findViewById(R.id.rbHindi);
            RadioButton rbEnglish = alertDialog.findViewById(R.id.rbEnglish);

            String lanCode = SharedPref.getString(context, "Language");
            // Any stored code other than "bn" or "hi" preselects English, so one button is always
            // checked when the dialog opens.
            switch (lanCode) {
                case "bn":
                    rbBengali.setChecked(true);
                    break;
                case "hi":
                    rbHindi.setChecked(true);
                    break;
                default:
                    rbEnglish.setChecked(true);
                    break;
            }
            TextView tvSave = alertDialog.findViewById(R.id.tvSave);
            tvSave.setOnClickListener(v -> {
                alertDialog.dismiss();
                // The dialog is dismissed first, but the group's checked id can still be read. An
                // id of -1 matches no branch, which leaves the language unchanged.
                int checkedId = rbGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.rbBengali) {
                    Utility.changeLanguage(context, "bn", true);
                } else if (checkedId == R.id.rbHindi) {
                    Utility.changeLanguage(context, "hi", true);
                } else if (checkedId == R.id.rbEnglish) {
                    Utility.changeLanguage(context, "en", true);
                }
            });
        });

    }

    /**
     * Its public (View) signature fits a layout android:onClick handler; nothing in this class
     * calls it.
     */
    public void logout(View view) {
        new Prefs(context).logoutSession();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs before the finishing transition, as on the rules screen.
        super.onBackPressed();
        Transitions.finishActivity(context);
    }

    @Override
    public void doSecondTask() {
        init();
        clickEvent();
    }
}
