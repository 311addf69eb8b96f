package app.fragments;


import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseFragment;

import com.cyvivik.android.zlink.rainbow.features.popupWindow.ProjectionSelectPop;
import com.cyvivik.android.zlink.rainbow.features.view.SettingActivity;
import com.cyvivik.zplus.R;

/**
 * One listener serves several settings controls, and index selects the action. 0 goes back, 1 does
 * nothing, 2 and 3 show the About or Help fragment, and any other value
 * opens ProjectionSelectPop.
 */
public final class SettingClickListener implements View.OnClickListener {
    public final SettingActivity activity;
    public final int index;

    public SettingClickListener(SettingActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                activity.onBackPressed();
                return;
            case 1:
                return;
            case 2:
                // The fragment instance lives on the activity, so repeated clicks reuse it. That
                // is why its added state is tested before choosing a transaction.
                BaseFragment aboutFragment = activity.getAboutFragment();
                // Add the fragment to the root frame when it is not added yet
                if (!aboutFragment.isAdded()) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.root_frame, aboutFragment);
                    transaction.commit();
                    fragmentManager.executePendingTransactions();
                } else {
                    // Already-added fragments take this branch, so the same instance is not added
                    // to root_frame a second time.
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.show(aboutFragment);
                    transaction.commit();
                }
                return;
            case 3:
                // Same flow as index 2, applied to the Help fragment.
                BaseFragment helpFragment = activity.getHelpFragment();
                // Add the fragment to the root frame when it is not added yet
                if (!helpFragment.isAdded()) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.root_frame, helpFragment);
                    transaction.commit();
                    fragmentManager.executePendingTransactions();
                } else {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.show(helpFragment);
                    transaction.commit();
                }
                return;
            default:
                // A new popup is built on every click, and no reference to it is kept here.
                new ProjectionSelectPop(activity).showPopupWindow();
                return;
        }
    }
}
