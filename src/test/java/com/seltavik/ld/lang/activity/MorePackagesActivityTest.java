package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.seltavik.ld.lang.AppRun;
import com.seltavik.ld.lang.turkish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MorePackagesActivityTest {

    @Test
    public void explore() throws Exception {
        // the system creates the app's content providers at start; Picasso learns its context from its own
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.seltavik.ld.lang.turkish.com.squareup.picasso");
        Activity home = AppRun.homeIn("British English");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.setting, 0);
        Activity settings = AppRun.next(home);
        System.out.println("SETTINGS " + AppRun.texts(settings.getWindow().getDecorView()));
        settings.findViewById(R.id.Inapp_package).performClick();
        Activity packages = AppRun.next(settings);
        System.out.println("PACKAGES " + packages.getClass() + AppRun.texts(packages.getWindow().getDecorView()));
        ViewPager pager = packages.findViewById(R.id.pager);
        System.out.println("PAGE0 " + AppRun.texts(pager));
        pager.setCurrentItem(1);
        AppRun.idle();
        System.out.println("PAGE1 " + AppRun.texts(pager) + " tab " + ((androidx.appcompat.app.AppCompatActivity) packages).getSupportActionBar().getSelectedNavigationIndex());
    }
}
