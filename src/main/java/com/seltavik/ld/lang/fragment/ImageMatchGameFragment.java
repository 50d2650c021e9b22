/*
 * Runs a timed round in which five images are matched against six word options: the user taps an
 * image, then the option that shows its word. onCreateView opens the preferences.
 * onActivityCreated binds the views, reads intent extras and starts LoadQuestionsTask, which
 * fetches questions off the main thread and then calls loadImages. Once every image has loaded,
 * the options receive shuffled words and either the first-play hint or the countdown begins. Each
 * correct pick adds a LineDrawView that draws the connecting line. The round ends with
 * MatchScoreCardActivity when correctCount reaches totalQuestions or time runs out; load or
 * network failures open a retry-or-exit dialog.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.ld.lang.utils.ApiClient;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreCounter;
import com.seltavik.ld.lang.utils.SoundPlayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import d.a.a.a.b_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment class for Image Match game.
 *
 */
public class ImageMatchGameFragment extends Fragment {
    /**
     * Set in onAttach and used as the context for dialogs, resources and Picasso targets.
     */
    Activity activity;
    /**
     * Created in loadImages only on first play; HintClickListener changes its fields between the
     * two hint steps.
     */
    b_2.a_2 hintBuilder;
    b_2 hintOverlay;
    HashMap<String, String> labels;
    public static boolean sActive;
    // The practice twin ImageMatchGameFragment2 sets these two: not a challenge, its own hint flag.
    boolean challenge = true;
    /**
     * Preference key whose default of true means the hint has not been shown yet; loadImages
     * writes false before showing it.
     */
    String hintKey = "HINT_CALL_FOR_IMAGE_MATCH_CHALLENGE";
    /**
     * File name of the currently selected image; OptionClickListener finds the expected word by
     * comparing it with each question's image.
     */
    String selectedImageName;
    /**
     * These four hold scratch values, reused for the image view and then the option view each time
     * a match line is computed.
     */
    int viewX;
    int viewY;
    int viewWidth;
    int viewHeight;
    /**
     * Endpoints of the newest match line; LineDrawView.onDraw draws them and records them when
     * lineActive is false.
     */
    float lineStartX;
    float lineStartY;
    float lineEndX;
    float lineEndY;
    /**
     * After the shuffle, optionViews[i] shows questions.get(i).word, and setOptionsEnabled relies
     * on that index pairing.
     */
    TextView[] optionViews;
    ImageView[] imageViews;
    RelativeLayout matchList;
    TextView hintOption;
    /**
     * One-shot lock: when true, the next setOptionsEnabled(true) disables every option and then
     * clears this flag.
     */
    boolean optionsLocked;
    /**
     * True from showing the hint until its second step; while set, onResume removes the pause
     * overlay at once.
     */
    boolean hintRunning;
    int hintOptionId;
    /**
     * Filled by loadImages in imageViews order; ImageClickListener reads entry i for the tapped
     * imageViews[i].
     */
    ArrayList<String> imageNames;
    private ArrayList<String> wordList;
    /**
     * Quoted, upper-cased category list passed to the question query; for example, categories food
     * and home become 'FOOD','HOME'.
     */
    private StringBuffer wordsQuoted;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Keeps showErrorDialog from stacking dialogs, and stops image success callbacks from counting
     * while a dialog is up; both dialog buttons clear it.
     */
    private boolean errorShown = false;
    private boolean hintShown = false;
    private String voicePath;
    private LoadQuestionsTask loadTask = null;
    /**
     * Null until LoadQuestionsTask finishes; after that, loadImages and setOptionsEnabled index
     * into it up to optionViews.length.
     */
    ArrayList<Question2> questions = null;
    /**
     * Compared with totalQuestions to end the round and passed to scoreCounter.addCorrect on each
     * correct pick.
     */
    int correctCount = 0;
    private int level,selectedGame;
    private ProgressDialog loadingDialog;
    private AlertDialog errorDialog;
    private int gameState = 1;
    Timer gameTimer;
    private int timeLeft;
    /**
     * Set in onPause and cleared by the Resume button or by onResume while the hint runs; timer
     * ticks are skipped while it is set.
     */
    boolean paused = false;
    private ScoreCounter scoreCounter;
    private SoundPlayer soundPlayer;
    private TextView scoreText;
    TextView timeText;
    private Button resumeButton;
    private Button soundButton;
    private boolean soundOn = true;
    /**
     * The first onResume follows the initial start, so it must not cover the game with the pause
     * overlay.
     */
    private boolean skipFirstResume = true;
    /**
     * Guards the score-card launch, which both the timer and the final match can trigger, so it
     * happens at most once.
     */
    private boolean finished = false;
    private int wrongAttempts = 0;
    private TextView wrongAttemptsText;
    int totalTime;
    private int totalAttempts = 0;
    private int selectedImageId;
    private int previousImageId;
    /**
     * Set after a correct match and cleared by the next image click.
     */
    private boolean skipNextSelect = false;
    int selectedIndex;
    /**
     * Whether an image is currently picked; options are enabled only while it is true.
     */
    private boolean imageSelected = false;
    /**
     * Set true by any image load callback; the 2-second checks in loadImages show the error only
     * while it is still false.
     */
    private boolean imageTimedOut = false;

