/*
 * Shows each word as a row with its flag image, base word, target word and sample text, and offers
 * share and audio buttons. The add and edit buttons are shrunk to zero size and hidden. The audio
 * button plays the word's clip through one MediaPlayer held by the adapter, and isPlaying blocks a
 * new start until the completion callback releases the player and resets the button. Sharing first
 * checks the network and then opens a chooser with a plain-text message. The labels map supplies
 * the alert and toast texts.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class WordAdapter extends BaseAdapter {
    private String languageName = "";
    /**
     * One flag serves the whole list, so only one clip plays at a time across all rows.
     */
    public boolean isPlaying = false;
    private LayoutInflater inflater;
    private ArrayList<WordItem> words;
    private Context context;
    private MediaPlayer player;
    /**
     * Overwritten on every getView with the decoded flag of the row being built. decodeFile
     * returns null for a missing or undecodable file, and the image view then shows nothing.
     */
    private Bitmap flagBitmap;
    private HashMap<String, String> labels;

    public WordAdapter(ArrayList<WordItem> stringList, Context mContext, String mLanguageName, HashMap<String, String> labels) {
        this.words = stringList;
        this.context = mContext;
        this.languageName = mLanguageName;
        this.labels = labels;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    /**
     * When offline, this shows the msgInternetErrorAlert label and sends no intent. Otherwise it
     * starts a SEND chooser with a fixed subject and text.
     */
    private void shareApp(View v) {
        if (!AppHelper.isNetworkConnected(context)) {
            AppHelper.showAlert(labels.get("msgInternetErrorAlert"), context);
            return;
        }
        Intent share = new Intent("android.intent.action.SEND");
        share.setType("text/plain");
        share.putExtra("android.intent.extra.SUBJECT", "Hey! Check out Speak Turkish");
        share.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.turkish");
        context.startActivity(Intent.createChooser(share, "Sharing Options"));
    }

    /**
     * Runs when playback ends. It releases the player, clears isPlaying so the next tap can play,
     * and puts the disabled icon back on the button that started the clip.
     */
    private void onAudioCompleted(View v, MediaPlayer mp) {
        this.player.release();
        isPlaying = false;
        v.setBackgroundResource(R.drawable.ic_audio_disable);
    }

    private void playAudio(WordItem w, View v) {
        // While a clip is playing, a tap on any row only shows the msgStopAudioOfTurboPlay toast.
        if (!isPlaying) {
            LanguageDatabase.getInstance(context);
            // The audio file name is the word's clip ("example=" part of its cell) and is resolved
            // under the extraction path plus "voice/".
            String rvoice = w.targetExample;
            try {
                isPlaying = true;
                v.setBackgroundResource(R.drawable.ic_audio);
                SharedPreferences pref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
                // extractionPath defaults to "" when unset, which leaves only "voice/" plus the
                // clip name as a relative path.
                File check = new File(pref.getString("extractionPath", "") + "voice/" + rvoice);
                if (check.exists()) {
                    Uri mediaPath = Uri.fromFile(check);
                    // Any earlier player is released before a new one is created, so the adapter
                    // holds at most one.
                    if (this.player != null) {
                        player.release();
                        this.player = null;
                    }
                    // MediaPlayer.create returns null when it cannot open the file, and the next
                    // line then throws a NullPointerException. The general catch handles it by
                    // showing the msgAudioNotFound toast.
                    this.player = MediaPlayer.create(context, mediaPath);
                    player.setOnCompletionListener(mediaPlayer -> onAudioCompleted(v, mediaPlayer));
                    this.player.start();
                } else {
                    // When the file is missing, the user is prompted to download
                    // AppHelper.pendingLanguage, and the state is reset so a later tap can try
                    // again.
                    AppHelper.promptLanguageDownload(context, AppHelper.pendingLanguage);
                    isPlaying = false;
                    v.setBackgroundResource(R.drawable.ic_audio_disable);
                }
            } catch (IllegalArgumentException e) {
                isPlaying = false;
                v.setBackgroundResource(R.drawable.ic_audio_disable);
                e.printStackTrace();
            } catch (SecurityException e2) {
                isPlaying = false;
                v.setBackgroundResource(R.drawable.ic_audio_disable);
                e2.printStackTrace();
            } catch (IllegalStateException e3) {
                isPlaying = false;
                v.setBackgroundResource(R.drawable.ic_audio_disable);
                e3.printStackTrace();
            } catch (Exception e4) {
                e4.printStackTrace();
                AppHelper.showToast(context, labels.get("msgAudioNotFound"));
                isPlaying = false;
                v.setBackgroundResource(R.drawable.ic_audio_disable);
            }
        } else {
            AppHelper.showToast(context, labels.get("msgStopAudioOfTurboPlay"));
        }
    }

    @Override
    public final int getCount() {
        return words.size();
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View view1 = inflater.inflate(R.layout.list_item_word, parent, false);
        WordItem word = words.get(position);
        TextView tv_word = view1.findViewById(R.id.tv_word);
        TextView tv_pron = view1.findViewById(R.id.tv_rendring);
        TextView tv_phonetic = view1.findViewById(R.id.tv_phonetic);
        Button btn_add = view1.findViewById(R.id.btn_add);
        // Zero width and height together with INVISIBLE make these buttons show nothing in the
        // row.
        btn_add.setWidth(0);
        btn_add.setHeight(0);
        btn_add.setVisibility(View.INVISIBLE);
        Button btn_edit = view1.findViewById(R.id.btn_edit);
        btn_edit.setWidth(0);
        btn_edit.setHeight(0);
        btn_edit.setVisibility(View.INVISIBLE);

        Button btn_share = view1.findViewById(R.id.btn_share);
        Button btn_audio = view1.findViewById(R.id.btn_audio);
        ImageView mFlagImage = view1.findViewById(R.id.iv_flag);
        flagBitmap = BitmapFactory.decodeFile(word.flagPath);
        mFlagImage.setImageBitmap(flagBitmap);
        mFlagImage.setVisibility(View.VISIBLE);
        tv_word.setText(word.baseWord);
        tv_pron.setText(word.targetWord);
        tv_phonetic.setText(word.targetSample);

        btn_share.setOnClickListener(v -> shareApp(v));
        // The lambda captures this row's WordItem, so the button plays that word's clip even
        // though the adapter holds one player for all rows.
        btn_audio.setOnClickListener(v -> playAudio(word, v));
        return view1;
    }
}
