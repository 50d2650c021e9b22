/*
 * Lets the user propose phonetic, root, similar-word, opposite-word and usage details for one word
 * passed in the launching intent, optionally with a voice recording, and uploads them as a
 * contribution. onCreate binds the fields and the localized labels, then stores the signed-in
 * user's email, or the placeholder "abcd", under user_id_for_contribute. On submit the upload
 * starts at once when a contributor id is stored; otherwise the email picker
 * SelectionDialogEmailID opens first and onActivityResult takes over. The record and play toggles
 * share audioFile and audioPath, and each disables the other while it is active. The overridden
 * finish reports back whether a contribution was sent.
 */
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

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.ContributionUploadTask;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An activity that allows users to edit word details.
 */
public class EditWordDialog extends Activity {

    private Button submitButton, resetButton;
    private TextView titleView;
    /**
     * Field texts are copied into these strings at submit time; wordName holds the word taken from
     * the launching intent.
     */
    private String phonetic = "", wordName = "", word = "", similarWords = "",
            oppositeWords = "", root = "", usage = "";
    private EditText phoneticField, wordField, similarWordsField,
            oppositeWordsField, rootField, usageField;
    /**
     * Mirror the checked state of the record and play toggles, as last set by their click handlers
     * and onBackPressed.
     */
    private Boolean recording = false, playing = false;
    private ToggleButton recordButton, playButton;
    /**
     * Latest recording, or null until startRecording creates one and again after reset;
     * onPlayToggled treats null as nothing recorded. audioPath is the path passed to the upload.
     */
    private File audioFile;
    private String audioPath;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    /**
     * Returned by finish as exist_contribute_counter; it is set only after an upload has been
     * started.
     */
    private boolean contributed;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Email passed to the upload, filled from preferences at submit time or from the email
     * picker's result.
     */
    private String userEmail = null;
    /**
     * Localized UI strings looked up by key; they are loaded in onCreate, so every handler relies
     * on onCreate having passed the splash check.
     */
    private HashMap<String, String> labels;

    /**
     * Displays the permission dialog for recording audio.
     */
    private void showRecordPermissionDialog() {
        // Shown when the system asks for a rationale or after a denial; OK requests RECORD_AUDIO
        // again with request code 720, and Cancel leaves through onPermissionDeclined.
        new AlertDialog.Builder(this)
                .setTitle(labels.get("lblRecordPermissionTitle"))
                .setMessage(labels.get("lblRecordPermissionMessage"))
                .setNegativeButton(labels.get("lblCancelAlert"),
                        this::onPermissionDeclined)
                .setPositiveButton(labels.get("lblOkAlert"),
                        this::requestRecordPermission).show();
    }

    /**
     * Dismisses the dialog.
     */
    private static void dismissDialog(DialogInterface di, int i) {
        di.cancel();
    }

    /**
     * Reset the media player after playback is finished
     */
    private void resetPlayer(MediaPlayer mediaPlayer) {
        // Runs as the completion listener set in onPlayToggled: frees the finished player and
        // returns both toggles to idle so recording is allowed again.
        mediaPlayer.release();
        playing = false;
        playButton.setChecked(false);
        playButton.setBackgroundResource(R.drawable.btn_play);
        recordButton.setEnabled(true);
    }

    /**
     * Handles click events for the Submit button
     */
    private void onSubmitClicked(View view) {
        phonetic = phoneticField.getText().toString().trim();
        word = wordField.getText().toString().trim();
        // Both word and phonetic must be non-blank after trimming; otherwise a mandatory-field
        // toast is shown and nothing is sent.
        if (word.length() > 0 && phonetic.length() > 0) {
            // "abcd" is the default, and also the value stored when nobody is signed in or the
            // email picker is cancelled; it means no contributor id, while any other stored value
            // starts the upload immediately.
            boolean already_contributed = prefs.getString(
                    "user_id_for_contribute", "abcd").equalsIgnoreCase("abcd") ? false
                    : true;
            if (already_contributed) {
                submitContribution();
            } else {
                Intent i = new Intent(EditWordDialog.this,
                        SelectionDialogEmailID.class);
                // Request code 3 is matched in onActivityResult, which stores the chosen email and
                // may resume submission.
                startActivityForResult(i, 3);
            }
        } else {
            AppHelper.showTypefaceToastWithDuration(EditWordDialog.this,
                    labels.get("msgMandatoryFieldValidationAlert"), 1);
        }
    }