    /**
     * Difficulty bounds for the question query, chosen from level in onActivityCreated.
     */
    private int difficultyMin = 0, difficultyMax = 0;
    private ImageView transparentView;
    /**
     * Selects the LineDrawView.onDraw branch: false draws and records the current line, true only
     * replays recorded lines.
     */
    private boolean lineActive = false;
    private Animation zoomOutAnim;
    /**
     * Counts successful image loads; when it reaches imageViews.length, the options are filled and
     * play starts.
     */
    private int loadedImageCount = 0;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The cast requires the host context to be an Activity.
        this.activity = (Activity) ctx;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        labels = ActionBarHomeActivity.loadStringMap();
        // prefsEditor is only assigned in onCreateView, so that callback must
        // already have run by this point or this line throws.
        prefsEditor.putBoolean("FROM_IMAGE_MATCH_CHALLENGE", challenge).apply();

        // Options outnumber images by one, so an option is still left over when every image is
        // matched.
        imageViews = new ImageView[5];
        optionViews = new TextView[6];
        imageNames = new ArrayList<String>();

        // getView() is used here as the inflated root view; every lookup below needs it to be non-null.
        matchList = getView().findViewById(R.id.match_list);
        transparentView = getView().findViewById(R.id.iv_transparent);

        imageViews[0] = getView().findViewById(R.id.image1);
        imageViews[1] = getView().findViewById(R.id.image2);
        imageViews[2] = getView().findViewById(R.id.image3);
        imageViews[3] = getView().findViewById(R.id.image4);
        imageViews[4] = getView().findViewById(R.id.image5);

        optionViews[0] = getView().findViewById(R.id.tv_option_a);
        optionViews[1] = getView().findViewById(R.id.tv_option_b);
        optionViews[2] = getView().findViewById(R.id.tv_option_c);
        optionViews[3] = getView().findViewById(R.id.tv_option_d);
        optionViews[4] = getView().findViewById(R.id.tv_option_e);
        optionViews[5] = getView().findViewById(R.id.tv_option_f);

        wrongAttemptsText = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsText.setText("" + wrongAttempts);
        timeText = (TextView) getView().findViewById(R.id.tv_time);
        scoreText = (TextView) getView().findViewById(R.id.tv_score);
        scoreText.setText("0");
        resumeButton = (Button) getView().findViewById(R.id.btn_resume);
        soundButton = (Button) getView().findViewById(R.id.btn_sound);
        zoomOutAnim = AnimationUtils.loadAnimation(activity, R.anim.zoomout);
        resumeButton.setText(labels.get("lblResume"));

