/*
 * Lets the signed-in user change their name, mobile, email and photo, then sends them as a
 * multipart request and stores the server's reply locally. init fills the fields from the stored
 * User and loads its photo. pickImage opens an image chooser once storage permissions are held,
 * and onActivityResult keeps the picked URI in imgUri. updateProfile calls verifyInputs, which
 * copies the field text into name, mobile and email. If the mobile differs from the stored one,
 * sendOTP texts a generated code and only a matching entry in its dialog reaches
 * sendUpdateRequest; otherwise sendUpdateRequest runs directly, and on success it saves the User,
 * sets RESULT_OK and finishes.
 */
package quabelia.city.passenger.acts.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import quabelia.city.passenger.config.BaseURL;
import quabelia.city.passenger.models.User;
import quabelia.city.passenger.retrofit.PostDataService;
import quabelia.city.passenger.utils.Const;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.ConnectivityReceiver;
import quabelia.city.passenger.utils.FileUtils;
import quabelia.city.passenger.utils.NetworkUtils;
import quabelia.city.passenger.utils.Permission;
import quabelia.city.passenger.utils.Storage;
import quabelia.city.passenger.utils.Transitions;
import quabelia.city.passenger.utils.Validation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sydanex.user.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EditProfileActivity extends AppCompatActivity {

    private Context context = this;
    private static final String TAG = EditProfileActivity.class.getSimpleName();
    private User user;
    private RelativeLayout layoutParent;
    private CircleImageView imgProfile;
    private TextInputEditText fieldName, fieldMobile, fieldEmail;
    /**
     * otp holds the code most recently generated by sendOTP and is compared with what the user
     * types. name, mobile and email are set only by verifyInputs, so it must run before
     * sendUpdateRequest reads them.
     */
    private String otp, name, mobile, email;
    /**
     * Stays null until an image is picked; while null, the update request carries no image part.
     */
    private Uri imgUri;
    /**
     * Created lazily by the first sendOTP and stopped in onDestroy; stays null if no OTP was ever
     * sent.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        init();
    }

    private void init() {
        user = Storage.getUser(context);

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Profile");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        layoutParent = findViewById(R.id.layoutParent);
        imgProfile = findViewById(R.id.imgProfile);
        fieldName = findViewById(R.id.fieldName);
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldEmail = findViewById(R.id.fieldEmail);

        fieldName.setText(user.getName());
        fieldMobile.setText(user.getMobile());
        fieldEmail.setText(user.getEmail());

        // The stored image name is appended to the base URL. Whether the remote photo or the
        // bundled img_profile is shown depends on URLUtil accepting the joined string.
        String imgUrl = BaseURL.IMG_PROFILE_URL + user.getImage();
        Log.d(TAG, "init: imgUrl = " + imgUrl);
        if (!imgUrl.isEmpty() && URLUtil.isValidUrl(imgUrl)) {
            // Both the network and memory caches are bypassed, so each visit fetches the photo
            // again. On a load error the bundled drawable replaces the placeholder colour.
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
        } else {
            Log.e(TAG, "onError: imgProfile -> Invalid imgUrl");
            imgProfile.setImageResource(R.drawable.img_profile);
        }
    }

    /**
     * Called as a click handler from the layout, since it takes a View. It asks for both storage
     * permissions when either is missing. The permission result only shows a toast, so the chooser
     * opens on the next tap.
     */
    public void pickImage(View view) {
        String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (Permission.hasPermissions(context, PERMISSIONS)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select image"), Const.RC_PICK_IMG);
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, Const.RC_READ_N_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Click handler. Connectivity is checked here and again inside verifyInputs and
     * sendUpdateRequest. The mobile comparison uses the field value that verifyInputs has just
     * set, so the order of the two calls matters. An unchanged number skips the OTP step entirely.
     */
    public void updateProfile(View view) {
        if (NetworkUtils.isConnected(context)) {
            if (verifyInputs()) {
                if (!user.getMobile().equals(mobile)) {
                    sendOTP();
                } else {
                    sendUpdateRequest();
                }
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Each call generates a new code into otp. An open dialog reads that field when Verify is
     * tapped, so it always checks against the newest code sent.
     */
    private void sendOTP() {
        showProgress(true);
        otp = Validation.generateOTP();

        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        String smsApi = Storage.appSetting(context).getSmsApi();
        Log.d(TAG, "sendOTP: smsApi = " + smsApi);
        // The SMS URL template comes from app settings, and its #MOBILE# and #MESSAGE#
        // placeholders are filled in. The message is URL-encoded so that its spaces survive as
        // part of the query string.
        smsApi = smsApi.replace("#MOBILE#", mobile).replace("#MESSAGE#", Uri.encode("Your OTP for verification in Sample Cabs is "
                + otp));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, smsApi,
                response -> {
                    showProgress(false);
                    Log.d(TAG, "sendOTP: response = " + response);
                    try {
                        JSONObject respObj = new JSONObject(response);
                        // The gateway reply must be JSON whose status string is "success". Any
                        // other status shows the reply's msg, and a reply that is not JSON ends in
                        // the catch block as a toast.
                        if (respObj.getString("status").equals("success")) {
                            Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // The dialog is not cancelable, so it closes only through btnMinimize
                            // or a correct code. Minimizing drops it without sending the update.
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.dialog_otp);
                            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.show();

                            dialog.findViewById(R.id.btnMinimize).setOnClickListener(view -> dialog.dismiss());
                            TextInputEditText fieldOtp = dialog.findViewById(R.id.fieldOtp);
                            TextView btnVerify = dialog.findViewById(R.id.btnVerify);

                            btnVerify.setOnClickListener(view -> {
                                String enteredOtp = Objects.requireNonNull(fieldOtp.getText()).toString();
                                // The entry must match the otp field exactly; for example, if 4821
                                // was sent and 4821 is typed, the update is sent. A mismatch keeps
                                // the dialog open and shows an error on the field.
                                if (enteredOtp.equals(otp)) {
                                    Alerts.toast(context, "OTP Verified");
                                    sendUpdateRequest();
                                    dialog.dismiss();
                                } else {
                                    fieldOtp.requestFocus();
                                    fieldOtp.setError("Wrong OTP");
                                }
                            });

                        } else {
                            Alerts.toast(context, respObj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "sendOTP: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                },
                error -> {
                    showProgress(false);
                    Alerts.handleVolleyError(error, "sendOTP", context, true);
                });

        queue.add(stringRequest);
    }

    /**
     * Returns true only when the name is non-empty and Validation.mobile accepts the number; email
     * is read but not tested here. When both fail, only the name field gets the error, because
     * name is checked first. It also refreshes the name, mobile and email fields from the inputs,
     * which later steps depend on.
     */
    private boolean verifyInputs() {
        if (NetworkUtils.isConnected(context)) {

            name = Objects.requireNonNull(fieldName.getText()).toString();
            mobile = Objects.requireNonNull(fieldMobile.getText()).toString();
            email = Objects.requireNonNull(fieldEmail.getText()).toString();

            if (!name.isEmpty() && Validation.mobile(mobile)) {
                return true;
            } else {
                if (name.isEmpty()) {
                    fieldName.requestFocus();
                    fieldName.setError("Name required");
                } else if (!Validation.mobile(mobile)) {
                    fieldMobile.requestFocus();
                    fieldMobile.setError("Invalid mobile");
                }
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
        return false;
    }

    /**
     * Connectivity is checked with ConnectivityReceiver here, not NetworkUtils. Each text value
     * becomes a text/plain part keyed by the names the server expects.
     */
    private void sendUpdateRequest() {
        if (ConnectivityReceiver.isConnected()) {
            showProgress(true);
            RequestBody userId = RequestBody.create(MediaType.parse("text/plain"), user.getUserId());
            RequestBody userName = RequestBody.create(MediaType.parse("text/plain"), name);
            RequestBody userMobile = RequestBody.create(MediaType.parse("text/plain"), mobile);
            RequestBody userEmail = RequestBody.create(MediaType.parse("text/plain"), email);

            Map<String, RequestBody> partMap = new HashMap<>();
            partMap.put("user_id", userId);
            partMap.put("user_fullname", userName);
            partMap.put("user_phone", userMobile);
            partMap.put("user_email", userEmail);

            if (imgUri != null) {
                Log.d(TAG, "One image found");
                // The picked content URI is turned into a file path with a .png suffix and sent as
                // image/png, whatever the picked image's real format.
                File file = new File(FileUtils.getFilePathFromURI(context, imgUri, ".png"));
                RequestBody image = RequestBody.create(MediaType.parse("image/png"), file);
                // The key contains quotes, so when it is written into a form-data name it closes
                // the name and adds a filename attribute to the image part.
                partMap.put("image\"; filename=\"MyImage.png\"", image);
            } else {
                Log.e(TAG, "No image was selected");
            }

            Log.d(TAG, "updateProfile: params = " + partMap.toString());
            // API call with MultiPart params
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseURL.URL_BASE)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    // callbacks on the main thread, as on a device (Retrofit looks for the Dalvik VM)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            PostDataService getResponse = retrofit.create(PostDataService.class);
            Call<ResponseBody> call = getResponse.updateProfile(partMap);
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    showProgress(false);
                    // Retrofit puts non-2xx replies into errorBody, not body, so those also end in
                    // the "response.body is null" toast.
                    if (response.body() != null) {
                        String json = null;   //convert your response object to string before converting it to JsonObject
                        try {
                            json = response.body().string();
                            Log.d(TAG, "onResponse: sendUpdateRequest -> json = " + json);
                            try {
                                JSONObject respObj = new JSONObject(json);

                                // Here status is read as a boolean, unlike the string status in
                                // sendOTP. The server's data values overwrite the local User,
                                // including the new image name, so the stored copy matches what
                                // the server accepted.
                                if (respObj.getBoolean("status")) {
                                    JSONObject dataObj = respObj.getJSONObject("data");
                                    user.setName(dataObj.getString("user_fullname"));
                                    user.setMobile(dataObj.getString("user_phone"));
                                    user.setEmail(dataObj.getString("user_email"));
                                    user.setImage(dataObj.getString("user_image"));
                                    Storage.saveUser(context, user);
                                    Alerts.toast(context, "Updated Successfully");
                                    // RESULT_OK tells the caller to redraw; ProfileActivity checks
                                    // for it under request code 2.
                                    setResult(RESULT_OK);
                                    Transitions.finishActivity(context);
                                } else {
                                    Alerts.toast(context, respObj.getString("message"));
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "doInBackground: " + e.getMessage());
                                Alerts.toast(context, "doInBackground: " + e.getMessage());
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "onResponse: uploadFile -> " + e.getMessage());
                            Alerts.toast(context, "onResponse: uploadFile -> " + e.getMessage());
                        }
                    } else {
                        Log.e(TAG, "onResponse: uploadFile -> response.body is null");
                        Alerts.toast(context, "response.body is null");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    showProgress(false);
                    Log.e(TAG, "onFailure: uploadFile -> " + t.getMessage());
                    Alerts.toast(context, "onFailure: uploadFile -> " + t.getMessage());
                }
            });
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Looks up the overlay on each call. Showing it also clears focus and closes the keyboard, so
     * input stops while a request is pending.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);

        if (show) {
            layoutParent.clearFocus();
            quabelia.city.passenger.utils.System.closeKeyboard(context);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //detects request codes
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that returns a data URI replaces imgUri; cancelling keeps any
        // earlier pick. The local URI is shown at once, before any upload.
        if (requestCode == Const.RC_PICK_IMG && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                imgUri = data.getData();
                imgProfile.setImageURI(imgUri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Const.RC_READ_N_WRITE_EXTERNAL_STORAGE) {
            // Only the first result is checked, which belongs to READ_EXTERNAL_STORAGE given the
            // order of the array in pickImage.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Permission granted, proceed with your operation.
                Log.e(TAG, "onRequestPermissionsResult: Permission granted");
                Alerts.toast(context, "Permission granted");
            } else {
                // Permission denied, show a message.
                Log.e(TAG, "onRequestPermissionsResult: Permission denied");
                Alerts.toast(context, "Permission denied");
            }
        } else {
            Log.e(TAG, "onRequestPermissionsResult: Permission request was canceled");
        }
    }

    // toolbar icons
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar Up arrow goes through onBackPressed, so both ways out use the same
            // finish transition.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes through Transitions. The result stays at the default canceled value unless
        // setResult ran earlier.
        Transitions.finishActivity(context);
    }

    @Override
    protected void onDestroy() {
        // queue exists only after sendOTP, hence the null check. Stopping it halts the queue's
        // dispatcher threads when the screen goes away.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
