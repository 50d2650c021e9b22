/*
 * Drives the app from the home screen into the Animals category and then onto the word "cat". It
 * checks that the word screen lists the word with its Turkish rendering and phonetic. It then
 * checks the play button: with no audio package it asks to download one, and once the clip files
 * exist it plays them in order. Helpers from WordsActivityTest build the home screen, tap list
 * rows by text, create the empty clip files and record what the shadow media player is asked to
 * play.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.widget.ListView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordActivityTest {

    @Test
    public void categoryWordOpensInEveryLanguageWithItsLessonTurboPlay() throws Exception {
        Activity home = WordsActivityTest.home();
        WordsActivityTest.tap(home.findViewById(R.id.lv_categories), "Animals");
        Activity wordList = AppRun.next(home);
        assertEquals(SecondActivity.class, wordList.getClass());
        WordsActivityTest.tap(wordList.findViewById(R.id.lv_words), "cat");
        Activity word = AppRun.next(wordList);
        assertEquals(WordActivity.class, word.getClass());
        // The toolbar title joins category and word with " - ", so "Animals" and "cat" give
        // "Animals - cat".
        assertTrue(AppRun.texts(word.findViewById(R.id.custom_toolbar)).contains("Animals - cat"));
        ListView languages = word.findViewById(R.id.lv_words);
        // Row 0 of the languages list holds three texts in order: the word, its rendering and its
        // phonetic.
        assertEquals(Arrays.asList("cat", "kedi", "keh-dee"), AppRun.texts(languages.getChildAt(0)));

        // no audio package yet: play asks to download the audio
        word.findViewById(R.id.tbtn_play).performClick();
        assertEquals("Audio is missing for this language. Download it now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the lesson's clip, then the word in each language listed
        File voice = WordsActivityTest.voice(word, "en_cat.mp3", "tr_cat.mp3");
        // The recorder is installed after the clips exist and before the second tap, so only this
        // play's data sources land in the list.
        List<DataSource> played = WordsActivityTest.player();
        word.findViewById(R.id.tbtn_play).performClick();
        // Ten one-second idles advance the main looper by ten seconds, far more than the two
        // one-second clips that player() reports, so the whole sequence ends before the checks.
        for (int i = 0; i < 10; i++) shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(WordsActivityTest.clip(word, voice, "en_cat.mp3"),
                WordsActivityTest.clip(word, voice, "tr_cat.mp3")), played);
        assertEquals("Play", AppRun.texts(word.findViewById(R.id.tv_play)).get(0));
    }
}