    /**
     * Submit a contribution to word details
     */
    private void submitContribution() {
        Analytics.getInstance(EditWordDialog.this);
        Analytics.logEvent("Edit word Submit clicked");
        // Re-reads every field because this can also be reached from onActivityResult and
        // onRequestPermissionsResult, not only from the submit click.
        word = wordField.getText().toString().trim();
        if (word.length() > 0) {
            phonetic = phoneticField.getText().toString().trim();
            similarWords = similarWordsField.getText().toString().trim();
            oppositeWords = oppositeWordsField.getText().toString().trim();
            root = rootField.getText().toString().trim();
            usage = usageField.getText().toString().trim();
            // The word alone is not enough: at least one detail field must be filled. This check
            // is looser than onSubmitClicked, which also requires phonetic.
            if (phonetic.length() > 0 || similarWords.length() > 0
                    || oppositeWords.length() > 0 || root.length() > 0
                    || usage.length() > 0) {
                // Each entry is a key=value pair of trimmed text, and values may be empty; for
                // example, a blank root field gives root=. The language names come from
                // preferences and default to empty.
                ArrayList<String> toSave = new ArrayList<String>();
                toSave.add("word=" + word);
                toSave.add("phonetic=" + phonetic);
                toSave.add("root=" + root);
                toSave.add("oppositeWords=" + oppositeWords);
                toSave.add("similarWords=" + similarWords);
                toSave.add("usage=" + usage);
                toSave.add("baseLanguage="
                        + prefs.getString("base_language_name", ""));
                toSave.add("targetLanguage="
                        + prefs.getString("target_language_name", ""));
                // userEmail keeps its earlier value when the preference is absent.
                if (prefs.getString("user_id_for_contribute", null) != null) {
                    userEmail = prefs.getString("user_id_for_contribute", null);
                }
                System.out.println("contribute email :- " + userEmail);
                // audioPath is null when nothing was recorded or after a reset. The last argument
                // is a fixed label with its spaces replaced by %20.
                ContributionUploadTask tempTask = new ContributionUploadTask(
                        EditWordDialog.this, word, toSave, "", audioPath, "LD",
                        "", userEmail, "Speak Turkish".replaceAll(" ", "%20"));
                tempTask.execute();
                AppHelper
                        .showTypefaceToastWithDuration(
                                EditWordDialog.this,
                                labels.get("msgContributionSuccessfulAlert"),
                                1);
                // Set before finish so that the overridden finish reports the contribution to the
                // caller.
                contributed = true;
                finish();
            } else {
                AppHelper.showTypefaceToastWithDuration(EditWordDialog.this,
                        labels.get("msgFillOneField"), 1);
            }
        } else {
            AppHelper.showTypefaceToastWithDuration(EditWordDialog.this,
                    labels.get("msgMandatoryFieldValidationAlert"), 1);
        }
    }

    private void confirmExit(DialogInterface di, int i) {
        // Yes button of the exit prompt; finish here still returns RESULT_OK with the contributed
        // flag.
        di.cancel();
        finish();
    }

    /**
     * Reset word details for revision
     */
    private void onResetClicked(View view) {
        // Clears the detail fields but keeps the word, which came from the launching intent.
        oppositeWordsField.setText("");
        phoneticField.setText("");
        rootField.setText("");
        similarWordsField.setText("");
        usageField.setText("");
        // Deletes the recording from disk and restores both toggles to their idle look and labels;
        // afterwards a play click only shows the no-audio toast.
        if (audioFile != null) {
            audioFile.delete();
            audioFile = null;
            audioPath = null;
            playButton.setEnabled(true);
            recordButton.setEnabled(true);
            recordButton.setBackgroundResource(R.drawable.btn_record);
            playButton.setBackgroundResource(R.drawable.btn_play);
            playButton.setText(labels.get("lblPlay"));
            recordButton.setText(labels.get("lbleditWord/ContributeRecord"));
        }
        if (player != null) {
            player = null;
        }
    }

