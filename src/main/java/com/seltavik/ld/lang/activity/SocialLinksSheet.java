/*
 * A bottom sheet with four buttons, each opening a fixed web page through an ACTION_VIEW intent,
 * and a heading taken from the label map that ActionBarHomeActivity.loadStringMap returns. Every
 * click handler first checks AppHelper.isNetworkConnected. With no connection it shows the
 * msgInternetErrorAlert label in a long, vertically centred toast instead of starting an activity.
 * The label map is loaded in onCreateView and read again by the handlers for that error text.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.turkish.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

public final class SocialLinksSheet extends BottomSheetDialogFragment {
    private LinearLayout facebookButton;
    private LinearLayout twitterButton;
    private LinearLayout instagramButton;
    private LinearLayout tumblrButton;
    private TextView contactUsText;
    private TextView facebookText;
    private TextView tumblrText;
    private TextView instagramText;
    private TextView twitterText;
    /**
     * Filled in onCreateView and read by each open method, so the click handlers depend on the
     * view having been created first.
     */
    private HashMap<String, String> labels;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        labels = ActionBarHomeActivity.loadStringMap();
        View view = inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        facebookButton =  view.findViewById(R.id.fbBtn);
        twitterButton =  view.findViewById(R.id.twiterBtn);
        instagramButton =  view.findViewById(R.id.instaBtn);
        tumblrButton =  view.findViewById(R.id.tumblrBtn);
        contactUsText =  view.findViewById(R.id.tv_contact_us);
        facebookText =  view.findViewById(R.id.tv_fac);
        tumblrText =  view.findViewById(R.id.tv_tumblr);
        instagramText =  view.findViewById(R.id.tv_insta);
        twitterText =  view.findViewById(R.id.tv_twiter);
        // Only the heading gets label text here; the four caption views found above keep whatever
        // the layout gives them.
        contactUsText.setText(labels.get("lblSettingGetInTouch"));

        // Each button passes the clicked view to its own open method, and the methods do not use
        // that argument.
        facebookButton.setOnClickListener(v1 -> {
            openFacebook(v1);
        });
        twitterButton.setOnClickListener(v1 -> {
            openTwitter(v1);
        });
        instagramButton.setOnClickListener(v1 -> {
            openInstagram(v1);
        });
        tumblrButton.setOnClickListener(v1 -> {
            openTumblr(v1);
        });
        return view;
    }

    /**
     * With a connection, the fixed web address is handed to the system through ACTION_VIEW;
     * without one, the offline label is shown as a toast. The other three open methods follow the
     * same steps with their own addresses.
     */
    private void openTumblr(View v) {
        if (AppHelper.isNetworkConnected(getContext())) {
            Intent tumblrIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sample-studio.tumblr.example/"));
            startActivity(tumblrIntent);
        } else {
            Toast toast = Toast.makeText(getContext(),
                    labels.get("msgInternetErrorAlert"),
                    Toast.LENGTH_LONG);
            // Centred vertically with zero offsets, so the message sits mid-screen rather than at
            // the default toast position.
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

    }

    /**
     * Same connection check and toast fallback as openTumblr, for the address tied to
     * instagramButton.
     */
    private void openInstagram(View v) {
        if (AppHelper.isNetworkConnected(getContext())) {
            Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.example/sample_studio/?hl=en"));
            startActivity(instagramIntent);
        } else {
            Toast toast = Toast.makeText(getContext(),
                    labels.get("msgInternetErrorAlert"),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Same connection check and toast fallback as openTumblr, for the address tied to
     * twitterButton.
     */
    private void openTwitter(View v) {
        if (AppHelper.isNetworkConnected(getContext())) {
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.example/Sample_Studio"));
            startActivity(twitterIntent);
        } else {
            Toast toast = Toast.makeText(getContext(),
                    labels.get("msgInternetErrorAlert"),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Same connection check and toast fallback as openTumblr, for the address tied to
     * facebookButton.
     */
    private void openFacebook(View v) {
        if (AppHelper.isNetworkConnected(getContext())) {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.example/samplestudio/"));
            startActivity(facebookIntent);
        } else {
            Toast toast = Toast.makeText(getContext(),
                    labels.get("msgInternetErrorAlert"),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }
}
