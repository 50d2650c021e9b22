/*
 * Provides a search screen over the word database. Each edit of the search field, and each speech
 * recognition result, runs a query through LanguageDatabase. It keeps the rows where the query
 * begins a token and lists them, or shows a contribute prompt when none match. Tapping a result
 * counts the tap in shared preferences, may show an interstitial ad once that count reaches three,
 * and then opens the word, or the upgrade page for a locked word when full access is off. The
 * microphone image starts or cancels a SpeechRecognizer session, and the recognizer's callbacks on
 * this activity retry or end it on error. A result from the contribute dialog can raise a
 * persisted counter that triggers the rate dialog.
 */
package com.seltavik.ld.lang.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.seltavik.ld.lang.adapter.GameSearchAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends ActionBarHomeActivity implements RecognitionListener {

    private boolean pendingFlag = false;
    long timestamp = 0;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * UI strings keyed by label name, filled in onCreate and also handed to the result adapter;
     * every labels.get call depends on it being loaded first.
     */
    private HashMap<String, String> labels;

    private ArrayList<Word> allWords;
    /**
     * Rows shown in the list. openWord indexes it by list position, so it must match the current
     * adapter's data; searchWords replaces both together.
     */
    private ArrayList<Word> matchedWords;
    private String searchText;
    private Intent wordIntent;
    private int searchLength;

    private EditText searchField;
    private ListView resultList;
    private RelativeLayout contributeLayout;
    private Button contributeButton;
    private TextView notFoundView;
    private RelativeLayout voiceLayout;

    /**
     * True when a rewarded video was watched within the last hour or a purchase flag is set. It
     * unlocks every word in openWord and is passed to the adapter.
     */
    private boolean hasFullAccess;
    private ImageView audioInsideImage;
    private ImageView audioOutsideImage;

    private int rateCounter;
    private int contributeCounter;
    /**
     * Local copy of the tap counter stored under for_search_interstitial_counter; it is re-read
     * from preferences on each tap.
     */
    private int interstitialCounter = 0;

    /**
     * Position of the last tapped result, kept in a field so the ad listener can open that word
     * after the ad closes.
     */
    private int clickedPosition = 0;
    private Animation blinkAnimation = null;

    /**
     * Gates the microphone. It is also set true when no dialect is available, which only means the
     * permission request is skipped.
     */
    private boolean audioPermissionGranted = false;

    /**
     * Built on each start tap and reused by onError to restart listening with the same settings.
     */
    private Intent recognizerIntent = null;
    private SpeechRecognizer speechRecognizer = null;
    /**
     * True from the mic tap that starts recognition until results, cancellation, pause or a
     * stopping error; onError ignores errors while it is false.
     */
    private boolean listening = false;
    private InterstitialAd interstitialAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.installCrashLogger();

        // When this offset is 0 the activity hands over to the splash screen and finishes before
        // any view or field is set up, so nothing below in onCreate runs.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }


        setContentView(R.layout.activity_search);
        labels = loadStringMap();
        Toolbar mActionBarToolbar = (Toolbar) this.findViewById(R.id.custom_toolbar);
        setupToolbar(labels.get("lblSearch"),mActionBarToolbar);

        prefs = this.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        contributeLayout = (RelativeLayout) this.findViewById(R.id.rl_contribute_layout);
        searchField = (EditText) this.findViewById(R.id.et_search_text);
        contributeButton = (Button) this.findViewById(R.id.btn_contribute);
        voiceLayout = (RelativeLayout) findViewById(R.id.ll_layout_voice);

        notFoundView = (TextView) this.findViewById(R.id.tv_search_not_found);
        searchField.requestFocus();
        resultList = (ListView) this.findViewById(R.id.lv_searched_items);
        audioInsideImage = (ImageView) findViewById(R.id.audio_inside_imageview);
        audioOutsideImage = (ImageView) findViewById(R.id.audio_outside_imageview);

        searchField.setHint(labels.get("lblSearchHint"));
        System.out.println("trans : " + labels.get("lblSearchTermNotFound"));


        notFoundView.setText(labels.get("lblSearchTermNotFound"));
        contributeButton.setText(labels.get("lblContribute"));

        long addFreeLastTime = prefs.getLong("rewarded_video_watch_time", 0);

        // Full access lasts one hour plus 1 ms after a rewarded video: if watched at time T,
        // access holds while now <= T + 3,600,001 ms. A missing timestamp reads as 0, far in the
        // past, so only the purchase flag can grant access then.
        if (System.currentTimeMillis() <= addFreeLastTime + 60 * 60 * 1000 + 1 || prefs.getBoolean("isTargetPurchased", false)) {
            hasFullAccess = true;
        }

        // Without a network the ad stays null; each later use checks for null first.
        if (AppHelper.isNetworkConnected(this)) {
            //creating interstitial ad for search category
            interstitialAd = getInterstitialAd();
        }


        // The recognizer reports to this activity's RecognitionListener methods. It is cancelled
        // in onPause and destroyed in onDestroy.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);

        //check for and ask permission for speech to text
        LanguageDatabase.getInstance(context);

        boolean isDialectAvailable = LanguageDatabase.showLanguageTag(prefs.getInt("base_language_id", 0));

        // Without a dialect the voice controls are hidden and the flag is forced true so the
        // microphone permission is never requested.
        if (!isDialectAvailable) {
            voiceLayout.setVisibility(View.GONE);
            audioPermissionGranted = true;
        }

        // Request code 503 is matched in onRequestPermissionsResult, which sets
        // audioPermissionGranted on a grant; until then, mic taps ask again.
        if (!audioPermissionGranted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 503);
        }


        // Mic tap: a network comes first, then permission, then the tap toggles between starting a
        // session and cancelling the current one.
        audioOutsideImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (AppHelper.isNetworkConnected(SearchActivity.this)) {
                    if (audioPermissionGranted) {
                        if (!listening) {
                            // Set before startListening so that an immediate onError is not
                            // dropped by its listening check.
                            listening = true;


                            LanguageDatabase.getInstance(getApplicationContext());
                            // Recognition language follows the base language stored under
                            // base_language_id.
                            String languageCode = LanguageDatabase.getLanguageIsoCode(prefs.getInt("base_language_id", 0));


                            System.out.println("lang code : " + languageCode);

                            // These strings are the values of RecognizerIntent's speech action,
                            // free-form model and calling-package extras; the minimum input length
                            // is set to 60,000 ms.
                            recognizerIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                            recognizerIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");


                            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode);


                            recognizerIntent.putExtra("calling_package", SearchActivity.this.getPackageName());


                            recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 60000);

                            try {
                                // Duration 0 is Toast.LENGTH_SHORT; the toast is offset 110 px
                                // from the vertical centre.
                                Toast toast = Toast.makeText(SearchActivity.this, labels.get("lblSpeakNowMsg"), 0);

                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 110);
                                toast.show();
                                blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
                                speechRecognizer.startListening(recognizerIntent);
                                audioInsideImage.startAnimation(blinkAnimation);

                            } catch (ActivityNotFoundException activityNotFoundException) {
                                System.out.println("exception : " + activityNotFoundException);
                            }

                        } else {
                            // A tap while listening cancels the session and stops the blink.
                            listening = false;
                            speechRecognizer.cancel();
                            audioInsideImage.clearAnimation();
                        }

                    } else {

                        ActivityCompat.requestPermissions(SearchActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 503);
                    }
                } else {
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), 1);

                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }


        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the whole trimmed field rather than the changed slice, so "  cat "
                // searches "cat" and a cleared field gives an empty query.
                searchText = searchField.getText().toString().trim();

                searchWords(searchText);

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

    }

    /**
     * API to search words from database based on the search query and pupulate the listview
     *
     * @param query - search query
     */
    private void searchWords(final String query) {

        searchLength = query.length();
        // Both lists are replaced on every call. An empty query therefore leaves an empty list in
        // the adapter below, while the contribute and result views keep their last visibility.
        allWords = new ArrayList<Word>();
        matchedWords = new ArrayList<Word>();
        if (searchLength > 0) {

            LanguageDatabase.getInstance(this);
            // The database returns candidates for the query; the loop below narrows them to
            // token-start matches.
            allWords = LanguageDatabase.searchWords(query, this);
            // Pattern.quote makes characters such as '+' or '.' in the query literal, and
            // CASE_INSENSITIVE lets "Cat" match "cat".
            for (int i = 0; i < allWords.size(); i++) {

                // A word matches when the query starts one of its tokens. For example, "cat"
                // matches "cat", "cats" and "big cat" but not "bigcat". The pattern is identical
                // for every row and could be compiled once before the loop.
                Pattern pattern = Pattern.compile("(^|\\w*\\s)" + Pattern.quote(query) + "\\w*\\s*", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(allWords.get(i).wordName);

                /**the search query has to start a word*/
                boolean hasFound = matcher.find();

                if (hasFound) {

                    matchedWords.add(allWords.get(i));
                }

            }

            // No match swaps the list for the contribute prompt, whose button offers the current
            // query to ContributeDialog.
            if (matchedWords.isEmpty()) {

                contributeLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);

            } else {
                contributeLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
            }
        }
        // A new adapter is built for each search with the query and hasFullAccess, so the list
        // reflects the latest text.
        resultList.setAdapter(new GameSearchAdapter(this, matchedWords, query, labels, hasFullAccess));

        // Listeners are re-registered on each call so the contribute button sends the latest
        // query; request code 815 is handled in onActivityResult.
        contributeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SearchActivity.this, ContributeDialog.class);
                intent.putExtra("searchword", query);
                startActivityForResult(intent, 815);

            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                try {
                    clickedPosition = position;

                    // The tap count is incremented and written with commit(), which writes
                    // synchronously, then read back so interstitialCounter holds the stored value.
                    interstitialCounter = prefs.getInt("for_search_interstitial_counter", 0);
                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("for_search_interstitial_counter", ++interstitialCounter);
                    prefsEditor.commit();
                    interstitialCounter = prefs.getInt("for_search_interstitial_counter", 0);


                    if (AppHelper.isNetworkConnected(SearchActivity.this)) {

                        if (interstitialAd != null) {
                            // This listener opens the tapped word only after an ad shown below is
                            // closed, and requests a fresh ad for later; its other callbacks only
                            // call super.
                            interstitialAd.setAdListener(new AdListener() {

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();

                                    interstitialAd = getInterstitialAd();
                                    openWord(clickedPosition);

                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    super.onAdFailedToLoad(errorCode);
                                }

                                @Override
                                public void onAdLeftApplication() {
                                    super.onAdLeftApplication();
                                }

                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                }
                            });
                        }
                    }
                    // Without a network, or with the remove-ads flag, the word opens at once.
                    // Otherwise the ad is tried once the count reaches 3: taps 1 and 2 open
                    // directly, and tap 3 shows a loaded ad and resets the count to 0. The word
                    // then opens from onAdClosed.
                    if (AppHelper.isNetworkConnected(SearchActivity.this)) {

                        if (prefs.getBoolean("to_check_remove_ads_inapp", false)) {
                            openWord(clickedPosition);
                        } else {

                            if (interstitialCounter >= 3) {

                                try {

                                    if (interstitialAd != null) {
                                        if (interstitialAd.isLoaded()) {

                                            interstitialAd.show();
                                            prefsEditor.putInt("for_search_interstitial_counter", 0);
                                            prefsEditor.commit();


                                        } else {
                                            // The ad is not ready: request a new one, bump the
                                            // count again and open the word now. From a stored 3
                                            // this writes 4, so the next tap reads 5 and still
                                            // tries the ad.
                                            interstitialAd = getInterstitialAd();
                                            interstitialCounter = prefs.getInt("for_search_interstitial_counter", 0);
                                            prefsEditor.putInt("for_search_interstitial_counter", ++interstitialCounter);
                                            prefsEditor.commit();
                                            openWord(clickedPosition);
                                        }

                                    } else {

                                        openWord(clickedPosition);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                openWord(clickedPosition);
                            }
                        }

                    } else {
                        openWord(clickedPosition);
                    }


                } catch (Exception e) {
                    // Any exception while handling the tap is printed instead of propagating.
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * API to open the selected word in WordDialog, or the upgrade page for a locked word
     *
     * @param position-position of the word clicked in search result
     */
    public void openWord(int position) {
        // Precondition: position indexes matchedWords as currently shown in the list.
        Intent intent;

        // A word opens when full access is on or its unlocked field is 1; otherwise the upgrade
        // page opens with fromPage "Locked Word".
        if (hasFullAccess || matchedWords.get(position).unlocked == 1) {//1 - free words, 0 - non-free words

            wordIntent = new Intent(this, WordDialog.class);
            wordIntent.putExtra("categoryName", labels.get("lblSearch") + " - ");
            wordIntent.putExtra("wordName", matchedWords.get(position).wordName);
            wordIntent.putExtra("wordId", matchedWords.get(position).wordId);
            wordIntent.putExtra("wordCategoryName", matchedWords.get(position).categoryName);

            wordIntent.putExtra("categoryType", "super category");
            // The keyboard is hidden through the focused view's window token before the word
            // dialog starts.
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            // Hide the soft keyboard
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken()
                    , InputMethodManager.HIDE_NOT_ALWAYS);
            intent = wordIntent;
        } else {
            // This inherited flag records that the upgrade page was opened from here.
            isUpgradePageOpened = true;
            intent = new Intent(this, NewUpgradeActivity.class);
            intent.putExtra("fromPage", "Locked Word");
            // SINGLE_TOP reuses an upgrade page already at the top of the task instead of stacking
            // another.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }


        startActivity(intent);


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from ContributeDialog, request 815, is handled.
        if (requestCode == 815 && resultCode == RESULT_OK) {
            if (data != null) {

                boolean checkInstallAppirater = data.getBooleanExtra("contribute_counter", false);

                // When the dialog reports a contribution, the persisted counter goes up by one.
                // apply() updates the in-memory preferences at once, so the read-back sees the new
                // value.
                if (checkInstallAppirater) {
                    contributeCounter = prefs.getInt("SP_SEARCH_CONTRIBUTE_APPIRATER_COUNTER", 0);
                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("SP_SEARCH_CONTRIBUTE_APPIRATER_COUNTER", ++contributeCounter);
                    prefsEditor.apply();
                    contributeCounter = prefs.getInt("SP_SEARCH_CONTRIBUTE_APPIRATER_COUNTER", 0);
                }
            }
            // Read even when no contribution was reported, so an earlier count can still trigger
            // the dialog.
            rateCounter = prefs.getInt("SP_SEARCH_CONTRIBUTE_APPIRATER_COUNTER", 0);

            /**Show the app rating dialog if the counter reached the limit set*/
            Long todayDate = AppHelper.getTodayMillis();
            Long stopDayTime = prefs.getLong("day_to_stop_time", 0);
            // The rate dialog is allowed only if the user has not opted out and today has reached
            // the stored stop day.
            if (!prefs.getBoolean("dontShowAgain", false) && todayDate >= stopDayTime) {

                // Example: the first contribution stores 1 and nothing shows. The second stores 2,
                // the dialog shows and the counter resets to 0, so two more contributions are
                // needed.
                if (rateCounter >= 2) {// number of contributions after which the rate dialog is shown
                    prefsEditor.putBoolean("show_appriater", true);
                    prefsEditor.putInt("SP_SEARCH_CONTRIBUTE_APPIRATER_COUNTER", 0);
                    prefsEditor.apply();
                    AppHelper.showRateDialog(this, 3);

                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Speech callbacks with no body; only onError and onResults act on recognizer events.
     */
    @Override
    public void onReadyForSpeech(Bundle bundle) {

    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float v) {

    }

    @Override
    public void onBufferReceived(byte[] bytes) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int pos) {

        // Errors that arrive after the user or a stopping case has cleared listening are ignored.
        if (!listening) {
            return;
        }

        String msg;

        // Audio, client, permission, network-timeout, no-match, server and unknown errors restart
        // listening with the same intent, keeping listening true and the blink running. Network,
        // busy and speech-timeout errors end the session. msg is only printed.
        switch (pos) {
            case SpeechRecognizer.ERROR_AUDIO:
                msg = labels.get("msgError");
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                msg = labels.get("msgError");
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                msg = "Insufficient permissions";
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                // A network error ends the session with a long toast instead of restarting.
                msg = labels.get("msgInternetErrorAlert");
                if (listening) {
                    listening = false;
                    audioInsideImage.clearAnimation();
                    Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), 1);

                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                msg = "Network timeout";
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                msg = labels.get("lblNoMatchMsg");
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                msg = labels.get("lblAlreadyBusy");
                if (listening) {
                    listening = false;
                    audioInsideImage.clearAnimation();
                    speechRecognizer.cancel();
                }
                break;
            case SpeechRecognizer.ERROR_SERVER:
                msg = "error from server";
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                msg = labels.get("lblNoVoiceInPut");

                if (listening) {
                    listening = false;
                    audioInsideImage.clearAnimation();
                    speechRecognizer.cancel();
                }

                break;
            default:
                msg = "Didn't understand, please try again.";
                speechRecognizer.startListening(recognizerIntent);
                break;
        }
        System.out.println("error msg" + msg);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels any session and resets the mic state, so on return the user
        // must tap again to listen.
        speechRecognizer.cancel();
        listening = false;
        audioInsideImage.clearAnimation();

    }

    @Override
    public void onDestroy() {
        if (speechRecognizer != null) {
            // Releases the recognizer; nulling the field makes this run once.
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles both permission requests in this activity, which share code 503. A denial only
        // shows a toast and leaves the flag unchanged, so the next mic tap asks again.
        if (requestCode == 503) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                audioPermissionGranted = true;


            } else {

                Toast toast = Toast.makeText(this, labels.get("lblRecordPermissionMessage"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void onResults(Bundle bundle) {

        ArrayList<String> matches = bundle.getStringArrayList(
                SpeechRecognizer.RESULTS_RECOGNITION);

        audioInsideImage.clearAnimation();
        listening = false;
        // The first entry is the recognizer's top hypothesis.
        String data = matches.get(0);

        // setText fires the TextWatcher, which searches the trimmed text; the call below then
        // searches the untrimmed recognized string, and its list is the one left showing.
        searchField.setText(data, TextView.BufferType.EDITABLE);


        searchWords(data);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        try {
            // Logs a "Search page" view before super.onStart; any analytics failure is printed and
            // does not block the start.
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            String cpaName = "Search page";
            Analytics.logEvent(cpaName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            // Only obtains the analytics instance; failures are printed and super.onStop still
            // runs.
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onEvent(int arg0, Bundle arg1) {

    }

    @Override
    public void onPartialResults(Bundle arg0) {

    }
}
