/*
 * A title-less dialog whose content is layout_progress_dialog; the constructor sets that layout
 * and keeps its message TextView, which setMessage then updates while the dialog is shown.
 */
package quabelia.city.passenger.vehicle.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.sydanex.user.R;

/**
 * The ride screens' busy dialog: a spinner and a message (layout_progress_dialog).
 */
public class ProgressDialog extends Dialog {
    private final TextView textMessage;

    public ProgressDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView adds the content, or the
        // window refuses it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_progress_dialog);
        textMessage = findViewById(R.id.textMessage);
    }

    public void setMessage(String message) {
        textMessage.setText(message);
    }
}
