package com.seltavik.ld.lang.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.ld.lang.appsupport.AppConstants;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.ContributionUploadTask;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ContributeDialog extends Activity {
    private TextView languageView;
    private TextView categoryView;
    private EditText wordInput;
    private EditText phoneticInput;
    private EditText renderingInput;
    private EditText similarWordsInput;
    private EditText oppositeWordsInput;
    private EditText rootInput;
    private EditText usageInput;
    private TextView titleView;
    private Button resetButton;
    private Button contributeButton;
    private String language = "";
    private String category = "";
    private String word = "";
    private String phonetic = "";
    private String rendering = "";
    private String similarWords = "";
    private String oppositeWords = "";
    private String root = "";
    private String usage = "";
    private ToggleButton playButton;
    private ToggleButton recordButton;
    private File audioFile;
    private Boolean recording = false, playing = false;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    private boolean contributed;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private HashMap<String, String> translations;
    private String fromPage;
    private String userEmail=null;
    private String searchWord;
    private ActionBarHomeActivity homeActivity;
    private String audioFilePath;

    /**
     * Displays the recording permission rationale dialog.
     *
     * Returns: none.
     * Inputs: uses translated title, message, and button labels.
     * Invoked by: {@link #onRecordToggle(View)} and {@link #onRequestPermissionsResult(int, String[], int[])}.
     */
    private void showRecordPermissionDialog() {
        // translations comes from ActionBarHomeActivity. A missing key yields null, which is what
        // gets printed and shown.
        System.out.println("translateValues : "+translations.get("lblRecordPermissionTitle")+" "+translations.get("lblRecordPermissionMessage")+""+translations.get("lblCancelAlert"));
        AlertDialog.Builder builder =
                new AlertDialog.Builder(ContributeDialog.this);
        builder.setTitle(translations.get("lblRecordPermissionTitle"))
                .setMessage(translations.get("lblRecordPermissionMessage"))
                .setNegativeButton(translations.get("lblCancelAlert"),
                        (dialog, which) -> onRecordPermissionDenied(dialog, which))
                .setPositiveButton(translations.get("lblOkAlert"),
                        (dialog, which) -> requestAudioPermission(dialog, which))
                .show();
    }

    /**
     * Closes the exit confirmation dialog without leaving the screen.
     *
     * Returns: none.
     * Inputs: visible dialog and click selection.
     * Invoked by: {@link #onBackPressed()}.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Cleans up after playback has completed: used by MediaPlayer listener.
     * @param m The MediaPlayer instance to clean
     */
    private void resetPlayback(android.media.MediaPlayer m) {
        //release the player instance to start again
        //update playing bool to false
        m.release();
        // playing is cleared here because playback ended on its own, not through the toggle.
        playing = false;

        //un-check button, switch the button icon back to play and enable record button.
        playButton.setChecked(false);
        playButton.setBackgroundResource(R.drawable.btn_play);
        ActionBarHomeActivity.setTextWithFont(this,playButton, translations.get("lblPlay"));
        recordButton.setEnabled(true);
    }

    /**
     * Handles the Contribute button, prompting for an email while none is stored.
     *
     * Returns: none.
     * Inputs: mandatory form fields, SharedPreferences contribution user value, and launches SelectionDialogEmailID if needed.
     * Invoked by: Contribute button listener created in onCreate.
     */
    private void onContributeClick(View view) {
        category = categoryView.getText().toString().trim();
        word = wordInput.getText().toString().trim();
        // Only the category and the word are mandatory. All other fields may be empty and are sent
        // as empty values.
        if (category.length() > 0 && word.length() > 0) {

            // "abcd" is the placeholder for "no user stored". The same string is the default for a
            // missing key, so an absent key and the placeholder both lead to the email prompt
            // (request code 3).
            if (!preferences.getString("user_id_for_contribute","abcd").equalsIgnoreCase("abcd")) { // Email prompt only while no user is stored.
                submitContribution();
            }else{
                startActivityForResult(new Intent(ContributeDialog.this,SelectionDialogEmailID.class),3);
            }
        } else {
            AppHelper.showTypefaceToastWithDuration(ContributeDialog.this,translations.get("msgMandatoryFieldValidationAlert"),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Sends contribution data and audio to the backend after required fields are valid.
     *
     * Returns: none.
     * Inputs: form fields, selected language/category, current audioFilePath, SharedPreferences user/language values, and a possible selected email.
     * Invoked by: onContributeClick, onActivityResult and onRequestPermissionsResult.
     */
    private void submitContribution() {
        language = languageView.getText().toString().trim();
        category = categoryView.getText().toString().trim();
        word = wordInput.getText().toString().trim();

        // Validation runs again here because this method is also reached from result callbacks,
        // not only from the button.
        if (category.length() > 0 && word.length() > 0) {
            rendering = renderingInput.getText().toString().trim();
            phonetic = phoneticInput.getText().toString().trim();
            similarWords = similarWordsInput.getText().toString().trim();
            oppositeWords = oppositeWordsInput.getText().toString().trim();
            root = rootInput.getText().toString().trim();
            usage = usageInput.getText().toString().trim();
            ArrayList<String> nameValuePairs = new ArrayList<>();
            nameValuePairs.add("category=" + category);
            nameValuePairs.add("word=" + word);
            // The key is spelled "rendring" here, while the field is named rendering. Whatever
            // reads these pairs uses this exact key.
            nameValuePairs.add("rendring=" + rendering);
            nameValuePairs.add("usage=" + usage);
            nameValuePairs.add("phonetic=" + phonetic);
            nameValuePairs.add("root=" + root);
            nameValuePairs.add("similarWords=" + similarWords);
            nameValuePairs.add("oppositeWords=" + oppositeWords);
            // Both language names come from preferences, not from languageView. The language read
            // above is not added to the pairs.
            nameValuePairs.add("baseLanguage=" + preferences.getString("base_language_name", ""));
            nameValuePairs.add("targetLanguage=" + preferences.getString("target_language_name", ""));
            // A null default is used only to test whether the key exists. The read below then uses
            // "abcd", so userEmail ends up as either the stored value or the placeholder. If the
            // key is absent, userEmail keeps whatever onActivityResult last set, or null.
            if(preferences.getString("user_id_for_contribute",null)!=null){
                userEmail = preferences.getString("user_id_for_contribute", "abcd");
            }
            System.out.println("contribute email :- "+userEmail);

            // The app name has its spaces replaced with %20, so "Speak Turkish" is sent as
            // "Speak%20Turkish"; the dataset code is left empty. audioFilePath stays null until a recording has started on this
            // screen, and resetForm sets it back to null.
            new ContributionUploadTask(this, word, nameValuePairs, "", audioFilePath, "LD", "",userEmail,"Speak Turkish".replaceAll(" ","%20")).execute();
            AppHelper.showTypefaceToastWithDuration(ContributeDialog.this,translations.get("msgContributionSuccessfulAlert"),
                    Toast.LENGTH_LONG);
            // Set before finish() because the finish() override reads this flag into the
            // "contribute_counter" result extra.
            contributed=true;
            finish();
        } else {
            AppHelper.showTypefaceToastWithDuration(ContributeDialog.this,translations.get("msgMandatoryFieldValidationAlert"),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Exits the contribution screen after the user confirms a back-navigation discard.
     *
     * Returns: none.
     * Inputs: positive AlertDialog click event.
     * Invoked by: {@link #onBackPressed()}.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.cancel();
        finish();
    }

    /**
     * Resets the contribution form, removes the current temporary recording, and restores button labels.
     *
     * Returns: none.
     * Inputs: all contribution input views, audioFile/player state, and translations.
     * Invoked by: reset button listener created in onCreate.
     */
    private void resetForm(View view) {
        categoryView.setText("");
        oppositeWordsInput.setText("");
        phoneticInput.setText("");
        renderingInput.setText("");
        rootInput.setText("");
        similarWordsInput.setText("");
        usageInput.setText("");
        wordInput.setText("");
        // Deletes only the latest recording. The controls are reset so a new recording can be
        // made.
        if(audioFile!=null){
            audioFile.delete();//Remove the existing recording file so it does not stay on storage.
            audioFile=null;
            audioFilePath=null;
            playButton.setEnabled(true);
            recordButton.setEnabled(true);
            playButton.setBackgroundResource(R.drawable.btn_play);
            ActionBarHomeActivity.setTextWithFont(this,playButton, translations.get("lblPlay"));
            recordButton.setBackgroundResource(R.drawable.btn_record);
            recordButton.setText(translations.get("lbleditWord/ContributeRecord"));
        }
        // The reference is dropped without release().
        if(player!=null)
            player=null;
    }

    /**
     * Creates a temporary audio recording and stores it in the app-specific external audio directory.
     *
     * Returns: none; throws IOException from recorder setup.
     * Inputs: RECORD_AUDIO permission, context-managed podcast directory, and recorder initialization.
     * Invoked by: {@link #onRecordToggle(View)} and permission callbacks.
     */
    private void startRecording() throws IOException{
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // The app-specific external directory needs no storage permission. It can be null when
        // external storage is unavailable, and createTempFile then falls back to the default temp
        // directory.
        File dir = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        try {
            // A new uniquely named file is created for every recording. Earlier files stay on
            // storage unless resetForm deletes the latest one.
            audioFile = File.createTempFile("sample", ".3gp", dir);
            System.out.println("audioFile : "+audioFile);

        } catch (IOException e) {
            e.printStackTrace();
            // The method returns without preparing or starting, leaving recorder created but
            // unused and audioFile unchanged.
            return;
        }
        audioFilePath = audioFile.getAbsolutePath();
        System.out.println("audioFile : "+audioFilePath);

        // The output path must be set before prepare(). prepare() and start() must run in this
        // order after the source, format and encoder are configured.
        recorder.setOutputFile(audioFile.getAbsolutePath());
        recorder.prepare();
        recorder.start();
    }

    /**
     * Requests RECORD_AUDIO from the confirmed permission rationale.
     *
     * Returns: none.
     * Inputs: AlertDialog click event and ContributeDialog activity context.
     * Invoked by: {@link #showRecordPermissionDialog()}.
     */
    private void requestAudioPermission(DialogInterface dialogInterface, int i) {
        // 720 must match the request code handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(ContributeDialog.this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                720);
    }

    /**
     * Toggles recording and applies Android Marshmallow+ runtime recording permission rules.
     *
     * Returns: none.
     * Inputs: ToggleButton view state, SDK_INT, RECORD_AUDIO permission state, and recorder state.
     * Invoked by: recording toggle listener created in onCreate.
     */
    private void onRecordToggle(View view) {
        if (((ToggleButton) view).isChecked()) {
            recording = true;
            recordButton.setBackgroundResource(R.drawable.btn_stop);
        } else {
            recording = false;
            recordButton.setBackgroundResource(R.drawable.btn_record);
        }

        if (recording) {
            playButton.setEnabled(false);
            // Before Android M, permission is granted at install time, so recording starts
            // directly.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                try {
                    startRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                if (ContextCompat.checkSelfPermission(ContributeDialog.this,
                        Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    recordButton.setBackgroundResource(R.drawable.btn_stop);
                    recordButton.setChecked(true);
                    try {
                        startRecording();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The toggle is unchecked while permission is pending.
                    // onRequestPermissionsResult checks it again once the result arrives.
                    recordButton.setBackgroundResource(R.drawable.btn_record);
                    recordButton.setChecked(false);

                    // The rationale dialog appears only after an earlier denial. Otherwise the
                    // system permission prompt opens at once.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        showRecordPermissionDialog();
                    } else {
                        ActivityCompat.requestPermissions(ContributeDialog.this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                720);
                    }
                }
            }
        } else {
            // Stopping assumes a recorder was started. If recording never began (permission
            // refused, or file creation failed), recorder may be null or already released. The
            // exception is caught and only printed.
            playButton.setEnabled(true);
            try {
                recorder.stop();
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles denied RECORD_AUDIO permission by returning to the caller and showing the denial message.
     *
     * Returns: none.
     * Inputs: permission denial dialog event and translated denial message.
     * Invoked by: {@link #showRecordPermissionDialog()}.
     */
    private void onRecordPermissionDenied(DialogInterface dialog, int which) {
        // Leaving goes through onBackPressed, so a typed word still triggers the exit confirmation
        // first.
        onBackPressed();
        Toast.makeText(this, translations.get("lblRecordPermissionMessage"), Toast.LENGTH_LONG).show();
    }

    /**
     * Toggles playback of the current audioFile through MediaPlayer and updates play/recording controls.
     *
     * Returns: none.
     * Inputs: ToggleButton view state, audioFile, existing player, labels, and recordButton state.
     * Invoked by: play toggle listener created in onCreate.
     */
    private void onPlayToggle(View view) {
        // With no recording yet, the toggle label is reset and nothing plays. Note the toggle may
        // already have flipped its checked state.
        if(audioFile==null){
            playButton.setText(translations.get("lblPlay"));
            Toast.makeText(this,translations.get("msgNoAudioRecorded"),Toast.LENGTH_SHORT).show();
            return;
        }
        if (((ToggleButton) view).isChecked()) {
            playing = true;
            playButton.setBackgroundResource(R.drawable.btn_play_stop);
            ActionBarHomeActivity.setTextWithFont(this,playButton, translations.get("lblTurboPlayStop"));
        } else {
            playing = false;
            playButton.setBackgroundResource(R.drawable.btn_play);
            ActionBarHomeActivity.setTextWithFont(this,playButton, translations.get("lblPlay"));
        }
        if (playing) {
            recordButton.setEnabled(false);
            if (audioFile != null) {
                File file = new File(audioFile.getAbsolutePath());
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    // Any earlier player is released before a new one is created, so only one
                    // MediaPlayer holds the file at a time.
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    // create() returns null when the file cannot be opened or prepared. In that
                    // case playback silently does not start and the record button stays disabled.
                    player = android.media.MediaPlayer.create(ContributeDialog.this, uri);

                    if (player != null) {
                        // When playback finishes, resetPlayback releases the player and restores
                        // the controls.
                        player.setOnCompletionListener(m -> resetPlayback(m));
                        player.start();
                    }

                }
            }
        } else {
            if (player != null) {
                // The player is stopped but not released. The next play releases it before
                // creating a new one.
                player.stop();
                recordButton.setEnabled(true);
                recordButton.setTextOff(translations.get("lbleditWord/ContributeRecord"));
            }
        }
    }

    /**
     * Opens SelectionDialog category mode and captures the chosen category in onActivityResult.
     *
     * Returns: none.
     * Inputs: category TextView click event and startActivityForResult request code 2.
     * Invoked by: category view click listener created in onCreate.
     */
    private void openCategorySelection(View view) {
        Intent intent = new Intent(ContributeDialog.this, SelectionDialog.class);
        intent.putExtra("selector", 1);
        startActivityForResult(intent, 2);
    }

    /**
     * Opens SelectionDialog language mode and captures the chosen language in onActivityResult.
     *
     * Returns: none.
     * Inputs: language TextView click event and startActivityForResult request code 1.
     * Invoked by: language view click listener created in onCreate.
     */
    private void openLanguageSelection(View view) {
        Intent intent = new Intent(ContributeDialog.this, SelectionDialog.class);
        intent.putExtra("selector", 0);
        startActivityForResult(intent, 1);
    }

    /**
     * Every exit goes through here, including back presses and the early exit in onCreate. The
     * caller therefore always gets RESULT_OK, with "contribute_counter" telling whether a
     * submission happened.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("contribute_counter",contributed);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is language selection, 2 is category selection and 3 is the email
        // prompt. A cancelled selection (codes 1 and 2) leaves the current text unchanged, and an
        // empty value is ignored.
        switch (requestCode) { // Copies values from SelectionDialog or stores the email selected from SelectionDialogEmailID.
            case 1:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                language = data.getStringExtra("value");
                if (language.length() > 0) {
                    languageView.setText(language);
                }
                break;
            case 2:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                category = data.getStringExtra("value");
                if (category.length() > 0) {
                    categoryView.setText(category);
                }
                break;
            case 3: {
                if(resultCode==Activity.RESULT_OK)
                    userEmail = data.getStringExtra("value");
                else{
                    // A cancelled email prompt stores the placeholder. The next Contribute click
                    // will show the prompt again.
                    userEmail = "abcd";
                    System.out.println(" UserEmailId :" + userEmail);
                }

                //store the selected email, or the placeholder, for later use
                preferencesEditor.putString("user_id_for_contribute",userEmail);
                // commit() writes synchronously, so the submitContribution call below reads the
                // value stored here.
                preferencesEditor.commit();
                // The pending submit runs only when "is_contribute" is set. The flag is cleared
                // first, so a later result cannot submit a second time.
                if (preferences.getBoolean("is_contribute",false)) {
                    preferencesEditor.putBoolean("is_contribute", false).apply();
                    submitContribution();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // The confirmation appears only when a word has been typed. Other fields alone do not
        // prevent leaving.
        if (wordInput.getText() != null
                && wordInput.getText().length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    ContributeDialog.this);
            builder.setMessage(translations.get("msgExit"))
                    .setPositiveButton(translations.get("lblYesAlert"),
                            (dialog, which) -> onExitConfirmed(dialog, which))
                    .setNegativeButton(translations.get("lblNoAlert"),
                            (dialog, which) -> dismissDialog(dialog, which))
                    .setCancelable(false).show();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AppHelper.installCrashLogger();

        // When stopDayOffset is 0, the screen hands off to the splash screen and skips all setup.
        // The finish() override still sets a result.
        if(AppHelper.stopDayOffset==0){
            AppHelper.redirectToSplash(ContributeDialog.this);
            finish();
            return;
        }
        homeActivity = new ActionBarHomeActivity();

        // Must be called before setContentView, or the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getIntent().getStringExtra("searchword")!=null)
            searchWord=getIntent().getStringExtra("searchword");
        setContentView(R.layout.dialog_contribute);
        // This preference file name is shared with the other screens that read
        // "user_id_for_contribute" and "is_contribute".
        preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref",0);
        preferencesEditor = preferences.edit();
        translations = ActionBarHomeActivity.loadStringMap();
        fromPage = getIntent().getStringExtra("fromPage");
        if(fromPage==null)
            fromPage="";

        languageView = (TextView) findViewById(R.id.tv_language);
        categoryView = (TextView) findViewById(R.id.tv_category);
        wordInput = (EditText) findViewById(R.id.txt_word);
        if(searchWord!=null)
            wordInput.setText(searchWord);
        phoneticInput = (EditText) findViewById(R. id.txt_phonetic);
        renderingInput = (EditText) findViewById(R.id.txt_rendring);
        similarWordsInput = (EditText) findViewById(R.id.txt_similar_words);
        oppositeWordsInput = (EditText) findViewById(R.id.txt_opposite_words);
        rootInput = (EditText) findViewById(R.id. txt_root);
        usageInput = (EditText) findViewById(R.id. txt_usage);
        titleView = (TextView) findViewById(R. id.tv_title);
        resetButton = (Button) findViewById(R.id. btn_reset);
        contributeButton = (Button) findViewById(R. id.btn_contribute);
        playButton = (ToggleButton)findViewById(R.id.toggle_btn_play);
        ActionBarHomeActivity.setTextWithFont(this,playButton, translations.get("lblPlay"));
        recordButton = (ToggleButton)findViewById(R.id.toggle_btn_record);
        ActionBarHomeActivity.setTextWithFont(this,recordButton, translations.get("lbleditWord/ContributeRecord"));

        // Clearing the transformation method keeps button labels in their translated case instead
        // of all caps.
        contributeButton.setTransformationMethod(null);
        resetButton.setTransformationMethod(null);

        ActionBarHomeActivity.setTextWithFont(this,titleView, translations.get("lblContribute"));
        languageView.setHint(translations.get("lblContributeHintSelectLanguage"));
        categoryView.setHint(translations.get("lblContributeHintSelectCategory"));
        wordInput.setHint(translations.get("lblContributeHintWord"));
        renderingInput.setHint(translations.get("lblRendering"));
        phoneticInput.setHint( translations.get("lblPhonetic"));
        rootInput.setHint(translations.get("lblContributeHintRoot"));
        usageInput.setHint(translations.get("lblContributeHintUsage"));
        similarWordsInput.setHint(translations.get("lblContributeHintSimilarWords"));
        oppositeWordsInput.setHint(translations.get("lblContributeHintOppositeWords"));
        recordButton.setTextOn(translations.get("lblTurboPlayStop") );
        recordButton.setTextOff(translations.get("lbleditWord/ContributeRecord"));
        ActionBarHomeActivity.setTextWithFont(this,resetButton, translations.get("lblContributeReset"));
        ActionBarHomeActivity.setTextWithFont(this,contributeButton, translations.get("lblContribute"));

        // The stored user value is written again on every screen start, so whatever
        // SelectionDialogEmailID stored on an earlier visit is replaced here before any
        // contribution is made.
        preferencesEditor.putString("user_id_for_contribute", (FirebaseAuth.getInstance().getCurrentUser()==null)?"abcd":FirebaseAuth.getInstance().getCurrentUser().getEmail()).apply();

        // The language is fixed to the default and hidden, so the language picker cannot be opened
        // from this screen.
        languageView.setText(AppConstants.languageName);
        languageView.setVisibility(View.GONE);
        languageView.setOnClickListener(view -> openLanguageSelection(view));

        categoryView.setOnClickListener(view -> openCategorySelection(view));

        playButton.setOnClickListener(view -> onPlayToggle(view));

        recordButton.setOnClickListener(view -> onRecordToggle(view));

        resetButton.setOnClickListener(view -> resetForm(view));


        contributeButton.setOnClickListener(view -> onContributeClick(view));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions during cleanup are swallowed so the screen can close even if the player is
        // already released or null.
        if (recording && recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            recorder.release();
            recorder = null;
        }
        try {
            if (player != null) {
                player.release();
            }
            player.stop();
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 720: {
                // The button is shown as checked before the result is inspected. If permission is
                // denied, it is switched back below.
                recordButton.setBackgroundResource(R.drawable.btn_stop);
                recordButton.setChecked(true);
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        startRecording();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    recordButton.setBackgroundResource(R.drawable.btn_record);
                    recordButton.setChecked(false);
                    // A denial brings back the rationale dialog. Its Cancel button calls
                    // onRecordPermissionDenied, which leaves the screen.
                    showRecordPermissionDialog();
                }
                return;
            }
            // Code 708 is handled here but never requested in this class. If granted, the email
            // prompt opens. If denied, the placeholder is stored and the contribution is submitted
            // without an email.
            case 708: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(ContributeDialog.this,SelectionDialogEmailID.class),3);
                } else {
                    // commit() makes the placeholder visible to the read inside
                    // submitContribution.
                    preferencesEditor.putString("user_id_for_contribute", "abcd");
                    preferencesEditor.commit();
                    submitContribution();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {

        // Analytics failures are caught so they cannot stop the screen from starting.
        try {
            Analytics.getInstance(ContributeDialog.this);
            Analytics.getInstance(ContributeDialog.this);
            Analytics.logEvent("Contribute Page", fromPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            Analytics.getInstance(ContributeDialog.this);
            Analytics.getInstance(ContributeDialog.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }


}
