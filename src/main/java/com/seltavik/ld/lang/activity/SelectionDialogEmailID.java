/*
 * Shows a dialog where the user can keep contributing under the identity shown or sign in with
 * email through FirebaseUI. It returns an email in the "value" extra with RESULT_OK. onCreate puts
 * one entry into selectedValues and calls showDialog, which binds the labels and listeners.
 * Continue sets "is_contribute" and returns the first list entry. Sign-in launches FirebaseUI with
 * request code 990, and onActivityResult then either writes the app and profile documents to
 * Firestore in one batch and finishes, or rebuilds the dialog. Any dismissal of the dialog
 * finishes the activity, and the callbacks rely on the editor that onCreate sets up.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.AppEntry;
import com.seltavik.ld.lang.model.FavouriteEntry;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.Analytics;
import com.seltavik.ld.lang.utils.FavouritesSyncTask;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionDialogEmailID extends Activity {
    private Activity parentActivity;
    /**
     * Value returned by Continue; it starts empty and is set from index 0 of selectedValues each
     * time the dialog is built.
     */
    private String selectedValue = "";
    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;
    private ArrayList<String> selectedValues;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private TextView tvName;
    private Button skipButton, signInButton;
    private Dialog dialog;
    private HashMap<String, String> labels;
    private int count = 0;
    private TextView tvTitle;

    public SelectionDialogEmailID() {
    }

    /**
     * Builds a new Dialog on each call and reads the static label map. It needs editor and
     * selectedValues from onCreate, because the click handlers it attaches use them.
     */
    private void showDialog() {
        //Creating dialog box
        dialog = new Dialog(SelectionDialogEmailID.this);
        dialog.setContentView(R.layout.email_selection);

        labels = ActionBarHomeActivity.loadStringMap();
        tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvName = (TextView) dialog.findViewById(R.id.id_name);
        skipButton = (Button) dialog.findViewById(R.id.skip_btn);
        signInButton = (Button) dialog.findViewById(R.id.signIn_btn);
        //labels

        signInButton.setText(labels.get("lblSignIn"));
        tvName.setText(labels.get("lblAnonymous"));
        skipButton.setText(labels.get("lblContinueAlert"));

        // The punctuation is swapped, so a label such as "Contribute!" is shown as "Contribute:".
        String title = labels.get("lblContributeMsg").replaceAll("!", "");

        tvTitle.setText(title + ":");

        // The sign-in button is hidden for a user who is already signed in, leaving only Continue.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            signInButton.setVisibility(View.GONE);
        }


        signInButton.setOnClickListener(view -> onSignInClicked(view));


        // When signed in the entry itself is shown; otherwise the anonymous label is shown
        // whatever the entry holds.
        if (selectedValues != null && selectedValues.size() > 0) {
            System.out.println("selectedValue :" + selectedValues.get(0));

            selectedValue = selectedValues.get(0);

            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                tvName.setText(selectedValue);
            } else {
                tvName.setText(labels.get("lblAnonymous"));
            }
        } else {
            // An empty list closes the activity with a toast and no result.
            Toast.makeText(this, labels.get("lblCheckEmailonDevice"), Toast.LENGTH_LONG).show();
            finish();
        }


        skipButton.setOnClickListener(view -> onContinueClicked(view));
        // Back or an outside touch also lands here and ends the activity, so a rebuild must detach
        // this listener before dismissing.
        dialog.setOnDismissListener(di -> onDialogDismissed(di));

        dialog.show();
    }

    private void onDialogDismissed(DialogInterface di) {
        dialog.dismiss();
        finish();
    }

    /**
     * Returns selectedValue; when nobody is signed in, this is the entry onCreate seeded rather
     * than an email.
     */
    private void onContinueClicked(View view) {
        editor.putBoolean("is_contribute", true).apply();
        Intent data = new Intent();
        data.putExtra("value", selectedValue);
        setResult(Activity.RESULT_OK, data);
        dialog.dismiss();
        finish();
    }

    /**
     * Runs when the Firestore batch commits. On failure it clears the login flag and resets the
     * static navigation header to the sign-in label and default picture.
     */
    private void onFirebaseTaskComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            editor.putBoolean("IS_FIREBASE_LOGIN", true).apply();
            System.out.println("Data saved");
        } else {
            editor.putBoolean("IS_FIREBASE_LOGIN", false).apply();
            ActionBarWithNavigationActivity.navHeaderTextView.setText(labels.get("lblSignIn"));
            ActionBarWithNavigationActivity.navHeaderImageView.setImageResource(R.drawable.default_image_circular);
            System.out.println("Data not saved :" + task.getException());
        }
    }



    /**
     * Sign-in is only attempted with a network connection. It offers the email provider alone with
     * Smart Lock off; the request code 990 must match the check in onActivityResult. If building
     * the intent throws, the trace is printed and the dialog stays open.
     */
    private void onSignInClicked(View view) {
        if(AppHelper.isNetworkConnected(this)) {
            // Choose authentication providers
            final List<com.firebase.ui.auth.AuthUI.IdpConfig> providers = Arrays.asList(
                    new com.firebase.ui.auth.AuthUI.IdpConfig.EmailBuilder(

                    ).build()
            );

            try {
                // Create and launch sign-in intent
                com.firebase.ui.auth.AuthUI.SignInIntentBuilder builder = com.firebase.ui.auth.AuthUI.getInstance()
                        .createSignInIntentBuilder().setAvailableProviders(providers);
                builder.setTosUrl("http://www.app-publisher.example/terms.php");
                builder.setPrivacyPolicyUrl("http://www.app-publisher.example/privacy.php");
                builder.setLogo(R.mipmap.ic_launcher);

                Intent intentBuilder = builder.setIsSmartLockEnabled(false).build();

                startActivityForResult(

                        intentBuilder,

                        990);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // When offline, a centred toast is shown and the dialog stays open.
            Toast toast =  Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored here.
        if (requestCode == 990) {
            if (resultCode == RESULT_OK) {

                // Successfully signed in
                com.firebase.ui.auth.IdpResponse.fromResultIntent(data);
                if (firebaseAuth != null) {
                    firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                    if (firebaseUser != null) {
                        // These writes reach static views of ActionBarWithNavigationActivity
                        // directly, so those fields must already be set.
                        ActionBarWithNavigationActivity.navigationMenu.findItem(R.id.logout).setVisible(true);
                        ActionBarWithNavigationActivity.navHeaderTextView.setText(firebaseUser.getDisplayName());
                        editor.putString("FIREBASE_USER_ID", firebaseUser.getUid()).apply();
                        AppEntry appEntry = new AppEntry("127", "Speak Turkish", "com.example.valleyoflanguages.turkish");
                        // Matches the AppEntry id, so the document path is
                        // user_detail/{uid}/app_collection/127.
                        String appId = String.valueOf("127");

                        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                        WriteBatch batch = firestore.batch();
                        Map<String, Object> app_info = appEntry.toMap();
                        // Both documents go into one WriteBatch, so Firestore applies them
                        // together or not at all.
                        batch.set(firestore.collection("user_detail").document(firebaseUser.getUid()).collection("app_collection").document(appId), app_info);

                        // String.valueOf turns a missing photo URL into the text "null".
                        FavouriteEntry favouriteEntry = new FavouriteEntry(firebaseUser.getUid(), firebaseUser.getDisplayName(), firebaseUser.getEmail(), firebaseUser.getPhoneNumber(), String.valueOf(firebaseUser.getPhotoUrl()));

                        Map<String, Object> login_info = favouriteEntry.toMap();

                        batch.set(firestore.collection("user_detail").document(firebaseUser.getUid()).collection("profile").document("login_info"), login_info);

                        try {
                            // The completion listener is not tied to this activity, so it still
                            // runs after the activity finishes right after this.
                            batch.commit().addOnCompleteListener((com.google.android.gms.tasks.OnCompleteListener<Void>) task -> onFirebaseTaskComplete(task));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Favourites are synced with the activity held in the static
                        // ActionBarHomeActivity.activity.
                        new FavouritesSyncTask(parentActivity).execute();
                        editor.putBoolean("is_contribute", true).apply();
                        Intent dataN = new Intent();
                        // Unlike Continue, the result here is the signed-in user's email.
                        dataN.putExtra("value", firebaseUser.getEmail());
                        setResult(Activity.RESULT_OK, dataN);
                        dialog.dismiss();
                        finish();
                    }
                }
            } else {

                // A cancelled or failed sign-in clears the login flag before the dialog is
                // rebuilt.
                editor.putBoolean("IS_FIREBASE_LOGIN", false).apply();

                System.out.println("Sign in failed, " +
                        "requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

                // On a cancelled or failed sign-in, the current dialog is closed and a new one is
                // built and shown. The list now holds an extra placeholder, but only index 0 is read.
                this.selectedValues.add("abcd");
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                showDialog();
            }
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Portrait is only forced below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AppHelper.installCrashLogger();
        // A zero offset sends the user to the splash screen and returns before preferences are
        // loaded, so no dialog is built.
        if (AppHelper.stopDayOffset == 0) {
            AppHelper.redirectToSplash(this);
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The same preferences file that SettingSelectionActivity uses.
        preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        editor = preferences.edit();
        parentActivity = ActionBarHomeActivity.activity;


        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        selectedValues = new ArrayList<>();

        // Both branches put exactly one entry in the list before building the dialog.
        if (firebaseUser != null) {
            this.selectedValues.add(firebaseUser.getEmail());
            showDialog();
        } else {
            this.selectedValues.add("abcd");
            showDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        try {
            // The page is logged as an analytics event on each start; onStop only fetches the
            // instance.
            Analytics.getInstance(this);
            Analytics.getInstance(this);
            Analytics.logEvent("Selection page");
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            Analytics.getInstance(this);
            Analytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
