/*
 * Runs the two-step first-play hint for the image match game. A tap on the first image highlights
 * it, finds the option that shows that image's word, and points the hint overlay at that option. A
 * tap on that option then completes the match as a correct answer and starts the countdown. The
 * listener reads and writes the fragment's package-private fields directly, so it only works once
 * the fragment has filled imageViews, optionViews, questions, labels and hintBuilder.
 */
package com.seltavik.ld.lang.fragment;

import android.view.View;
import android.widget.TextView;

import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.turkish.R;

import d.a.a.a.b_2;

/**
 * ImageMatchGameFragment.loadImages installs this as the hint builder's e field; a(View) receives
 * the tapped view and branches on its id.
 */
final class HintClickListener implements b_2.d_2 {
    final ImageMatchGameFragment fragment;

    HintClickListener(ImageMatchGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(View view) {
        // The hint starts on imageViews[0], so image1 is the only image this first step handles.
        if (view.getId() == R.id.image1) {
            this.fragment.hintBuilder.b = (String) this.fragment.labels.get("lblHintSecond");
            this.fragment.imageViews[0].setBackgroundDrawable(this.fragment.activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
            // The loop below looks up the question whose image is this name and takes its word as
            // the expected answer. It marks that question matched in advance, so later
            // setOptionsEnabled calls keep its option disabled. If no question matches, answer
            // stays null, no option text equals it, and hintOptionId keeps its old value.
            this.fragment.selectedImageName = (String) this.fragment.imageNames.get(0);
            String str = this.fragment.selectedImageName;
            String answer = null;
            int i = 0;
            Question2 question;
            while (i < this.fragment.questions.size()) {
                question = this.fragment.questions.get(i);
                if (str.equals(question.image)) {
                    answer = question.word;
                    question.matched = Boolean.valueOf(true);
                    break;
                }
                i++;
            }
            boolean z = false;
            int i2 = 0;
            while (i2 < this.fragment.optionViews.length) {
                if (this.fragment.optionViews[i2].getText().toString().equals(answer)) {
                    z = true;
                    break;
                }
                i2++;
            }
            TextView selected = null;
            if (z) {
                selected = this.fragment.optionViews[i2];
                // Maps the option index to its layout id; for example, i2 = 2 gives
                // R.id.tv_option_c. The second step compares the next tapped view against
                // hintOptionId.
                if (i2 != 0) {
                    i = R.id.tv_option_a;
                    if (i2 == 1) {
                        i = R.id.tv_option_b;
                    } else if (i2 == 2) {
                        i = R.id.tv_option_c;
                    } else if (i2 == 3) {
                        i = R.id.tv_option_d;
                    } else if (i2 == 4) {
                        i = R.id.tv_option_e;
                    } else if (i2 == 5) {
                        i = R.id.tv_option_f;
                    }
                } else {
                    i = R.id.tv_option_a;
                }
                this.fragment.hintOptionId = i;
            }
            // Points the overlay at the found option, or at null if none was found, and rebuilds
            // it; the shared lines at the end of the method then show the rebuilt overlay.
            this.fragment.hintBuilder.a = selected;
            this.fragment.hintBuilder.a();
        } else if (view.getId() == this.fragment.hintOptionId) {
            // Second step: this repeats the correct-answer path of OptionClickListener, with
            // imageViews[0] and the hinted option in place of the user's picks. The line runs from
            // the image's right edge to the option's left edge, in window coordinates.
            int[] iArr = new int[2];
            this.fragment.imageViews[0].getLocationInWindow(iArr);
            this.fragment.viewX = iArr[0];
            this.fragment.viewY = iArr[1];
            this.fragment.viewWidth = this.fragment.imageViews[0].getWidth();
            this.fragment.viewHeight = this.fragment.imageViews[0].getHeight();
            this.fragment.lineStartX = (float) (this.fragment.viewX + this.fragment.viewWidth);
            this.fragment.lineStartY = (float) (this.fragment.viewY - (this.fragment.viewHeight - (this.fragment.viewHeight / 4)));
            this.fragment.hintOption = (TextView) this.fragment.getView().findViewById(this.fragment.hintOptionId);
            this.fragment.hintOption.getLocationInWindow(iArr);
            this.fragment.viewX = iArr[0];
            this.fragment.viewY = iArr[1];
            this.fragment.viewWidth = this.fragment.hintOption.getWidth();
            this.fragment.viewHeight = this.fragment.hintOption.getHeight();
            this.fragment.lineEndX = (float) this.fragment.viewX;
            this.fragment.lineEndY = (float) (this.fragment.viewY - this.fragment.viewHeight);
            this.fragment.imageViews[0].setAnimation(null);
            this.fragment.hintOption.setEnabled(false);
            // Setting optionsLocked before setOptionsEnabled(true) makes that call disable every
            // option once and then clear the lock.
            this.fragment.optionsLocked = true;
            this.fragment.setOptionsEnabled(true);
            // Only correctCount counts this match; unlike the normal answer path, no score is
            // added here.
            this.fragment.correctCount = this.fragment.correctCount + 1;
            this.fragment.imageViews[0].setEnabled(false);
            this.fragment.imageViews[0].setClickable(false);
            this.fragment.matchList.addView(this.fragment.new LineDrawView(this.fragment.activity));
            this.fragment.hintOption.setBackgroundDrawable(this.fragment.activity.getResources().getDrawable(R.drawable.custom_bg_green));
            this.fragment.imageViews[0].setBackgroundDrawable(this.fragment.activity.getResources().getDrawable(R.drawable.custom_bg_green));
            this.fragment.hintOption.setTextColor(this.fragment.activity.getResources().getColor(R.color.white));
            // The countdown is held back while the hint runs and starts only here. Clearing
            // hintRunning stops onResume from re-enabling the options on later resumes.
            this.fragment.startTimer();
            this.fragment.hintRunning = false;
            return;
        }
        // Any other tapped view just shows the hint overlay again with its current target; the
        // first step comes here too, showing it on the option.
        this.fragment.hintOverlay = this.fragment.hintBuilder.a();
        this.fragment.hintOverlay.a();
    }
}
