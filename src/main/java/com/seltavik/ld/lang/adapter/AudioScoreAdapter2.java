/*
 * Shows a scored answer list where each row has a word, its translation, a picture, a
 * right-or-wrong smiley and a sound button, all taken from one pipe-separated string per item.
 * getView splits the string and binds the row. It loads the picture from the local voice folder
 * when the file exists and from a remote address otherwise. A tap on the sound icon goes to
 * playSound, which plays the clip through one MediaPlayer shared by every row, and
 * onPlaybackCompleted releases it and restores the icon. The public audioPlaying flag links the
 * two: while it is true, taps on any row are ignored.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.utils.ApiClient;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class AudioScoreAdapter2 extends BaseAdapter {

    private ArrayList<String> items;
    private Context context;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private String voiceFolder;
    private ActionBarHomeActivity activity;
    public boolean audioPlaying = false;
    private MediaPlayer player;
    private HashMap<String, String> labels;
    private String imageUrl;

    public AudioScoreAdapter2(Context context, ArrayList<String> items, HashMap<String, String>labels) {
        this.items = items;
        this.context = context;
        this.labels = labels;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // Computed once, so a later change to the saved extraction path is not seen by getView's
        // picture lookup, although playSound reads the path again on each tap.
        voiceFolder = prefs.getString("extractionPath", "") + "voice/";
        activity = new ActionBarHomeActivity();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_image_score, null);
        }
        TextView tvCorrectword = (TextView) convertView.findViewById(R.id.correctword);
        tvCorrectword.setMovementMethod(new ScrollingMovementMethod());
        TextView tvCorrectwordTrans = (TextView) convertView.findViewById(R.id.correctwordTrans);
        tvCorrectwordTrans.setMovementMethod(new ScrollingMovementMethod());
        ImageView ivSound = (ImageView) convertView.findViewById(R.id.iv_sound);
        ImageView ivSmiley = (ImageView) convertView.findViewById(R.id.iv_smiley);
        ImageView ivQuestionImage  = (ImageView) convertView.findViewById(R.id.word_image);
        String temp = items.get(position);
        // The pipe is escaped because split takes a regex. Field 0 fills the word view, 1 names
        // the audio file, 2 names the picture file, 3 picks the smiley and 4 fills the translation
        // view, so an item with fewer than five fields throws ArrayIndexOutOfBoundsException.
        String values[] = temp.split("\\|");
        tvCorrectword.setText(values[0]);
        tvCorrectwordTrans.setText(values[4]);

        File f = new File(voiceFolder + values[2]);
        // Spaces in the file name become %20 so the name can sit in a URL path, and the full
        // address is passed through ApiClient.route before loading.
        imageUrl = ApiClient.route("https://storage.googleapis.com/example-bucket/" + values[2].replaceAll(" ", "%20"));
        (f.exists() ? Picasso.get().load(f) : Picasso.get().load(imageUrl)).into(ivQuestionImage , null);

        // Only the text "true", in any letter case, shows the right smiley; any other value shows
        // the wrong one.
        ivSmiley.setBackgroundResource(values[3].equalsIgnoreCase("true") ? R.drawable.smiley_right : R.drawable.smiley_wrong);
        // The lambda captures this row's values array, so a recycled view gets a new listener with
        // the new row's fields on each bind.
        ivSound.setOnClickListener((v) -> playSound(values, v));
        return convertView;

    }

    private void playSound(String[] folderName, View view) {
        // The flag is shared by all rows, so only one clip plays at a time and taps during
        // playback do nothing.
        if (!audioPlaying) {
            String value = folderName[1];
            try {
                audioPlaying = true;
                view.setBackgroundResource(R.drawable.game_answer_disable_audio);
                File f = new File(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                        Context.MODE_PRIVATE).getString("extractionPath", "") + "voice/"
                        + value);
                if (!f.exists()) {
                    // With no local audio file the user is prompted to download the language, and
                    // the flag is cleared so later taps work again.
                    AppHelper.promptLanguageDownload(context, AppHelper.pendingLanguage);
                    audioPlaying = false;
                    return;
                } else {
                    Uri audiofile = Uri.fromFile(f);
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    // MediaPlayer.create returns null when it cannot prepare the file; the next
                    // line then throws NullPointerException, and the last catch shows the
                    // msgAudioNotFound label as a toast.
                    player = MediaPlayer.create(context, audiofile);
                    player.setOnCompletionListener((mp) -> onPlaybackCompleted(view, mp));
                    player.start();
                }
            } catch (IllegalArgumentException e) {
                audioPlaying = false;
                view.setBackgroundResource(R.drawable.game_answer_disable_audio);
                e.printStackTrace();
            } catch (SecurityException e) {
                audioPlaying = false;
                view.setBackgroundResource(R.drawable.game_answer_disable_audio);
                e.printStackTrace();
            } catch (IllegalStateException e) {
                audioPlaying = false;
                view.setBackgroundResource(R.drawable.game_answer_disable_audio);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                AppHelper.showToast(context, labels.get("msgAudioNotFound"));
                audioPlaying = false;
                view.setBackgroundResource(R.drawable.game_answer_disable_audio);
            }
        }
    }

    private void onPlaybackCompleted(View v, MediaPlayer mediaPlayer) {
        // Releases the adapter's player field, clears the flag so the next tap can play, and
        // switches the icon back to its enabled drawable.
        player.release();
        audioPlaying = false;
        v.setBackgroundResource(R.drawable.game_answr_audio);
    }
}
