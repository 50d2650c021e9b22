/*
 * Shows the category list for the current language and sends a tap to one of three places.
 * Non-premium users tapping a locked category go to the upgrade screen, parent mode hands the
 * category to the host's HomeCallback, and otherwise WordsActivity opens after a short fade.
 * onAttach binds the callback, and onActivityCreated reads the arguments and preferences, loads
 * the categories and wires the click and scroll listeners. onResume releases the click lock, hides
 * the progress bar and reloads the list when the stored "categorySelection" flag is 1.
 */
package com.seltavik.ld.lang.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.NewUpgradeActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.adapter.LanguageListAdapter2;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.callback.HomeCallback;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;

/**
 * The host activity must implement HomeCallback, and the arguments must carry isParent, selLangId,
 * selLangCode and language.
 */
public final class CategoryFragment extends androidx.fragment.app.Fragment {

    /**
     * Assigned in onActivityCreated and read again in onResume, so onResume relies on
     * onActivityCreated having run first.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private LanguageListAdapter2 adapter;
    /**
     * Looked up only on phones, so it stays null on tablets, which is why each use is
     * null-checked.
     */
    private ProgressBar progressBar;
    /**
     * Stays null when no language is selected at load time.
     */
    private ArrayList<Category> categories;
    private ListView listView = null;
    private boolean isParent = false, isTablet = false, clickLocked = false;
    /**
     * The default of 1 is replaced by the argument in onActivityCreated, and Bundle.getInt gives 0
     * when that key is missing.
     */
    private int selLangId = 1;
    private HomeCallback listener;
    /**
     * Set true when the fade starts and false once WordsActivity has been started.
     */
    private boolean animating;

