/*
 * Receives Firebase Cloud Messaging events for the app and turns them into notifications or
 * background work. A new token enqueues FcmRegistrationIntentService. An incoming message takes
 * one of three paths: a newentity data key shows a notification that opens SplashActivity with
 * that entity id; otherwise the gcmdata key is parsed as JSON, and a non-blank dataquery enqueues
 * FcmUpdateDbIntentService, while a non-blank message shows a notification that may carry a
 * downloaded picture and may open another app or its store page. Values parsed from the JSON are
 * kept in fields that the later steps of the same call read.
 */
package com.seltavik.ld.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.turkish.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmIntentService extends FirebaseMessagingService {

    private NotificationManager notificationManager;
    /**
     * Holds the big picture style that is applied only when an image URL is present.
     */
    private NotificationCompat.BigPictureStyle notificationBuilder;
    private Bitmap largeIcon;

    /**
     * Values parsed from a gcmdata message and read later in the same call.
     */
    private String packageName = "";
    private String tableName = "";
    private String dataQuery = "";
    private String imageUrl;
    private String nextReadyTopic = "";
    private String message = "";
    /**
     * 0 until a gcmdata message sets it to 127; notifications posted with the same id replace one
     * another.
     */
    private int notificationId = 0;
    private int entityId = 0;

    private static int getNotificationIcon() {
        // From Lollipop on, the dedicated logo drawable is used; on older versions the launcher
        // icon is used.
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.android_l_logo : R.mipmap.ic_launcher;
    }

    @Override
    public final void onNewToken(String s) {
        // Job id 1001 identifies this work to JobIntentService; work for the same service must
        // always use the same id.
        super.onNewToken(s);
        // Start the registration service for the new token.
        JobIntentService.enqueueWork(this, FcmRegistrationIntentService.class, 1001, new Intent());
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        JSONObject jsonData = null;
        String gcmDataStr = null;

        // Messages with newentity take only this path and return, so their gcmdata is never read.
        if (remoteMessage.getData().containsKey("newentity")) {
            String newEntity = remoteMessage.getData().get("newentity");
            // The text comes from the notification payload, so this path expects one to arrive
            // alongside the data key.
            String messageStr = remoteMessage.getNotification().getBody();


            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("fromGcm", true);
            // newentity must be a decimal integer; otherwise parseInt throws NumberFormatException
            // out of this method.
            intent.putExtra("gcm_entity_id", Integer.parseInt(newEntity));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the pending intent be sent once, and FLAG_IMMUTABLE keeps its
            // extras fixed.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android O a notification must name an existing channel; both notification paths
            // create the same channel id before posting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel
                CharSequence name = "Speak Turkish App Notification";
                String description = "General app Notification";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel("Language app notification", name, importance);
                mChannel.setDescription(description);
                mChannel.enableLights(true);
                mChannel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_action_bar));
                mChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Language app notification")
                    .setSmallIcon(getNotificationIcon())
                    .setTicker("Speak Turkish")
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setContentTitle("Speak Turkish")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(messageStr));
            notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar));
            notificationBuilder.setContentIntent(pendingIntent);
            Notification notification = notificationBuilder.setSound(defaultSoundUri).setContentText(messageStr).build();
            // Assigning instead of adding replaces any flags the builder set, leaving only
            // auto-cancel.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId, notification);
            return;
        }

        gcmDataStr = remoteMessage.getData().get("gcmdata");

        try {
            // A missing "gcmdata" key gives null, so no object is built and jsonData stays null. A
            // malformed string throws, the catch leaves jsonData null, and the method returns.
            jsonData = gcmDataStr == null ? null : new JSONObject(gcmDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonData == null) {
            return;
        }

        // Only these two are cleared; the other parsed fields keep the values of an earlier
        // message when a key is absent.
        message = "";
        imageUrl = "";

        notificationId = 127;
        try {
            // Each key is read in its own try, so a missing or mistyped key leaves only that value
            // unchanged.
            message = jsonData.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            imageUrl = jsonData.getString("image");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            packageName = jsonData.getString("package");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getInt also accepts a numeric string: an entity of 42 or "42" gives 42, while an
            // empty string skips the assignment.
            if (jsonData.getString("entity") != null
                    && !jsonData.getString("entity").equalsIgnoreCase("")) {
                entityId = jsonData.getInt("entity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (jsonData.getString("table") != null
                    && !jsonData.getString("table").trim()
                    .equalsIgnoreCase("")) {
                tableName = jsonData.getString("table");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dataQuery = jsonData.getString("dataquery");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            nextReadyTopic = jsonData.getString("topic_ready");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-blank dataquery takes priority: the database update job receives the message, and
        // no notification is shown here.
        if (dataQuery != null && !dataQuery.trim().equalsIgnoreCase("")) {
            try {
                Intent intent = new Intent();
                intent.putExtra("intent_fcm_message_str", message);
                intent.putExtra("intent_fcm_update_data_body_str", dataQuery);
                intent.putExtra("intent_fcm_next_ready_topic", nextReadyTopic);
                intent.putExtra("imageName", imageUrl);

                // Job id 1004 keeps this work apart from the registration job enqueued with 1001.
                JobIntentService.enqueueWork(this, FcmUpdateDbIntentService.class, 1004, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (message != null
                && !message.trim().equalsIgnoreCase("")) {
            try {
                notificationBuilder = new NotificationCompat.BigPictureStyle();
                notificationBuilder.setSummaryText(message);
                try {
                    // An empty value or the literal text null means no image.
                    if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
                        URL finalUrl = new URL(imageUrl);
                        // The picture is downloaded before the notification is posted; an
                        // IOException is caught, so the notification still appears without it.
                        largeIcon = BitmapFactory.decodeStream((InputStream) finalUrl.getContent());
                        notificationBuilder.bigPicture(largeIcon);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent();

                // The target is chosen in order: the launch intent of the named package if it is
                // installed, otherwise a store page view for it, and the splash screen if no
                // package is given or the lookup throws.
                if (packageName != null && !packageName.equalsIgnoreCase("")) {
                    PackageManager manager = getApplicationContext().getPackageManager();
                    try {
                        if (manager.getLaunchIntentForPackage(packageName) != null) {
                            intent = manager.getLaunchIntentForPackage(packageName);
                            intent.putExtra("gcm_entity_id", entityId);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                        }

                    } catch (Exception e) {
                        intent.setClass(getApplicationContext(),
                                SplashActivity.class);
                        intent.putExtra("gcm_entity_id", entityId);
                    }

                } else {
                    intent.setClass(getApplicationContext(),
                            SplashActivity.class);
                    intent.putExtra("gcm_entity_id", entityId);

                }

                // These extras are added whichever target was chosen, including the store view.
                intent.putExtra("fromGcm", true);
                intent.putExtra("gcm_entity_id", entityId);

                // FLAG_UPDATE_CURRENT makes an existing matching pending intent take these new
                // extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Create the NotificationChannel
                    CharSequence name = "Speak Turkish App Notification";
                    String description = "General app Notification";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel("Language app notification", name, importance);
                    mChannel.setDescription(description);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_action_bar));
                    mChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(mChannel);
                }
                // Getting notification from build
                Notification notification = null;

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "Language app notification");

                // Both branches build the same notification; with an image, the final setStyle
                // replaces the big text style with the picture style.
                if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
                    mBuilder.setSmallIcon(getNotificationIcon()).setTicker("Speak Turkish").setWhen(0L).setAutoCancel(true).setContentTitle("Speak Turkish").setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                    mBuilder.setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar));
                    mBuilder.setContentIntent(pendingIntent);
                    notification = mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentText(message).setStyle(notificationBuilder).build();
                } else {
                    mBuilder.setSmallIcon(getNotificationIcon()).setTicker("Speak Turkish").setWhen(0L).setAutoCancel(true).setContentTitle("Speak Turkish").setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                    mBuilder.setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar));
                    mBuilder.setContentIntent(pendingIntent);
                    notification = mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentText(message).build();
                }
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(notificationId, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
