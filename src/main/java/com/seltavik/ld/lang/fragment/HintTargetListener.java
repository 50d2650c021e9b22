/*
 * Handles clicks during the first-run hint of the word-matching game, working directly on the
 * fragment's package-visible fields. A click on the first word view highlights it, marks its
 * question matched, finds the option showing that word's meaning and points the helper at that
 * option. A click on that option then draws the connecting line, colors both views green, counts
 * the pair as answered and starts the countdown that the hint had held back.
 */
package com.seltavik.ld.lang.fragment;

import android.view.View;
import android.widget.TextView;

import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.turkish.R;

import d.a.a.a.b_2;

// Walks through the first-run hint: the first word, then its matching option.
final class HintTargetListener implements b_2.d_2 {
    /**
     * The fragment whose views, questions and hint state this listener reads and changes.
     */
    final MatchTextGameFragment fragment;
    HintTargetListener(MatchTextGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(View v) {
        String hintClickedAnswer = null;
        String hintAnswer = null;
        View view = null;
        // First hint step: the hint only ever uses questionViews[0], the first word on screen.
        if (v.getId() == R.id.image1) {
            // Loads the second hint label into the helper's b before the helper is called again
            // below.
            fragment.hintHelper.b = fragment.labels.get("lblHintSecond");
            fragment.questionViews[0].setBackgroundDrawable(fragment.activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
            fragment.selectedText = fragment.questionViews[0].getText().toString();
            for (int k = 0; k < fragment.questions.size() ; k++) {
                Question2 currentquestion = fragment.questions.get(k);
                // Marks the word matched already, so setOptionsEnabled keeps the matching option
                // disabled once the pair is drawn.
                if (fragment.selectedText.equals(currentquestion.word)) {
                    hintAnswer = currentquestion.meaning;
                    currentquestion.matched = true;
                    break;
                }
            }
            // Searches the six options for text equal to the word's meaning; if none matches, view
            // stays null and hintTargetId keeps its prior value.
            for (int i = 0; i < fragment.optionViews.length ; i++) {
                hintClickedAnswer = fragment.optionViews[i].getText().toString();
                if (hintClickedAnswer.equals(hintAnswer)) {
                    view = fragment.optionViews[i];
                    // Maps the option position to its layout id so the second step can recognise
                    // the click by id alone; the order follows optionViews as filled in
                    // onActivityCreated.
                    switch (i){
                        case 0:
                            fragment.hintTargetId = R.id.tv_option_a;
                            break;
                        case 1:
                            fragment.hintTargetId = R.id.tv_option_b;
                            break;
                        case 2:
                            fragment.hintTargetId = R.id.tv_option_c;
                            break;
                        case 3:
                            fragment.hintTargetId = R.id.tv_option_d;
                            break;
                        case 4:
                            fragment.hintTargetId = R.id.tv_option_e;
                            break;
                        case 5:
                            fragment.hintTargetId = R.id.tv_option_f;
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
            // Hands the matching option view to the helper and calls it again for the second step.
            fragment.hintHelper.a=view;
            fragment.hintHelper.a();
        }
        else if(v.getId() == fragment.hintTargetId) {
            int[] locationOnScreen = new int[2];
            // Line start: right edge of the word and one view height above its top in window
            // coordinates; a word at (40, 300), 200 wide and 60 tall, gives (240, 240).
            fragment.questionViews[0].getLocationInWindow(locationOnScreen);
            fragment.viewX = locationOnScreen[0];
            fragment.viewY = locationOnScreen[1];
            fragment.viewWidth = fragment.questionViews[0].getWidth();
            fragment.viewHeight = fragment.questionViews[0].getHeight();
            fragment.startX = fragment.viewX + fragment.viewWidth;
            fragment.startY = fragment.viewY - fragment.viewHeight;
            fragment.hintTargetView=(TextView)fragment.getView().findViewById(fragment.hintTargetId);
            // Line end: left edge of the option and one height above its top; an option at (500,
            // 320), 60 tall, gives (500, 260). LineDrawView reads these fields when it draws.
            fragment.hintTargetView.getLocationInWindow(locationOnScreen);
            fragment.viewX = locationOnScreen[0];
            fragment.viewY = locationOnScreen[1];
            fragment.viewWidth = fragment.hintTargetView.getWidth();
            fragment.viewHeight = fragment.hintTargetView.getHeight();
            fragment.endX = fragment.viewX;
            fragment.endY = fragment.viewY - fragment.viewHeight;
            fragment.questionViews[0].setAnimation(null);
            fragment.hintTargetView.setEnabled(false);
            // hintUsed makes the following setOptionsEnabled(true) disable every option and then
            // clear the flag, so no option is clickable until a word is tapped.
            fragment.hintUsed = true;
            fragment.setOptionsEnabled(true);
            // The hinted pair counts toward answeredCount, but scoreTracker is not updated for it.
            fragment.answeredCount++;
            fragment.questionViews[0].setEnabled(false);
            fragment.questionViews[0].setClickable(false);
            fragment.matchList.addView(fragment.new LineDrawView(fragment.activity));
            fragment.hintTargetView.setBackgroundDrawable(fragment.activity.getResources().getDrawable(R.drawable.custom_bg_green));
            fragment.questionViews[0].setBackgroundDrawable(fragment.activity.getResources().getDrawable(R.drawable.custom_bg_green));
            fragment.hintTargetView.setTextColor(fragment.activity.getResources().getColor(R.color.white));
            fragment.questionViews[0].setTextColor(fragment.activity.getResources().getColor(R.color.white));
            // The countdown starts only now, because onPostExecute skips startTimer when it shows
            // the hint.
            fragment.startTimer();
            // Clearing hintActive lets onResume show the pause overlay again on later resumes.
            fragment.hintActive = false;
            return;
        }
        // Any other click leaves the game state unchanged; hintPopup is rebuilt from the helper's
        // a() and its a() is called again.
        fragment.hintPopup = fragment.hintHelper.a();
        fragment.hintPopup.a();
    }


    }