    /**
     * Start voice recording
     * 
     * @throws IOException
     */
    private void startRecording() throws IOException {
        // Source, format and encoder are set in this order before setOutputFile, prepare and
        // start, as MediaRecorder's state machine requires.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        File folder = getApplicationContext().getExternalFilesDir(
                Environment.DIRECTORY_PODCASTS);
        try {
            // Each recording gets a new, uniquely named temp file with the prefix sample and the
            // suffix .3gp in the app's external podcasts folder.
            audioFile = File.createTempFile("sample", ".3gp", folder);
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be created, the method returns before prepare, leaving audioFile
            // unchanged and nothing recording.
            return;
        }
        audioPath = audioFile.getAbsolutePath();
        recorder.setOutputFile(audioFile.getAbsolutePath());
        recorder.prepare();
        recorder.start();
    }

    /**
     * Requests permission to record audio.
     */
    private void requestRecordPermission(DialogInterface di, int i) {
        // Request code 720 routes the user's answer to onRequestPermissionsResult.
        ActivityCompat
                .requestPermissions(EditWordDialog.this,
                        new String[] {Manifest.permission.RECORD_AUDIO},
                        720);
    }

    /**
     * Handles clicks on the record toggle button
     */
    private void onRecordToggled(View view) {
        // The toggle has already flipped when the click arrives, so checked means the user asked
        // to start recording.
        boolean isChecked = ((ToggleButton) view).isChecked();
        if (isChecked) {
            recording = true;
            recordButton.setBackgroundResource(R.drawable.btn_stop);
        } else {
            recording = false;
            recordButton.setBackgroundResource(R.drawable.btn_record);
        }
        if (recording) {
            playButton.setEnabled(false);
            // Below Android 6 the permission is granted at install time, so recording starts
            // directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    startRecording();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                // With the runtime grant, recording starts now. Without it the toggle is unchecked
                // again and either the rationale dialog or the system prompt appears; recording
                // can then begin from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(EditWordDialog.this,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    recordButton.setBackgroundResource(R.drawable.btn_stop);
                    recordButton.setChecked(true);
                    try {
                        startRecording();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    recordButton.setBackgroundResource(R.drawable.btn_record);
                    recordButton.setChecked(false);
                    if (ActivityCompat
                            .shouldShowRequestPermissionRationale(EditWordDialog.this,
                                    Manifest.permission.RECORD_AUDIO)) {
                        showRecordPermissionDialog();
                    } else {
                        ActivityCompat
                                .requestPermissions(EditWordDialog.this,
                                        new String[] {Manifest.permission.RECORD_AUDIO},
                                        720);
                    }
                }
            }
        } else {
            // Stopping re-enables play; any exception from stop or release is caught and logged,
            // and the toggle stays unchecked.
            playButton.setEnabled(true);
            try {
                recorder.stop();
                recorder.release();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Handles event when the user declines permission to record audio
     */
    private void onPermissionDeclined(DialogInterface dialog, int i) {
        // Goes through this class's onBackPressed, so the exit prompt appears if the phonetic
        // field has text; the toast repeats the permission message.
        onBackPressed();
        Toast.makeText(EditWordDialog.this,
                labels.get("lblRecordPermissionMessage"),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Handles clicks on the play toggle button
     */
    private void onPlayToggled(View view) {
        // Nothing is recorded yet, or the recording was reset, so only a toast is shown.
        if (audioFile == null) {
            playButton.setText(labels.get("lblPlay"));
            Toast.makeText(this, labels.get("msgNoAudioRecorded"),
                    Toast.LENGTH_SHORT).show();
        } else {
            boolean isChecked = ((ToggleButton) view).isChecked();
            if (isChecked) {
                playing = true;
                playButton.setBackgroundResource(R.drawable.btn_play_stop);
            } else {
                playing = false;
                playButton.setBackgroundResource(R.drawable.btn_play);
            }
            // Each playback builds a new MediaPlayer for the recorded file and releases any
            // earlier one. MediaPlayer.create returns null when the file cannot be opened, and
            // then nothing plays. Recording stays disabled until resetPlayer or a manual stop.
            if (playing) {
                recordButton.setEnabled(false);
                if (audioFile != null) {
                    File file = new File(audioFile.getAbsolutePath());
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        if (player != null) {
                            player.release();
                            player = null;
                        }
                        player = MediaPlayer.create(EditWordDialog.this, uri);
                        if (player != null) {
                            player.setOnCompletionListener(
                                    this::resetPlayer);
                            player.start();
                        }
                    }
                }
            } else {
                // A manual stop calls stop without release; the next playback releases this player
                // before it creates a new one.
                if (player != null) {
                    player.stop();
                    recordButton.setEnabled(true);
                    recordButton.setTextOff(labels.get("lbleditWord/ContributeRecord"));
                }
            }
        }
    }

    /**
     * Every call to finish, including confirmExit and the splash redirect in onCreate, returns
     * RESULT_OK with exist_contribute_counter, which is false unless a contribution was sent.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("exist_contribute_counter", contributed);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Handles the email picker (request code 3). The chosen email, or "abcd" when it was
     * cancelled, is committed synchronously. Submission resumes only when the is_contribute
     * preference is true, and that flag is cleared first so it acts once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                userEmail = data.getStringExtra("value");
            } else {
                userEmail = "abcd";
            }
            prefsEditor.putString("user_id_for_contribute", userEmail);
            prefsEditor.commit();
            boolean check_flag = prefs.getBoolean("is_contribute", false);
            if (check_flag) {
                prefsEditor.putBoolean("is_contribute", false).apply();
                submitContribution();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Toggles are reset and a running recording is stopped; the player is not stopped here.
        if (recordButton.isChecked() || playButton.isChecked()) {
            // Only an active recording is stopped and released; recording is cleared so it matches
            // the unchecked toggle.
            if (recordButton.isChecked() && recorder != null) {
                try {
                    recorder.stop();
                    recorder.release();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                recording = false;
            }
            recordButton.setChecked(false);
            playButton.setChecked(false);
            playButton.setBackgroundResource(R.drawable.btn_play);
            recordButton.setBackgroundResource(R.drawable.btn_record);
        }
        // Text in the phonetic field counts as unsaved input and brings up a non-cancellable
        // yes/no prompt; otherwise the activity closes straight away.
        if (phoneticField.getText() != null
                && phoneticField.getText().length() > 0) {
            new AlertDialog.Builder(this).setMessage(labels.get("msgExit"))
                    .setPositiveButton(labels.get("lblYesAlert"),
                            this::confirmExit)
                    .setNegativeButton(labels.get("lblNoAlert"),
                            EditWordDialog::dismissDialog)
                    .setCancelable(false).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android 8.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AppHelper.installCrashLogger();
        // A zero stopDayOffset sends the user to the splash screen and stops here, before labels,
        // prefs and views are set up.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_word);
        labels = ActionBarHomeActivity.loadStringMap();
        // Uses the same preferences file name as the other activities shown here.
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        wordField = findViewById(R.id.txt_word);
        phoneticField = findViewById(R.id.txt_phonetic);
        phoneticField.requestFocus();
        titleView = findViewById(R.id.tv_title);
        rootField = findViewById(R.id.txt_root);
        oppositeWordsField = findViewById(R.id.txt_opposite_words);
        similarWordsField = findViewById(R.id.txt_similar_words);
        usageField = findViewById(R.id.txt_usage);
        submitButton = findViewById(R.id.btn_submit);
        playButton = findViewById(R.id.toggle_btn_play);
        playButton.setText(labels.get("lblPlay"));
        recordButton = findViewById(R.id.toggle_btn_record);
        recordButton.setText(labels.get("lbleditWord/ContributeRecord"));
        submitButton.setTransformationMethod(null);
        resetButton = findViewById(R.id.btn_reset);
        resetButton.setTransformationMethod(null);
        titleView.setText(labels.get("lblEditWordTitle"));
        phoneticField.setHint((String) labels.get("lblPhonetic") + "*");
        rootField.setHint(labels.get("lblContributeHintRoot"));
        oppositeWordsField
                .setHint(labels.get("lblContributeHintOppositeWords"));
        similarWordsField.setHint(labels.get("lblContributeHintSimilarWords"));
        usageField.setHint(labels.get("lblContributeHintUsage"));
        recordButton.setTextOn(labels.get("lblTurboPlayStop"));
        recordButton.setTextOff(labels.get("lbleditWord/ContributeRecord"));
        playButton.setTextOn(labels.get("lblTurboPlayStop"));
        playButton.setTextOff(labels.get("lblPlay"));
        submitButton.setText(labels.get("lblEditWordSubmit"));
        resetButton.setText(labels.get("lblContributeReset"));
        // The contributor id is refreshed on every open: the signed-in user's email, or "abcd"
        // when nobody is signed in.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            prefsEditor.putString("user_id_for_contribute", "abcd").apply();
        } else {
            prefsEditor
                    .putString(
                            "user_id_for_contribute",
                            FirebaseAuth.getInstance().getCurrentUser()
                                    .getEmail())
                    .apply();
        }
        // audioFile is always null on a fresh create, so play starts disabled until a recording is
        // stopped.
        if (audioFile == null) {
            playButton.setEnabled(false);
        } else {
            playButton.setEnabled(true);
        }
        wordName = getIntent().getStringExtra("wordName");
        wordField.setText(wordName);
        playButton.setOnClickListener(this::onPlayToggled);
        recordButton.setOnClickListener(this::onRecordToggled);
        resetButton.setOnClickListener(this::onResetClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    /**
     * Handles events when the user grants or denies permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For 708, a grant opens the email picker, and a denial stores "abcd" and submits anyway.
        // 720 is the record permission request from this screen.
        switch (requestCode) {
            case 708 :
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(EditWordDialog.this,
                            SelectionDialogEmailID.class);
                    startActivityForResult(i, 3);
                } else {
                    prefsEditor.putString("user_id_for_contribute", "abcd");
                    prefsEditor.commit();
                    submitContribution();
                }
                break;
            case 720 :
                // The toggle is first shown as recording; without a grant it is reverted and the
                // rationale dialog is shown again.
                recordButton.setBackgroundResource(R.drawable.btn_stop);
                recordButton.setChecked(true);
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
                    showRecordPermissionDialog();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        // Analytics failures are logged and do not block the lifecycle call.
        try {
            Analytics.getInstance(EditWordDialog.this);
            Analytics.getInstance(EditWordDialog.this);
            Analytics.logEvent("Edit Word page");
        } catch (Exception error) {
            error.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            Analytics.getInstance(EditWordDialog.this);
            Analytics.getInstance(EditWordDialog.this);
        } catch (Exception error) {
            error.printStackTrace();
        }
        super.onStop();
    }
}
