/*
 * Prefills both fields from the extras, with 0 where one is absent; if either field fails to
 * parse, Select keeps the screen open and sets no result.
 */
package com.sucho.placepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the place picker library's screen: in place of a map it shows the coordinates it
 * was opened at, which a person may change, and "Select" returns them as AddressData under
 * "ADDRESS_INTENT".
 */
public class PlacePickerActivity extends Activity {
    static final String LATITUDE = "latitude";
    static final String LONGITUDE = "longitude";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText latitude = field(String.valueOf(getIntent().getDoubleExtra(LATITUDE, 0)), "Latitude");
        EditText longitude = field(String.valueOf(getIntent().getDoubleExtra(LONGITUDE, 0)), "Longitude");
        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(v -> {
            try {
                AddressData data = new AddressData(Double.parseDouble(latitude.getText().toString()),
                        Double.parseDouble(longitude.getText().toString()));
                setResult(RESULT_OK, new Intent().putExtra(PlacePicker.ADDRESS_INTENT, data));
                finish();
            } catch (NumberFormatException e) {
                latitude.setError("Enter the coordinates in degrees");
            }
        });
        layout.addView(latitude);
        layout.addView(longitude);
        layout.addView(select);
        setContentView(layout);
    }

    private EditText field(String value, String hint) {
        EditText field = new EditText(this);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        field.setHint(hint);
        field.setText(value);
        return field;
    }
}
