/*
 * Opens search from the home toolbar, grants the microphone permission the screen asks for and
 * gives the search field focus. It then checks three paths. Typed text lists matching words, each
 * tagged with its language and category. Text with no match hides the list and shows a not-found
 * message with a Contribute button, which starts ContributeDialog carrying the term. A speech
 * result puts the first recognised phrase in the field and lists its match. results builds every
 * row through the adapter, so rows off screen are counted too.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Home -> the toolbar's search item; the user allows the microphone it asks for, and taps the field. */
    static Activity search(Activity home) throws Exception {
        // clickMenuItem selects the toolbar's search item as if it had been tapped.
        shadowOf(home).clickMenuItem(R.id.action_search);
        Activity search = AppRun.next(home);
        // Robolectric records the screen's permission request, and its code and permissions are
        // played back into onRequestPermissionsResult below.
        ShadowActivity.PermissionsRequest request = shadowOf(search).getLastRequestedPermission();
        // Removing this start from the queue keeps it from being taken later as a screen that
        // search opened.
        shadowOf(search).getNextStartedActivity(); // the system's permission dialog
        shadowOf(search.getApplication()).grantPermissions(request.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED for the single requested permission.
        search.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        // the typing field has the window's focus (Robolectric keeps the activity's focus apart)
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.et_search_text));
        return search;
    }

    static List<String> results(Activity search) {
        ListView list = search.findViewById(R.id.lv_searched_items);
        List<String> texts = new ArrayList<>();
        // Each position is built through getView, so the list does not need to be laid out.
        for (int i = 0; i < list.getCount(); i++) texts.addAll(AppRun.texts(list.getAdapter().getView(i, null, list)));
        return texts;
    }

    @Test
    public void typedOrSpokenTextListsTheMatchingWords() throws Exception {
        Activity search = search(WordsActivityTest.home());
        EditText field = search.findViewById(R.id.et_search_text);
        field.setText("ca");
        // assertEquals on lists compares order too, so the matches must appear in exactly this
        // order.
        assertEquals(Arrays.asList("cat [American english - Animals]", "camel [American english - Animals]",
                "carrot [American english - Food]", "carpet [American english - Home]",
                "carpenter [American english - Professions]"), results(search));

        // no match: the not-found text and the contribute button, which opens a contribution of the term
        field.setText("zzz");
        // With no match the results list is GONE, so it takes no space in the layout.
        assertEquals(View.GONE, search.findViewById(R.id.lv_searched_items).getVisibility());
        assertEquals(Arrays.asList("Word not found.", "Contribute"),
                AppRun.texts(search.findViewById(R.id.rl_contribute_layout)));
        search.findViewById(R.id.btn_contribute).performClick();
        Intent contribute = shadowOf(search).getNextStartedActivity();
        assertEquals(ContributeDialog.class.getName(), contribute.getComponent().getClassName());
        assertEquals("zzz", contribute.getStringExtra("searchword"));

        // spoken: the user taps the microphone and says "dog"
        search.findViewById(R.id.audio_outside_imageview).performClick();
        Bundle heard = new Bundle();
        // Two candidates are given; the field must take "dog", the first one.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("dog", "dug")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        assertEquals("dog", field.getText().toString());
        assertEquals(Arrays.asList("dog [American english - Animals]"), results(search));
    }
}
