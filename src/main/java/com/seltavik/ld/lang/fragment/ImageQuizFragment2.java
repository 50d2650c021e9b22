/*
 * Runs a timed picture quiz. A background task pulls picture words for the chosen difficulty range
 * and categories from LanguageDatabase. Each question then shows an image with four shuffled word
 * buttons and a clock that ticks once a second. The image comes from a local file when one exists
 * under the extracted voice folder, and from a remote URL otherwise; loadState tracks whether it
 * has arrived. A correct tap, a skip or three wrong taps each add one pipe-separated record to
 * answerDetails, advance questionIndex and call showNextQuestion again. After the last question,
 * showNextQuestion hands the score, time and records to ImageScoreCardActivity, while the shared
 * paused flag decides whether the timer task counts.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.utils.ApiClient;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ImageScoreCardActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreTracker;
import com.seltavik.ld.lang.utils.SoundPlayer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads the host activity's intent extras selGame, totalQuestions, level, selCategory and
 * praticular_game_sound_set, so the activity that hosts it must supply them or accept the
 * defaults.
 */
public final class ImageQuizFragment2 extends androidx.fragment.app.Fragment {

    private ActionBarHomeActivity homeActivity;
    public boolean ready = false;
    Activity activity;
    HashMap<String, String> labels;
    private TextView questionText, timeText, wrongText, pausedText, scoreText;
    private Question currentQuestion;
    private ProgressDialog loadingDialog;
    private Button[] optionButtons;
    private Button skipButton, soundButton, pauseButton, resumeButton;
    private ImageView wordImage, pauseOverlay;
    private ArrayList<Question> questions;
    LinearLayout rootLayout;
    /**
     * answered is 1 while the current question can still be skipped and 0 once it has been.
     * secondsCounter is the value the clock shows next. elapsedTime sums secondsCounter at each
     * answer or skip. correctCount counts correct taps in the current question.
     */
    private int answered = 1, maxQuestions = 0, level = 0, lowerLimit = 0,
            upperLimit = 0, secondsCounter = 1, questionIndex = 0,
            correctCount = -1, wrongCount = 0, elapsedTime = 0, selectedGame = 0, clickCount = 0,
            totalQuestions = 0;
    /**
     * Wrong taps in the current question; reaching 3 ends the question. It is static, so every
     * instance of this fragment shares it, and showNextQuestion resets it.
     */
    private static int wrongClickCount;
    private String voicePath;
    Timer timer;
    /**
     * While paused is true, each timer tick neither counts nor updates the clock. errorShown stops
     * a second network error dialog from opening over the first.
     */
    boolean paused = false, errorShown, retryPending;
    /**
     * skipFirstResume lets the first onResume, which follows creation, pass without showing the
     * pause overlay.
     */
    private boolean skipFirstResume = true, soundOn = true;
    /**
     * Set to 1 once the current image has loaded and 0 while it loads; the resume button only
     * unpauses when it is 1.
     */
    int loadState = 1;
    private QuestionLoadTask loadTask = null;
    private ArrayList<String> answerDetails, selectedCategories;
    private ScoreTracker scoreTracker;
    private SoundPlayer soundPlayer;
    private SharedPreferences.Editor preferenceEditor;
    boolean canSkip = true;
    private SharedPreferences preferences;
    /**
     * Holds the quoted category list that is passed to getPictureWords as a filter.
     */
    private StringBuffer categoryFilter;

