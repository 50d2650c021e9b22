/*
 * Reaches MorePackagesActivity through the drawer's settings item and the Inapp_package entry,
 * then checks that its two tabs and the ViewPager follow each other. It finds pack rows by text on
 * any pager page. The pack that is not owned shows a price and Buy; the installed one shows Open
 * with Buy hidden. Buy opens NewUpgradeActivity with the pack's product id, and its purchase
 * button only raises a toast and leaves inapp_purchase unset. Open on the installed pack writes
 * its database and package name to the preferences and goes through SplashActivity back to
 * HomePhoneActivity, which lists that pack's categories.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MorePackagesActivityTest {

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    /** The package row that shows the text, on whichever page of the pager it is. */
    static View row(ViewPager pager, String text) {
        // Every page the pager holds as a child is searched, because the row may be on either
        // tab's page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only RecyclerView children that are laid out are searched, so the row must already
            // be bound on its page.
            RecyclerView rows = pager.getChildAt(i).findViewById(R.id.rv_products);
            for (int r = 0; r < rows.getChildCount(); r++) {
                // The whole row is returned so the caller can reach its buttons.
                if (AppRun.texts(rows.getChildAt(r)).contains(text)) return rows.getChildAt(r);
            }
        }
        throw new AssertionError(text + " not in " + AppRun.texts(pager));
    }

    @Test
    public void packagesListsTheInstalledAndTheOtherPacksOpensOneAndBuysNothingUnpaid() throws Exception {
        Activity home = AppRun.homeIn("British English");
        // The inapp_purchase, dbName and pkgName keys are read from this preferences file further
        // down.
        SharedPreferences prefs = home.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.setting, 0);
        Activity settings = AppRun.next(home);
        settings.findViewById(R.id.Inapp_package).performClick();
        Activity packages = AppRun.next(settings);
        assertEquals(MorePackagesActivity.class, packages.getClass());

        ActionBar tabs = ((AppCompatActivity) packages).getSupportActionBar();
        assertEquals("Available Packs", tabs.getTabAt(0).getText());
        assertEquals("Installed Packs", tabs.getTabAt(1).getText());
        ViewPager pager = packages.findViewById(R.id.pager);
        // Selecting tab 1 moves the pager to page 1, and setting the pager back to page 0 selects
        // tab 0, so the link works in both directions.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedNavigationIndex());

        // the pack to buy, at 0.99 dollars (no price from the store), and the installed one
        View travel = row(pager, "Learn Turkish: Travel");
        // The row's texts in order are title, description, price and button label.
        assertEquals(List.of("Learn Turkish: Travel", "Words for the journey.", "0.99 $", "Buy"), AppRun.texts(travel));
        // Matching compares whole text entries, so the Travel row, whose title is longer, does not
        // match Learn Turkish.
        View installed = row(pager, "Learn Turkish");
        assertEquals(View.VISIBLE, installed.findViewById(R.id.btn_open_package).getVisibility());
        assertEquals(View.INVISIBLE, installed.findViewById(R.id.btn_buy).getVisibility());

        travel.findViewById(R.id.btn_buy).performClick();
        // peek leaves the intent queued, so AppRun.next can still open it.
        Intent buy = shadowOf(packages).peekNextStartedActivity();
        assertEquals("com.mediaagility.valleyoflanguages.ldprodlangpkg2", buy.getStringExtra("productId"));
        Activity upgrade = AppRun.next(packages);
        assertEquals(NewUpgradeActivity.class, upgrade.getClass());
        upgrade.findViewById(R.id.btn_bepro).performClick();
        assertEquals("The store is not available. Please try again later.", ShadowToast.getTextOfLatestToast());
        // With false as the default, a false result means the failed purchase stored no flag.
        assertFalse(prefs.getBoolean("inapp_purchase", false));
        // Going back leaves the upgrade page before the installed row is used.
        upgrade.onBackPressed();

        // opening the installed pack restarts the app on it
        installed.findViewById(R.id.btn_open_package).performClick();
        assertEquals("pkg_iLP_ldprodlangpkg", prefs.getString("dbName", ""));
        assertEquals("Learn Turkish", prefs.getString("pkgName", ""));
        // Opening the pack goes first to SplashActivity, which then starts the home screen.
        Activity splash = AppRun.next(packages);
        assertEquals(SplashActivity.class, splash.getClass());
        Activity again = AppRun.next(splash);
        assertEquals(HomePhoneActivity.class, again.getClass());
        assertTrue(AppRun.texts(again.findViewById(R.id.lv_categories)).contains("Animals"));
    }
}
