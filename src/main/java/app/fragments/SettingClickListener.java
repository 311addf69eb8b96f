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
 * nothing past the check, 2 and 3 show the primary or secondary fragment, and any other value
 * opens ProjectionSelectPop.
 */
public final class SettingClickListener implements View.OnClickListener {
    public final SettingActivity activity;
    public final int index;

    public SettingClickListener(SettingActivity settingActivity, int i) {
        this.index = i;
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(View view) {
        // i stays 0 and is only the false branch of the conditions below. Each condition is
        // therefore true exactly when the combined test is false.
        int i = 0;
        switch (this.index) {
            case 0:
                SettingActivity settingActivity = this.activity;
                int i2 = SettingActivity.DEFAULT_STATE;
                settingActivity.onBackPressed();
                return;
            case 1:
                SettingActivity settingActivity2 = this.activity;
                int i3 = SettingActivity.DEFAULT_STATE;
                return;
            case 2:
                SettingActivity settingActivity3 = this.activity;
                int i4 = SettingActivity.DEFAULT_STATE;
                // The fragment instance lives on the activity, so repeated clicks reuse it. That
                // is why its added state is tested before choosing a transaction.
                BaseFragment primaryFragment = settingActivity3.getPrimaryBackHandler();
                // Add the fragment to the root frame when it is not added yet
                if ((primaryFragment.isAdded() ? 1 : i) == 0) {
                    FragmentManager fragmentManager = settingActivity3.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.root_frame, primaryFragment);
                    transaction.commit();
                    fragmentManager.executePendingTransactions();
                } else {
                    // Already-added fragments take this branch, so the same instance is not added
                    // to root_frame a second time.
                    FragmentManager fragmentManager = settingActivity3.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.show(primaryFragment);
                    transaction.commit();
                }
                return;
            case 3:
                SettingActivity settingActivity4 = this.activity;
                int i5 = SettingActivity.DEFAULT_STATE;
                // Same flow as index 2, applied to the secondary fragment.
                BaseFragment secondaryFragment = settingActivity4.getSecondaryBackHandler();
                // Add the fragment to the root frame when it is not added yet
                if ((secondaryFragment.isAdded() ? 1 : i) == 0) {
                    FragmentManager fragmentManager = settingActivity4.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.root_frame, secondaryFragment);
                    transaction.commit();
                    fragmentManager.executePendingTransactions();
                } else {
                    FragmentManager fragmentManager = settingActivity4.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.show(secondaryFragment);
                    transaction.commit();
                }
                return;
            default:
                SettingActivity settingActivity5 = this.activity;
                int i6 = SettingActivity.DEFAULT_STATE;
                // A new popup is built on every click, and no reference to it is kept here.
                new ProjectionSelectPop(settingActivity5).showPopupWindow();
                return;
        }
    }
}
