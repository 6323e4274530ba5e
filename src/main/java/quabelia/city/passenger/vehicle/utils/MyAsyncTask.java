/*
 * Applies the saved app language to the context's resources on a background thread, or asks the
 * user for one on the UI thread when no supported code is saved. The language dialog is posted to
 * the UI thread rather than awaited, so onPostExecute and the SecondTask callback can run before
 * the user picks a language. The context must be an Activity whenever the dialog path is taken,
 * because of the cast in doInBackground.
 */
package quabelia.city.passenger.vehicle.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import quabelia.city.passenger.config.SharedPref;
import quabelia.city.passenger.vehicle.SecondTask;

import com.sydanex.user.R;

import java.util.Locale;
import java.util.Objects;

public class MyAsyncTask extends AsyncTask<Void, Void, Void>
{
    private final SecondTask secondTask;
    private final Context context;

    public MyAsyncTask(Context context, SecondTask secondTask)
    {
        this.context = context;
        this.secondTask = secondTask;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        // Only "bn", "hi" and "en" are applied here; any other stored value, including an empty
        // string, falls through to the dialog branch.
        String lanCode = SharedPref.getString(context, "Language");
        if (!Objects.equals(lanCode, "") && lanCode.equals("bn"))
        {
            Locale myLocale = new Locale(lanCode);
            // Sets the JVM default locale as well as the resource configuration, so default-locale
            // formatting follows the chosen language too.
            Locale.setDefault(myLocale);
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(myLocale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        else if (!Objects.equals(lanCode, "") && lanCode.equals("hi"))
        {
            Locale myLocale = new Locale(lanCode);
            Locale.setDefault(myLocale);
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(myLocale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        else if (!Objects.equals(lanCode, "") && lanCode.equals("en"))
        {
            Locale myLocale = new Locale(lanCode);
            Locale.setDefault(myLocale);
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(myLocale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        else
        {
            ((Activity) context).runOnUiThread(this::showLanguageDialog);
        }
        // Returning lets onPostExecute run without waiting for the dialog.
        return null;
    }

    /**
     * Builds the dialog from a layout, preselects the saved language, and applies whatever is
     * checked when Save is tapped.
     */
    private void showLanguageDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(R.layout.language_layout);
        AlertDialog builder = alertDialog.create();
        Window window = builder.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout set by setView is only installed when the dialog is shown, so show must come
        // before the findViewById lookups below.
        builder.show();
        RadioGroup rbGroup = builder.findViewById(R.id.rbGroup);
        RadioButton rbBengali = builder.findViewById(R.id.rbBengali);
        RadioButton rbHindi = builder.findViewById(R.id.rbHindi);
        RadioButton rbEnglish = builder.findViewById(R.id.rbEnglish);
        String languageCode = SharedPref.getString(context, "Language");
        // Preselects the saved language; any value other than "bn" or "hi" checks English.
        switch (languageCode)
        {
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
        TextView tvSave = builder.findViewById(R.id.tvSave);
        // Save dismisses first, then applies the checked language through Utility.changeLanguage;
        // if no button id matches, nothing is changed.
        tvSave.setOnClickListener(view->{
            builder.dismiss();
            int selectedId = rbGroup.getCheckedRadioButtonId();
            if (selectedId == R.id.rbBengali)
            {
                Utility.changeLanguage(context, "bn", true);
            }
            else if (selectedId == R.id.rbHindi)
            {
                Utility.changeLanguage(context, "hi", true);
            }
            else if (selectedId == R.id.rbEnglish)
            {
                Utility.changeLanguage(context, "en", true);
            }
        });
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        // Runs on the UI thread after doInBackground has returned.
        secondTask.doSecondTask();
    }
}
