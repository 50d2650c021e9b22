/*
 * Runs a timed picture quiz. A background task fetches up to 25 picture words, each with its wrong
 * answers. Each question then shows an image above four shuffled option buttons; the image comes
 * from the extracted voice folder when the file exists, and from remote storage otherwise. Option
 * taps, Skip and the countdown each move questionIndex forward (the countdown jumps straight to
 * the end) and call loadNextQuestion, which either renders the next question or, once the index
 * reaches totalQuestions, opens the score card with the results. The options stay hidden until the
 * image has loaded, and pause, resume and lifecycle callbacks block input and stop or restart the
 * single quiz-wide timer.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

public final class ImageQuizFragment extends androidx.fragment.app.Fragment {
    /**
     * Set in onAttach and checked before the end path launches the score card.
     */
    Activity activity;
    LinearLayout parentLayout;
    private TextView wrongAttemptsText;
    private Button btnSkip;
    private Button btnSound;
    private Button btnPause;
    private Button btnResume;
    private ImageView imageWord;
    /**
     * Four buttons filled in onActivityCreated; loadNextQuestion writes exactly four options into
     * them.
     */
    private Button[] optionButtons;
    /**
     * The question on screen; its word is the right answer the click listener compares against.
     */
    Question currentQuestion;
    /**
     * Folder with local images: the extractionPath preference plus "voice/"; an image is loaded
     * from here when voicePath + imageName exists.
     */
    private String voicePath;
    private ArrayList<String> selectedCategories;
    /**
     * Chosen categories as a quoted, comma-separated list passed to the picture-word query.
     */
    private StringBuffer categoryList;
    boolean soundEnabled;
    TextView timeText;
    private TextView questionText;
    private TextView scoreText;
    private TextView pausedText;
    private ImageView ivTransparent;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private int level;
    private int lowerLimit;
    private int upperLimit;
    private Bitmap bitmap;
    /**
     * Wrong taps on the current question; three end it. It is static, so all instances share it,
     * and loadNextQuestion zeroes it for each question.
     */
    private static int wrongStreak;
    private ProgressDialog progressDialog;
    private ArrayList<Question> questions;
    /**
     * Takes points from the number of taps per correct answer; its value is shown on screen and
     * sent to the score card.
     */
    private ScoreTracker score;
    SoundPlayer soundPlayer;
    private ActionBarHomeActivity homeActivity;
    /**
     * UI text looked up by key, loaded through ActionBarHomeActivity.loadStringMap.
     */
    HashMap<String, String> labels;
    /**
     * One countdown for the whole quiz; startTimer makes a new one after every cancel, since a
     * cancelled java.util.Timer cannot take new tasks.
     */
    Timer timer;
    /**
     * 0 while the current image is loading, 1 once it is shown; Resume re-enables input only at 1.
     */
    int questionState;
    /**
     * Number of questions to play; set to 25, then cut to the loaded count, and reaching it ends
     * the quiz.
     */
    int totalQuestions;
    /**
     * Seconds left for the whole quiz, not per question.
     */
    int timeLeft;
    /**
     * Zero-based index of the current question; also the position where its result is inserted
     * into answerDetails.
     */
    int questionIndex;
    /**
     * Correct taps on the current question; only the first one (value 1) records the answer.
     */
    private int correctStreak;
    private int wrongAttempts;
    private int extraCount;
    private int gameType;
    /**
     * One pipe-separated record per question, placed at the question's index and sent to the score
     * card as "details".
     */
    ArrayList<String> answerDetails;
    /**
     * Taps on the current question, passed to the score on a correct answer.
     */
    private int clickCount;
    /**
     * Cleared by the first Skip tap and restored for each new question, so one question can't be
     * skipped twice.
     */
    boolean skipAllowed;
    boolean inputLocked;
    /**
     * True until the first onResume, so only later resumes show the pause overlay.
     */
    private boolean firstResume;
    private QuestionLoadTask loadTask;
    /**
     * Set when the score card is launched, so a second pass through the end path does nothing and
     * onResume no longer restarts the timer.
     */
    private boolean scoreCardLaunched;
    /**
     * The requested count, kept after totalQuestions is cut down; a smaller totalQuestions at the
     * end means fewer questions were available.
     */
    private int initialTotal;
    public boolean optionsHidden;
    /**
     * Keeps one network error dialog on screen at a time; either dialog button clears it.
     */
    boolean errorShown;
    /**
     * Set when the countdown ends the quiz, so the end path opens the score card without the
     * insufficient-questions message.
     */
    boolean timeOutOccurred;
    boolean loaded;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, since the cast fails otherwise; it supplies intents,
        // resources, preferences and the UI thread.
        this.activity = (Activity)context;
    }

    @Override
    public void onDestroyView() {
        // Re-enables the view tree that play and pausing disabled before the view goes away.
        AppHelper.enableViewTree(this.parentLayout);
        super.onDestroyView();

    }

    /**
     * Puts all four options back on the neutral blue background after the right and wrong colors
     * of the last question.
     */
    private void resetOptionBackgrounds() {
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setBackgroundResource(R.drawable.game_button_blue);

        }
    }

    /**
     * Shown when a remote image fails to load. Retry calls loadNextQuestion again without moving
     * questionIndex, so the same question is fetched again; OK only closes the dialog.
     */
    private void showNetworkErrorDialog() {
        if (!errorShown) {
            System.out.print("BMP is null");
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            TextView title = new TextView(this.activity);
            title.setText("HEY !");
            title.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_action_bar));
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20.0f);
            builder.setCustomTitle(title);
            builder.setMessage(labels.get("msgInternetErrorAlert"));
            builder.setCancelable(false);
            builder.setNegativeButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    errorShown = false;
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(labels.get("lblGameScoreCardRetry"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    errorShown = false;
                    loadNextQuestion();
                }
            });
            // The dialog is shown only while the activity is not finishing, so no window is
            // attached to an activity that is closing.
            AlertDialog dialog = null;
            if (!this.activity.isFinishing()) {
                dialog = builder.show();
            }
            errorShown = true;
            inputLocked = true;
            // The message view exists only once the dialog is shown, so it is centered after show.
            if (dialog != null) {
                ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                if (!this.activity.isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Either renders question questionIndex or, once the index has reached totalQuestions, ends
     * the quiz; callers advance or jump the index before calling.
     */
    void loadNextQuestion() {
        if (questionIndex >= totalQuestions) {
            if (this.activity == null) {
                return;
            }
            // Input is blocked and the countdown stopped before the score card is opened.
            AppHelper.disableViewTree(parentLayout);
            if (timer != null) {
                timer.cancel();
            }
            wrongAttemptsText.setText(wrongAttempts + "");

            // Score card intent; totalTime is always sent as 100, the full countdown, and the
            // sound flag goes along so a replay can keep it.
            Intent intent = new Intent(this.activity, ImageScoreCardActivity.class);
            intent.putExtra("totalQuestions", totalQuestions);
            intent.putExtra("level", this.level);
            intent.putExtra("totalTime", 100);
            intent.putExtra("score", score.getScore());
            intent.putExtra("wrongAttempts", wrongAttempts);
            intent.putExtra("details", answerDetails);
            intent.putExtra("praticular_game_sound_set", soundEnabled);
            intent.putExtra("selCategory", this.activity.getIntent().getIntExtra("selCategory", 0));
            intent.putExtra("selGame", gameType);
            // Guard so the score card opens and the activity finishes only once.
            if (!scoreCardLaunched) {
                scoreCardLaunched = true;
                // Fewer questions were loaded than requested, e.g. 18 of 25. If the countdown
                // ended the quiz, the score card opens straight away; otherwise the user is told
                // first and the OK button opens it.
                if (totalQuestions < initialTotal) {

                    if (timeOutOccurred) {
                        startActivity(intent);
                        this.activity.finish();

                    } else {

                        new android.app.AlertDialog.Builder(this.activity)
                                .setMessage(
                                        labels.get("msgInsufficientQuestionInGame"))
                                .setPositiveButton(labels.get("lblOkAlert"),new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int which) {
                                                  dialog.cancel();
                                                  ImageQuizFragment.this.startActivity(intent);
                                                  ImageQuizFragment.this.activity.finish();
                                              }

                                          }).setCancelable(false).show();
                    }

                } else {
                    startActivity(intent);
                    this.activity.finish();
                }

            }
        } else {
            // Per-question counters start fresh.
            correctStreak = 0;
            wrongStreak = 0;
            clickCount = 0;
            skipAllowed = true;
            resetOptionBackgrounds();
            currentQuestion = questions.get(questionIndex);
            String question = labels.get("lblImageBasedQuizQuestion");
            // The shown number is one-based, so index 0 reads "1. " followed by the label.
            String questionText1 = questionIndex + 1 + ". " + question;
            questionText.setText(questionText1);
            scoreText.setText(Math.round(score.getScore()) + "");
            // The right word plus the wrong options, shuffled so the answer lands on a random
            // button; the loop below reads four entries, so each question needs at least three
            // wrong options.
            ArrayList<String> OlOptions = new ArrayList<String>();
            OlOptions.add(currentQuestion.word);
            OlOptions.addAll(currentQuestion.wrongOptions);
            Collections.shuffle(OlOptions);
            System.out.println("size of OlOptions " + OlOptions.size());
            int i = 0;
            while (i < 4) {
                // The click listener matches button text against currentQuestion.word with
                // equalsIgnoreCase.
                ActionBarHomeActivity.setTextWithExtraFont(activity,optionButtons[i], (AppHelper.capitalizeFirstLetter(OlOptions.get(i).toUpperCase(Locale.ENGLISH))));
                // A new listener per button for each question; it reads the shared currentQuestion
                // and counters.
                optionButtons[i].setOnClickListener(new OptionClickListener());
                i++;
            }
            // Options and image stay hidden, and Pause and Skip disabled, until the image callback
            // calls showOptions.
            hideOptions();

            // questionState 0 marks the image as loading.
            questionState = 0;
            // A locally extracted image is used when present; otherwise the image is fetched from
            // remote storage.
            File file = new File(voicePath + currentQuestion.imageName);
            if (file.exists()) {
                Picasso.get().load(file).tag("ImageGametag").into(this.imageWord,  new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        questionState = 1;
                        showOptions();
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } else {

                // Spaces in the image name are encoded for the URL, e.g. "red apple.png" becomes
                // "red%20apple.png". The address goes through ApiClient.route before loading, and
                // a failure opens the network error dialog.
                Picasso.get().load(ApiClient.route("https://storage.googleapis.com/edutainment_ventures/" + currentQuestion.imageName.replaceAll(" ", "%20"))).tag("ImageGametag").into(this.imageWord,   new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        questionState = 1;
                        showOptions();
                    }

                    @Override
                    public void onError(Exception e) {
                        showNetworkErrorDialog();
                    }
                });

            }
            // Two seconds after each question is set up, Skip, Pause and Sound are made visible
            // and Skip is enabled.
            new Handler().postDelayed(new Runnable() {
                                          public void run() {

                                              if (questionIndex == 0) {
                                                  btnSkip.setVisibility(View.VISIBLE);

                                                  btnSkip.setEnabled(true);

                                              } else {
                                                  btnSkip.setVisibility(View.VISIBLE);
                                                  btnSkip.setEnabled(true);
                                              }
                                              btnPause.setVisibility(View.VISIBLE);

                                              btnSound.setVisibility(View.VISIBLE);
                                              return;
                                          }
                                      }


                    , 2000);
        }
    }

    /**
     * The first tick comes after half a second and then one per second, with the work moved to the
     * UI thread. With timeLeft at 100, the countdown runs for about 100 seconds for the whole
     * quiz, not per question. Ticks are skipped while the game is paused (Resume shown).
     */
    private void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                if (activity != null && btnResume.getVisibility() != View.VISIBLE) {
                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            updateTimer();
                        }
                    });
                }
            }
        }, 500, 1000);
    }

    // Counts down once per tick; when time runs out the quiz ends at once.
    private void updateTimer() {
        try {
            // Shows the value, then decrements; once it drops below 10 (showing 10 leaves 9), each
            // tick plays the clock sound when sound is on.
            if (timeLeft > 0) {
                timeText.setText("" + timeLeft);
                timeLeft--;
                if (soundEnabled && timeLeft < 10) {
                    soundPlayer.play(R.raw.clock_sound);
                }
            } else {
                // This inserts a "false" record at the current index, in the same pipe-separated
                // layout of word, audio file, image name, result and translation used by every
                // answer path (the layout the score card's list reads).
                answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + currentQuestion.imageName + "|" + "false" + "|" + currentQuestion.translation);
                // An unanswered question remains when time runs out, so the quiz is marked as
                // timed out and the end path skips the insufficient message.
                if (questionIndex < totalQuestions) {
                    timeOutOccurred = true;
                }
                // Jumping the index to the total makes loadNextQuestion take its end path.
                questionIndex = totalQuestions;
                loadNextQuestion();
            }
        } catch (Exception e) {
            // A failure in one tick is printed, and the timer keeps running.
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        optionButtons = new Button[4];
        labels = ActionBarHomeActivity.loadStringMap();
        homeActivity = new ActionBarHomeActivity();
        // Game type from the host intent, default 10; only type 10 loads questions and records
        // skips.
        this.gameType = activity.getIntent().getIntExtra("selGame", 10);

        questionText = (TextView) getView().findViewById(R.id.tv_question);
        wrongAttemptsText = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsText.setText(wrongAttempts + "");
        timeText = (TextView) getView().findViewById(R.id.tv_time);
        scoreText = (TextView) getView().findViewById(R.id.tv_score);
        btnSkip = (Button) getView().findViewById(R.id.btn_skip);
        btnSound = (Button) getView().findViewById(R.id.btn_sound);
        btnPause = (Button) getView().findViewById(R.id.btn_pause);
        ivTransparent = (ImageView) getView().findViewById(R.id.iv_transparent);
        pausedText = (TextView) getView().findViewById(R.id.tv_paused);
        btnResume = (Button) getView().findViewById(R.id.btn_resume);
        imageWord = (ImageView) getView().findViewById(R.id.image_word);
        parentLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);

        // Buttons are bound to layout ids in this order; loadNextQuestion fills them by array
        // index.
        optionButtons[0] = (Button) getView().findViewById(R.id.btn_option0);
        optionButtons[1] = (Button) getView().findViewById(R.id.btn_option1);
        optionButtons[2] = (Button) getView().findViewById(R.id.btn_option3);
        optionButtons[3] = (Button) getView().findViewById(R.id.btn_option4);

        btnResume.setText(labels.get("lblResume"));
        pausedText.setText(labels.get("lblGamePaused"));

        // Level from the intent, with a resource default; it picks the word range below.
        this.level = activity.getIntent().getIntExtra("level", activity.getResources().getInteger(R.integer.default_level));
        // Questions requested; initialTotal keeps this count after loading trims totalQuestions.
        this.totalQuestions = 25;
        this.initialTotal = totalQuestions;
        // The whole quiz gets 100 seconds, matching the totalTime sent to the score card.
        this.timeLeft = 100;
        this.prefs = this.activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        this.prefsEditor = prefs.edit();
        // With no saved extraction path, the folder is just "voice/".
        voicePath = prefs.getString("extractionPath", "") + "voice/";
        selectedCategories = new ArrayList<String>();
        LanguageDatabase.getInstance(this.activity);
        selectedCategories = LanguageDatabase.getActiveGameCategories();
        categoryList = new StringBuffer();
        // Builds the list from quoted upper-case names, e.g. food and animals give
        // 'FOOD','ANIMALS'; an empty category list gives an empty buffer.
        for (int c = 0; c < selectedCategories.size(); c++) {
            if (c != selectedCategories.size() - 1) {
                categoryList.append("'" + selectedCategories.get(c).toUpperCase(Locale.ENGLISH) + "',");
            } else {
                categoryList.append("'" + selectedCategories.get(c).toUpperCase(Locale.ENGLISH) + "'");
            }
        }
        System.out.println("selected categories: = " + categoryList);
        // Level 1 uses the easy word range and 2 the hard one; the no-level value gives 0 to 0,
        // and any other level falls back to easy.
        if (this.level == 1) {
            this.lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
            this.upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
        } else if (this.level == 2) {
            this.lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
            this.upperLimit = activity.getResources().getInteger(R.integer.hard_upper_limit);
        } else if (this.level == activity.getResources().getInteger(R.integer.no_level_selected)) {
            this.lowerLimit = 0;
            this.upperLimit = 0;
        } else {
            this.lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
            this.upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
        }
        questions = new ArrayList<Question>();
        score = new ScoreTracker();
        answerDetails = new ArrayList<String>();
        soundPlayer = new SoundPlayer(this.activity);
        // execute runs onPreExecute at once on this thread, and that creates progressDialog, so
        // the cancel listener below can be attached right after; attaching it before execute would
        // meet a null dialog.
        loadTask = new QuestionLoadTask();
        loadTask.execute();
        // Backing out of the loading dialog cancels the load and closes the activity.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadTask.cancel(true);
                ImageQuizFragment.this.activity.finish();
            }
        });
        // Sound starts from the saved game-sound preference, which is on by default.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundEnabled = true;
            btnSound.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundEnabled = false;
            btnSound.setBackgroundResource(R.drawable.btn_sound_off);
        }
        // When the activity was opened from the score card, the intent's praticular_game_sound_set
        // extra overrides the preference once; the flag is cleared so the next start reads the
        // saved setting again.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {
            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
            if (this.activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                soundEnabled = true;
                btnSound.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundEnabled = false;
                btnSound.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }
        // The toggle changes only this game's flag; nothing is written to preferences here.
        btnSound.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (soundEnabled) {
                    soundEnabled = false;
                    btnSound.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundEnabled = true;
                    btnSound.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });
        // Pausing disables the views and shows the overlay and Resume; ticks are dropped while
        // Resume is visible, so the countdown holds.
        btnPause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AppHelper.disableViewTree(parentLayout);
                inputLocked = true;
                ivTransparent.setVisibility(View.VISIBLE);
                btnResume.setVisibility(View.VISIBLE);

            }
        });
        // Resume hides the overlay; input comes back only if the image is already shown, and
        // otherwise showOptions enables it when the image arrives.
        btnResume.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ivTransparent.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                btnResume.setVisibility(View.INVISIBLE);
                if (questionState == 1) {
                    inputLocked = false;
                    AppHelper.enableViewTree(parentLayout);
                }
            }
        });
        // Records the question as wrong (game type 10 only) and moves on at once, without the
        // one-second delay used after answers.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (skipAllowed) {

                    skipAllowed = false;
                    hideOptions();

                    if (gameType == 10) {


                        answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + currentQuestion.imageName + "|" + "false" + "|" + currentQuestion.translation);
                    }
                    AppHelper.disableViewTree(parentLayout);
                    questionIndex++;
                    loadNextQuestion();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The first resume follows the fragment's start and needs no overlay; later ones come back
        // paused.
        if (firstResume) {
            firstResume = false;
        } else {
            ivTransparent.setVisibility(View.VISIBLE);
            pausedText.setVisibility(View.VISIBLE);
            btnResume.setVisibility(View.VISIBLE);
            AppHelper.disableViewTree(parentLayout);
            // onStop cancelled the timer, so a new one is started unless the quiz already ended;
            // its ticks still wait for Resume.
            if (timer != null && !scoreCardLaunched) {
                timer.cancel();
                startTimer();
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        inputLocked = true;
    }


    @Override
    public void onStop() {
        super.onStop();
        // The countdown stops while the fragment is hidden; onResume restarts it.
        if (timer != null) {
            timer.cancel();
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Handles a tap on an option: a match with the current word, ignoring case, scores the
     * question, and anything else counts as a wrong try.
     */
    final class OptionClickListener implements View.OnClickListener {
        private OptionClickListener() {
        }

        public void onClick(View v) {
            clickCount++;
            System.out.println("Button count = " + clickCount);
            Button btn = (Button) v;
            if (btn.getText().toString().equalsIgnoreCase(currentQuestion.word)) {
                if (soundEnabled) {
                    soundPlayer.play(R.raw.right);
                }
                // Only the first correct tap (streak 1) records the answer, adds points and
                // schedules the next question.
                correctStreak++;
                btn.setBackgroundResource(R.drawable.right_answer_box);
                btn.setEnabled(false);
                if (correctStreak == 1) {
                    answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + currentQuestion.imageName + "|" + "true" + "|" + currentQuestion.translation);
                    AppHelper.disableViewTree(parentLayout);
                    // The index moves before the one-second delay, so the green answer stays
                    // visible while the next load waits.
                    questionIndex++;

                    // Scored by the taps on this question, e.g. a right answer on the second try
                    // passes 2.
                    score.addScore(clickCount);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            loadNextQuestion();
                        }
                    }, 1000);
                    return;
                }
                return;
            }

            // A tap counts as wrong only while the button is still enabled.
            if (btn.isEnabled()) {
                wrongAttempts++;
                wrongStreak++;
            }

            btn.setBackgroundResource(R.drawable.wrong_answer_box);
            btn.setEnabled(false);
            wrongAttemptsText.setText(wrongAttempts + "");
            if (soundEnabled) {
                soundPlayer.play(R.raw.wrong);
            }
            // With one right and three wrong options, three wrong taps mean every wrong option was
            // tried; the question is recorded as false and the next one loads after a second.
            if (wrongStreak == 3) {

                answerDetails.add(questionIndex, currentQuestion.word + "|" + currentQuestion.audioFile + "|" + currentQuestion.imageName + "|" + "false" + "|" + currentQuestion.translation);
                AppHelper.disableViewTree(parentLayout);

                questionIndex++;
                new Handler().postDelayed(new Runnable() {
                    public void run() {


                        loadNextQuestion();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Loads the questions off the UI thread behind a progress dialog and starts the quiz when
     * done.
     */
    final class QuestionLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Null entries met while loading; any nonzero count keeps the quiz from starting.
         */
        int missingCount;

        public QuestionLoadTask() {
            missingCount = 0;
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"), true);
            // Back cancels the dialog, while touches outside it do not.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            ivTransparent.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            try {

                if (gameType == 10) {
                    System.out.println("lower Limit " + lowerLimit);
                    System.out.println("Upper Limit " + upperLimit);
                    LanguageDatabase.getInstance(activity);
                    // Fetches up to totalQuestions words in the level's range and the chosen
                    // categories; each then gets wrong options from the same range, with the
                    // question's own id passed in.
                    questions = LanguageDatabase.getPictureWords(lowerLimit, upperLimit, totalQuestions, categoryList);
                    // A missing entry is retried at the same index until the limit is reached.
                    for (int i = 0; i < totalQuestions; ) {

                        if (questions.get(i) != null) {
                            LanguageDatabase.getInstance(activity);
                            questions.get(i).setWrongOptions(LanguageDatabase.getRandomTargetWords(lowerLimit, upperLimit, questions.get(i).id));
                            System.out.println("Size of questions arraylist" + questions.size());
                            i++;
                        } else {
                            missingCount++;

                            if (missingCount == 20) {
                                return null;

                            }

                        }
                    }
                }
            } catch (Exception e) {
                // Errors are printed, and onPostExecute still runs with whatever list was built.
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void v) {
            progressDialog.dismiss();
            inputLocked = false;
            // Fewer loaded questions trim the total, e.g. 18 of 25 gives 18, which the end path
            // treats as insufficient; an empty list makes it 0, so the first loadNextQuestion goes
            // straight to the end path.
            if (totalQuestions > questions.size()) {
                totalQuestions = questions.size();
            }
            // With any missing entry, only an alert is shown and the quiz does not start;
            // otherwise the overlay clears, the countdown starts and the first question loads.
            if (missingCount > 0) {

                AppHelper.showAlert(labels.get("msgQuizLessQuestionAlert"), activity);
            } else {
                ivTransparent.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                btnResume.setVisibility(View.INVISIBLE);

                startTimer();
                loadNextQuestion();
            }

        }

    }

    /**
     * Hides the options and image and blocks taps, Pause and Skip while a question is being
     * prepared.
     */
    public void hideOptions() {
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setVisibility(View.INVISIBLE);
        }
        imageWord.setVisibility(View.INVISIBLE);
        inputLocked = true;
        btnPause.setEnabled(false);
        btnSkip.setEnabled(false);

    }

    /**
     * Called from the image load callback once the picture is on screen, undoing hideOptions.
     */
    public void showOptions() {
        // The buttons the last question disabled take taps again.
        AppHelper.enableViewTree(parentLayout);
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setVisibility(View.VISIBLE);
        }
        imageWord.setVisibility(View.VISIBLE);
        inputLocked = false;
        btnPause.setEnabled(true);
        btnSkip.setEnabled(true);
    }

    /**
     * Defaults until onActivityCreated sets the real values; firstResume starts true so the first
     * onResume shows no pause overlay.
     */
    public ImageQuizFragment() {
        questionState = 1;
        skipAllowed = true;
        totalQuestions = 0;
        level = 0;
        lowerLimit = 0;
        upperLimit = 0;
        timeLeft = 1;
        questionIndex = 0;
        correctStreak = -1;
        wrongAttempts = 0;
        extraCount = 0;
        gameType = 0;
        clickCount = 0;
        inputLocked = false;
        firstResume = true;
        soundEnabled = true;
        loadTask = null;
        scoreCardLaunched = false;
        errorShown = false;
        initialTotal = 0;
        optionsHidden = false;
        timeOutOccurred = false;
        loaded = false;
    }
}
