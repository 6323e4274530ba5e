/*
 * Receives Firebase Cloud Messaging events for the passenger app: it stores refreshed tokens in
 * Prefs and turns incoming messages into system notifications or an in-app broadcast.
 * onMessageReceived uses the data map when it has entries and otherwise the notification part. A
 * data message of type request_accepted is forwarded as a local broadcast carrying driver and ride
 * fields. Any other message is posted on the shared "General Notification" channel. Data
 * notifications may also download an image synchronously and choose between the notifications
 * screen and the orders screen as the tap target.
 */
package quabelia.city.passenger.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import quabelia.city.passenger.acts.NotificationActivity;
import quabelia.city.passenger.acts.order.MyOrdersActivity;
import quabelia.city.passenger.utils.Alerts;
import quabelia.city.passenger.utils.Prefs;

import com.sydanex.user.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class FMS extends FirebaseMessagingService {

    /**
     * Log tag used by the image download error log.
     */
    private static final String TAG = FMS.class.getSimpleName();

    // this method will get called when token is refreshed
    @Override
    public void onNewToken(@NonNull String fcmToken) {
        Log.d(FMS.class.getSimpleName(), "onNewToken: fcmToken = " + fcmToken);

        // Store token in SharePref
        Prefs pref = new Prefs(this);
        // The token is only stored locally here; nothing in this class sends it anywhere.
        pref.setFCMToken(fcmToken);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Data payload takes precedence over notification payload
        if (remoteMessage.getData().size() > 0) {
            showNotification(remoteMessage.getData());
        }
        else if (remoteMessage.getNotification() != null) {
            // Notification-only messages arrive here only while the app is in the foreground; in
            // the background the system tray shows them without calling this method.
            showNotification(remoteMessage.getNotification());
        }

        else {
            // Reached only when the message has neither data nor a notification part. Messages
            // arrive on a worker thread, so the toast is posted to the main thread.
            new Handler(Looper.getMainLooper()).post(() -> Alerts.toastLong(this, "Failed to load notification"));
        }

    }

    // Show notification from notification payload
    private void showNotification(RemoteMessage.Notification rm) {

        // getSystemService may return null, hence the null checks before creating the channel and
        // before posting.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; below that, the builder's priority and defaults
        // alone decide how the notification appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Digital Ride";
            String description = "This is the primary notification_sound channel for Digital Ride";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists does not change its sound or vibration,
            // so whichever payload path first creates "General Notification" fixes those settings
            // for both.
            NotificationChannel mChannel = new NotificationChannel("General Notification", name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            // Vibration pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }


        // The id must match the channel created above, because on Android O and later a
        // notification on an unknown channel is not shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "General Notification");
        mBuilder.setAutoCancel(true)
                .setDefaults(6)
                .setContentTitle(rm.getTitle())
                .setContentText(rm.getBody())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(rm.getBody()))
                .setContentInfo("This is the primary notification_sound channel for Digital Ride");

        // A small icon is required; posting a notification without one fails.
        mBuilder.setSmallIcon(R.drawable.notification_icon);

        mBuilder.setColor(getResources().getColor(R.color.colorAccent));

        // Creates an intent for notification_sound item click
        Intent intent = new Intent(this, NotificationActivity.class); // Show notification_sound page
        // Request code 0 is used for every notification, so they all share and update a single
        // PendingIntent. FLAG_IMMUTABLE is required when targeting API 31 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);
        if (notificationManager != null) {
            // A random id per notification means new messages usually add a tray entry instead of
            // replacing the previous one; an id collision would replace it.
            notificationManager.notify(new Random().nextInt(), mBuilder.build());
        }
    }


    // Show notification from data payload
    private void showNotification(Map<String, String> data) {

        // Get type, title, message, order_id and image from data
        String type = data.get("type");
        // A request_accepted message shows nothing in the tray; it only forwards the driver
        // details to the running app.
        if (type != null && type.equals("request_accepted")) {
            setRideRequestStatus(data);
        }
        else {
            // Absent keys come back as null, and a null title or message simply leaves that text
            // out.
            String title = data.get("title");
            String message = data.get("message");
            String orderId = data.get("order_id");
            String imageUrl = data.get("image");

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // Builds an android.resource URI from the package name and the raw resource id,
            // pointing the channel and the builder at the bundled sound file.
            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + getPackageName() + "/" + R.raw.notification_sound);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Digital Ride";
                String description = "This is the primary notification_sound channel for Digital Ride";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("General Notification", name, importance);
                mChannel.setDescription(description);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.BLUE);
                mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                // This channel setup carries the custom sound, which only takes effect if this
                // path is the first to create the channel.
                mChannel.setSound(soundUri, audioAttributes);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }


            // On Android O and later the channel's sound governs; the builder's setSound only
            // matters on older versions.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "General Notification");
            mBuilder.setAutoCancel(true) // Dismisses the notification_sound on click
                    .setDefaults(6)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setSound(soundUri)
                    .setContentInfo("This is the primary notification_sound channel for Digital Ride");

            mBuilder.setSmallIcon(R.drawable.notification_icon);

            // The image is fetched synchronously on the messaging worker thread, so a slow server
            // delays posting; a failed download keeps the text style.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                // Get actual image
                Bitmap notificationBitmap = getBitmapFromUrl(imageUrl);
                if (notificationBitmap != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                            .bigPicture(notificationBitmap);
                    // setStyle replaces the BigTextStyle set earlier, so with an image the
                    // expanded view shows the picture, not the long message.
                    mBuilder.setStyle(bigPictureStyle);
                }
            }

            mBuilder.setColor(getResources().getColor(R.color.colorAccent));

            // Creates an intent for notification_sound item click
            Intent intent = new Intent(this, NotificationActivity.class); // Show notification_sound page
            // Any non-empty order_id sends the tap to the orders screen, but the id itself is not
            // attached to the intent.
            if (orderId != null && !orderId.isEmpty()) // When order id is not null/empty
                intent = new Intent(this, MyOrdersActivity.class); // Show order page

            // Request code 0 is shared with the other path, but PendingIntents for different
            // target activities stay distinct; FLAG_UPDATE_CURRENT refreshes one that already
            // exists.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(pendingIntent);
            if (notificationManager != null) {
                notificationManager.notify(new Random().nextInt(), mBuilder.build());
            }
        }
    }

    /**
     * Copies seven string fields from the data map into a request_accepted broadcast; any absent
     * key becomes a null extra.
     */
    private void setRideRequestStatus(Map<String, String> data) {
        String lat = data.get("lat");
        String lng = data.get("lng");
        String driverId = data.get("driver_id");
        String driverName = data.get("driver_name");
        String rideId = data.get("ride_id");
        String vehicleTypeId = data.get("vehicle_type_id");
        String otp = data.get("otp");

        Intent intent = new Intent("request_accepted");

        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("driver_id", driverId);
        intent.putExtra("driver_name", driverName);
        intent.putExtra("ride_id", rideId);
        intent.putExtra("vehicle_type_id", vehicleTypeId);
        intent.putExtra("otp", otp);

        // LocalBroadcastManager delivers only inside this process, to receivers registered at that
        // moment, so if no screen is listening the event is dropped.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Get Bitmap from URL
    public Bitmap getBitmapFromUrl(String url) {
        // Returns null on a malformed URL, on a network failure or HTTP error status
        // (getInputStream throws for those), or when BitmapFactory cannot decode the bytes.
        HttpURLConnection conn = null;
        try {
            URL imgUrl = new URL(url);
            conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();

            // Try-with-resources closes the stream before the finally block disconnects the
            // connection.
            try (InputStream inputStream = conn.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            Log.e(TAG, "getBitmapFromUrl: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
