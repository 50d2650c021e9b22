/*
 * Builds the game menu as three expandable lists for text, image and audio games, and starts
 * GameLevelActivity with a numeric "selGame" code for the tapped row. Each list has one group
 * whose child rows are game labels. Setup in onActivityCreated reads the localized label map and
 * the preferences, decides whether to add the guess-the-word and pronounce rows, and picks the
 * matching click handler, so each handler's switch has to follow the row order of its label array.
 * Visual games may first show an image-pack download dialog whose buttons read selectedGame, which
 * the preceding visual click stored.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.DownloadPackageService;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.adapter.GameExpandableAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.HashMap;

public class GameTabFragment extends androidx.fragment.app.Fragment {


    /**
     * The three lists are found in the inflated layout during onActivityCreated, one per game
     * group.
     */
    private ExpandableListView textList;

    private ExpandableListView imageList;
    private ExpandableListView audioList;

    /**
     * Holds one header per list in the order text, image, audio, and is indexed 0 to 2 when the
     * adapters are built.
     */
    private String[] groupTitles;
    /**
     * Child labels for each list; their positions are the childPosition values that the click
     * handlers map to game codes.
     */
    private String[] audioGames;
    private String[] visualGames;
    private String[] textGames;
    private Activity activity;
    /**
     * This preferences file is read for "target_language_id", "complete" and
     * "image_dialog_counter", and "image_dialog_counter" is also written to it.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Button btnnext;
    /**
     * Game code of the last tapped row; it lives in a field because the download dialog callbacks
     * launch the game later and read it from here.
     */
    private int selectedGame = 0;

    /**
     * Maps label keys to localized strings; get returns null for a key that is not in the map.
     */
    private HashMap<String, String> labels;


    /**
     * Both flags are set in onActivityCreated, and each one chooses both the row list and the
     * click handler for its group, so the two stay in step.
     */
    private boolean pronounceEnabled = false;
    private boolean guessWordEnabled = false;

    /**
     * Static, so it outlives this fragment and is shared by every instance in the process; it is
     * set only when the user confirms the dialog while a download or extraction is already
     * running.
     */
    private static boolean imageDownloadAccepted = false;
    /**
     * Reassigned for each list, so after setup it refers only to the audio adapter.
     */
    private GameExpandableAdapter adapter;

    /**
     * Called when fragment view need to be drawn
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater,
                        final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_tabs, container, false);
    }

    /**
     * Called when the fragment is attached to its activity
     */
    @Override
    public final void onAttach(final Context context) {
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity; the stored activity is later passed to LanguageDatabase.getInstance.
        activity = (Activity) context;
        super.onAttach(context);

    }

    /**
     * Sets up the game lists once the fragment view exists
     */


    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded before any array below is built, because every title and row text comes from this
        // map.
        labels = ActionBarHomeActivity.loadStringMap();
        // getView() is the inflated root view, so these lookups run only after the view exists, which is
        // why setup lives here and not in the attach callback.
        textList = (ExpandableListView) getView().findViewById(R.id.elv_text);

        imageList = (ExpandableListView) getView().findViewById(R.id.elv_image);

        audioList = (ExpandableListView) getView().findViewById(R.id.elv_audio);

        btnnext = (Button) getView().findViewById(R.id.btn_next);
        // Private-mode preferences under a fixed file name; StaplesPhoneFragment opens the same
        // file.
        prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);


        groupTitles = new String[]{labels.get("lblText"), labels.get("lblImage"), labels.get("lblAudio")};


        // Obtains the database instance before the static showLanguageTag query; the returned
        // instance is not kept.
        LanguageDatabase.getInstance(this.activity);
        // The pronounce row is added only when showLanguageTag is true for the saved target
        // language id; if no id is saved, 0 is passed.
        if (LanguageDatabase.showLanguageTag(prefs
                .getInt("target_language_id", 0))) {
            pronounceEnabled = true;
        }

        // Guess-the-word is offered only when the selected language equals either English variant,
        // ignoring case.
        if (AppHelper.selectedLanguage.equalsIgnoreCase(AppHelper.britishEnglish) ||
                AppHelper.selectedLanguage.equalsIgnoreCase(AppHelper.americanEnglish)) {
            guessWordEnabled = true;
        }


        // Example: with guess word enabled the text list has four rows and row 3 maps to code 3 in
        // onTextWithGuessClick; without it only three rows exist.
        if (!guessWordEnabled) {
            textGames = new String[]{labels.get("lblGameArmyOfCategories"),
                    labels.get("lblGameScramble"), labels.get("lblWordMatch")};
        } else {
            textGames = new String[]{labels.get("lblGameArmyOfCategories"),
                    labels.get("lblGameScramble"), labels.get("lblWordMatch"),
                    labels.get("lblGameGuessTheWord")};
        }

        // With pronounce enabled, the pronounce label is row 0 and the two audio games move to
        // rows 1 and 2.
        if (pronounceEnabled) {
            audioGames = new String[]{labels.get("lblPronounceGameText"),
                    labels.get("lblAudioGameSoundChamp"),
                    labels.get("lblAudioGameSoundDIce")};
        } else {
            audioGames = new String[]{
                    labels.get("lblAudioGameSoundChamp"),
                    labels.get("lblAudioGameSoundDIce")};
        }

        visualGames = new String[]{labels.get("lblVisualRoundQuiz"),
                labels.get("lblIMageMatch"), labels.get("lblGuessVisualForWord")};

        // Each list gets its own adapter holding a single group title and that group's rows.
        adapter = new GameExpandableAdapter(getActivity(), groupTitles[0], textGames, labels);
        textList.setAdapter(adapter);

        adapter = new GameExpandableAdapter(getActivity(), groupTitles[1], visualGames, labels);
        imageList.setAdapter(adapter);

        adapter = new GameExpandableAdapter(getActivity(), groupTitles[2], audioGames, labels);
        audioList.setAdapter(adapter);

        System.out.println(" target lang :" + AppHelper.pendingLanguage + " " + AppHelper.britishEnglish);

        // The handler choice mirrors the textGames branch above, so when a fourth row exists its
        // handler maps it.
        if (!guessWordEnabled) {
            System.out.println(" target lang :" + AppHelper.pendingLanguage + " " + AppHelper.britishEnglish);
            textList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> onTextChildClick(parent, v, groupPosition, childPosition, id));

        } else {
            textList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> onTextWithGuessClick(parent, v, groupPosition, childPosition, id));
        }

        imageList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> onVisualChildClick(parent, v, groupPosition, childPosition, id));


        // Same pairing for the audio list: onPronounceChildClick expects the three-row array and
        // onAudioChildClick the two-row one.
        if (pronounceEnabled) {
            audioList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> onPronounceChildClick(parent, v, groupPosition, childPosition, id));
        } else {
            audioList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> onAudioChildClick(parent, v, groupPosition, childPosition, id));
        }
    }

    /**********************
     * on child click of TEXT
     **********************************/
    private boolean onTextChildClick(ExpandableListView parent, View v,
                                     int groupPosition, int childPosition, long id) {
        // Rows 0, 1 and 2 map to codes 0, 4 and 12; any other row leaves selectedGame at its
        // previous value.
        switch (childPosition) {
            case 0:
                selectedGame = 0;
                break;
            case 1:
                selectedGame = 4;
                break;
            case 2:
                selectedGame = 12;
                break;

        }
        // The code travels as the "selGame" extra; returning true marks the click as handled.
        Intent intent = new Intent(getActivity(), GameLevelActivity.class);
        intent.putExtra("selGame", selectedGame);
        startActivity(intent);
        System.out.println("selgame :" + selectedGame);
        return true;
    }

    /**********************************
     * on child click of TEXT with guessword
     **********************************/
    private boolean onTextWithGuessClick(ExpandableListView parent, View v,
                                         int groupPosition, int childPosition, long id) {
        // Rows 0 to 2 give the same codes as in onTextChildClick, and row 3 gives code 3.
        switch (childPosition) {
            case 0:
                selectedGame = 0;
                break;
            case 1:
                selectedGame = 4;
                break;
            case 2:
                selectedGame = 12;
                break;
            case 3:
                selectedGame = 3;

        }

        Intent intent = new Intent(getActivity(), GameLevelActivity.class);
        intent.putExtra("selGame", selectedGame);
        startActivity(intent);
        System.out.println("selgame :" + selectedGame);
        return true;
    }

