/*
 * Fills a list of answer results where each row shows a word, a right or wrong smiley and a sound
 * button that plays that word's recording. getView splits each item string on '|' and gives the
 * fields to playAudio through the button's click handler. playAudio builds a file path from a
 * stored folder and plays it through one shared MediaPlayer. The public playing flag blocks a
 * second clip until resetAudioState runs on completion or a catch block clears it.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class AudioScoreAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    /**
     * Set before a clip starts and cleared on completion or failure; while true, a tap on any
     * row's sound button does nothing.
     */
    public boolean playing;
    /**
     * Only one player is held at a time; playAudio releases the previous one before creating the
     * next.
     */
    private MediaPlayer mediaPlayer;
    private HashMap<String, String> labels;

    public AudioScoreAdapter(Context context, ArrayList<String> arrayList, HashMap<String, String> hashMap) {
        this.playing = false;
        this.items = arrayList;
        this.context = context;
        labels = hashMap;
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return i;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the recycled view argument is not reused.
        View inflate = inflater.inflate(R.layout.list_item_audio_score, viewGroup, false);
        TextView textView = (TextView) inflate.findViewById(R.id.correctword);
        textView.setMovementMethod(new ScrollingMovementMethod());
        ImageView imageView = (ImageView) inflate.findViewById(R.id.iv_sound);
        ImageView iv_smiley = (ImageView) inflate.findViewById(R.id.iv_smiley);
        // Items take the form text|audio file name|result; an item with fewer than three fields
        // makes split[2] throw.
        String[] split = items.get(i).split("\\|");
        textView.setText(split[0]);
        // Only the text "true", in any case, gives the right smiley; any other value gives the
        // wrong one.
        iv_smiley.setBackgroundResource((split[2].equalsIgnoreCase("true")) ? R.drawable.smiley_right : R.drawable.smiley_wrong);

        imageView.setOnClickListener(view2 -> playAudio(split, view2));

        return inflate;
    }

    private void playAudio(String[] split, View view2) {
        if (!playing) {
            String str = split[1];
            try {
                playing = true;
                view2.setBackgroundResource(R.drawable.game_answer_disable_audio);
                // The stored extractionPath is joined directly to "voice/" and the file name, so
                // the stored value must end with a separator.
                File file = new File(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getString("extractionPath", "") + "voice/" + str);
                // When the file is missing, the user is asked to download the language data and
                // nothing plays.
                if (file.exists()) {
                    Uri fromFile = Uri.fromFile(file);
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // MediaPlayer.create returns null when the file can't be prepared; the next
                    // call then throws, and the last catch shows the msgAudioNotFound toast.
                    mediaPlayer = MediaPlayer.create(context, fromFile);
                    mediaPlayer.setOnCompletionListener(player -> resetAudioState(view2, player));
                    mediaPlayer.start();
                    return;
                }
                AppHelper.promptLanguageDownload(context, AppHelper.pendingLanguage);
                playing = false;
            } catch (IllegalArgumentException e) {
                playing = false;
                view2.setBackgroundResource(R.drawable.game_answer_disable_audio);
                e.printStackTrace();
            } catch (SecurityException e2) {
                playing = false;
                view2.setBackgroundResource(R.drawable.game_answer_disable_audio);
                e2.printStackTrace();
            } catch (IllegalStateException e3) {
                playing = false;
                view2.setBackgroundResource(R.drawable.game_answer_disable_audio);
                e3.printStackTrace();
            } catch (Exception e4) {
                e4.printStackTrace();
                AppHelper.showToast(context, labels.get("msgAudioNotFound"));
                playing = false;
                view2.setBackgroundResource(R.drawable.game_answer_disable_audio);
            }
        }
    }

    /**
     * Runs when playback ends: it frees the shared player, allows the next tap and restores the
     * normal sound icon on the tapped button.
     */
    private void resetAudioState(View view2, MediaPlayer player) {
        mediaPlayer.release();
        playing = false;
        view2.setBackgroundResource(R.drawable.game_answr_audio);
    }

}
