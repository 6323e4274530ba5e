/*
 * Shows the store the user picked earlier as a business card, and shares a picture of that card
 * along with a message. init reads the store once from Storage, fills the text views and loads the
 * store image with Picasso. The share button asks for external storage write access. Only once
 * that access is held does createBusinessCard draw the card layout into a bitmap, turn it into a
 * Uri through FileUtils and pass it to shareOnWhatsApp. A refused request ends in a toast, and
 * both back and the up arrow close the screen through Transitions.
 */
package quabelia.city.passenger.acts.store;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.Store;
import quabelia.city.passenger.utils.Const;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.FileUtils;
import quabelia.city.passenger.utils.PlayStore;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;
import com.squareup.picasso.Picasso;

public class BusinessCardActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = BusinessCardActivity.class.getSimpleName();
    /**
     * Set once in init and read again when the share text is built, so the card and the message
     * describe the same store.
     */
    private Store store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card);

        init();
    }

    private void init() {
        // Must return a store, because every field below is read from it with no null check.
        store = Storage.userSelectedStore(context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Business Card");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textStoreName = findViewById(R.id.textStoreName);
        TextView textContactName = findViewById(R.id.textContactName);
        TextView textAddr = findViewById(R.id.textAddr);
        TextView textMobile = findViewById(R.id.textMobile);
        ImageView imgStore = findViewById(R.id.imgStore);

        textStoreName.setText(store.getStore_name());
        textContactName.setText(store.getContact_name());
        textAddr.setText(store.getAddress());
        // The stored contact number is shown exactly as stored, with a fixed prefix placed in
        // front of it.
        textMobile.setText("+91" + store.getStore_contact());

        // The stored image path is joined straight onto the base URL with no separator added, so
        // the stored value must supply the rest of the path.
        String imgUrl = BaseURL.IMG_STORE_URL + store.getImage();
        Log.d(TAG, "init: imgUrl = " + imgUrl);
        Picasso.with(context).load(imgUrl).into(imgStore);

        TextView btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(view -> {
            // The request code must match the check in onRequestPermissionsResult, or the card is
            // never created after the user grants access.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.RC_READ_N_WRITE_EXTERNAL_STORAGE);
            } else {
                createBusinessCard();
            }
        });
    }

    public void createBusinessCard() {
        RelativeLayout layoutBusinessCard = (RelativeLayout) findViewById(R.id.layoutBusinessCard);
        // Uses the layout's current size on screen. This runs after a click or a grant, so the
        // view has already been measured; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(layoutBusinessCard.getWidth(), layoutBusinessCard.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layoutBusinessCard.draw(canvas);

        Uri imageUri = FileUtils.convertBitmapToUri(context, bitmap);
        shareOnWhatsApp(imageUri);
    }

    private void shareOnWhatsApp(Uri imgUri) {
        // setAction below overwrites this action, so the intent goes out as ACTION_SEND carrying
        // the image stream and the text as extras.
        Intent shareIntent = new Intent(Intent.ACTION_MAIN);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
        shareIntent.putExtra("jid", "@s.whatsapp.net");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hello, this is my Business Card.\n\nStore Code:" + store.getStore_code() + "\nApp Link:https://share.example/store-app");
        shareIntent.setAction(Intent.ACTION_SEND);

        // WhatsApp Normal
        if (PlayStore.isInstalled(context, "com.whatsapp")) {
            // When both packages are installed, the first one checked wins; the second is used
            // only when the first is absent.
            shareIntent.setPackage("com.whatsapp");
        } else if (PlayStore.isInstalled(context, "com.whatsapp.w4b")) {
            shareIntent.setPackage("com.whatsapp.w4b");
        } else {
            String whatsAppPackage = "com.whatsapp";
            // If neither package is installed, the user is offered an install of the first one and
            // nothing is shared.
            PlayStore.dialogInstall(context, whatsAppPackage);
            return;
        }
        shareIntent.setType("image/png");
        startActivity(shareIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] allPermissions, int[] grantResults) {
        String permission;
        // Results come in two parallel arrays, so index p pairs each permission with its own grant
        // result. Any other request code is ignored.
        if (requestCode == Const.RC_READ_N_WRITE_EXTERNAL_STORAGE) {
            for (int p = 0, len = allPermissions.length; p < len; p++) {
                permission = allPermissions[p];
                if (grantResults[p] == PackageManager.PERMISSION_GRANTED) {
                    createBusinessCard();
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Alerts.toast(context, "Sorry, permission required.");

                    } else {
                        // On API 23 and above this is false once the user has chosen not to be
                        // asked again, which leads to the plain toast; true means a simple
                        // refusal.
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);

                        if (!showRationale) {
                            Alerts.toast(context, "Permission required");

                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                            Alerts.toast(context, "Sorry, permission required.");
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request code the outcome is only logged; the card is not affected.
        if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "Settings opened");
            } else {
                Log.d(TAG, "User did not open settings");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The up arrow also routes here through onOptionsItemSelected, so both ways out close the
        // screen through Transitions instead of the default back handling.
        Transitions.finishActivity(context);
    }
}
