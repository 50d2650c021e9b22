/*
 * Renders quiz results as numbered rows, each built from one pipe-delimited string holding the
 * question, the answer, a correctness flag and, for quiz type 3, a word to highlight. Two
 * preferences decide how the text is drawn: one switches on the target-language font and one the
 * base-language font. Together with the quiz mode and the quiz type, they pick which
 * ActionBarHomeActivity helper fills the question and answer views. The correctness field then
 * chooses the right or wrong smiley image.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;
import java.util.Locale;

public final class ScoreAdapter extends BaseAdapter {
    private ArrayList<String> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The branches below handle types 0, 3 and 4; while a font preference is on, any other type
     * leaves the text views as inflated.
     */
    private int quizType;
    /**
     * While a font preference is on, only modes 0, 1 and 3 fill the text; other modes leave both
     * text views as the layout inflates them.
     */
    private int quizMode;
    private ActionBarHomeActivity homeActivity;
    private SharedPreferences prefs;

	public ScoreAdapter(Context context, ArrayList<String> arrayList, int i, int i2) {
        this.items = arrayList;
        this.quizType = i;
        this.context = context;
        this.quizMode = i2;
        this.homeActivity = new ActionBarHomeActivity();
        this.prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        View inflate = this.inflater.inflate(R.layout.list_item_score, viewGroup, false);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_number);
        TextView textView2 = (TextView) inflate.findViewById(R.id.tv_question);
        // Lets the question and answer views scroll their text when it does not fit.
        textView2.setMovementMethod(new ScrollingMovementMethod());
        TextView textView3 = (TextView) inflate.findViewById(R.id.tv_answer);
        textView3.setMovementMethod(new ScrollingMovementMethod());
        ImageView imageView = (ImageView) inflate.findViewById(R.id.iv_image);
        // Positions start at zero, so the first row reads "1. ".
        textView.setText((i + 1) + ". ");
        // Example: "kedi|cat|true" gives question "kedi", answer "CAT" and the right smiley.
        // String.split drops trailing empty fields, so every index read below must still exist
        // after the split.
        String[] split = this.items.get(i).split("\\|");
        // Rows of quiz type 3 carry an extra fourth field
        String highlightedWord = this.quizType == 3 ? split[3] : "";
        // Target-font branch: for types 0 and 4 the answer goes through setTextWithExtraFont. The
        // base-font preference only decides whether the question (or, for type 3, the answer) uses
        // setTextWithFont or the default typeface.
        if (this.prefs.getBoolean("to_check_ttf_for_target", false)) {
            switch (this.quizMode) {
                case 0:
                    // In mode 0 only type 0 is filled; every other type leaves the text views
                    // untouched.
                    if (this.quizType == 0) {
                        if (this.prefs.getBoolean("to_check_ttf_for_base", false)) {
                            ActionBarHomeActivity.setTextWithFont(this.context, textView2, split[0]);
                        } else {
                            // Resets the view to the default typeface in the normal style, since 0
                            // is Typeface.NORMAL.
                            textView2.setTypeface(null, 0);
                            textView2.setText(split[0]);
                        }
                        // Uppercasing with Locale.US keeps the result independent of the device
                        // locale; under a Turkish locale "i" would become a dotted capital instead
                        // of "I".
                        ActionBarHomeActivity.setTextWithExtraFont(this.context, textView3, split[1].toUpperCase(Locale.US));
                    }
                    break;
                case 1:
                    if (this.quizType == 0) {
                        if (this.prefs.getBoolean("to_check_ttf_for_base", false)) {
                            ActionBarHomeActivity.setTextWithFont(this.context, textView2, split[0]);
                        } else {
                            textView2.setTypeface(null, 0);
                            textView2.setText(split[0]);
                        }
                        ActionBarHomeActivity.setTextWithExtraFont(this.context, textView3, split[1].toUpperCase(Locale.US));
                    } else {
                        switch (this.quizType) {
                            case 3:
                                if (this.prefs.getBoolean("to_check_ttf_for_base", false)) {
                                    ActionBarHomeActivity.setTextWithFont(this.context, textView3, split[1].toUpperCase(Locale.US));
                                    // For type 3 the question is drawn with the highlighted word
                                    // marked: the translated variant when the base font is on, the
                                    // plain variant otherwise.
                                    ActionBarHomeActivity.setHighlightedTranslatedText(this.context, textView2, split[0], highlightedWord);
                                    break;
                                } else {
                                    textView3.setTypeface(null, 0);
                                    textView3.setText(split[1].toUpperCase(Locale.US));
                                    ActionBarHomeActivity.setHighlightedText(this.context, textView2, split[0], highlightedWord);
                                    break;
                                }
                            case 4:
                                if (this.prefs.getBoolean("to_check_ttf_for_base", false)) {
                                    ActionBarHomeActivity.setTextWithFont(this.context, textView2, split[0]);
                                } else {
                                    textView2.setTypeface(null, 0);
                                    textView2.setText(split[0]);
                                }
                                ActionBarHomeActivity.setTextWithExtraFont(this.context, textView3, split[1].toUpperCase(Locale.US));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Mode 3 handles types 3 and 4 as mode 1 does, but leaves type 0 unfilled.
                case 3:
                    switch (this.quizType) {
                        case 3:
                            if (this.prefs.getBoolean("to_check_ttf_for_base", false)) {
                                ActionBarHomeActivity.setTextWithFont(this.context, textView3, split[1].toUpperCase(Locale.US));
                                ActionBarHomeActivity.setHighlightedTranslatedText(this.context, textView2, split[0], highlightedWord);
                                break;
                            } else {
                                textView3.setTypeface(null, 0);
                                textView3.setText(split[1].toUpperCase(Locale.US));
                                ActionBarHomeActivity.setHighlightedText(this.context, textView2, split[0], highlightedWord);
                                break;
                            }
                        case 4:
                            if (this.prefs.getBoolean("to_check_ttf_for_base", false)) {
                                ActionBarHomeActivity.setTextWithFont(this.context, textView2, split[0]);
                            } else {
                                textView2.setTypeface(null, 0);
                                textView2.setText(split[0]);
                            }
                            ActionBarHomeActivity.setTextWithExtraFont(this.context, textView3, split[1].toUpperCase(Locale.US));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Base-font-only branch: for types 0 and 4 the question uses setTextWithFont and the
            // answer is set as plain text. Type 3 marks the word with setPartialHighlight and puts
            // the answer in the custom font.
            if (this.prefs.getBoolean("to_check_ttf_for_base", false)) {
                switch (this.quizMode) {
                    case 0:
                        if (this.quizType == 0) {
                            ActionBarHomeActivity.setTextWithFont(this.context, textView2, split[0]);
                            textView3.setText(split[1].toUpperCase(Locale.US));
                        }
                        break;
                    case 1:
                        if (this.quizType == 0) {
                            ActionBarHomeActivity.setTextWithFont(this.context, textView2, split[0]);
                            textView3.setText(split[1].toUpperCase(Locale.US));
                        } else {
                            switch (this.quizType) {
                                case 3:
                                    ActionBarHomeActivity.setPartialHighlight(this.context, textView2, split[0], highlightedWord);
                                    ActionBarHomeActivity.setTextWithFont(this.context, textView3, split[1].toUpperCase(Locale.US));
                                    break;
                                case 4:
                                    ActionBarHomeActivity.setTextWithFont(this.context, textView2, split[0]);
                                    textView3.setText(split[1].toUpperCase(Locale.US));
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 3:
                        switch (this.quizType) {
                            case 3:
                                ActionBarHomeActivity.setPartialHighlight(this.context, textView2, split[0], highlightedWord);
                                ActionBarHomeActivity.setTextWithFont(this.context, textView3, split[1].toUpperCase(Locale.US));
                                break;
                            case 4:
                                ActionBarHomeActivity.setTextWithFont(this.context, textView2, split[0]);
                                textView3.setText(split[1].toUpperCase(Locale.US));
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // With neither font preference, every mode and type gets plain text in the default
                // typeface, so this is the one path that fills the views whatever the mode or
                // type.
                textView2.setTypeface(null, 0);
                textView3.setTypeface(null, 0);
                textView2.setText(split[0]);
                textView3.setText(split[1].toUpperCase(Locale.US));
            }
        }
        // Only a third field equal to "true", ignoring case, counts as correct; any other value
        // shows the wrong smiley.
        if (split[2].equalsIgnoreCase("true")) {
            imageView.setBackgroundResource(R.drawable.smiley_right);
            return inflate;
        }
        imageView.setBackgroundResource(R.drawable.smiley_wrong);
        return inflate;
    }
}
