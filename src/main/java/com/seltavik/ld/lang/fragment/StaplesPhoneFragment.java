/*
 * Lists built-in categories from the database named in preferences, followed by user categories. A
 * tapped row opens StapleWordActivity after a short fade animation, and a long press offers delete
 * and rename for user rows. The context menu stores the row's id in selectedCategoryId, and the
 * menu item handler then uses it. A delete reloads the list at once, while a rename runs in
 * EditCatDialog and sets the static categoryEdited flag so that onResume reloads the list on
 * return.
 */
package com.seltavik.ld.lang.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltavik.ld.lang.activity.EditCatDialog;
import com.seltavik.ld.lang.activity.StapleWordActivity;
import com.seltavik.ld.lang.adapter.GameListAdapter;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.LanguageItem2;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;

/**
 * Fragment listing built-in and user categories; a tap opens StapleWordActivity for that category, and
 * a long press offers delete and rename for user categories.
 */
public class StaplesPhoneFragment extends androidx.fragment.app.Fragment {

    /**
     * Static and public, so every instance shares it; the rename action sets it and onResume
     * clears it after reloading.
     */
    public static boolean categoryEdited = false;
    /**
     * Built-in categories come first, then user categories, and list positions index this combined
     * order.
     */
    private ArrayList<LanguageItem2> categories;
    private GameListAdapter categoryAdapter;
    /**
     * Written in onCreateContextMenu and read by onContextItemSelected, so it refers to the row
     * that was last long-pressed.
     */
    private int selectedCategoryId = 0;
    private ListView categoryList;
    private Activity activity;
    /**
     * Blocks further taps once a category is being opened; onResume clears it.
     */
    private boolean clickLocked = false;
    private SharedPreferences prefs;
    private boolean animating;

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                        final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot=false: the fragment manager adds the returned view to container.
        View v = inflater.inflate(R.layout.fragment_staple_phone, container, false);
        // Stored here and used to start the next activities, including from the animation
        // listener.
        activity = getActivity();
        return v;
    }

    @Override
    public final boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cat_delete:
                DatabaseUtils.init(getActivity());
                // After the delete, the list is rebuilt from both sources; if nothing remains, the
                // host activity is finished.
                DatabaseUtils.deleteUserCategory(selectedCategoryId);
                DatabaseUtils.init(getActivity());
                categories = DatabaseUtils.loadCategories(prefs.getString(
                        "dbName", "pkg_iLP_ldprodlangpkg"));
                LanguageDatabase.getInstance(getActivity());
                categories.addAll(LanguageDatabase
                        .getUserCategories());
                if (categories.size() > 0) {
                    categoryAdapter = new GameListAdapter(getActivity(),
                            categories);
                    categoryList.setAdapter(categoryAdapter);
                } else {
                    getActivity().finish();
                }
                return true;
            case R.id.menu_cat_rename:
                // The flag is raised as the dialog starts, and onResume reloads the list when this
                // screen comes back.
                Intent intent = new Intent(getActivity(), EditCatDialog.class);
                intent.putExtra("categoryId", selectedCategoryId);
                activity.startActivity(intent);
                categoryEdited = true;
                return true;
            default:
                return super.onContextItemSelected(item);
        }

    }

    /**
     * onClick() impl of Categories list item
     *
     * @param parent   list view
     * @param v        selected view
     * @param position selected view position
     * @param id       id of the selected item
     */
    private void onCategoryClick(AdapterView<?> parent, View v, int position,
                                 long id) {
        // Example: on two quick taps the first sets clickLocked and the second is ignored until
        // onResume clears the lock.
        if (!clickLocked) {
            clickLocked = true;
            // Marks the tapped row in the adapter and redraws the list so the row shows as
            // selected.
            categoryAdapter.selectedPosition = position;
            categoryAdapter.notifyDataSetChanged();
            categoryList.setBackgroundColor(getContext().getResources()
                    .getColor(R.color.selector));


            LanguageDatabase.getInstance(getActivity());
            // The launch extras combine the tapped category's id, name and status with the
            // inactive target language's id and name.
            LanguageItem language = LanguageDatabase
                    .getInactiveTargetLanguage();


            final Intent intent = new Intent(getActivity(),
                    StapleWordActivity.class);
            intent.putExtra("categoryId", categories.get(position).id);
            intent.putExtra("categoryName", categories.get(position).name);
            intent.putExtra("isExistingCategory", categories.get(position).status);
            intent.putExtra("fromStaple", true);
            // A null result from getInactiveTargetLanguage would throw here.
            intent.putExtra("selLangId", language.id);
            intent.putExtra("language", language.name);

            // The arrow and the name fade together from 0.3 to full alpha over 300 ms on an
            // accelerating curve.
            ArrayList<Animator> animList = new ArrayList<Animator>();
            animList.add(ObjectAnimator.ofFloat(v.findViewById(R.id.iv_arrow),
                    "alpha", 0.3f, 1.0f));
            animList.add(ObjectAnimator.ofFloat(
                    v.findViewById(R.id.tv_game_name), "alpha", 0.3f, 1.0f));
            Animator[] animArray = animList.toArray(new Animator[animList
                    .size()]);

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(animArray);
            animSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(final Animator a) {
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(final Animator a) {

                }

                @Override
                public void onAnimationEnd(final Animator a) {
                    // The activity starts only when the animation ends, so the tap shows its
                    // feedback first.
                    StaplesPhoneFragment.this.activity.startActivity(intent);
                    animating = false;

                }

                @Override
                public void onAnimationCancel(final Animator a) {

                }
            });
            animSet.setDuration(300);
            animSet.setInterpolator(new AccelerateInterpolator(2.0f));
            animSet.start();
        }

    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        categoryList = (ListView) getView().findViewById(R.id.lv_categories);
        // Registers the fragment itself as the listener, so a long press calls onCreateContextMenu
        // below.
        categoryList.setOnCreateContextMenuListener(this);
        prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        DatabaseUtils.init(getActivity());
        categories = DatabaseUtils.loadCategories(prefs.getString(
                "dbName", "pkg_iLP_ldprodlangpkg"));
        LanguageDatabase.getInstance(getActivity());
        // Loads in the same order as onContextItemSelected and onResume do, so positions mean the
        // same rows in all three.
        categories.addAll(LanguageDatabase.getUserCategories());
        categoryAdapter = new GameListAdapter(getActivity(), categories);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener((parent, view, position, id) -> onCategoryClick(parent, view, position, id));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onResume() {
        // Runs only after a rename: the reload rebuilds the adapter, or finishes the activity if
        // no categories remain.
        if (categoryEdited) {
            categoryEdited = false;
            DatabaseUtils.init(getActivity());
            categories = DatabaseUtils.loadCategories(prefs.getString(
                    "dbName", "pkg_iLP_ldprodlangpkg"));
            LanguageDatabase.getInstance(getActivity());
            categories.addAll(LanguageDatabase
                    .getUserCategories());
            if (categories.size() > 0) {
                categoryAdapter = new GameListAdapter(getActivity(),
                        categories);
                categoryList.setAdapter(categoryAdapter);
            } else {
                getActivity().finish();
            }
        }

        clickLocked = false;                  //on resume is calling after animation end
        super.onResume();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // selectedCategoryId is set for every row, but the menu is inflated only for rows with
        // status == 0; the other rows get no delete or rename options.
        selectedCategoryId = categories.get(info.position).id;
        if (categories.get(info.position).status == 0) {
            MenuInflater inflater = new MenuInflater(getActivity());
            inflater.inflate(R.menu.staple_menu, menu);
            menu.setHeaderTitle(categories.get(info.position).name);
        }
    }

}
