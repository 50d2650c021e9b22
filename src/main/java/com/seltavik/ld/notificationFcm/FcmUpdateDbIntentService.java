/*
 * Parses an FCM data payload passed in the intent into update, delete and image-change records,
 * applies them to the local language database, and removes matching voice files. If any record was
 * processed, it then posts a notification and moves the FCM topic subscription. The payload flows
 * from intent extras into three record lists built by the parsing loop, and later blocks read
 * those lists in a fixed order: updates, deletions, then file removals. Shared preferences supply
 * the extraction path and the stored topic, and receive the new topic. The success flag is what
 * links record processing to the notification and topic steps.
 */
package com.seltavik.ld.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.UpdateRecord;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Applies database updates, deletions and voice file removals received through FCM,
 * then shows a notification and moves the topic subscription to the next ready topic.
 */
public class FcmUpdateDbIntentService extends JobIntentService {
    /**
     * Opened at the start of each work item; prefs supply the voice extraction path and the
     * current topic, and the editor stores the next topic.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String updateDataBody,imageName;
    /**
     * Gates the notification and topic switch; each non-empty record list sets it true, and only
     * an exception escaping a block's outer try clears it, since per-record failures are caught
     * inside.
     */
    private boolean success = false;
    /**
     * Built only when the update body is non-empty; while null, each processing block below is
     * skipped.
     */
    private ArrayList<UpdateRecord> updateList, deleteList,imageChangeList;
    private String message;
    private String nextReadyTopic;
    private int notificationId;