    /**
     * Handles a category tap. clickLocked blocks every later tap until onResume() clears it, or until the
     * hosting activity has taken the category in parent mode, so a quick double tap opens only one screen.
     */
    private void onCategoryClick(AdapterView parent, final View view, int position, long id) {
        if (!clickLocked) {
            clickLocked = true;

            adapter.setSelectedPosition(position);
            // Tints the whole list with the selector color while the tap is handled.
            listView.setBackgroundColor(getContext().getResources().getColor(R.color.selector));
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                    "com.seltavik.ld.lang.german.myPref", 0);
            // A missing key counts as not premium.
            final boolean isPremiumUser = sharedPreferences.getBoolean("isPremium", false);
            // Locked categories send non-premium users to the upgrade screen
            if (!isPremiumUser && categories.get(position).isLocked) {
                // A static flag set before the upgrade screen opens, so the home activity can see
                // where the user went.
                ActionBarHomeActivity.isUpgradePageOpened = true;
                Intent send_intent = new Intent(getActivity(), NewUpgradeActivity.class);
                send_intent.putExtra("fromPage", "Locked Category");
                startActivity(send_intent);
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (isParent) {
                    listener.onCategorySelected(categories.get(position).id, categories.get(position).name);
                    // In parent mode no new activity starts, so onResume will not run to release
                    // the lock; it is released here.
                    clickLocked = false;
                } else {
                    final Intent intent = new Intent(getActivity(), WordsActivity.class);

                    intent.putExtra("categoryId", categories.get(position).id);
                    intent.putExtra("categoryName", categories.get(position).name);
                    intent.putExtra("selLangId", selLangId);
                    // Both strings come straight from the arguments, so they are null if the
                    // caller left them out.
                    intent.putExtra("selLangCode", getArguments().getString("selLangCode"));
                    intent.putExtra("language", getArguments().getString("language"));

                    // Fade the clicked item in, then open the words screen
                    ObjectAnimator alphaAnimImage = ObjectAnimator.ofFloat(view.findViewById(R.id.iv_image), "alpha", new float[]{0.3f, 1f});
                    // Both the icon and the name of the tapped row go from alpha 0.3 to 1
                    // together, over 300 ms with an accelerating curve.
                    ArrayList<ObjectAnimator> animators = new ArrayList<>();
                    animators.add(alphaAnimImage);
                    ObjectAnimator alphaAnimName = ObjectAnimator.ofFloat(view.findViewById(R.id.tv_name), "alpha", new float[]{0.3f, 1f});
                    animators.add(alphaAnimName);
                    // playTogether takes an array, so the list is copied into one sized to match.
                    ObjectAnimator[] temp_objAnimArray = new ObjectAnimator[animators.size()];
                    temp_objAnimArray = animators.toArray(temp_objAnimArray);
                    AnimatorSet animSetXY = new AnimatorSet();
                    animSetXY.playTogether(temp_objAnimArray);

                    animSetXY.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The words screen opens only when the fade ends, roughly 300 ms after
                            // the tap.
                            startActivity(intent);
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            animating = true;
                        }
                    });
                    animSetXY.setDuration(300);
                    animSetXY.setInterpolator(new AccelerateInterpolator(2));
                    animSetXY.start();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host that does not implement HomeCallback fails here at attach time, not later
            // on the first tap.
            listener = (HomeCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet CategoryFragment.OnItemSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getView is non-null here because onCreateView has already inflated fragment_category.
        listView = getView().findViewById(R.id.lv_categories);
        isParent = getArguments().getBoolean("isParent");
        selLangId = getArguments().getInt("selLangId");
        prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        // A stored width of 600 or more means tablet, and a missing value (0) means phone.
        if (prefs.getInt("screenWidth", 0) >= 600) {
            isTablet = true;
        } else {
            // The progress bar belongs to the activity's layout, so it is found through the
            // activity, not this fragment's view.
            progressBar = getActivity().findViewById(R.id.progress_bar);
        }

        // With no selected language the adapter is never set, and the list stays empty.
        if (AppHelper.selectedLanguage != null) {

            LanguageDatabase.getInstance(getActivity());
            categories = LanguageDatabase.getCategoryListWithCounts(getActivity());
            adapter = new LanguageListAdapter2(categories, getActivity(), isParent, isTablet);
            listView.setAdapter(adapter);


        }
        // On tablets the first category is shown right away
        if (isTablet && isParent && categories != null) {
            // This needs a non-empty category list. An empty list throws here.
            listener.onCategorySelected(categories.get(0).id, categories.get(0).name);
        }

        // Registered after the adapter so taps always refer to the loaded categories list.
        listView.setOnItemClickListener((parent, view, position, id) -> onCategoryClick(parent, view, position, id));

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is idle and hides the FAB. State 1 is touch scrolling and shows it.
                // Fling leaves it unchanged. Only the phone home screen's FAB follows this list.
                if (!(getActivity() instanceof HomePhoneActivity)) {
                    return;
                }
                if (scrollState == 0) {
                    ((HomePhoneActivity) getActivity()).setFabVisible(Boolean.FALSE);
                } else if (scrollState == 1) {
                    ((HomePhoneActivity) getActivity()).setFabVisible(Boolean.TRUE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        // The superclass call comes last, after all views and listeners are set up.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        clickLocked = false;
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);

        // Reload the list when the category selection was changed elsewhere
        if (prefs.getInt("categorySelection", 0) == 1 && AppHelper.selectedLanguage != null) {
            LanguageDatabase.getInstance(getActivity());
            categories = LanguageDatabase.getCategoryListWithCounts(getActivity());
            adapter = new LanguageListAdapter2(categories, getActivity(), isParent, isTablet);
            listView.setAdapter(adapter);
            if (isTablet && isParent) {
                // Like the first load, this reads index 0 and fails when the reloaded list is
                // empty.
                listener.onCategorySelected(categories.get(0).id, categories.get(0).name);
            }
            editor = prefs.edit();
            editor.putInt("categorySelection", 0);
            // The flag goes back to 0 with a synchronous commit, so the next onResume does not
            // reload again.
            editor.commit();
        }

    }
}