/**************************
 * on child click of VISUAL
 **********************************/

    /**
     * Function invoked when clicking any visual game
     * Launches the chosen visual game, asking first to download the image pack when needed
     */
    private boolean onVisualChildClick(ExpandableListView parent, View v,
                                       int groupPosition, int childPosition, long id) {
        // Rows 0, 1 and 2 map to codes 10, 11 and 13.
        switch (childPosition) {
            case 0:
                selectedGame = 10;
                break;
            case 1:
                selectedGame = 11;
                break;
            case 2:
                selectedGame = 13;
                break;

        }
        Intent intent = null;
        // The game starts directly when "complete" is true, or when "image_dialog_counter" is
        // true. The cancel button or a started download stores that second flag, so the dialog
        // stops appearing after either has run.
        if (prefs.getBoolean("complete", false)) {
            intent = new Intent(getActivity(),
                    GameLevelActivity.class);
        } else {
            if (prefs.getBoolean("image_dialog_counter", false)) {
                intent = new Intent(getActivity(),
                        GameLevelActivity.class);
            } else {
                // Otherwise the dialog is shown unless imageDownloadAccepted is true and a
                // download or extraction is running. Example: the user accepted earlier but
                // nothing is running now, so the second operand is true and the dialog shows
                // again.
                if (!imageDownloadAccepted || (!AppHelper.isDownloadInProgress(getActivity()) && !AppHelper.isExtracting(getActivity()))) {
                    showImageDownloadDialog();
                    // Returns before the launch below and leaves selectedGame for the dialog
                    // buttons to use.
                    return true;
                } else {
                    intent = new Intent(getActivity(),
                            GameLevelActivity.class);
                }
            }
        }
        // intent is non-null here, because every branch that reaches this line assigns it.
        intent.putExtra("selGame", selectedGame);
        startActivity(intent);

        return true;

    }

    /**********************
     * on child click of AUDIO
     **********************************/

    private boolean onAudioChildClick(ExpandableListView parent, View v,
                                      int groupPosition, int childPosition, long id) {
        // Only rows 0 and 1 exist in this list, mapped to codes 5 and 6; the pronounce list maps
        // them one row lower.
        switch (childPosition) {
            case 0:
                selectedGame = 5;
                break;
            case 1:
                selectedGame = 6;
                break;

        }

        // Initializes the helper and the database instance before the readiness check on the
        // target language name.
        DatabaseUtils.init(getActivity());
        LanguageDatabase.getInstance(getActivity());
        // If the language is not ready, a toast appears and the host activity is finished, so no
        // game starts.
        if (DatabaseUtils
                .isLanguageReady(LanguageDatabase.getLanguageNameById(
                        prefs.getInt("target_language_id", 0)))) {
            Intent intent = new Intent(getActivity(), GameLevelActivity.class);
            intent.putExtra("selGame", selectedGame);
            startActivity(intent);
        } else {
            System.out.println(labels.get("msgStopMultipleDownloading"));
            AppHelper.showTypefaceToastWithDuration(getActivity().getApplicationContext(),
                    labels.get("msgStopMultipleDownloading"),
                    Toast.LENGTH_SHORT);
            getActivity().finish();
        }

        return true;

    }

    /**********************
     * on child click of PRONOUNCE
     **********************************/
    private boolean onPronounceChildClick(ExpandableListView parent, View v,
                                          int groupPosition, int childPosition, long id) {
        // Row 0 is the pronounce game, code 8; rows 1 and 2 give codes 5 and 6, as in
        // onAudioChildClick.
        switch (childPosition) {
            case 0:
                selectedGame = 8;
                break;
            case 1:
                selectedGame = 5;
                break;
            case 2:
                selectedGame = 6;
                break;

        }

        // Same readiness gate as onAudioChildClick, with the same toast and finish when the
        // language is not ready.
        DatabaseUtils.init(getActivity());
        LanguageDatabase.getInstance(getActivity());
        if (DatabaseUtils
                .isLanguageReady(LanguageDatabase.getLanguageNameById(
                        prefs.getInt("target_language_id", 0)))) {
            Intent intent = new Intent(getActivity(), GameLevelActivity.class);
            intent.putExtra("selGame", selectedGame);
            startActivity(intent);
        } else {
            System.out.println(labels.get("msgStopMultipleDownloading"));
            AppHelper.showTypefaceToastWithDuration(getActivity().getApplicationContext(),
                    labels.get("msgStopMultipleDownloading"),
                    Toast.LENGTH_SHORT);
            getActivity().finish();
        }

        return true;

    }

    /**
     * Function which is invoked when user clicks on a image download dialog
     * This function downloads the ImagePackage only if user accepts to download image pack
     */


    private void onImageDialogConfirm(DialogInterface dialog, int id) {
        // Dismissed first, so the dialog is gone whether the download starts or only a toast
        // appears.
        dialog.dismiss();
        // First branch: nothing is running and the device is online, so DownloadPackageService
        // starts with "isImage" true and the game opens at once without waiting for images.
        if (!AppHelper.isDownloadInProgress(getActivity())
                && !AppHelper.isExtracting(getActivity()) && AppHelper.isNetworkConnected(getActivity())) {

            Intent i = new Intent(getActivity(),
                    DownloadPackageService.class);
            i.putExtra("isImage", true);
            getActivity().startService(i);

            Intent intent = new Intent(getActivity(),
                    GameLevelActivity.class);
            intent.putExtra("selGame", selectedGame);
            startActivity(intent);
            // Committed synchronously; once this is true, onVisualChildClick goes straight to the
            // game.
            editor = prefs.edit();
            editor.putBoolean("image_dialog_counter", true);
            editor.commit();

        } else if (AppHelper.isNetworkConnected(getActivity()) && (AppHelper.isDownloadInProgress(getActivity())
                || AppHelper.isExtracting(getActivity()))) {
            Intent i = new Intent(getActivity(),
                    DownloadPackageService.class);
            i.putExtra("isImage", true);
            getActivity().startService(i);

            Intent intent = new Intent(getActivity(),
                    GameLevelActivity.class);
            intent.putExtra("selGame", selectedGame);
            imageDownloadAccepted = true;

            startActivity(intent);
            editor = prefs.edit();
            editor.putBoolean("image_dialog_counter", true);
            editor.commit();


        } else {
            // Offline case: only a toast is shown and "image_dialog_counter" stays unset, so the
            // next visual click shows the dialog again.
            Toast.makeText(
                    getActivity(),
                    labels.get("msgInternetErrorAlert"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Function which is invoked when user clicks on a image download dialog
     * This function open the game level activity only
     */
    private void openGameLevel(DialogInterface dialog, int id) {
        // Cancel path: records the answer so later visual clicks skip the dialog, warns with a
        // long toast, then opens the game without images.
        editor = prefs.edit();
        editor.putBoolean("image_dialog_counter", true);
        editor.commit();
        AppHelper.showTypefaceToastWithDuration(getActivity(),
                labels.get("lblDownloadImagesPackageAlert"), Toast.LENGTH_LONG);
        Intent intent = new Intent(getActivity(),
                GameLevelActivity.class);
        intent.putExtra("selGame", selectedGame);
        startActivity(intent);


    }

    /**
     * Function to display image pack download dialog
     * This dialog is shown when user clicks on any visual game & Imagepack is not downloaded
     */
    private void showImageDownloadDialog() {
        AlertDialog.Builder alertDialertBuilder = new AlertDialog.Builder(getActivity());
        alertDialertBuilder.setMessage(labels
                .get("lblDownloadImagesAlert"));
        // The dialog cannot be cancelled, so the user has to pick one of the two buttons, and each
        // leads to a launch or a toast.
        alertDialertBuilder.setCancelable(false);
        alertDialertBuilder.setPositiveButton(
                labels.get("lblOkAlert"),
                (dialog, id) -> onImageDialogConfirm(dialog, id));
        alertDialertBuilder.setNegativeButton(
                labels.get("lblCancelAlert"),
                (dialog, which) -> openGameLevel(dialog, which));
        // show() creates the dialog, so the message view exists only after this call; looking it
        // up earlier would return null.
        AlertDialog alertDialog = alertDialertBuilder.show();
        TextView messageText = (TextView) alertDialog
                .findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alertDialog.show();
    }

}