    /**
     * Makes the score card launch happen at most once, since both an answer path and a timer tick
     * can reach the end branch of showNextQuestion.
     */
    private boolean scoreCardShown = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public final void onResume() {
        // The first resume follows creation and shows no overlay. Every later one comes after
        // onPause has set paused, so it covers the screen with the pause overlay and disables the
        // view tree, and the user must press resume to go on.
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            pauseOverlay.setVisibility(View.VISIBLE);
            pausedText.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            AppHelper.disableViewTree(rootLayout);
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops the clock: the timer thread keeps firing, but each tick does nothing while paused
        // is true.
        paused = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        if (timer != null) {
            // Cancels the per-question timer so that no tick posts work to the UI thread after the
            // fragment is destroyed.
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Used throughout for intent extras, resources, dialogs and runOnUiThread; the cast
        // requires the host context to be an Activity.
        activity = (Activity) context;
    }

    @Override
    public final void onDestroyView() {
        // Pausing and finishing the quiz both disable the view tree; it is enabled again as the
        // view is torn down.
        AppHelper.enableViewTree(rootLayout);
        super.onDestroyView();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Holds exactly four option buttons; showNextQuestion fills indexes 0 to 3.
        optionButtons = new Button[4];
        labels = ActionBarHomeActivity.loadStringMap();
        homeActivity = new ActionBarHomeActivity();

        // 10 is the default, and it is the only game value for which questions load and skips
        // write a record.
        selectedGame = activity.getIntent().getIntExtra("selGame", 10);
        questionText = (TextView) getView()
                .findViewById(R.id.tv_question);
        wrongText = (TextView) getView()
                .findViewById(R.id.tv_wrong_attempts);
        wrongText.setText(wrongCount + "");
        timeText = (TextView) getView()
                .findViewById(R.id.tv_time);
        scoreText = (TextView) getView()
                .findViewById(R.id.tv_score);
        skipButton = (Button) getView().findViewById(R.id.btn_skip);
        soundButton = (Button) getView().findViewById(R.id.btn_sound);
        pauseButton = (Button) getView()
                .findViewById(R.id.btn_pause);
        pauseOverlay = (ImageView) getView().findViewById(R.id
                .iv_transparent);
        pausedText = (TextView) getView()
                .findViewById(R.id.tv_paused);
        resumeButton = (Button) getView().findViewById(R.id.btn_resume);
        wordImage = (ImageView) getView()
                .findViewById(R.id.image_word);
        rootLayout = (LinearLayout) getView().findViewById(R.id
                .ll_parent);
        optionButtons[0] = (Button) getView().findViewById(R.id.btn_option0);
        optionButtons[1] = (Button) getView().findViewById(R.id.btn_option1);
        optionButtons[2] = (Button) getView().findViewById(R.id.btn_option3);
        optionButtons[3] = (Button) getView().findViewById(R.id.btn_option4);
        resumeButton.setText(labels.get("lblResume"));
        pausedText.setText(labels.get("lblGamePaused"));
        preferences = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Activity.MODE_PRIVATE);
        preferenceEditor = preferences.edit();
        selectedCategories = new ArrayList<>();
        LanguageDatabase.getInstance(activity);
        selectedCategories = LanguageDatabase
                .getActiveGameCategories();
        categoryFilter = new StringBuffer();
        // Every name except the last gets a trailing comma, so ["animals","food"] becomes
        // 'ANIMALS','FOOD'. An empty list leaves the buffer empty.
        for (int i = 0; i < selectedCategories.size(); i++) {
            if (i != selectedCategories.size() - 1)
                categoryFilter.append("'"
                        + selectedCategories.get(i).toUpperCase(
                        Locale.ENGLISH)
                        + "',");
            else
                categoryFilter.append("'"
                        + selectedCategories.get(i).toUpperCase(
                        Locale.ENGLISH) + "'");
        }
        System.out.println("selected categories : " + categoryFilter);
        maxQuestions = activity.getIntent().getIntExtra(
                "totalQuestions",
                activity.getResources().getInteger(R.integer.default_questions));
        // totalQuestions keeps the requested count, while maxQuestions may later be lowered to the
        // number actually loaded; comparing the two at the end decides whether the shortage
        // message appears.
        totalQuestions = maxQuestions;
        level = activity.getIntent().getIntExtra("level",
                activity.getResources().getInteger(R.integer.default_level));
        // This is the folder where showNextQuestion looks for a local copy of each image before it
        // falls back to the remote URL.
        voicePath = preferences
                .getString("extractionPath", "") + "voice/";
        // Level 1 uses the easy word range and level 2 the hard range. The no-level value gives
        // bounds 0 and 0, and any other level falls back to the easy range. Both LanguageDatabase
        // queries receive these bounds.
        switch (level) {
            case 1:
                lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
                upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
                break;
            case 2:
                lowerLimit = activity.getResources().getInteger(
                        R.integer.hard_lower_limit);
                upperLimit = activity.getResources().getInteger(R.integer.hard_upper_limit);
                break;
            default:
                if (level == activity.getResources().getInteger(
                        R.integer.no_level_selected)) {
                    lowerLimit = 0;
                    upperLimit = 0;
                } else {
                    lowerLimit = activity.getResources().getInteger(
                            R.integer.easy_lower_limit);
                    upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
                }
                break;
        }
        questions = new ArrayList<>();
        scoreTracker = new ScoreTracker();
        answerDetails = new ArrayList<>();
        soundPlayer = new SoundPlayer(activity);
        loadTask = new QuestionLoadTask();
        // execute runs onPreExecute synchronously on this thread, and onPreExecute creates
        // loadingDialog, so the cancel listener below can be attached to it straight away.
        loadTask.execute();
        // Backing out of the loading dialog stops the load and closes the activity.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                loadTask.cancel(true);
                activity.finish();
            }
        });

        // Sound starts from the game-sound preference, which defaults to on.
        if (preferences.getBoolean("sp_set_game_sound",true)) {
            soundOn = true;
            soundButton
                    .setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundOn = false;
            soundButton
                    .setBackgroundResource(R.drawable.btn_sound_off);
        }
        //this is restart code;
        if (preferences.getBoolean("activity_call_by_scorecard",false)) {
            // The flag is cleared at once so it applies to one start only. The sound choice from
            // the previous round, passed back by the score card as an extra, then overrides the
            // preference.
            preferenceEditor.putBoolean("activity_call_by_scorecard", false).apply();
            if (activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                soundOn = true;
                soundButton
                        .setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundOn = false;
                soundButton
                        .setBackgroundResource(R.drawable.btn_sound_off);
            }
        }

        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the in-memory flag checked before each sound is toggled; the preference is
                // not written.
                if (soundOn) {
                    soundOn = false;
                    soundButton
                            .setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundOn = true;
                    soundButton
                            .setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting paused stops the clock; unlike onResume, this does not show pausedText.
                AppHelper.disableViewTree(rootLayout);
                paused = true;
                pauseOverlay.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
            }
        });
        resumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pauseOverlay.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                // If the image is still loading, the overlay goes away but the view tree stays
                // disabled and paused keeps its value.
                if (loadState == 1) {
                    paused = false;
                    AppHelper.enableViewTree(rootLayout);
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // canSkip is cleared on the first press and set back for the next question.
                if (canSkip) {
                    canSkip = false;
                    disableControls();
                    // showNextQuestion sets answered to 1 when it sets up a question; a skip sets
                    // it to 0 before moving on.
                    if (answered == 1) {
                        if (selectedGame == 10) {

                            // Records the skipped question as not answered correctly at position
                            // questionIndex. This keeps the list in question order as long as each
                            // earlier question added exactly one entry.
                            answerDetails.add(questionIndex,
                                    currentQuestion.word + "|"
                                            + currentQuestion.audioFile
                                            + "|"
                                            + currentQuestion.imageName + "|" + false
                                            + "|" + currentQuestion.translation);

                        }

                        disableControls();
                        // The skipped question's time still counts: secondsCounter is added before
                        // this timer is cancelled, and showNextQuestion creates a new one.
                        elapsedTime = elapsedTime + secondsCounter;
                        timer.cancel();
                        timeText.setText("");
                        answered = 0;
                        questionIndex++;
                        showNextQuestion();
                    }
                }
            }
        });

    }

    /**
     * Hides the options, the image and the skip button and sets paused, so the clock stops until
     * restoreControls runs. It is used while a question is set up and when one is skipped.
     */
    public final void disableControls() {
        skipButton.setClickable(false);
        skipButton.setEnabled(false);
        skipButton.setVisibility(View.INVISIBLE);
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setVisibility(View.INVISIBLE);
        }
        wordImage.setVisibility(View.INVISIBLE);
        paused = true;
        pauseButton.setEnabled(false);
    }

    /**
     * Undoes disableControls and clears paused, which starts the clock counting for the current
     * question.
     */
    public final void restoreControls() {
        skipButton.setClickable(true);
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setVisibility(View.VISIBLE);
        }
        wordImage.setVisibility(View.VISIBLE);
        paused = false;
        pauseButton.setEnabled(true);
        skipButton.setEnabled(true);
        skipButton.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the right and wrong colours left on the buttons by the previous question.
     */
    private void resetOptionColors() {
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setBackgroundResource(R.drawable.game_button_blue);
        }
    }

    /**
     * Runs when an image fails to load. errorShown keeps repeated failures from opening another
     * dialog until one of the buttons is pressed.
     */
    private void showInternetErrorDialog() {
        if (!errorShown) {
            System.out.print("BMP is null");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            TextView titleView = new TextView(activity);
            titleView.setText("HEY !");
            titleView.setBackgroundColor(activity.getResources().getColor(R.color.bg_action_bar));
            titleView.setPadding(10, 10, 10, 10);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(20f);
            builder.setCustomTitle(titleView);
            builder.setMessage(labels.get("msgInternetErrorAlert"));
            builder.setCancelable(false);
            builder.setNegativeButton(labels.get("lblOkAlert"),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            errorShown = false;
                        }
                    });
            builder.setPositiveButton(labels.get("lblGameScoreCardRetry"),
                    new DialogInterface.OnClickListener() {

                        // Retry leaves questionIndex unchanged, so showNextQuestion rebuilds the
                        // same question with a fresh timer and reshuffled options, and loads its
                        // image again.
                        public void onClick(DialogInterface dialog, int which) {
                            retryPending = true;
                            errorShown = false;
                            timer.cancel();
                            showNextQuestion();
                        }
                    });
            AlertDialog dialog = null;
            // The dialog is only shown while the activity is not finishing.
            if (!activity.isFinishing()) {
                dialog = builder.show();
            }
            errorShown = true;
            // Stops the clock while the dialog is up.
            paused = true;
            if (dialog != null) {
                ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Either ends the quiz or sets up the question at questionIndex. Callers advance questionIndex
     * first, except Retry, which reloads the same question.
     */
    final void showNextQuestion() {
        // maxQuestions may have been lowered to the number of loaded questions, so the quiz ends
        // after that many.
        if (questionIndex >= maxQuestions) {
            if (activity != null) {
                AppHelper.disableViewTree(rootLayout);
                if (this.timer != null) {
                    timer.cancel();
                }
                wrongText.setText(wrongCount + "");
                final Intent scoreCardIntent = new Intent(activity,
                        ImageScoreCardActivity.class);
                scoreCardIntent.putExtra("totalQuestions", totalQuestions);
                scoreCardIntent.putExtra("level", level);
                scoreCardIntent.putExtra("totalTime", elapsedTime);
                // These are the extras the score card reads. details carries every answer record,
                // and selCategory is passed through from this activity's own intent.
                scoreCardIntent.putExtra("score", scoreTracker.getScore());
                scoreCardIntent.putExtra("wrongAttempts", wrongCount);
                scoreCardIntent.putExtra("details", answerDetails);
                scoreCardIntent.putExtra("praticular_game_sound_set", soundOn);
                scoreCardIntent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory",0));
                scoreCardIntent.putExtra("selGame", selectedGame);
                if (!scoreCardShown) {
                    scoreCardShown = true;
                    // maxQuestions is below totalQuestions when fewer questions loaded than were
                    // requested, for example 7 of 10. The shortage message is then shown before
                    // the score card opens.
                    if (maxQuestions < totalQuestions) {
                        new AlertDialog.Builder(activity)
                                .setMessage(
                                        labels.get("msgInsufficientQuestionInGame"))
                                .setPositiveButton(labels.get("lblOkAlert"),
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                                startActivity(scoreCardIntent);
                                                activity.finish();
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        startActivity(scoreCardIntent);
                        activity.finish();
                    }
                }
            }
            } else {
                disableControls();
                // correctCount restarts at 0, so the first correct tap makes it 1.
                correctCount = 0;
                canSkip = true;

                // wrongClickCount and clickCount are both per question.
                wrongClickCount = 0;
                clickCount = 0;

                resetOptionColors();

                currentQuestion = null;
                currentQuestion = questions
                        .get(questionIndex);
                String lblQuestionLabel = labels
                        .get("lblImageBasedQuizQuestion");
                String questionNumberString = (questionIndex + 1) + ". "
                        + lblQuestionLabel;
                questionText.setText(questionNumberString);
                scoreText.setText(Math.round(scoreTracker.getScore()) + "");
                // The correct word and the wrong options are shuffled together. The loop below
                // reads four entries, so each question needs at least three wrong options.
                ArrayList<String> OlOptions = new ArrayList<>();
                OlOptions.add(currentQuestion.word);
                OlOptions.addAll(currentQuestion.wrongOptions);
                Collections.shuffle(OlOptions);
                System.out.println("size of OlOptions "+OlOptions.size());
                answered = 1;
                // Each button gets a new OptionClickListener. Its text is upper-cased and passed
                // through capitalizeFirstLetter, and the listener compares it with the word
                // ignoring case.
                for (int j = 0; j < 4; j++) {
                    ActionBarHomeActivity.setTextWithExtraFont(activity,
                            optionButtons[j],
                            AppHelper
                                    .capitalizeFirstLetter(OlOptions
                                            .get(j)
                                            .toUpperCase(
                                                    Locale.ENGLISH)));
                    optionButtons[j]
                            .setOnClickListener(new OptionClickListener());
                }
                // The clock restarts at 1; the first tick shows 1 and moves the counter to 2.
                secondsCounter = 1;
                timer = new Timer();
                // Sets paused again after the setup above, so the clock cannot count before the
                // controls come back.
                disableControls();
                // Stays 0 until Picasso reports success; the resume button checks this value.
                loadState = 0;

                // A local file at voicePath plus imageName is used when it exists. Otherwise the
                // image is fetched from the remote folder, with spaces in the name written as %20.
                File imgFile = new  File(voicePath+currentQuestion.imageName);
                if (imgFile.exists()) {
                    Picasso.get()
                            .load(imgFile)
                            .tag("ImageGametag")
                            .into(wordImage, new com.squareup.picasso.Callback() {
                                public void onSuccess() {
                                    loadState = 1;
                                }

                                public void onError(Exception e) {
                                    showInternetErrorDialog();
                                }
                            });
                } else {
                    Picasso.get()
                            .load(ApiClient.route("https://media.example/quiz-images/" +
                                    currentQuestion.imageName.replaceAll(" ", "%20")))
                            .tag("ImageGametag")
                            .into(wordImage, new com.squareup.picasso.Callback() {
                                public void onSuccess() {
                                    loadState = 1;
                                }

                                public void onError(Exception e) {
                                    showInternetErrorDialog();
                                }
                            });
                }
                // The controls come back after 2000 ms, whether or not the image has finished
                // loading, with the buttons the last question disabled enabled again.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AppHelper.enableViewTree(rootLayout);
                        restoreControls();
                    }
                }, 2000);
                // On a background thread, ticks every 1000 ms after a 500 ms delay. Each tick
                // moves to the UI thread and does nothing while paused. Once ticks have shown 1, 2
                // and 3, secondsCounter is 4, and an answer then adds that 4 to elapsedTime.
                timer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        if (!paused) {
                            try {
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                // If questionIndex has passed the end while this
                                                // timer still runs, the tick advances it further and
                                                // lets showNextQuestion take the end branch;
                                                // scoreCardShown blocks a second launch.
                                                if (questionIndex < maxQuestions) {
                                                    timeText.setText(secondsCounter
                                                            + "");
                                                    secondsCounter++;

                                                } else {
                                                    questionIndex++;
                                                    showNextQuestion();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }
                }, 500, 1000);
            }
        }


    /**
     * Loads the questions off the UI thread between a loading dialog and the first question. Its
     * results go into the fragment's questions and maxQuestions fields.
     */
    final class QuestionLoadTask extends AsyncTask<Void, Void, Void> {
        int missingCount = 0;

        public QuestionLoadTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only game 10 loads anything; for any other value, questions stays empty.
                if (selectedGame == 10) {
                    int i = 0;
                    System.out.println("lower Limit " + lowerLimit);
                    System.out.println("Upper Limit " + upperLimit);
                    LanguageDatabase.getInstance(activity);
                    // If the list is shorter than maxQuestions, get(i) past its end throws and the
                    // catch below absorbs it. The questions loaded so far keep their wrong
                    // options, and onPostExecute lowers maxQuestions to the list size.
                    questions = LanguageDatabase
                            .getPictureWords(lowerLimit, upperLimit,
                                    maxQuestions,categoryFilter);
                    // a missing entry is counted again on every pass until 20 misses stop the loading
                    while (i < maxQuestions) {
                        if (questions.get(i) != null) {
                            LanguageDatabase.getInstance(activity);
                            // Wrong options come from the same word range, with the question's id
                            // passed in.
                            ArrayList<String> distractors = LanguageDatabase
                                    .getRandomTargetWords(
                                            lowerLimit, upperLimit,
                                            questions.get(i).id);
                            questions.get(i).setWrongOptions(distractors);
                            System.out.println("Size of questions arraylist" +questions.size());
                            i++;
                            continue;
                        }
                        missingCount++;

                        if (missingCount == 20) {
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears paused here, though the first showNextQuestion sets it again until its
            // controls come back.
            loadingDialog.dismiss();
            paused = false;
            // For example, 10 requested and 7 loaded gives maxQuestions 7, while totalQuestions
            // stays 10 for the end-of-quiz check.
            if (maxQuestions > questions.size()) {
                maxQuestions = questions.size();
            }

            // After any missing entry the quiz does not start: the alert is shown, and the pause
            // overlay set in onPreExecute stays in place.
            if (missingCount > 0) {
                AppHelper.showAlert(
                        labels.get("msgQuizLessQuestionAlert"), activity);
                return;
            }
            pauseOverlay.setVisibility(View.INVISIBLE);
            pausedText.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            showNextQuestion();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread inside execute, before onActivityCreated continues. The dialog
            // can be cancelled with the back button but not by touching outside it.
            loadingDialog = ProgressDialog.show(activity, null,
                    labels.get("msgDataLoading"), true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            pauseOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * showNextQuestion creates one instance for each button on each question.
     */
    final class OptionClickListener implements View.OnClickListener {

        private OptionClickListener() {
        }

        @Override
        public void onClick(View v) {

            // clickCount includes every tap in the question, right or wrong, and is the value
            // later passed to addScore.
            clickCount++;
            System.out.println("Button count = " + clickCount);
            Button clickedButton = (Button) v;
            if (clickedButton.getText().toString()
                    .equalsIgnoreCase(currentQuestion.word)) {
                if (soundOn) {
                    soundPlayer.play(R.raw.right);
                }
                // Only the first correct tap finishes the question, because the result is handled
                // when correctCount reaches exactly 1; the button is also disabled.
                correctCount++;
                clickedButton
                        .setBackgroundResource(R.drawable.right_answer_box);
                clickedButton.setEnabled(false);
                if (correctCount == 1) {
                        // Only the first correct tap records the result. For a question at index
                        // 2, this inserts "word|audio|image|true|translation" at position 2 of
                        // the detail list sent to the score card.
                        answerDetails.add(questionIndex, currentQuestion.word + "|"
                                            + currentQuestion.audioFile + "|" + currentQuestion.imageName
                                            + "|" + true + "|" + currentQuestion.translation);

                    // Disables the view tree and cancels the timer at once, then shows the next
                    // question after 1000 ms, leaving the marked answer on screen for that second.
                    AppHelper.disableViewTree(rootLayout);
                    questionIndex++;
                    elapsedTime = elapsedTime + secondsCounter;
                    timer.cancel();
                    // For example, a correct tap after two wrong taps passes 3.
                    scoreTracker
                            .addScore(clickCount);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showNextQuestion();
                        }
                    }, 1000);
                }

            } else {
                // The button is still enabled on its first tap, so each wrong button is counted
                // once; it is disabled right after.
                if (clickedButton.isEnabled()) {
                    wrongCount++;
                    wrongClickCount++;
                }
                clickedButton
                        .setBackgroundResource(R.drawable.wrong_answer_box);
                clickedButton.setEnabled(false);

                wrongText.setText(wrongCount + "");

                if (soundOn) {
                    soundPlayer.play(R.raw.wrong);
                }
                // With four options, the third wrong tap leaves only the correct one. The question
                // is then recorded as not answered correctly and ends without any call to
                // addScore.
                if(wrongClickCount == 3){
                    answerDetails.add(questionIndex,
                            currentQuestion.word + "|"
                                    + currentQuestion.audioFile
                                    + "|"
                                    + currentQuestion.imageName + "|" + false
                                    + "|" + currentQuestion.translation);
                    AppHelper.disableViewTree(rootLayout);
                    questionIndex++;
                    elapsedTime = elapsedTime + secondsCounter;
                    timer.cancel();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showNextQuestion();
                        }
                    }, 1000);
                }
            }
        }
    }
}