    @Override
    public final void onHandleWork(Intent intent) {
        prefs = this.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            // Fixed at 127, so each posted notification replaces the previous one with the same
            // id.
            notificationId = 127;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        message = intent.getStringExtra("intent_fcm_message_str");
        updateDataBody = intent.getStringExtra("intent_fcm_update_data_body_str");
        imageName = intent.getStringExtra("imageName");
        nextReadyTopic = intent.getStringExtra("intent_fcm_next_ready_topic");
        if (updateDataBody != null && !updateDataBody.equalsIgnoreCase("")) {
            updateList = new ArrayList();
            deleteList = new ArrayList();
            imageChangeList = new ArrayList();
            // Records are separated by '^^' and fields within a record by '#@#', and each field is
            // a key and a value split on '#$#'. For example
            // 'entity_id#$#5#@#entity_table_name#$#words#@#action#$#delete' yields one delete
            // record for id 5.
            String[] recordsArray = updateDataBody.split("\\^\\^");
            for (int j = 0; j < recordsArray.length; j++) {
                String[] rowArray = recordsArray[j].split("#@#");
                boolean isUpdateAction = false, isDeleteAction = false,isImageChangeAction = false;
                UpdateRecord record = new UpdateRecord();
                for (int i = 0; i < rowArray.length; i++) {
                    String key = rowArray[i].split("#\\$#")[0];
                    // The -1 limit keeps an empty trailing value, so 'value#$#' gives an empty
                    // string instead of dropping the element. A field without '#$#' has no index 1
                    // and throws here, outside any try, ending the work item.
                    String value = rowArray[i].split("#\\$#", -1)[1];
                    if ("entity_id".equalsIgnoreCase(key)) {
                        record.entityId = value;
                    } else if ("entity_table_name".equalsIgnoreCase(key)) {
                        record.entityTableName = value;
                    } else if ("column_name".equalsIgnoreCase(key)) {
                        record.columnName = value;
                    } else if ("value".equalsIgnoreCase(key)) {
                        record.value = value;
                    } else if ("action".equalsIgnoreCase(key)) {
                        if ("update".equalsIgnoreCase(value)) {
                            isUpdateAction = true;
                        } else if ("delete".equalsIgnoreCase(value)) {
                            isDeleteAction = true;
                        } else if("imagechange".equalsIgnoreCase(value)){
                            isImageChangeAction = true;
                        }
                    }
                }
                // If a record carries several action fields, update wins over delete and delete
                // over imagechange; repeated non-action keys keep their last value.
                if (isUpdateAction) {
                    updateList.add(record);
                } else if (isDeleteAction) {
                    deleteList.add(record);
                }else if(isImageChangeAction){
                        imageChangeList.add(record);
                }
            }
        }
        if (updateList != null && updateList.size() > 0) {
            success = true;
            try {
                String entityTableName, entityId, columnName, value;
                for (int i = 0; i < updateList.size(); i++) {
                    entityTableName = updateList.get(i).entityTableName;
                    entityId = updateList.get(i).entityId;
                    columnName = updateList.get(i).columnName;
                    value = updateList.get(i).value;
                    // Records missing any of the four fields are skipped, and all parts are
                    // trimmed before the write. Per-record exceptions are only logged, so one bad
                    // row neither stops the rest nor clears success.
                    if (entityTableName != null && entityId != null && columnName != null && value != null) {
                        try {
                            // The returned instance is unused; the call comes before each static
                            // database operation.
                            LanguageDatabase.getInstance(this);
                            LanguageDatabase.updateKeyValue(entityTableName.trim(), entityId.trim(), columnName.trim(), value.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        if (deleteList != null && deleteList.size() > 0) {
            // Setting success again here means a failure in the update block is overridden
            // whenever the delete list is non-empty, and the same holds for the image block after
            // this one.
            success = true;
            try {
                String entityTableName, entityId;
                for (int i = 0; i < deleteList.size(); i++) {
                    entityTableName = deleteList.get(i).entityTableName;
                    entityId = deleteList.get(i).entityId;
                    if (entityTableName != null && entityId != null) {
                        try {
                            LanguageDatabase.getInstance(this);
                            // Each delete is applied to two stores, the language database by key
                            // and then DatabaseUtils by numeric id.
                            LanguageDatabase.deleteKeys(entityTableName.trim(), entityId.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (entityTableName != null && entityId != null) {
                        try {
                            DatabaseUtils.init(this);
                            // A non-numeric id makes parseInt throw; the inner catch logs it, so
                            // the first deletion still stands.
                            DatabaseUtils.deleteEntity(Integer.parseInt(entityId.trim()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        if (imageChangeList!=null && imageChangeList.size()>0){
            success = true;
            try{
                String entityTableName, entityId;
                // audioList gathers file names across all records while imagesList is reset per
                // record, so a skipped or failed lookup contributes an empty list.
                ArrayList<String> imagesList,audioList=new ArrayList<>();
               for(int i=0; i<imageChangeList.size();i++){
                    imagesList=new ArrayList<>();
                    entityTableName = imageChangeList.get(i).entityTableName;
                    entityId = imageChangeList.get(i).entityId;
                    if (entityTableName != null && entityId != null) {
                        try {
                            LanguageDatabase.getInstance(this);
                            imagesList=LanguageDatabase.getImagesForKeys(entityTableName.trim(), entityId.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    audioList.addAll(imagesList);
                }
                if(audioList.size()>0){
                   for(int i=0;i<audioList.size();i++){
                       // Each name is resolved under the 'voice/' folder of the stored extraction
                       // path; missing files are skipped and the result of delete is not checked.
                       File audio=new File(prefs.getString("extractionPath","")+"voice/"+audioList.get(i));
                       try {
                           if (audio.exists()) {
                               audio.delete();
                           }
                       }catch (Exception e){
                           e.printStackTrace();
                       }
                   }
                }

            }catch (Exception e){
                e.printStackTrace();
                success = false;
            }

        }
        // Without a non-blank message no notification is posted, but the topic switch below still
        // runs.
        if (success) {
            if (message != null && !message.trim().equalsIgnoreCase("")) {
                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
                s.setSummaryText(message);
                try {
                    // imageName is used as a URL, and the literal string 'null' is treated as
                    // absent. A malformed URL or failed download is an IOException and leaves the
                    // picture style with only its summary text.
                    if (imageName != null && !imageName.equalsIgnoreCase("") && !imageName.equalsIgnoreCase("null")) {
                        URL url = new URL(imageName);
                        s.bigPicture(BitmapFactory.decodeStream((InputStream) url.getContent()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent2 = new Intent();
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.setClass(getApplicationContext(), SplashActivity.class);
                intent2.putExtra("fromGcm", true);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                // notification and refreshes its extras.
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Channels exist only from Android O; creating an existing channel id again
                // updates it rather than failing, and this id must match the one given to the
                // builder below.
                if (android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel notificationChannel = new NotificationChannel("Language app notification", "Speak Turkish App Notification", importance);
                    notificationChannel.setDescription("General app Notification");
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_action_bar));
                    notificationChannel.enableVibration(true);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "Language app notification");
                // The two branches differ only in the final setStyle, which replaces the big-text
                // style with the picture style when an image name is given.
                if (imageName != null && !imageName.equalsIgnoreCase("") && !imageName.equalsIgnoreCase("null")) {
                    mBuilder = mBuilder.setSmallIcon(AppHelper.getNotificationIcon()).setTicker("Speak Turkish")
                            .setWhen(0L).setAutoCancel(true)
                            .setContentTitle("Speak Turkish").setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                    mBuilder.setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar));
                    mBuilder.setContentIntent(contentIntent);
                    mBuilder = mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentText(message)
                            .setStyle(s);
                } else {
                    mBuilder = mBuilder.setSmallIcon(AppHelper.getNotificationIcon()).setTicker("Speak Turkish")
                            .setWhen(0L).setAutoCancel(true)
                            .setContentTitle("Speak Turkish").setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                    mBuilder.setColor(getApplicationContext().getResources().getColor(R.color.bg_action_bar));
                    mBuilder.setContentIntent(contentIntent);
                    mBuilder = mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentText(message);
                }
                Notification notification = mBuilder.build();
                // Assigning flags overwrites any flags the builder set, leaving only auto-cancel.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(notificationId, notification);
            }
            try {
                if (nextReadyTopic != null && !nextReadyTopic.equalsIgnoreCase("")) {
                    // Topics are formed as '127.' plus a version; with no stored topic the default
                    // gives '127.1.0', and a next topic of '2.0' subscribes to '127.2.0' and its
                    // prefixed form.
                    String currentTopic = "127" + "." + prefs.getString("subscribed_topic", "1.0");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(currentTopic);
                    // Both the plain and the prefixed topic are left and then joined, so the two
                    // forms move together.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(FcmRegistrationIntentService.topicPrefix + "." + currentTopic);
                    FirebaseMessaging.getInstance().subscribeToTopic("127" + "." + nextReadyTopic);
                    FirebaseMessaging.getInstance().subscribeToTopic(FcmRegistrationIntentService.topicPrefix + ".127" + "." + nextReadyTopic);
                    // The new topic is saved right after the subscription calls are issued; those
                    // calls return Tasks and do not wait for the server.
                    prefsEditor.putString("subscribed_topic", nextReadyTopic).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
