package app.fragments;


import android.view.View;

import com.tencent.mmkv.MMKV;
import com.cyvivik.android.zlink.rainbow.features.view.SplashActivity;

/**
 * One listener handles both buttons of the privacy notice. Index 0 declines, and any other index
 * accepts.
 */
public final class PrivacyClickListener implements View.OnClickListener {
    public final SplashActivity activity;
    public final int index;

    public PrivacyClickListener(SplashActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                // Privacy declined: store the choice and close the splash screen
                // Both paths store AgreePrivacy before acting on it, so the choice is saved even
                // when the activity finishes right after.
                MMKV.defaultMMKV().putBoolean("AgreePrivacy", false);
                MMKV.defaultMMKV().sync();
                activity.finish();
                return;
            default:
                // Privacy accepted: store the choice, hide the notice and go on
                MMKV.defaultMMKV().putBoolean("AgreePrivacy", true);
                MMKV.defaultMMKV().sync();
                // The notice is hidden before the permission checks begin.
                activity.getPrivacyLayout().setVisibility(View.GONE);
                PermissionChecks.checkPermissions(activity);
                return;
        }
    }
}
