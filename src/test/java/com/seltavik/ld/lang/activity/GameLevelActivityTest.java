package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.DragEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameLevelActivityTest {

    static Activity games(String nativeLanguage) throws Exception {
        Activity home = AppRun.home();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView list = choice.findViewById(R.id.Base_list1);
        for (int i = 0; i < list.getCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(nativeLanguage)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        home = AppRun.next(AppRun.next(home));
        home.findViewById(R.id.fab).performClick();
        return AppRun.next(home);
    }

    static void drop(TextView tile, TextView slot) {
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(event, "mLocalState", tile);
        slot.dispatchDragEvent(event);
    }

    static void later(int seconds) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    static android.view.View overlay(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof d.a.a.a.b_2) return decor.getChildAt(i);
        return null;
    }

    static void tapOutside(android.view.View v) {
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void exploreMatch() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        Activity games = games("British English");
        ExpandableListView text = games.findViewById(R.id.elv_text);
        text.performItemClick(null, 3, 2);
        Activity level = AppRun.next(games);
        System.out.println("LEVEL " + AppRun.texts(level.getWindow().getDecorView()));
        level.findViewById(R.id.btn_selecte_chanllenge).performClick();
        level.findViewById(R.id.btn_start).performClick();
        Activity game = AppRun.next(level);
        androidx.fragment.app.Fragment f = ((androidx.fragment.app.FragmentActivity) game).getSupportFragmentManager().findFragmentById(R.id.rl_fragment);
        System.out.println("FRAG " + f);
        AppRun.waitFor("hint", () -> overlay(game) != null);
        System.out.println("HINT1 " + AppRun.texts(overlay(game)) + AppRun.texts(game.getWindow().getDecorView()));
        tapOutside(overlay(game));
        AppRun.idle();
        System.out.println("HINT2 " + AppRun.texts(overlay(game)));
        tapOutside(overlay(game));
        AppRun.idle();
        System.out.println("after hint " + overlay(game) + AppRun.texts(game.getWindow().getDecorView()));
        java.util.List<?> qs = ReflectionHelpers.getField(f, "questions");
        int[] words = {R.id.image2, R.id.image3, R.id.image4, R.id.image5};
        int[] opts = {R.id.tv_option_a, R.id.tv_option_b, R.id.tv_option_c, R.id.tv_option_d, R.id.tv_option_e, R.id.tv_option_f};
        boolean wrongDone = false;
        for (int w : words) {
            TextView wv = game.findViewById(w);
            String meaning = null;
            for (Object q : qs) if (wv.getText().toString().equals(ReflectionHelpers.getField(q, "word"))) meaning = ReflectionHelpers.getField(q, "meaning");
            wv.performClick();
            for (int o : opts) {
                TextView ov = game.findViewById(o);
                if (!wrongDone && !ov.getText().toString().equals(meaning) && ov.isEnabled()) { ov.performClick(); wrongDone = true; System.out.println("wrong " + AppRun.texts(game.getWindow().getDecorView())); }
            }
            for (int o : opts) {
                TextView ov = game.findViewById(o);
                if (ov.getText().toString().equals(meaning)) ov.performClick();
            }
            System.out.println("M " + AppRun.texts(game.getWindow().getDecorView()));
        }
        later(1);
        Activity card = AppRun.next(game);
        System.out.println("CARD " + card.getClass() + AppRun.texts(card.getWindow().getDecorView()));
        card.findViewById(R.id.ll_retry).performClick();
        Activity again = AppRun.next(card);
        System.out.println("AGAIN " + again.getClass() + AppRun.texts(again.getWindow().getDecorView()));
    }

    @Test
    public void exploreGuess() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        Activity games = games("British English");
        ExpandableListView text = games.findViewById(R.id.elv_text);
        text.performItemClick(null, 4, 3);
        Activity level = AppRun.next(games);
        System.out.println("LEVEL " + AppRun.texts(level.getWindow().getDecorView()));
        level.findViewById(R.id.btn_start).performClick();
        Activity game = AppRun.next(level);
        ViewGroup row = game.findViewById(R.id.ll_answer);
        for (int q = 0; q < 5 && !game.isFinishing(); q++) {
            AppRun.waitFor("tiles", () -> row.getChildCount() > 0 && "false".equals(row.getChildAt(0).getTag()));
            System.out.println("Q " + AppRun.texts(game.getWindow().getDecorView()));
            for (int r : new int[]{R.id.ll_answer, R.id.ll_answer1, R.id.ll_answer2}) {
                ViewGroup rr = game.findViewById(r);
                for (int s = 0; s < rr.getChildCount(); s++) {
                    TextView slot = (TextView) rr.getChildAt(s);
                    String letter = slot.getText().toString();
                    int keyId = game.getResources().getIdentifier("tv_option_" + letter.toLowerCase(), "id", game.getPackageName());
                    System.out.print(letter + ":" + keyId + " ");
                    if (keyId != 0) drop(game.findViewById(keyId), slot);
                }
            }
            System.out.println();
            System.out.println("after " + AppRun.texts(game.getWindow().getDecorView()));
            later(1);
        }
        Activity card = AppRun.next(game);
        System.out.println("CARD " + card.getClass() + AppRun.texts(card.getWindow().getDecorView()));
        card.findViewById(R.id.btn_retry).performClick();
        Activity again = AppRun.next(card);
        System.out.println("AGAIN " + again.getClass() + AppRun.texts(again.getWindow().getDecorView()));
    }
}
