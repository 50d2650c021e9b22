/*
 * Opens Potpourri's language selection from its toolbar and checks that, without a purchase,
 * Turkish is the only one of the six listed rows with its lock hidden. Tapping Turkish ticks it,
 * and saving returns to PotpurriActivity. The Animals table then has both American English and
 * Turkish columns, with the Turkish word cell on two lines.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PotpurriLanguageSelectionTest {

    @Test
    public void languageMenuChoosesTheTableColumns() throws Exception {
        Activity potpourri = PotpurriActivityTest.potpourri();
        AppRun.idle();
        ((Toolbar) potpourri.findViewById(R.id.custom_toolbar)).getMenu().performIdentifierAction(R.id.language_selection, 0);
        Activity selection = AppRun.next(potpourri);
        assertEquals(PotpurriLanguageSelection.class, selection.getClass());
        // Without a purchase only the target can be chosen; the other languages show a lock.
        ListView languages = selection.findViewById(R.id.lv_list);
        View turkish = null;
        // Only laid-out children are checked, and the count of six below confirms that all rows
        // were among them.
        for (int i = 0; i < languages.getChildCount(); i++) {
            View row = languages.getChildAt(i);
            boolean locked = row.findViewById(R.id.rlLocked).getVisibility() == View.VISIBLE;
            if (AppRun.texts(row).contains("Turkish")) turkish = row;
            // turkish is assigned before the comparison in the same pass, so only the Turkish row
            // may be unlocked; rows before it compare with null and must be locked.
            assertEquals(row == turkish, !locked);
        }
        assertEquals(6, languages.getChildCount());
        turkish.performClick();
        assertTrue(((CheckBox) turkish.findViewById(R.id.checkbox1)).isChecked());
        selection.findViewById(R.id.btn_save).performClick();

        // Saving starts PotpurriActivity again rather than only finishing the selection screen.
        Activity back = AppRun.next(selection);
        assertEquals(PotpurriActivity.class, back.getClass());
        List<String> cells = AppRun.texts(PotpurriActivityTest.table(back, "Animals").findViewById(R.id.table));
        assertTrue(cells.containsAll(Arrays.asList("American English", "Turkish", "kedi\nkeh-dee")));
    }
}
