/*
 * Builds and posts the word-of-the-day notification as an AsyncTask. The constructor reads the
 * stored category and language names from shared preferences. doInBackground then runs
 * loadWordOfTheDay off the main thread: it chooses a category if none is stored, fetches five
 * translated interface strings and a random word, and translates the target language name.
 * onPostExecute uses those fields on the main thread to fill in the message and post a
 * notification that opens SplashActivity with the word's details. The fields are the only link
 * between the two phases, so they must be set in that order.
 */
package com.seltavik.ld.lang.notificationWod;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.model.CategoryStatus;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class WordOfTheDayNotifier extends AsyncTask
{
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private HashMap<String, String> translations;
    private ArrayList<String> translationKeys, categoryWords = null;
    private String targetLanguageName = null;
    private String baseLanguageName = null;
    private String wordOfTheDayCategory = null;
    private ArrayList<CategoryStatus> userCategories = null;
    private Word wordOfTheDay;

    /**
     * Needs a real context. Each construction logs one wod_notification_count analytics event, and
     * preferences that are missing read back as empty strings.
     */
    WordOfTheDayNotifier(Context context)
    {
        this.context = context;
        wordOfTheDay = null;
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        prefsEditor = prefs.edit();
        targetLanguageName = prefs.getString("target_language_name", "");
        wordOfTheDayCategory = prefs.getString("wordOfTheDayCategoryName", "");
        baseLanguageName = prefs.getString("base_language_name", "");
        wordOfTheDay = new Word();
        Analytics.getInstance(context);
        Analytics.logEvent("wod_notification_count");
    }

    /**
     * Leaves every field at its default, including a null context.
     */
    public WordOfTheDayNotifier()
    {
    }

    private Void loadWordOfTheDay()
    {
        try
        {
            // A category is chosen only when none was stored, and an empty string counts as not
            // stored.
            if (wordOfTheDayCategory == null || wordOfTheDayCategory.equalsIgnoreCase(""))
            {
                DatabaseUtils.init(context);
                // When category rows exist, a random one is drawn from those marked selected.
                // Otherwise, or if the list comes back null or empty, the English name of a random
                // super category is drawn.
                if (!DatabaseUtils.isWodCategoryTableEmpty())
                {
                    userCategories = new ArrayList<>();
                    DatabaseUtils.init(context);
                    userCategories = DatabaseUtils.getWodCategories();

                    if (userCategories != null && userCategories.size() > 0)
                    {
                        categoryWords = new ArrayList<>();
                        for (int i = 0; i < userCategories.size(); i++)
                        {
                            if (userCategories.get(i).selected)
                            {
                                categoryWords.add(userCategories.get(i).categoryName);
                            }
                        }
                        System.out.println("replace words : " + categoryWords.size());
                        // If no row is selected, the list is empty and nextInt(0) throws
                        // IllegalArgumentException. The catch below then leaves the category as
                        // the empty stored string.
                        wordOfTheDayCategory = categoryWords.get(new Random().nextInt(categoryWords.size()));
                    }
                    else
                    {
                        categoryWords = new ArrayList<>();
                        LanguageDatabase.getInstance(context);
                        categoryWords = LanguageDatabase.getSuperCategoryEnglishNames();
                        wordOfTheDayCategory = categoryWords.get(new Random().nextInt(categoryWords.size()));
                    }
                }
                else
                {
                    categoryWords = new ArrayList<>();
                    LanguageDatabase.getInstance(context);
                    categoryWords = LanguageDatabase.getSuperCategoryEnglishNames();
                    wordOfTheDayCategory = categoryWords.get(new Random().nextInt(categoryWords.size()));
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        System.out.println("Wodcategoryname : " + wordOfTheDayCategory + "targetLang : " + targetLanguageName + "baselang :- " + baseLanguageName);
        System.out.println("notification WodGenerateNotification");
        // Loads the five interface strings by key. onPostExecute uses msgWordOfTheDay as the title
        // and lblWodNotificationMessage as the message template.
        translations = new HashMap<>();
        translationKeys = new ArrayList<>();
        translationKeys.add("msgWordOfTheDay");
        translationKeys.add("lblAppName");
        translationKeys.add("lblsettingIsCalled");
        translationKeys.add("lblSettingIn");
        translationKeys.add("lblWodNotificationMessage");
        DatabaseUtils.init(context);
        translations = DatabaseUtils.getKeyTextMap(translationKeys);

        LanguageDatabase.getInstance(context);
        // getInstance is called for its side effect before each static LanguageDatabase call. The
        // word is drawn from the chosen category, and a null result makes onPostExecute skip the
        // notification.
        wordOfTheDay = LanguageDatabase.getRandomSampleWord(wordOfTheDayCategory, targetLanguageName, baseLanguageName);
        if (targetLanguageName != null)
        {
            LanguageDatabase.getInstance(context);
            // Replaces the stored target language name with the result of getLanguageTranslation
            // for the base language name and target_language_id (0 if absent). This is the name
            // the message shows.
            targetLanguageName = LanguageDatabase.getLanguageTranslation(prefs.getString("base_language_name", ""), prefs.getInt("target_language_id", 0));
        }
        System.out.println("targetLang: " + targetLanguageName);
        return null;
    }

    @Override
    protected final void onPostExecute(Object o)
    {
        Void result = (Void) o;
        super.onPostExecute(result);
        if(wordOfTheDay != null)
        {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String messageText = translations.get("lblWodNotificationMessage");

            // String.replace swaps every occurrence of each placeholder. For example, with
            // wordName "water", targetWord "su" and language "Turkish", the template "@ is # in $"
            // becomes "water is su in Turkish". Without a template, an English sentence of the
            // same shape is built instead.
            messageText = messageText != null ? messageText
                    .replace("@", wordOfTheDay.wordName)
                    .replace("#", wordOfTheDay.targetWord)
                    .replace("$", targetLanguageName)
                : "\'" + wordOfTheDay.wordName + "\' is called \'" + wordOfTheDay.targetWord + "\' in  " + targetLanguageName + "!";

            // NEW_TASK allows the launch from outside an activity, and CLEAR_TOP removes
            // activities above an existing SplashActivity. The extras carry the word and the
            // fromWod flag to the screen that opens.
            Intent intent = new Intent().setClass(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            System.out.println("WOD word:- " + wordOfTheDay.wordName + " & id:- " + wordOfTheDay.wordId);
            intent.putExtra("categoryName", "Word of the day");
            intent.putExtra("wordName", wordOfTheDay.wordName);
            System.out.println("Wod category name : = " + wordOfTheDay.wordName);
            intent.putExtra("wordId", wordOfTheDay.wordId);
            System.out.println("Wod put category name : = " + wordOfTheDayCategory);
            intent.putExtra("wordCategoryName", wordOfTheDayCategory);
            intent.putExtra("fromWod", true);
            // Resets word_of_the_day_dialog_showed to false each time a notification is built.
            prefsEditor.putBoolean("word_of_the_day_dialog_showed", false).apply();

            // With request code 0 and FLAG_UPDATE_CURRENT, each notification reuses one
            // PendingIntent and overwrites its extras. FLAG_IMMUTABLE is required for apps
            // targeting Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String NOTIFICATION_CHANNEL = "Language local notification";
            // Notification channels exist only from API 26. Creating a channel whose id is already
            // registered does not reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL, "Speak Turkish Daily Notification", importance);
                notificationChannel.setDescription("Word of the day to make you indulge in the language!");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(androidx.core.content.ContextCompat.getColor(context, R.color.bg_action_bar));
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL);
            builder.setContentIntent(pendingIntent);

            builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.android_l_logo : R.mipmap.ic_launcher)
                    .setTicker("Speak Turkish").setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo)).setAutoCancel(true).setContentTitle(translations.get("msgWordOfTheDay")).setContentText(messageText).setStyle(new NotificationCompat.BigTextStyle().bigText(String.valueOf(messageText)));
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 100 means each new word-of-the-day notification replaces the previous
            // one instead of stacking.
            mNotificationManager.notify(100, builder.build());
        }
        else
        {
            System.out.println("WOD word:- word empty ");
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadWordOfTheDay();
    }
}
