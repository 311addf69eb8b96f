package app.fragments;

import QQOOO.Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2;

import android.view.View;

import androidx.fragment.app.Wwwwwwwww_2;
import androidx.fragment.app.Wwwwwwwwww_2;
import androidx.fragment.app.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2;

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
                Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(settingActivity, "this$0");
                settingActivity.onBackPressed();
                return;
            case 1:
                SettingActivity settingActivity2 = this.activity;
                int i3 = SettingActivity.DEFAULT_STATE;
                Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(settingActivity2, "this$0");
                return;
            case 2:
                SettingActivity settingActivity3 = this.activity;
                int i4 = SettingActivity.DEFAULT_STATE;
                Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(settingActivity3, "this$0");
                // The fragment instance lives on the activity, so repeated clicks reuse it. That
                // is why its added state is tested before choosing a transaction.
                PrimarySettingFragment primaryFragment = settingActivity3.primaryBackHandler;
                // Add the fragment to the root frame when it is not added yet
                if ((primaryFragment.Wwwwwwwwwwwwww != null
                        && primaryFragment.Wwwwwwwwwwwwwwwwwwwwww ? 1 : i) == 0) {
                    Wwwwwwwww_2 fragmentManager = settingActivity3.Wwwwwwwwwwwwwwwwwww();
                    Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 transaction = new Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2(fragmentManager);
                    transaction.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(R.id.root_frame, primaryFragment, null, 1);
                    transaction.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww();
                    Wwwwwwwwww_2 actionBar = settingActivity3.Wwwwwwwwwwwwwwwwwww();
                    actionBar.Wwwwwwwwwww(true);
                    actionBar.Wwww();
                } else {
                    // Already-added fragments take this branch, so the same instance is not added
                    // to root_frame a second time.
                    Wwwwwwwww_2 fragmentManager = settingActivity3.Wwwwwwwwwwwwwwwwwww();
                    Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 transaction = new Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2(fragmentManager);
                    transaction.Wwwwwwwwwwwwwwwwwwwwwwww(primaryFragment);
                    transaction.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww();
                }
                return;
            case 3:
                SettingActivity settingActivity4 = this.activity;
                int i5 = SettingActivity.DEFAULT_STATE;
                Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(settingActivity4, "this$0");
                // Same flow as index 2, applied to the secondary fragment.
                SecondarySettingFragment secondaryFragment = settingActivity4.secondaryBackHandler;
                // Add the fragment to the root frame when it is not added yet
                if ((secondaryFragment.Wwwwwwwwwwwwww != null
                        && secondaryFragment.Wwwwwwwwwwwwwwwwwwwwww ? 1 : i) == 0) {
                    Wwwwwwwww_2 fragmentManager = settingActivity4.Wwwwwwwwwwwwwwwwwww();
                    Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 transaction = new Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2(fragmentManager);
                    transaction.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(R.id.root_frame, secondaryFragment, null, 1);
                    transaction.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww();
                    Wwwwwwwwww_2 actionBar = settingActivity4.Wwwwwwwwwwwwwwwwwww();
                    actionBar.Wwwwwwwwwww(true);
                    actionBar.Wwww();
                } else {
                    Wwwwwwwww_2 fragmentManager = settingActivity4.Wwwwwwwwwwwwwwwwwww();
                    Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 transaction = new Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2(fragmentManager);
                    transaction.Wwwwwwwwwwwwwwwwwwwwwwww(secondaryFragment);
                    transaction.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww();
                }
                return;
            default:
                SettingActivity settingActivity5 = this.activity;
                int i6 = SettingActivity.DEFAULT_STATE;
                Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(settingActivity5, "this$0");
                // A new popup is built on every click, and no reference to it is kept here.
                new ProjectionSelectPop(settingActivity5).show();
                return;
        }
    }
}
