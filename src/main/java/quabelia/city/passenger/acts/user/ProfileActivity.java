/*
 * Displays the stored user's photo, name, mobile, email and referral code, and links to wallet,
 * addresses, orders or bookings, and profile editing. setDetails reads the User from Storage. It
 * runs from init and again when EditProfileActivity returns RESULT_OK for request code 2, so edits
 * appear without reopening the screen. Storage.isService sets both the order labels and which list
 * activity viewOrders opens.
 */
package quabelia.city.passenger.acts.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.passenger.acts.address.ManageAddressActivity;
import quabelia.city.passenger.acts.booking.MyBookingsActivity;
import quabelia.city.passenger.acts.order.MyOrdersActivity;
import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.User;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;

import com.sydanex.user.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class ProfileActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = ProfileActivity.class.getSimpleName();
    private TextView textName, textMobile, textEmail;
    private ImageView imgProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        init();
    }

    private void init() {
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Profile");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imgProfile = findViewById(R.id.imgProfile);
        textName = findViewById(R.id.textName);
        textMobile = findViewById(R.id.textMobile);
        textEmail = findViewById(R.id.textEmail);

        setDetails();

        TextView textReferralCode = findViewById(R.id.textReferralCode);
        // Read from Storage separately from setDetails, so this text is not refreshed when an edit
        // returns.
        textReferralCode.setText(Storage.getUser(context).getReferralCode());

        TextView textMyOrders = findViewById(R.id.textMyOrders);
        TextView btnViewOrders = findViewById(R.id.btnViewOrders);
        // In service mode the labels read as bookings; otherwise they read as orders. This matches
        // the branch taken in viewOrders.
        if (Storage.isService(context)) {
            textMyOrders.setText(getString(R.string.my_bookings));
            btnViewOrders.setText(getString(R.string.btn_view_orders2));
        } else {
            textMyOrders.setText(getString(R.string.my_orders));
            btnViewOrders.setText(getString(R.string.btn_view_orders));
        }
    }

    public void copyText(View view) {
        // Copies the stored referral code; the final true argument is passed through to the System
        // helper.
        quabelia.city.passenger.utils.System.copyText(context, Storage.getUser(context).getReferralCode(), true);
    }

    private void setDetails() {
        User user = Storage.getUser(context);
        String imgUrl = BaseURL.IMG_PROFILE_URL + user.getImage();
        Log.d(TAG, "init: imgUrl = " + imgUrl);
        if (!imgUrl.isEmpty() && URLUtil.isValidUrl(imgUrl)) {
            // When offline, the no-internet dialog appears and the image view keeps whatever it
            // already shows. The invalid-URL branch, by contrast, sets the bundled drawable.
            if (NetworkUtils.isConnected(context)) {
                Picasso.with(context).load(imgUrl)
                        .placeholder(R.color.colorImgPlaceholder)
                        .networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(imgProfile, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                Log.e(TAG, "onError: imgProfile -> Image loading failed");
                                imgProfile.setImageResource(R.drawable.img_profile);
                            }
                        });
            } else Alerts.dialogNoInternet(context);
        } else {
            Log.e(TAG, "onError: imgProfile -> Invalid imgUrl");
            imgProfile.setImageResource(R.drawable.img_profile);
        }
        textName.setText(user.getName());
        String mobile = user.getMobile();
        // Only a 10-character number gets the prefix; for example, 9876543210 becomes
        // +919876543210. Other lengths are shown as stored.
        if (mobile.length() == 10) mobile = "+91" + mobile;
        textMobile.setText(mobile);
        textEmail.setText(user.getEmail());
    }

    public void viewWallet(View view) {
        startActivity(new Intent(context, WalletActivity.class));
        Transitions.startActivity(context);
    }

    public void viewAddresses(View view) {
        startActivity(new Intent(context, ManageAddressActivity.class));
        Transitions.startActivity(context);
    }

    public void viewOrders(View view) {
        // service_type is "2" for MyBookingsActivity and "1" for MyOrdersActivity, so the extra
        // always matches the class chosen.
        boolean service = Storage.isService(context);
        startActivity(new Intent(context, service ? MyBookingsActivity.class : MyOrdersActivity.class)
                .putExtra("service_type", service ? "2" : "1"));
        Transitions.startActivity(context);
    }

    public void editProfile(View view) {
        // Request code 2 must match the check in onActivityResult, or the details will not refresh
        // after an edit.
        startActivityForResult(new Intent(context, EditProfileActivity.class), 2);
        Transitions.startActivity(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //detects request codes
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setDetails();
        }
    }

    // toolbar icons
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back, and the toolbar Up arrow through onOptionsItemSelected, both finish through
        // Transitions.
        Transitions.finishActivity(context);
    }
}