        // Lets long words scroll inside the fixed-size option views.
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setMovementMethod(new ScrollingMovementMethod());
        }

        // Read only so it can be passed on to the score card.
        selectedGame = activity.getIntent().getIntExtra("selGame",10);

        drawnLines = new ArrayList<LineSegment>();
        wordList = new ArrayList<String>();
        LanguageDatabase.getInstance(this.activity);
        wordList = LanguageDatabase.getActiveGameCategories();
        wordsQuoted = new StringBuffer();
        // Joins the categories with commas, skipping the comma after the last one.
        for (int i = 0; i < wordList.size(); i++) {
            if (i != wordList.size() - 1) {
                wordsQuoted.append("'" + wordList.get(i).toUpperCase(Locale.ENGLISH) + "',");
            } else {
                wordsQuoted.append("'" + wordList.get(i).toUpperCase(Locale.ENGLISH) + "'");
            }

        }

        // The round ends when correctCount reaches this value, whether it comes from the intent or
        // from the resource default.
        totalQuestions = this.activity.getIntent()
                .getIntExtra("totalQuestions",
                        this.activity.getResources().getInteger(R.integer.default_questions));

        level = this.activity.getIntent().getIntExtra("level", this.activity
                .getResources().getInteger(R.integer.default_level));

        // Folder checked first for each image file before loadImages falls back to the network.
        voicePath = prefs.getString("extractionPath", "") + "voice/";

        // Level 1 uses the easy bounds, level 2 the hard bounds, no_level_selected uses 0 and 0,
        // and any other value falls back to easy.
        if (level == 1) {
            difficultyMin = this.activity.getResources().getInteger(R.integer.easy_lower_limit);
            difficultyMax = this.activity.getResources().getInteger(R.integer.easy_upper_limit);
        } else if (level == 2) {
            difficultyMin = this.activity.getResources().getInteger(R.integer.hard_lower_limit);
            difficultyMax = this.activity.getResources().getInteger(R.integer.hard_upper_limit);
        } else if (level == this.activity.getResources().getInteger(R.integer.no_level_selected)) {
            difficultyMin = 0;
            difficultyMax = 0;
        } else {
            difficultyMin = this.activity.getResources().getInteger(R.integer.easy_lower_limit);
            difficultyMax = this.activity.getResources().getInteger(R.integer.easy_upper_limit);
        }

        scoreCounter = new ScoreCounter();
        soundPlayer = new SoundPlayer(getContext());

        // execute() runs onPreExecute on this thread before returning, so loadingDialog already
        // exists when its cancel listener is attached below.
        loadTask = new LoadQuestionsTask();
        loadTask.execute();

        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the loading dialog stops the query and leaves the screen.
                loadTask.cancel(true);
                ImageMatchGameFragment.this.activity.finish();
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden in every case, but play resumes only when gameState is 1;
                // options come back only if an image was already picked.
                transparentView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                if (gameState == 1) {
                    paused = false;
                    // With lineActive true, redraws of existing LineDrawViews replay recorded
                    // lines without appending the current endpoints again.
                    lineActive = true;
                    setOptionsEnabled(imageSelected);
                    AppHelper.enableViewTree(matchList);
                }
            }

        });

        // The saved game-sound preference sets the initial state; the scorecard check below can
        // override it.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }

        // This one-shot flag is cleared at once, so the sound state carried back in the intent
        // applies only to this start.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {
            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
            if (activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }

        // The toggle changes only this round's soundOn; it is not written back to preferences.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (soundOn) {
                    soundOn = false;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundOn = true;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater flater,
                              ViewGroup parent, Bundle savedInstanceState) {
        View view = flater.inflate(R.layout.fragment_match_image_game, parent,
                false);
        // Preferences are loaded here instead of in onActivityCreated because it reads prefs and
        // prefsEditor, so they must be ready first.
        prefs = activity.getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", 0);
        prefsEditor = prefs.edit();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Re-enables the view tree in case a pause left it disabled.
        AppHelper.enableViewTree(matchList);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Every resume after the first covers the game with the transparent view and Resume button
        // and disables matchList until Resume is tapped.
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            transparentView.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            AppHelper.disableViewTree(matchList);
        }

        // While the hint runs, the pause overlay is removed immediately so both hint steps stay
        // tappable.
        if (hintRunning) {
            transparentView.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            paused = false;
            setOptionsEnabled(true);
            AppHelper.enableViewTree(matchList);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the countdown cancelled in onStop; ticks stay skipped until Resume clears
        // paused.
        if (gameTimer != null && !finished) {
            startTimer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled Timer cannot be scheduled again, which is why startTimer always creates a
        // new one.
        if (gameTimer != null) {
            gameTimer.cancel();
        }
    }

    private void loadImages() {
        // Reset so that a retry counts its loads from zero.
        loadedImageCount = 0;
        for (int i = 0; i < imageViews.length; i++) {

            // Checked for each image: with no network and the "complete" preference unset, the
            // error dialog replaces the remaining loads.
            if (!AppHelper.isNetworkConnected(activity) && !prefs.getBoolean("complete", false)) {
                showErrorDialog();
                return;
            }

            // Image i comes from questions.get(i) before any shuffle; because the shuffle happens
            // later, answers are matched by image name, not by index.
            final Question2 question = questions.get(i);
            System.out.println(question.image);
            imageNames.add(question.image);
            imageViews[i].setOnClickListener(new ImageClickListener());
            // A local copy under voicePath is used when present; otherwise the image is
            // downloaded.
            File f = new File(voicePath + question.image);
            if (f.exists()) {
                Picasso.get().load(f).tag("ImageMatchGametag")
                        .into(imageViews[i], new Callback() {
                            @Override
                            public void onSuccess() {
                                if (!errorShown) {
                                    loadedImageCount++;
                                    imageTimedOut = true;

                                    // Only the callback that brings the count to imageViews.length
                                    // fills the options and starts play; the remote branch below
                                    // repeats this logic.
                                    if (loadedImageCount >= imageViews.length) {
                                        System.out.println(" timer start count ");
                                        // Shuffling reorders questions, so option words appear in
                                        // a different order from the images, and option i then
                                        // pairs with questions.get(i).
                                        Collections.shuffle(questions);
                                        for (int i = 0; i < optionViews.length; i++) {
                                            Question2 question = questions.get(i);
                                            optionViews[i].setText(question.word);
                                        }

                                        // The timer ticks once per second after a 500 ms delay, so
                                        // a round lasts about 50 seconds of unpaused time.
                                        totalTime = 50;
                                        timeLeft = totalTime;
                                        // On first play, the hint starts and the countdown waits
                                        // for HintClickListener; otherwise the countdown starts
                                        // now.
                                        if (prefs.getBoolean(hintKey, true)) {
                                            prefsEditor.putBoolean(hintKey, false).apply();
                                            hintBuilder = new b_2.a_2(activity);
                                            hintBuilder.b = labels.get("lblImageHintFirst");
                                            hintBuilder.c = b_2.c_2.b;
                                            hintBuilder.d_4 = b_2.b_3.a;
                                            hintBuilder.a = imageViews[0];
                                            hintBuilder.e = new HintClickListener(ImageMatchGameFragment.this);
                                            hintOverlay = hintBuilder.a();
                                            hintOverlay.a();
                                            hintRunning = true;
                                        } else {
                                            startTimer();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                if (!errorShown) {
                                    imageTimedOut = true;
                                }
                                showErrorDialog();
                            }
                        });
            } else {
                // Spaces in the file name are encoded as %20 before the address goes through
                // ApiClient.route.
                Picasso.get().load(ApiClient.route("https://storage.googleapis.com/example-media/" + question.image.replaceAll(" ", "%20"))).tag("ImageMatchGametag")
                        .into(imageViews[i], new Callback() {
                            @Override
                            public void onSuccess() {
                                if (!errorShown) {
                                    loadedImageCount++;

                                    imageTimedOut = true;
                                    if (loadedImageCount >= imageViews.length) {
                                        System.out.println(" timer start count ");
                                        Collections.shuffle(questions);
                                        for (int i = 0; i < optionViews.length; i++) {
                                            Question2 question = questions.get(i);
                                            optionViews[i].setText(question.word);
                                        }

                                        totalTime = 50;
                                        timeLeft = totalTime;
                                        if (prefs.getBoolean(hintKey, true)) {
                                            prefsEditor.putBoolean(hintKey, false).apply();
                                            hintBuilder = new b_2.a_2(activity);
                                            hintBuilder.b = labels.get("lblImageHintFirst");
                                            hintBuilder.c = b_2.c_2.b;
                                            hintBuilder.d_4 = b_2.b_3.a;
                                            hintBuilder.a = imageViews[0];
                                            hintBuilder.e = new HintClickListener(ImageMatchGameFragment.this);
                                            hintOverlay = hintBuilder.a();
                                            hintOverlay.a();
                                            hintRunning = true;
                                        } else {
                                            startTimer();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                imageTimedOut = true;

                                if (!errorShown) {
                                    showErrorDialog();
                                }
                            }
                        });
            }

            // One 2-second check is posted per image; each shows the error only if no load
            // callback has arrived yet.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("Handler", "Running Handler");
                    if (!imageTimedOut) {
                        // cancels the pending requests by their tag
                        Picasso.get().cancelTag((Object) "ImageMatchGametag");
                        showErrorDialog();
                    }
                }
            }, 2000);
        }
    }

    void startTimer() {
        // TimerTask runs on the timer's own thread, so every UI change is posted to the main
        // thread with runOnUiThread.
        gameTimer = new Timer();
        gameTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Paused ticks are skipped entirely, so timeLeft does not drop while paused.
                if (!paused && activity != null) {
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Each tick shows the value and then decrements it; for
                                        // example, showing 10 leaves 9, so the clock sound plays
                                        // on the ticks that show 10 down to 1.
                                        if (timeLeft > 0) {
                                            timeText.setText("" + timeLeft);
                                            timeLeft--;

                                            if (soundOn && timeLeft < 10) {
                                                soundPlayer.play(R.raw.clock_sound);
                                            }
                                        } else {
                                            // On timeout, correctCount is set to totalQuestions
                                            // and the score card receives a leftTime of 0.
                                            correctCount = totalQuestions;
                                            if (gameTimer != null) {
                                                gameTimer.cancel();
                                            }
                                            int totalScore = Math.round(scoreCounter.score);
                                            Intent intent = new Intent(activity,
                                                    MatchScoreCardActivity.class);
                                            intent.putExtra("totalQuestions", totalQuestions);
                                            intent.putExtra("totalTime", totalTime);
                                            intent.putExtra("leftTime", timeLeft);
                                            intent.putExtra("score", totalScore);
                                            intent.putExtra("wrongAttempts", wrongAttempts);
                                            intent.putExtra("totalAttempts", totalAttempts);
                                            intent.putExtra("praticular_game_sound_set", soundOn);
                                            intent.putExtra("level", level);
                                            intent.putExtra("selCategory",
                                                    activity.getIntent().getIntExtra("selCategory", 0));
                                            intent.putExtra("selGame", selectedGame);

                                            // The activity finishes before the score card starts,
                                            // so Back from the score card does not return to this
                                            // round.
                                            if (!finished) {
                                                finished = true;
                                                activity.finish();
                                                startActivity(intent);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        }, 500L, 1000L);
    }

    /**
     * Loads the round's questions off the main thread behind a cancelable loading dialog.
     */
    final class LoadQuestionsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loadingDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"), true);
            loadingDialog.setCancelable(true);
            // Back still cancels the dialog, which triggers the listener set in onActivityCreated,
            // but a touch outside it does not.
            loadingDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Any failure is only logged, leaving questions unchanged.
            try {
                LanguageDatabase.getInstance(activity);
                questions = LanguageDatabase.getImageMatchWords(difficultyMin, difficultyMax,
                        activity, optionViews.length,wordsQuoted);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            // Uses the same network-or-complete rule as loadImages and the retry button before
            // loading images.
            if (AppHelper.isNetworkConnected(activity)) {
                loadImages();
            } else {
                if (prefs.getBoolean("complete", false)) {
                    loadImages();
                } else {
                    showErrorDialog();
                }
            }
        }
    }

    private void showErrorDialog() {
        // errorShown allows only one dialog at a time; it stays set until a button is pressed,
        // even if the activity was finishing and no dialog appeared.
        if (!errorShown) {
            System.out.print("BMP is null");
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            TextView title = new TextView(activity);
            title.setText("HEY !");
            title.setBackgroundColor(activity.getResources().getColor(R.color.bg_action_bar));
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            ad.setCustomTitle(title);
            ad.setMessage(labels.get("msgInternetErrorAlert"));
            ad.setCancelable(false);
            // OK leaves the game by finishing the activity.
            ad.setNegativeButton(labels.get("lblOkAlert"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            errorShown = false;
                            activity.finish();
                        }
                    });

            // Retry applies the network check again and reloads the images, or reopens this dialog
            // if the check still fails.
            ad.setPositiveButton(labels.get("lblGameScoreCardRetry"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            errorShown = false;
                            if (AppHelper.isNetworkConnected(activity)) {
                                loadImages();
                            } else {
                                if (prefs.getBoolean("complete", false)) {
                                    loadImages();
                                } else {
                                    showErrorDialog();
                                }
                            }
                        }
                    });
            // Showing a dialog on a finishing activity is skipped, since its window is being torn
            // down.
            if(!activity.isFinishing()) {
                errorDialog = ad.show();

            }
            errorShown = true;
            // Centres the message text of the shown dialog and shows it again.
            if (errorDialog != null) {
                TextView message = (TextView) errorDialog.findViewById(android.R.id.message);
                message.setGravity(Gravity.CENTER);
                if(!activity.isFinishing()) {
                errorDialog.show();
                }
                }
        }

    }

    /**
     * Selects an image: highlights it, records its name and index, and enables the unmatched
     * options.
     */
    final class ImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            imageSelected = true;
            lineActive = false;
            setOptionsEnabled(imageSelected);

            v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));

            // Finds the tapped image's index by id; selectedImageName and selectedIndex then drive
            // OptionClickListener.
            for (int i = 0; i < imageViews.length; i++) {
                if (v.getId() == imageViews[i].getId()) {
                    selectedImageName = imageNames.get(i);
                    selectedIndex = i;
                    selectedImageId = v.getId();
                    break;
                }
            }

            // When a different image is picked, the previous image's highlight is reset to the
            // plain border. When skipNextSelect is set, that reset and the update of
            // previousImageId are skipped for this one click. A previousImageId of 0 means no
            // earlier pick, as after a correct match.
            if (previousImageId != 0) {
                if (previousImageId != selectedImageId) {

                    if (!skipNextSelect) {

                        for (int i = 0; i < imageViews.length; i++) {
                            if (previousImageId == imageViews[i].getId()) {
                                imageViews[i].setBackgroundDrawable(activity.getResources()
                                        .getDrawable(R.drawable.custom_border));
                                break;
                            }
                        }

                        previousImageId = selectedImageId;
                    }
                }
            } else {
                previousImageId = selectedImageId;
            }
            skipNextSelect = false;
        }
    }

    /**
     * Checks the tapped option against the selected image's word, then either draws a match line
     * or flashes the option red, and ends the round once every match is made.
     */
    final class OptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            String answer = null, clickedAnswer = null;

            int[] location = new int[2];

            // If no question has the selected image, answer stays null and the equals check below
            // counts the tap as wrong.
            for (int i = 0; i < questions.size(); i++) {
                Question2 question = questions.get(i);
                if (selectedImageName.equals(question.image)) {
                    answer = question.word;
                    break;
                }
            }

            int selectedPosition = 0;

            for (int i = 0; i < optionViews.length; i++) {
                if (v.getId() == optionViews[i].getId()) {
                    clickedAnswer = optionViews[i].getText().toString();
                    selectedPosition = i;
                    break;
                }
            }

            System.out.println("answer: " + answer + "  clickedAnswer: " + clickedAnswer);

            if (clickedAnswer.equals(answer)) {

                imageViews[selectedIndex].getLocationInWindow(location);

                viewX = location[0];
                viewY = location[1];
                viewWidth = imageViews[selectedIndex].getWidth();
                viewHeight = imageViews[selectedIndex].getHeight();

                // Worked example: an image at viewY 400 with height 120 gives lineStartY = 400 -
                // (120 - 30) = 310; the end point sits at the option's left edge and at viewY
                // minus the option's height.
                lineStartX = viewX + viewWidth;
                lineStartY = viewY - (viewHeight - (viewHeight / 4));

                optionViews[selectedPosition].getLocationInWindow(location);

                viewX = location[0];
                viewY = location[1];
                viewWidth = optionViews[selectedPosition].getWidth();
                viewHeight = optionViews[selectedPosition].getHeight();

                lineEndX = viewX;
                lineEndY = viewY - viewHeight;

                // lineActive false makes the new LineDrawView draw these endpoints and record them
                // in drawnLines.
                lineActive = false;

                imageViews[selectedIndex].setAnimation(null);

                optionViews[selectedPosition].setEnabled(false);
                imageViews[selectedIndex].setEnabled(false);
                imageViews[selectedIndex].setClickable(false);

                // Each match adds another LineDrawView to matchList, and each one redraws every
                // recorded line.
                matchList.addView(new LineDrawView(activity));

                if (soundOn) {
                    soundPlayer.play(R.raw.right);
                }

                optionViews[selectedPosition]
                        .setBackgroundDrawable(activity.getResources().getDrawable(
                                R.drawable.custom_bg_green));

                imageViews[selectedIndex]
                        .setBackgroundDrawable(activity.getResources().getDrawable(
                                R.drawable.custom_bg_green));
                optionViews[selectedPosition].setTextColor(activity.getResources().getColor(R.color.white));
                // Marks the question with this word as matched, so setOptionsEnabled keeps this
                // option disabled from now on.
                for (int i = 0; i < questions.size(); i++) {
                    Question2 question = questions.get(i);
                    if (clickedAnswer.equals(question.word)) {
                        question.matched = true;
                        break;
                    }
                }


                totalAttempts++;
                // Clears the selection so the next match starts with an image tap; previousImageId
                // = 0 means no earlier highlight is reset next time.
                imageSelected = false;
                correctCount++;
                setOptionsEnabled(imageSelected);
                skipNextSelect = true;
                previousImageId = 0;
                scoreCounter.addCorrect(correctCount);
                scoreText.setText("" + Math.round(scoreCounter.score));
            } else {
                // The red background is swapped back to the border after 100 ms.
                v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_red));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));
                    }
                }, 100);

                if (soundOn) {
                    soundPlayer.play(R.raw.wrong);
                }
                totalAttempts++;

                scoreCounter.addWrong();
                scoreText.setText("" + Math.round(scoreCounter.score));
                wrongAttempts++;
                wrongAttemptsText.setText("" + wrongAttempts);
            }

            // The score card opens after a 1-second delay so the last line and sound are shown;
            // the finished flag stops the timer path from launching it too.
            if (correctCount == totalQuestions) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (gameTimer != null) {
                            gameTimer.cancel();
                        }
                        int totalScore = Math.round(scoreCounter.score);
                        Intent intent = new Intent(activity,
                                MatchScoreCardActivity.class);
                        intent.putExtra("totalQuestions", totalQuestions);
                        intent.putExtra("totalTime", totalTime);
                        intent.putExtra("leftTime", timeLeft);
                        intent.putExtra("score", totalScore);
                        intent.putExtra("wrongAttempts", wrongAttempts);
                        intent.putExtra("totalAttempts", totalAttempts);
                        intent.putExtra("praticular_game_sound_set", soundOn);
                        intent.putExtra("level", level);
                        intent.putExtra("selCategory",
                                activity.getIntent().getIntExtra("selCategory", 0));
                        intent.putExtra("selGame", selectedGame);

                        if (!finished) {
                            finished = true;
                            activity.finish();
                            startActivity(intent);
                        }
                    }
                }, 1000);
            }
        }

    }

    /**
     * With true, option i is enabled only if questions.get(i) is unmatched and the one-shot lock
     * is off, and the lock is then cleared; with false, every option is disabled. Each call
     * attaches a new OptionClickListener to each enabled option.
     */
    void setOptionsEnabled(boolean isEnabled) {
        if (isEnabled) {
            for (int i = 0; i < optionViews.length; i++) {
                // Requires questions to be loaded and to hold at least optionViews.length entries.
                Question2 question = questions.get(i);
                if (!question.matched && !optionsLocked) {
                    optionViews[i].setEnabled(true);
                    optionViews[i].setOnClickListener(new OptionClickListener());
                } else {
                    optionViews[i].setEnabled(false);
                    optionViews[i].setClickable(false);
                }
            }
            optionsLocked = false;
        } else {
            for (int i = 0; i < optionViews.length; i++) {
                optionViews[i].setEnabled(false);
                optionViews[i].setClickable(false);
            }
        }
    }

    // line drawing code

    private ArrayList<LineSegment> drawnLines;
    private LineSegment currentLine;
    private int totalQuestions = 0;
    private float drawX1, drawY1, drawX2, drawY2;

    /**
     * Endpoints of one recorded match line, replayed by every LineDrawView.
     */
    class LineSegment {
        float startX;
        float startY;
        float endX;
        float endY;
    }

    /**
     * When lineActive is false, onDraw paints all recorded lines plus the current endpoints and
     * records those endpoints; when true, it only replays recorded lines.
     */
    final class LineDrawView extends View {
        Paint linePaint = new Paint();

        public LineDrawView(Context context) {
            super(context);
            linePaint.setColor(Color.parseColor("#009E63"));
            // Stroke width is in pixels.
            linePaint.setStrokeWidth(10);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!lineActive) {
                super.onDraw(canvas);
                for (int i = 0; i < drawnLines.size(); i++) {
                    drawX1 = drawnLines.get(i).startX;
                    drawY1 = drawnLines.get(i).startY;
                    drawX2 = drawnLines.get(i).endX;
                    drawY2 = drawnLines.get(i).endY;
                    System.out.println(" coodinates :" + lineStartX + " " + lineStartY
                            + " " + lineEndX + " " + lineEndY);
                    canvas.drawLine(drawX1, drawY1, drawX2, drawY2, linePaint);
                }

                canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, linePaint);
                currentLine = new LineSegment();
                currentLine.startX = lineStartX;
                currentLine.startY = lineStartY;
                currentLine.endX = lineEndX;
                currentLine.endY = lineEndY;
                drawnLines.add(currentLine);
            } else {
                // This branch reuses the lineStart and lineEnd fields as loop variables, so
                // afterwards they hold the last recorded segment.
                for (int i = 0; i < drawnLines.size(); i++) {
                    lineStartX = drawnLines.get(i).startX;
                    lineStartY = drawnLines.get(i).startY;
                    lineEndX = drawnLines.get(i).endX;
                    lineEndY = drawnLines.get(i).endY;
                    System.out.println(" coodinates :" + lineStartX + " " + lineStartY
                            + " " + lineEndX + " " + lineEndY);
                    canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, linePaint);
                }
            }
        }
    }
}
