/*
 * Builds a side navigation drawer on top of the popup action-bar activity and routes every drawer
 * action. setupNavigation opens shared preferences, binds the drawer header to the current
 * Firebase user, sets the menu titles from a loaded label map, sends item selection to
 * handleNavigationItem and attaches a drawer toggle. Most menu items log an analytics event and
 * start another screen. Sign-in goes through FirebaseUI and comes back in onActivityResult, which
 * writes user and app records to Firestore in one batch and then starts a favourites sync. The
 * preferences, header views and menu are static fields shared by every instance, so
 * setupNavigation must run before any handler here touches them.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.AppDetail;
import com.seltavik.ld.lang.model.AppEntry;
import com.seltavik.ld.lang.model.AppListEntry;
import com.seltavik.ld.lang.model.FavouriteEntry;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.FavouritesSyncTask;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Subclasses supply a layout containing drawer_layout and nav_view and call setupNavigation.
 * onPostCreate and onOptionsItemSelected use drawerToggle whenever drawerEnabled is true, so
 * setupNavigation has to run first, usually from onCreate.
 */
public class ActionBarWithNavigationActivity extends
        ActionBarPopupActivity {
    /**
     * Request code for the FirebaseUI sign-in screen. onActivityResult tells it apart from 815,
     * the code used for the contribute screen.
     */
    private static final int REQUEST_CODE_SIGN_IN = 990;
    /**
     * Preference key recording whether the login batch write succeeded. onFirebaseLoginResult
     * writes true on success and false on failure, and a cancelled or failed sign-in also writes
     * false.
     */
    private static final String KEY_USER_LOGIN_STATUS = "IS_FIREBASE_LOGIN";
    /**
     * Static, so the last activity to call setupNavigation sets the preferences object that every
     * instance reads and writes.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Static header views, reassigned by setupNavigation and bindHeaderViews. Whichever activity
     * bound them last owns the views that the sign-in and sign-out paths update.
     */
    public static TextView navHeaderTextView;
    public static ImageView navHeaderImageView;
    public static boolean navigationFlag = false;
    public static int navigationCount = 0;
    public static int navigationPosition = 0;
    /**
     * Written by most branches of handleNavigationItem before they act. It is static, so the value
     * carries over to the next activity instance.
     */
    private static int selectedMenuItemId;
    /**
     * Featured apps whose index i backs drawer item more_app(i+1). setupNavigation copies them
     * into the menu only when the list is non-empty.
     */
    static ArrayList<AppDetail> featuredApps = new ArrayList<>();
    /**
     * When true, onPrepareOptionsMenu hides the search action while the drawer is open. The
     * options menu must then contain action_search.
     */
    public boolean searchEnabled = false;
    /**
     * Gates every use of drawerToggle in onOptionsItemSelected and onPostCreate.
     */
    public boolean drawerEnabled = true;
    int itemPosition = 0;
    /**
     * Navigation Drawer
     **/
    public DrawerLayout drawerLayout;
    /**
     * When true, onPrepareOptionsMenu hides every options item except search and language
     * selection. When false, it shows them.
     */
    public boolean hideMenuItems = false;
    ArrayList<AppDetail> appDetails;
    ArrayList<AppDetail> moreAppDetails;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Display strings keyed by label name, filled by setupNavigation. A key that is not in the map
     * gives null, and that null is passed on as a title or message.
     */
    private HashMap<String, String> labels;
    private Toolbar toolbar;
    /**
     * Copy of the saved contribute counter, read after the contribute screen returns and compared
     * against 2.
     */
    private int contributeCounter;
    private NavigationView navigationView;
    private View navHeaderView;
    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;

    /**
     * Rate item title, built in setupNavigation.
     */
    private String rateTitle = "";
    /**
     * The five more-app menu items, rebuilt on each updateMoreAppsMenu call. The icon callbacks
     * read this field when they fire, not when they were created.
     */
    private ArrayList<MenuItem> moreAppItems;
    /**
     * Static drawer menu, reassigned by setupNavigation and updateMoreAppsMenu. The sign-in and
     * sign-out paths toggle the logout item through it.
     */
    public static Menu navigationMenu;
    private boolean navigationEnabled = true;

    public ActionBarWithNavigationActivity() {
        super();
    }

    /**
     * Passes the action-bar flag to ActionBarPopupActivity. No drawer state is built until
     * setupNavigation runs.
     */
    public ActionBarWithNavigationActivity(boolean showActionBar) {
        super(showActionBar);
    }

    /**
     * Click handler for the flyer's cross button. It logs a close event and dismisses the dialog.
     * Analytics.getInstance is called before each static logEvent, a pattern repeated throughout
     * this class.
     */
    private void closeFlyer(Dialog dialog, View v) {
        Analytics.getInstance(ActionBarWithNavigationActivity.this);
        Analytics.logEvent("Flyer clicked", "Flyer close");
        dialog.dismiss();
    }

    /**
     * Click handler for the flyer image. The dialog is dismissed first, so it closes even when
     * there is no connection or the item is null. The link opens through ACTION_VIEW only when
     * checkInternet passes. Any exception, such as no app able to open the URL, is printed and
     * swallowed.
     */
    private void openFlyerLink(Dialog dialog, AppDetail item, View v) {
        dialog.dismiss();
        try {
            if (AppHelper.checkInternet(ActionBarWithNavigationActivity.this, true)) {
                if (item != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(item.appUrl));
                    startActivity(intent);
                    Analytics.getInstance(ActionBarWithNavigationActivity.this);
                    Analytics.logEvent("Flyer clicked", item.appName);
                    dialog.dismiss();
                    // A new single-thread executor per click runs the database writes of
                    // recordFlyerClick off the UI thread.
                    Executors.newSingleThreadExecutor().execute(() -> {
                        recordFlyerClick(item);
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancel handler for the sign-out confirmation. The button index is ignored.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Looks up the header views again from navHeaderView. It does nothing before setupNavigation
     * has run, leaving the static fields as another instance may have set them.
     */
    private void bindHeaderViews() {
        if (navHeaderView != null) {
            navHeaderTextView = navHeaderView.findViewById(R.id.nav_header_textView);
            navHeaderImageView = navHeaderView.findViewById(R.id.nav_header_imageView);
        }
    }

    /**
     * Header click handler. With no network it shows the internet-error toast. Signed out, it
     * launches FirebaseUI email sign-in under REQUEST_CODE_SIGN_IN, so the outcome arrives in
     * onActivityResult. Signed in, it only closes the drawer. setupNavigation disables the header
     * text while a user is signed in, so taps normally reach here only when signed out.
     */
    private void onHeaderClicked(View view) {
        if (AppHelper.isNetworkConnected(getApplicationContext())) {
            // Asks FirebaseAuth directly instead of the cached firebaseUser field, so the check
            // reflects the sign-in state at click time.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                // Email is the only sign-in provider offered.
                List<com.firebase.ui.auth.AuthUI.IdpConfig> providers = Arrays.asList(
                        new com.firebase.ui.auth.AuthUI.IdpConfig.EmailBuilder().build());
                try {
                    // Terms and privacy links, the app logo and a disabled Smart Lock are
                    // configured on the builder before the intent is built. An exception from the
                    // builder is printed, and no sign-in screen opens.
                    com.firebase.ui.auth.AuthUI.SignInIntentBuilder signInBuilder = com.firebase.ui.auth.AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers);
                    signInBuilder.setTosUrl("http://www.publisher.example/terms.php");
                    signInBuilder.setPrivacyPolicyUrl("http://www.publisher.example/privacy.php");
                    signInBuilder.setLogo(R.mipmap.ic_launcher);
                    startActivityForResult(
                            signInBuilder.setIsSmartLockEnabled(false).build(), REQUEST_CODE_SIGN_IN);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                drawerLayout.closeDrawers();
            }
        } else {
            AppHelper.showTypefaceToastWithDuration(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs on the executor thread started by openFlyerLink. It copies the id, name and URL into an
     * AppListEntry, removes the stored entry with that id, then adds the new one.
     * DatabaseUtils.init is called before each DatabaseUtils call. Any failure is only printed, so
     * the click may go unrecorded.
     */
    private void recordFlyerClick(AppDetail item) {
        System.out.println("Post flyer click call");
        if (item != null) {
            try {
                AppListEntry entry = new AppListEntry();
                entry.appId = item.appId;
                entry.appName = item.appName;
                entry.appUrl = item.appUrl;

                DatabaseUtils.init(ActionBarWithNavigationActivity.this);
                DatabaseUtils.removeAppListEntry(entry.appId);
                DatabaseUtils.init(ActionBarWithNavigationActivity.this);
                DatabaseUtils.addAppListEntry(entry);

            } catch (Exception th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Completion handler for the login batch commit. It reads the firebaseUser field that
     * onActivityResult set just before committing. On success it shows the display name when there
     * is one, makes the header text non-clickable, loads the profile photo or the default picture,
     * and stores the login flag as true. On failure it stores false and restores the sign-in label
     * and default picture, although Firebase Auth itself stays signed in.
     */
    private void onFirebaseLoginResult(Task task) {
        // Rebinds the header views first, because the callback can arrive after another activity
        // has replaced the static references.
        bindHeaderViews();
        if (task.isSuccessful()) {
            if (firebaseUser.getDisplayName() != null)
                navHeaderTextView.setText(firebaseUser.getDisplayName());
            navHeaderTextView.setClickable(false);
            navHeaderTextView.setEnabled(false);
            if (firebaseUser.getPhotoUrl() != null) {
                URL userProfilePicUrl = null;
                try {
                    userProfilePicUrl = new URL(String.valueOf(firebaseUser.getPhotoUrl()));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                Picasso.get()
                        .load(String.valueOf(userProfilePicUrl))
                        .into(navHeaderImageView, null);
            } else {
                navHeaderImageView.setImageResource(R.drawable.user_pic);
            }
            prefsEditor.putBoolean(KEY_USER_LOGIN_STATUS, true).apply();
            System.out.println("Data saved for user");
        } else {
            prefsEditor.putBoolean(KEY_USER_LOGIN_STATUS, false).apply();
            navHeaderTextView.setText(labels.get("lblSignIn"));
            navHeaderImageView.setImageResource(R.drawable.user_pic);
            System.out.println("Data not saved :" + task.getException());
        }
    }

    /**
     * Positive-button handler for the sign-out dialog. It needs a network connection; otherwise it
     * shows the error toast and the user stays signed in. The one-element intent array comes from
     * handleNavigationItem, so this lambda can assign the home intent into it.
     */
    private void performSignOut(Intent[] intent, DialogInterface dialog, int which) {
        if (AppHelper.isNetworkConnected(this)) {
            FirebaseAuth.getInstance().signOut();
            // firebaseUser still holds the user from before signOut, so the header text is reset
            // only when a user was cached for this activity.
            if (firebaseUser != null) {
                navHeaderTextView.setText(labels.get("lblSignIn"));
                navHeaderTextView.setClickable(true);
                navHeaderTextView.setEnabled(true);
            }
            navHeaderImageView.setImageResource(R.drawable.user_pic);
            // Hides logout, clears the shared signed-in flag and overwrites the stored contribute
            // user id with a fixed string.
            navigationMenu.findItem(R.id.logout).setVisible(false);
            ActionBarHomeActivity.userSignedIn = false;
            prefsEditor.putString("user_id_for_contribute", "abcd").apply();


            DatabaseUtils.init(ActionBarWithNavigationActivity.this);
            // Every locally stored favourite for the given database name is deleted one id at a
            // time, so the next account starts with an empty local list.
            ArrayList<Word> favoriteWords = DatabaseUtils.getFavouriteWords("pkg_iLP_ldprodlangpkg");
            if (favoriteWords.size() > 0) {
                for (int i = 0; i < favoriteWords.size(); i++) {
                    DatabaseUtils.init(ActionBarWithNavigationActivity.this);
                    DatabaseUtils.removeFavourite(favoriteWords.get(i).wordId);
                }
            }
            // The dialog is dismissed before the home screen is relaunched.
            dialog.dismiss();

            // The home screen is relaunched unless the language alert is showing or
            // SingleTabActivity is already visible. A stored screenWidth of 600 or more picks
            // SingleTabActivity, and anything less picks HomePhoneActivity. For example, 720 opens
            // SingleTabActivity, while a missing key reads as 0 and opens HomePhoneActivity.
            // CLEAR_TOP with NEW_TASK removes activities above the home screen in its task.
            if (!HomePhoneActivity.languageAlertShowing && !SingleTabActivity.activityVisible) {

                if (prefs.getInt("screenWidth", 0) >= 600) {
                    intent[0] = new Intent(ActionBarWithNavigationActivity.this,
                            SingleTabActivity.class);
                } else {
                    intent[0] = new Intent(ActionBarWithNavigationActivity.this,
                            HomePhoneActivity.class);
                }
                intent[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent[0]);
            }
        } else {
            AppHelper.showTypefaceToastWithDuration(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Selection listener for the drawer. Each branch records the item id where it applies, logs an
     * event and opens its target. Afterwards the drawer is always closed and false is returned,
     * which tells NavigationView not to show the tapped item as selected. The intent is held in a
     * one-element array so the logout lambda, which runs later, can still assign it.
     */
    private boolean handleNavigationItem(MenuItem item) {
        Intent[] intent = new Intent[1];
        switch (item.getItemId()) {
            case R.id.category: {
                selectedMenuItemId = R.id.category;
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer QuickList clicked");
                // Same width rule as the sign-out path, but CLEAR_TOP with SINGLE_TOP reuses an
                // existing home instance in the current task instead of starting a new task.
                if (prefs.getInt("screenWidth", 0) >= 600) {
                    intent[0] = new Intent(ActionBarWithNavigationActivity.this,
                            SingleTabActivity.class);
                } else {
                    intent[0] = new Intent(ActionBarWithNavigationActivity.this,
                            HomePhoneActivity.class);
                }
                intent[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent[0]);
                break;
            }
            case R.id.quick_list: {
                selectedMenuItemId = R.id.quick_list;
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer QuickList clicked");
                // StaplesActivity opens when LanguageDatabase has user categories. Otherwise it
                // opens when DatabaseUtils finds categories for the database named in preferences,
                // which falls back to a fixed name. When both are empty nothing opens, and the
                // drawer still closes.
                LanguageDatabase.getInstance(ActionBarWithNavigationActivity.this);
                if (LanguageDatabase.getUserCategories().size() > 0) {
                    intent[0] = new Intent(ActionBarWithNavigationActivity.this,
                            StaplesActivity.class);
                    intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent[0]);
                } else {
                    DatabaseUtils.init(ActionBarWithNavigationActivity.this);
                    if (DatabaseUtils.loadCategories(
                            prefs.getString("dbName", "pkg_iLP_ldprodlangpkg")).size() > 0) {
                        intent[0] = new Intent(ActionBarWithNavigationActivity.this,
                                StaplesActivity.class);
                        intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent[0]);
                    }
                }
                break;
            }
            case R.id.potpourri: {
                selectedMenuItemId = R.id.potpourri;
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer Potpurri button clicked");
                intent[0] = new Intent(ActionBarWithNavigationActivity.this,
                        com.seltavik.ld.lang.activity.PotpurriActivity.class);
                intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent[0]);

                break;
            }
            case R.id.game: {
                selectedMenuItemId = R.id.game;
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer Game button clicked");
                intent[0] = new Intent(ActionBarWithNavigationActivity.this,
                        GameActivity.class);
                intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent[0]);
                break;
            }
            case R.id.edubank: {
                selectedMenuItemId = R.id.edubank;
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer favorite button clicked");
                DatabaseUtils.init(ActionBarWithNavigationActivity.this);
                // With local favourites present, WordsActivity opens in favourites mode with the
                // favourites label as its title. With none and no signed-in user, an empty-list
                // toast appears. With none and a signed-in user, a FavouritesSyncTask is started
                // for this activity and the empty-list toast is shown.
                ArrayList<Word> mData = DatabaseUtils.getFavouriteWords("pkg_iLP_ldprodlangpkg");

                if (mData.size() == 0) {
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        AppHelper.showTypefaceToastWithDuration(ActionBarWithNavigationActivity.this, labels.get("msgFavoriteEmptyAlert"), Toast.LENGTH_LONG);
                    } else {
                        // The flag is written as false and read straight back. apply updates the
                        // in-memory preferences at once, so the read sees false and the sync
                        // branch runs.
                        prefsEditor.putBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", false).apply();
                        if (prefs.getBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", false)) {

                        } else {
                            FavouritesSyncTask FavouriteSyncTask = new FavouritesSyncTask(ActionBarWithNavigationActivity.this);
                            FavouriteSyncTask.execute();

                            if (mData.size() != 0) {
                                Intent favouriteIntent = new Intent(ActionBarWithNavigationActivity.this, WordsActivity.class);
                                favouriteIntent.putExtra("fromEduBank", true);
                                favouriteIntent.putExtra("categoryName", labels.get("lblFavouriteIcon"));
                                startActivity(favouriteIntent);
                            } else {
                                AppHelper.showTypefaceToastWithDuration(ActionBarWithNavigationActivity.this, labels.get("msgFavoriteEmptyAlert"), Toast.LENGTH_LONG);
                            }
                        }

                    }
                } else {
                    intent[0] = new Intent(ActionBarWithNavigationActivity.this, WordsActivity.class);
                    intent[0].putExtra("fromEduBank", true);
                    intent[0].putExtra("categoryName", labels.get("lblFavouriteIcon"));
                    startActivity(intent[0]);
                }
                break;
            }
            case R.id.switch_lingo: {
                selectedMenuItemId = R.id.switch_lingo;
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer SwitchLingo button clicked");

                intent[0] = new Intent(ActionBarWithNavigationActivity.this,
                        BaseLanguageActivity.class);
                intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent[0]);
                break;
            }
            case R.id.contribute: {

                // Started for result under 815. onActivityResult uses that reply to drive the rate
                // prompt.
                selectedMenuItemId = R.id.contribute;
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer contribute button clicked");
                intent[0] = new Intent(ActionBarWithNavigationActivity.this,
                        com.seltavik.ld.lang.activity.ContributeDialog.class);
                intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent[0], 815);
                break;
            }
            case R.id.setting: {
                selectedMenuItemId = R.id.setting;
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer setting button clicked");
                intent[0] = new Intent(ActionBarWithNavigationActivity.this,
                        com.seltavik.ld.lang.activity.SettingsActivity.class);
                intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent[0]);
                break;
            }

            case R.id.bepro: {
                selectedMenuItemId = R.id.bepro;
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer bepro button clicked");
                // isUpgradePageOpened is set before the upgrade screen starts, so it is already
                // true when that screen opens.
                isUpgradePageOpened = true;
                intent[0] = new Intent(ActionBarWithNavigationActivity.this,
                        NewUpgradeActivity.class);
                intent[0].putExtra("fromPage", "Settings");

                startActivity(intent[0]);
                break;

            }
            // Online, a plain-text share with a subject and the store link goes through a chooser
            // titled by the sharing label. Offline, a long, vertically centred error toast appears
            // instead.
            case R.id.share: {
                selectedMenuItemId = R.id.share;
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer share button clicked");
                if (AppHelper.isNetworkConnected(this)) {
                    intent[0] = new Intent(Intent.ACTION_SEND);

                    intent[0].setType("text/plain");
                    intent[0].putExtra(
                            Intent.EXTRA_SUBJECT,
                            "Speak Turkish not only helped me in learning a new language but opened new doors for communication too! ");
                    intent[0].putExtra(
                            Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=APP_PACKAGE_ID");

                    intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(Intent.createChooser(intent[0], labels.get("lblSharingTitle")));

                } else {
                    Toast internetToast = Toast.makeText(
                            getApplicationContext(), labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    internetToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    internetToast.show();
                }
                break;
            }

            case R.id.rate: {
                selectedMenuItemId = R.id.rate;
                // The store listing opens through ACTION_VIEW. The analytics event is logged only
                // after startActivity returns, and only when online.
                if (AppHelper.isNetworkConnected(getApplicationContext())) {

                    intent[0] = new Intent(Intent.ACTION_VIEW);
                    intent[0].setData(Uri.parse("https://play.google.com/store/apps/details?id=APP_PACKAGE_ID"));
                    intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent[0]);
                    Analytics.getInstance(ActionBarWithNavigationActivity.this);
                    Analytics.logEvent("Rate this app Button Clicked.");
                } else {
                    Toast internetToast = Toast.makeText(
                            getApplicationContext(), labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    internetToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    internetToast.show();
                }


                break;
            }

            case R.id.send_feedback: {
                selectedMenuItemId = R.id.send_feedback;
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer send feedback button clicked");
                // The message/rfc822 type narrows the chooser to apps that handle email messages.
                // The recipient and subject are prefilled.
                if (AppHelper.isNetworkConnected(getApplicationContext())) {
                    intent[0] = new Intent(Intent.ACTION_SEND);
                    intent[0].putExtra(Intent.EXTRA_EMAIL,
                            new String[]{"app.support@publisher.example"});
                    intent[0].putExtra(Intent.EXTRA_SUBJECT, "Speak Turkish");
                    intent[0].setType("message/rfc822");
                    startActivity(Intent.createChooser(intent[0], "Send Email"));
                } else {
                    Toast internetToast = Toast.makeText(
                            getApplicationContext(), labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    internetToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    internetToast.show();
                }
                break;

            }
            // Opens the developer page in a Custom Tab coloured with the action bar and title
            // colours. enableUrlBarHiding lets the URL bar hide on scroll.
            case R.id.more_app: {
                androidx.browser.customtabs.CustomTabsIntent.Builder builder = null;
                selectedMenuItemId = R.id.more_app;
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer more_app button clicked");
                if (AppHelper.isNetworkConnected(ActionBarWithNavigationActivity.this)) {
                    builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                    builder.setToolbarColor(
                                    androidx.core.content.ContextCompat.getColor(ActionBarWithNavigationActivity.this, R.color.bg_action_bar))
                            .setSecondaryToolbarColor(androidx.core.content.ContextCompat.getColor(ActionBarWithNavigationActivity.this, R.color.title_color))
                            .enableUrlBarHiding();
                    builder.build().launchUrl(ActionBarWithNavigationActivity.this,
                                    Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));

                } else {
                    Toast internetToast = Toast.makeText(
                            getApplicationContext(), labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    internetToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    internetToast.show();
                }
                break;
            }
            // Shows the social links bottom sheet without a network check, and leaves
            // selectedMenuItemId unchanged.
            case R.id.get_in_touch: {
                new SocialLinksSheet().show(ActionBarWithNavigationActivity.this.getSupportFragmentManager(), "bottom sheet");
                Analytics.getInstance(ActionBarWithNavigationActivity.this);
                Analytics.logEvent("Footer FeedBack button clicked");
                break;
            }
            // Only asks for confirmation. performSignOut runs from the positive button after this
            // method has returned and the drawer has closed.
            case R.id.logout: {
                new AlertDialog.Builder(ActionBarWithNavigationActivity.this).setTitle(labels.get("lblSureToSignOut"))
                        .setMessage(labels.get("lblMsgSignOut"))
                        .setNegativeButton(labels.get("lblCancelAlert"),
                                (dialog, which) -> {
                                    dismissDialog(dialog, which);
                                })
                        .setPositiveButton(labels.get("lblSignOut"),
                                (dialog, which) -> {
                                    performSignOut(intent, dialog, which);
                                })
                        .show();
                break;
            }
            // Each of the five featured branches checks the list size before indexing. With three
            // featured apps, for example, more_app3 opens index 2 and more_app4 does nothing.
            // updateMoreAppsMenu shows only the items that have data. Errors such as a bad URL are
            // printed and swallowed.
            case R.id.more_app1: {
                if (AppHelper.isNetworkConnected(ActionBarWithNavigationActivity.this)) {
                    try {
                        if (featuredApps != null && featuredApps.size() > 0) {
                            Intent httpIntent = new Intent(Intent.ACTION_VIEW);
                            httpIntent.setData(Uri.parse(featuredApps.get(0).appUrl));
                            startActivity(httpIntent);
                            Analytics.getInstance(ActionBarWithNavigationActivity.this);
                            Analytics.logEvent("Featured clicked", featuredApps.get(0).appName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast internetToast = Toast.makeText(
                            getApplicationContext(), labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    internetToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    internetToast.show();
                }
                break;
            }
            case R.id.more_app2: {
                if (AppHelper.isNetworkConnected(ActionBarWithNavigationActivity.this)) {
                    try {
                        if (featuredApps != null && featuredApps.size() >= 2) {
                            Intent httpIntent = new Intent(Intent.ACTION_VIEW);
                            httpIntent.setData(Uri.parse(featuredApps.get(1).appUrl));
                            startActivity(httpIntent);
                            Analytics.getInstance(ActionBarWithNavigationActivity.this);
                            Analytics.logEvent("Featured clicked", featuredApps.get(1).appName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast internetToast = Toast.makeText(
                            getApplicationContext(), labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    internetToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    internetToast.show();
                }
                break;
            }
            case R.id.more_app3: {
                if (AppHelper.isNetworkConnected(ActionBarWithNavigationActivity.this)) {
                    try {
                        if (featuredApps != null && featuredApps.size() >= 3) {
                            Intent httpIntent = new Intent(Intent.ACTION_VIEW);
                            httpIntent.setData(Uri.parse(featuredApps.get(2).appUrl));
                            startActivity(httpIntent);
                            Analytics.getInstance(ActionBarWithNavigationActivity.this);
                            Analytics.logEvent("Featured clicked", featuredApps.get(2).appName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast internetToast = Toast.makeText(
                            getApplicationContext(), labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    internetToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    internetToast.show();
                }
                break;
            }
            case R.id.more_app4: {
                if (AppHelper.isNetworkConnected(ActionBarWithNavigationActivity.this)) {
                    try {
                        if (featuredApps != null && featuredApps.size() >= 4) {
                            Intent httpIntent = new Intent(Intent.ACTION_VIEW);
                            httpIntent.setData(Uri.parse(featuredApps.get(3).appUrl));
                            startActivity(httpIntent);
                            Analytics.getInstance(ActionBarWithNavigationActivity.this);
                            Analytics.logEvent("Featured clicked", featuredApps.get(3).appName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast internetToast = Toast.makeText(
                            getApplicationContext(), labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    internetToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    internetToast.show();
                }
                break;
            }
            case R.id.more_app5: {
                if (AppHelper.isNetworkConnected(ActionBarWithNavigationActivity.this)) {
                    try {
                        if (featuredApps != null && featuredApps.size() >= 5) {
                            Intent httpIntent = new Intent(Intent.ACTION_VIEW);
                            httpIntent.setData(Uri.parse(featuredApps.get(4).appUrl));
                            startActivity(httpIntent);
                            Analytics.getInstance(ActionBarWithNavigationActivity.this);
                            Analytics.logEvent("Featured clicked", featuredApps.get(4).appName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast internetToast = Toast.makeText(
                            getApplicationContext(), labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    internetToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    internetToast.show();
                }
                break;
            }
        }
        // Reached after every branch, including ids that no case matches.
        drawerLayout.closeDrawers();
        return false;

    }

    /**
     * Refreshes the five more-app slots from data. All slots are hidden first; then each index
     * below data.size() gets a title, an asynchronous icon load when the icon URL is not blank,
     * and is made visible. With two entries only slots 1 and 2 show; with seven, only the first
     * five are used; null data hides all five. An exception is printed and can leave the slots
     * partly updated.
     */
    void updateMoreAppsMenu(ArrayList<AppDetail> data) {
        // Looks up the navigation view and menu again, so the method works even when
        // setupNavigation has not set them on this instance.
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationMenu = navigationView.getMenu();
        try {
            String icon = null;
            moreAppItems = new ArrayList<>();
            moreAppItems.add(navigationMenu.findItem(R.id.more_app1));
            moreAppItems.add(navigationMenu.findItem(R.id.more_app2));
            moreAppItems.add(navigationMenu.findItem(R.id.more_app3));
            moreAppItems.add(navigationMenu.findItem(R.id.more_app4));
            moreAppItems.add(navigationMenu.findItem(R.id.more_app5));
            // Hiding first keeps slots from an earlier, longer list from staying visible.
            for (int i = 0; i < moreAppItems.size(); i++) {
                if (moreAppItems.get(i) != null) {
                    moreAppItems.get(i).setVisible(false);
                }
            }
            if (data != null) {
                for (int i = 0; i < moreAppItems.size(); i++) {
                    if (i < data.size()) {
                        if (moreAppItems.get(i) != null) {
                            moreAppItems.get(i).setTitle(data.get(i).appName);
                            icon = data.get(i).iconUrl;
                            // The loop index is copied into a final local so the anonymous Target
                            // can capture it.
                            int finalI = i;
                            if (icon != null && !icon.trim().equalsIgnoreCase("")) {
                                // Load the icon into a target; the default icon is used on error
                                RequestCreator requestCreator = Picasso.get().load(icon);
                                requestCreator.error(R.drawable.more_apps);
                                Target iconTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        // The bitmap is wrapped with this activity's resources so
                                        // the icon drawable uses the screen density.
                                        moreAppItems.get(finalI).setIcon(new BitmapDrawable(getResources(), bitmap));
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        moreAppItems.get(finalI).setIcon(R.drawable.more_apps);
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                };
                                requestCreator.into(iconTarget);
                            }
                            // The slot is shown at once with its title. Its icon changes only when
                            // the asynchronous load finishes.
                            moreAppItems.get(i).setVisible(true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a promotional flyer for one entry chosen with AppHelper.randomUpTo and the last index;
     * a list of four passes 3. A spinner shows while the image loads. The cross closes the dialog
     * and the image opens the app link. An empty list shows nothing.
     */
    public final void showFlyerDialog(ArrayList<AppDetail> list) {
        // Nothing is shown unless a host activity is set and the list is non-null. A URL that is
        // null or blank also shows nothing.
        if (activity != null && list != null) {
            if (list.size() > 0) {
                AppDetail item = list.get(AppHelper.randomUpTo(list.size() - 1));

                Dialog flyerDialog = new Dialog(this);
                flyerDialog.setContentView(R.layout.dialog_app_flyer);
                ImageView flyerCrossButton = flyerDialog.findViewById(R.id.cross);
                ImageView flyerImageView = flyerDialog.findViewById(R.id.flyer);
                ProgressBar progressBar = flyerDialog.findViewById(R.id.progress_bar);
                progressBar.setVisibility(View.VISIBLE);
                flyerCrossButton.setOnClickListener(v -> {
                    closeFlyer(flyerDialog, v);
                });
                flyerImageView.setOnClickListener(v -> {
                    openFlyerLink(flyerDialog, item, v);
                });
                String url = item.flyerUrl;
                if (url != null && !url.trim().equalsIgnoreCase("")) {
                    if (url.contains("|")) {
                        // String.split takes a regex in which a bare pipe means alternation, so it
                        // is escaped. A value such as a|b|c gives three candidate URLs and
                        // randomUpTo(2) picks one.
                        String[] urls = url.split("\\|");
                        url = urls[AppHelper.randomUpTo(urls.length - 1)];
                    }
                    System.out.println("Flyer app:" + item.appName + " url:" + url);
                    Picasso.get().load(url)
                            .into(flyerImageView, new Callback() {
                                @Override
                                public void onError(Exception e) {
                                    System.out.println("Flyer gif load failed");
                                    // On failure the spinner is hidden and the dialog dismissed.
                                    if (flyerDialog != null) {
                                        progressBar.setVisibility(View.GONE);
                                        flyerDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    System.out.println("Flyer gif loaded");
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    if (flyerDialog != null) {
                                        flyerDialog.setCancelable(true);
                                    }
                                }
                            });

                    // Back presses and outside touches cannot close the dialog until onSuccess
                    // makes it cancelable. The cross button works throughout.
                    flyerDialog.setCancelable(false);
                    flyerDialog.show();
                }
            }
        }
    }

    /**
     * Order matters. Preferences are opened first because the menu checks and other handlers read
     * them. The header views and Firebase user are read before the header is filled. Labels load
     * before any title is set. The toggle is created last. Every subclass shares this one named
     * preferences file.
     */
    public void setupNavigation() {
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        drawerLayout = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.nav_view);
        navHeaderView = navigationView.getHeaderView(0);
        navHeaderTextView = navHeaderView.findViewById(R.id.nav_header_textView);
        navHeaderImageView = navHeaderView.findViewById(R.id.nav_header_imageView);
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        // Every label lookup below depends on this map. A missing key yields a null title or text.
        labels = loadStringMap();

        // Signed in, the header shows the user's name and photo or the default picture and stops
        // taking clicks. Signed out, it shows the sign-in label and stays clickable.
        if (firebaseUser != null) {
            navHeaderTextView.setText(firebaseUser.getDisplayName());
            if (firebaseUser.getPhotoUrl() != null) {
                URL userProfilePicUrl = null;
                try {
                    userProfilePicUrl = new URL(String.valueOf(firebaseUser.getPhotoUrl()));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                Picasso.get()
                        .load(String.valueOf(userProfilePicUrl))
                        .into(navHeaderImageView, null);
            } else {
                navHeaderImageView.setImageResource(R.drawable.user_pic);
            }
            navHeaderTextView.setClickable(false);
            navHeaderTextView.setEnabled(false);
        } else {
            navHeaderTextView.setText(labels.get("lblSignIn"));
            navHeaderTextView.setClickable(true);
            navHeaderTextView.setEnabled(true);
            navHeaderImageView.setImageResource(R.drawable.user_pic);
        }

        // Attached in both states. While signed in, the disabled, non-clickable text view does not
        // deliver taps to it.
        navHeaderTextView.setOnClickListener(view -> {
            onHeaderClicked(view);
        });


        // The rate label is capitalized. When TargetSelectionDialog.restartRequested is set, each
        // exclamation mark becomes a space, so a label ending in one ends in a space instead.
        rateTitle = AppHelper.capitalizeFirstLetter(labels.get("lblSettingRateApp"));

        if (TargetSelectionDialog.restartRequested)
        {
            if (rateTitle != null) {
                rateTitle = rateTitle.replace("!", " ");
            }
        }

        System.out.println("rate :" + rateTitle);
        navigationMenu = navigationView.getMenu();
        // Logout is visible exactly when a Firebase user is signed in at setup.
        if (firebaseUser == null) {
            navigationMenu.findItem(R.id.logout).setVisible(false);
        } else {
            navigationMenu.findItem(R.id.logout).setVisible(true);
        }
        // The upgrade item is hidden only when both the in-app check flag and the premium flag are
        // true.
        if (prefs.getBoolean("to_check_remove_ads_inapp", false)) {
            if (prefs.getBoolean("isPremium", false)) {
                navigationMenu.findItem(R.id.bepro).setVisible(false);
            }
        }
        navigationMenu.findItem(R.id.category).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblCategories")));
        navigationMenu.findItem(R.id.quick_list).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblQuickListIcon")));
        navigationMenu.findItem(R.id.potpourri).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblPotpourriTitle")));
        navigationMenu.findItem(R.id.game).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblGameIcon")));
        navigationMenu.findItem(R.id.edubank).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblFavouriteIcon")));
        navigationMenu.findItem(R.id.switch_lingo).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblSwitchLanguageIcon")));
        navigationMenu.findItem(R.id.setting).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblSettings")));
        navigationMenu.findItem(R.id.contribute).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblContribute")));
        navigationMenu.findItem(R.id.more_app).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblCrossPromotion")));
        navigationMenu.findItem(R.id.feedback).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblLetConnect")));
        navigationMenu.findItem(R.id.rate).setTitle(rateTitle);
        navigationMenu.findItem(R.id.share).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblSettingShareApp")));
        navigationMenu.findItem(R.id.get_in_touch).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblSettingGetInTouch")));
        navigationMenu.findItem(R.id.logout).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblSignOut")));
        navigationMenu.findItem(R.id.send_feedback).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblSendFeedback")));
        navigationMenu.findItem(R.id.title_more_app).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblTitleMoreApps")));
        navigationMenu.findItem(R.id.bepro).setTitle(AppHelper.capitalizeFirstLetter(labels.get("lblBePro")));

        // Every drawer selection goes through handleNavigationItem.
        navigationView.setNavigationItemSelectedListener(this::handleNavigationItem);

        // Both toggle callbacks invalidate the options menu on the toggle's open and close events.
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                getDelegate().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getDelegate().invalidateOptionsMenu();
            }
        };
        // Registering the toggle as a drawer listener lets it animate the indicator and receive
        // the open and close callbacks.
        drawerLayout.addDrawerListener(drawerToggle);
        // With no featured apps, the more-app slots keep the visibility they have in the menu
        // layout.
        if (navigationMenu != null && featuredApps.size() > 0) {
            updateMoreAppsMenu(featuredApps);
        }
    }

    /**
     * Handles the contribute screen (815) and FirebaseUI sign-in. For 815 with RESULT_OK, a true
     * contribute_counter extra adds one to the saved counter. The rate dialog then shows only if
     * dontShowAgain is unset, today has reached day_to_stop_time and the counter is at least 2,
     * and the counter resets to 0. For example, a counter of 1 plus a counted contribution reaches
     * 2, so the dialog opens and the counter returns to 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 815 && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("contribute_counter", false)) {
                prefsEditor.putInt("SP_CONTRIBUTE_APPIRATER_COUNTER", prefs.getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0) + 1);
                prefsEditor.apply();
            }
            contributeCounter = prefs.getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0);
            // Both values are boxed Longs. The comparison below unboxes them, and a missing stop
            // time reads as 0, so the date check passes.
            Long mTodayInMilli = AppHelper.getTodayMillis();
            Long stopTime = prefs.getLong("day_to_stop_time", 0);
            if (!prefs.getBoolean("dontShowAgain", false)) {
                if (mTodayInMilli >= stopTime) {
                    if (contributeCounter >= 2) {
                        prefsEditor.putBoolean("show_appriater", true);
                        prefsEditor.putInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0);
                        prefsEditor.apply();
                        AppHelper.showRateDialog(ActionBarWithNavigationActivity.this, 3);
                    }
                }
            }
        }
        // Rebinds the header views before using them, since the static references may belong to
        // another instance.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            bindHeaderViews();
            // On success with a current user, the header and logout item update and the uid is
            // saved. One Firestore batch then writes an app record and the profile record, and a
            // favourites sync starts. RESULT_OK with no current user changes nothing.
            if (resultCode == RESULT_OK) {
                if (firebaseAuth != null) {
                    firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firebaseUser != null) {
                        navigationMenu.findItem(R.id.logout).setVisible(true);
                        navHeaderTextView.setText(firebaseUser.getDisplayName());
                        if (firebaseUser.getPhotoUrl() != null) {
                            URL userProfilePicUrl = null;
                            try {
                                userProfilePicUrl = new URL(String.valueOf(firebaseUser.getPhotoUrl()));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            Picasso.get()
                                    .load(String.valueOf(userProfilePicUrl))
                                    .into(navHeaderImageView, null);
                        } else {
                            navHeaderImageView.setImageResource(R.drawable.user_pic);
                        }
                        prefsEditor.putString("FIREBASE_USER_ID", firebaseUser.getUid()).apply();

                        AppEntry appEntry = new AppEntry(
                                "127",
                                "Speak Turkish",
                                "com.example.languages.turkish");

                        // The app document id is the same fixed string as the AppEntry id, so
                        // repeated logins overwrite one document per user instead of adding more.
                        String key = String.valueOf("127");

                        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                        // A write batch commits both documents together, so either both records
                        // are written or neither is.
                        WriteBatch batch = firestore.batch();

                        Map<String, Object> appHashMap = appEntry.toMap();

                        batch.set(firestore.collection("user_detail")
                                .document(firebaseUser.getUid())
                                .collection("app_collection")
                                .document(key), appHashMap);

                        FavouriteEntry userEntry = new FavouriteEntry(
                                firebaseUser.getUid(),
                                firebaseUser.getDisplayName(),
                                firebaseUser.getEmail(),
                                firebaseUser.getPhoneNumber(),
                                String.valueOf(firebaseUser.getPhotoUrl()));

                        Map<String, Object> userHashMap = userEntry.toMap();

                        batch.set(firestore.collection("user_detail")
                                .document(firebaseUser.getUid())
                                .collection("profile")
                                .document("login_info"), userHashMap);

                        try {
                            // The listener is scoped to this activity, so it is removed when the
                            // activity stops and onFirebaseLoginResult is not called after that. A
                            // commit exception thrown here is printed.
                            batch.commit().addOnCompleteListener(ActionBarWithNavigationActivity.this,
                                    (com.google.android.gms.tasks.OnCompleteListener<Void>) result -> {
                                        onFirebaseLoginResult(result);
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        System.out.println("Sync Firebase Db for favourite while not logged");

                        // The sync starts right away and does not wait for the batch commit to
                        // finish.
                        FavouritesSyncTask FavouriteSyncTask = new FavouritesSyncTask(ActionBarWithNavigationActivity.this);
                        FavouriteSyncTask.execute();

                    }
                }
            } else {
                // Cancelled or failed sign-in: the login flag is cleared, the header text returns
                // to the sign-in label and the result is logged.
                prefsEditor.putBoolean(KEY_USER_LOGIN_STATUS, false).apply();
                navHeaderTextView.setText(labels.get("lblSignIn"));
                System.out
                        .println(
                                "Sign in failed, requestCode = ["
                                        + requestCode
                                        + "], resultCode = ["
                                        + resultCode
                                        + "], data = ["
                                        + data
                                        + "]");
            }
        }
    }

    /**
     * With the drawer enabled, the toggle handles the home button first and consumes it. Other
     * items, or all items when the drawer is disabled, go to the parent implementation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerEnabled) {
            // Toggle the drawer when the home button is pressed and the indicator is enabled
            androidx.appcompat.app.ActionBarDrawerToggle toggle = drawerToggle;
            boolean handled;
            handled = toggle.onOptionsItemSelected(item);
            if (handled) {
                return true;
            }
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerEnabled) {
            // Sync the drawer indicator with the current drawer state
            androidx.appcompat.app.ActionBarDrawerToggle toggle = drawerToggle;
            // The indicator is set to position 1 when the drawer is open and 0 when it is closed,
            // and the content description follows the drawer state.
            toggle.syncState();
        }
    }

    /**
     * The toggle's open and close callbacks invalidate the menu, so this runs again on each drawer
     * change. drawerOpen first holds the real drawer state, used only for the search item. It is
     * then overwritten with the opposite of hideMenuItems for every other item. For example, with
     * hideMenuItems true, every item except search and language selection is hidden whether the
     * drawer is open or not.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen;
        if (searchEnabled) {
            drawerOpen = drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START);
            menu.findItem(R.id.action_search).setVisible(!drawerOpen);
        }
        if (hideMenuItems) {
            drawerOpen = false;
        } else {
            drawerOpen = true;
        }
        for (int i = 0; i < menu.size(); i++) {

            // Items are compared by reference with findItem results. A missing search or language
            // item returns null, which matches no real item, so no item is skipped for it.
            if (menu.getItem(i) != menu.findItem(R.id.action_search) && menu.getItem(i) != menu.findItem(R.id.language_selection)) {

                menu.getItem(i).setVisible(drawerOpen);
            }
        }


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
