/*
 * Shows a popup for one word: its target-language rendering and sample, plus buttons to share the
 * app, play the word's audio and toggle it as a favourite. The launching intent picks one of two
 * modes. The fromGcm mode carries only an id and a category and hides the favourite button. The
 * other mode also carries the word name, a category name and type, and the word-of-the-day flag.
 * The audioPlaying flag is shared by the audio button, onBackPressed, onPause and onDestroy. The
 * favourite state is kept in the first WordItem and mirrored to DatabaseUtils and the cloud on
 * each toggle.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class WordDialog extends Activity {

    private String categoryName;
    private String wordName;
    private TextView titleView;
    private TextView phoneticView;
    private TextView renderingView;
    private Button shareButton;
    private Button audioButton;
    private Button rateButton;
    private Button edubankButton;
    private int wordId;
    private TextView phoneticTextView;
    private TextView renderingTextView;
    private HashMap<String, String> labels;
    private ArrayList<WordItem> wordItems;
    private String wordCategoryName;

    private MediaPlayer mediaPlayer;
    private ActionBarHomeActivity homeActivity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Stays null in the fromGcm mode; it is read only when a favourite is added.
     */
    private String categoryType = null;
    /**
     * Set when an audio tap starts and cleared on completion, on any playback failure, and in
     * onPause. While it is true, Back and further audio taps are ignored.
     */
    public boolean audioPlaying = false;

    public boolean fromWod = false;
    public boolean fromGcm = false;

    @Override
    public void onBackPressed() {
        // While audio is playing, Back does nothing; pausing clears the flag, so Back works again
        // afterwards.
        if (!audioPlaying) {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Portrait orientation is requested only on API levels below 26.
        if (Build.VERSION.SDK_INT < 26){
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AppHelper.installCrashLogger();

        // A zero stopDayOffset hands over to the splash screen and finishes; the return keeps the
        // layout and intent handling from running.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }

        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The same preferences file is read again in the audio handler for extractionPath, and
        // holds the word-of-the-day and first-tap flags.
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        setContentView(R.layout.dialog_word);

        labels = ActionBarHomeActivity.loadStringMap();

        homeActivity = new ActionBarHomeActivity();

        fromGcm = getIntent().getBooleanExtra("fromGcm", false);
        // In this mode wordName, wordCategoryName and categoryType stay null and fromWod stays
        // false.
        if (fromGcm) {
            wordId = getIntent().getIntExtra("wordId", -1);
            categoryName = getIntent().getStringExtra("categoryName");
        } else {
            wordId = getIntent().getIntExtra("wordId", -1);
            categoryName = getIntent().getStringExtra("categoryName");
            wordName = getIntent().getStringExtra("wordName");


            System.out.println("Wod category name : = " + getIntent().getStringExtra("wordCategoryName"));
            wordCategoryName = getIntent().getStringExtra("wordCategoryName");


            categoryType = getIntent().getStringExtra("categoryType");
            fromWod = getIntent().getBooleanExtra("fromWod", false);
            if (fromWod) {
                // Records that the word-of-the-day dialog has been shown.
                prefsEditor.putBoolean("word_of_the_day_dialog_showed", true).apply();
            }
        }

        titleView = (TextView) findViewById(R.id.tv_title);
        phoneticView = (TextView) findViewById(R.id.tv_phonetic);
        renderingView = (TextView) findViewById(R.id.tv_rendring);
        shareButton = (Button) findViewById(R.id.btn_share);
        audioButton = (Button) findViewById(R.id.btn_audio);
        rateButton = (Button) findViewById(R.id.btn_rate);
        edubankButton = (Button) findViewById(R.id.btn_edubank);
        renderingTextView = (TextView) findViewById(R.id.tv_rendring_txt);
        phoneticTextView = (TextView) findViewById(R.id.tv_phonetic_txt);

        if (fromGcm) {
            // Hiding the favourite button means the favourite handler, which needs
            // wordCategoryName and categoryType, cannot run in the fromGcm mode.
            edubankButton.setVisibility(View.GONE);
        }

        renderingTextView.setText(labels.get("lblRendering"));
        phoneticTextView.setText(labels.get("lblPhonetic"));

        if (fromGcm) {
            titleView.setText(categoryName);
            LanguageDatabase.getInstance(WordDialog.this);
            wordItems = LanguageDatabase.getWordsInLanguages(wordId, WordDialog.this);
        } else {
            // For example, category "Food" and word "Apple" give the title Food 'Apple'; the
            // fromGcm branch shows only the category.
            titleView.setText(categoryName + " '" + wordName + "'");
            LanguageDatabase.getInstance(WordDialog.this);
            wordItems = LanguageDatabase.getWordsInAllLanguage(wordId, WordDialog.this, fromWod, wordCategoryName);
        }

        // Only the first item is shown; wordItems must be non-empty, because get(0) on an empty
        // list throws.
        phoneticView.setText(wordItems.get(0).targetSample);

        String rendering = wordItems.get(0).targetWord;
        // The rendering goes through the extra-font helper rather than a plain setText.
        ActionBarHomeActivity.setTextWithExtraFont(this, renderingView, rendering);

        DatabaseUtils.init(WordDialog.this);
        // The favourite flag on the first item is set here, so the click handler toggles on that
        // flag without asking DatabaseUtils again.
        if(DatabaseUtils.isFavourite(wordId)){
            edubankButton.setBackgroundResource(R.drawable.favourite_on);
            wordItems.get(0).setFavourite(true);
        }else{
            edubankButton.setBackgroundResource(R.drawable.favourite_off);
            wordItems.get(0).setFavourite(false);
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing starts only with a network connection; otherwise the localized
                // internet-error alert is shown.
                if (AppHelper.isNetworkConnected(WordDialog.this)) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hey! Check out Speak Turkish");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.turkish");

                    startActivity(Intent.createChooser(shareIntent, "Sharing Options"));
                } else {
                    AppHelper.showAlert(labels.get("msgInternetErrorAlert"), WordDialog.this);
                }
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap while audio is already playing is ignored.
                if (audioPlaying) {
                    return;
                }

                // The targetExample field holds the audio file name, which is joined to
                // extractionPath plus "voice/"; with extractionPath "/x/" and name "a.mp3" the
                // file is "/x/voice/a.mp3". A missing extractionPath leaves the relative path
                // "voice/a.mp3".
                final String audioFile = wordItems.get(0).targetExample;


                try {
                    // The flag and the active icon are set before the file check, which is why
                    // every path below that ends playback resets both.
                    WordDialog.this.audioPlaying = true;
                    audioButton.setBackgroundResource(R.drawable.ic_audio);
                    File targetFile = new File(getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE).getString("extractionPath", "") + "voice/" + audioFile);
                    if (targetFile.exists()) {
                        final Uri audioUri = Uri.fromFile(targetFile);
                        // Any earlier player is released before a new one is created, so only one
                        // is held at a time.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // MediaPlayer.create returns null when the file cannot be prepared; that
                        // is handled like the other playback failures below.
                        mediaPlayer = MediaPlayer.create(WordDialog.this, audioUri);
                        if (mediaPlayer == null) {
                            throw new IllegalStateException("audio cannot be prepared: " + audioFile);
                        }
                        // On completion the player is reset and released, and the idle flag and
                        // icon are restored.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.reset();
                                    mediaPlayer.release();
                                }
                                WordDialog.this.audioPlaying = false;
                                audioButton.setBackgroundResource(R.drawable.ic_audio_disable);
                            }
                        });
                        mediaPlayer.start();
                    } else {
                        // When the audio file is absent, the user is offered the download for
                        // AppHelper.pendingLanguage and the button returns to idle.
                        AppHelper.promptLanguageDownload(WordDialog.this, AppHelper.pendingLanguage);
                        WordDialog.this.audioPlaying = false;
                        audioButton.setBackgroundResource(R.drawable.ic_audio_disable);
                    }


                } catch (IllegalArgumentException e) {
                    // Each caught exception type restores the idle flag and icon, so the button
                    // and Back keep working after a failed play.
                    WordDialog.this.audioPlaying = false;
                    audioButton.setBackgroundResource(R.drawable.ic_audio_disable);
                    e.printStackTrace();
                } catch (SecurityException e) {
                    WordDialog.this.audioPlaying = false;
                    audioButton.setBackgroundResource(R.drawable.ic_audio_disable);
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    WordDialog.this.audioPlaying = false;
                    audioButton.setBackgroundResource(R.drawable.ic_audio_disable);
                    e.printStackTrace();
                }
            }
        });
        edubankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no signed-in user and first tap: suggest signing in
                if ( FirebaseAuth.getInstance().getCurrentUser() == null
                        && prefs.getBoolean("first_time_click_edubank", true)) {
                    // The first-tap flag is cleared before the dialog appears, so the sign-in
                    // suggestion shows at most once for this preferences file. The dialog does not
                    // block, so the favourite toggle below still runs on the same tap.
                    prefsEditor.putBoolean("first_time_click_edubank", false).apply();
                    new AlertDialog.Builder(WordDialog.this)
                            .setMessage(labels.get("lblMsgEduBankClickFirstTime"))
                            .setNegativeButton(labels.get("lblLater"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setPositiveButton(labels.get("lblSignIn"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Signing in is started by simulating a click on the static navigation
                            // header view.
                            ActionBarWithNavigationActivity.navHeaderTextView.performClick();
                        }
                    }).show();
                }

                // Removing a favourite deletes it locally and from the cloud, then clears the
                // item's flag so the next tap adds it again.
                if (wordItems.get(0).favourite) {
                    edubankButton.setBackgroundResource(R.drawable.favourite_off);
                    DatabaseUtils.init(WordDialog.this);
                    DatabaseUtils.removeFavourite(wordId);
                    AppHelper.removeFavouriteFromCloud(wordId);
                    wordItems.get(0).setFavourite(false);
                } else {
                    edubankButton.setBackgroundResource(R.drawable.favourite_on);
                    wordItems.get(0).setFavourite(true);

                    System.out.println("Wod category name : = " + wordCategoryName);

                    LanguageDatabase.getInstance(WordDialog.this);
                    // The category id is resolved from the word-of-the-day category name and type
                    // extras.
                    int categoryId = LanguageDatabase.getCategoryId(wordCategoryName, WordDialog.this, categoryType);

                    ArrayList<Word> tempWordList = new ArrayList<>();
                    LanguageDatabase.getInstance(WordDialog.this);
                    // The word's name and picture for the cloud copy come from the detail
                    // lookup by id, not from the extras.
                    tempWordList.add(LanguageDatabase.getWordDetailById(Integer.valueOf(wordId), WordDialog.this));

                    AppHelper.addFavouriteToCloud(wordId, tempWordList.get(0).wordName, tempWordList.get(0).imageName);

                    DatabaseUtils.init(WordDialog.this);
                    // The database name comes from the "dbName" preference, with the fixed default
                    // used when it is absent.
                    DatabaseUtils.addToEduBank(categoryId,
                            wordId,
                            prefs.getString("dbName", "pkg_iLP_ldprodlangpkg"),
                            0
                    );



                    // The success toast appears only when adding, not when removing.
                    Toast.makeText(WordDialog.this, labels.get("msgFavoriteSuccessfulAlert"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only a player that is still playing is released here; after normal completion the
        // listener has already released it.
        if (audioPlaying) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Releasing on pause stops playback and clears audioPlaying, so audio and Back work again
        // after resuming.
        if (audioPlaying) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            audioPlaying = false;
            audioButton.setBackgroundResource(R.drawable.ic_audio_disable);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // The detail-dialog event is logged; exceptions are printed so super.onStart always runs.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Word detail dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Analytics failures are printed and swallowed so super.onStop still runs.
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }


}
