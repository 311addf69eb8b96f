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

    public PrivacyClickListener(SplashActivity splashActivity, int i) {
        this.index = i;
        this.activity = splashActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                // Privacy declined: store the choice and close the splash screen
                SplashActivity splashActivity = this.activity;
                int i = SplashActivity.INITIAL_VALUE;
                // Both paths store AgreePrivacy before acting on it, so the choice is saved even
                // when the activity finishes right after.
                MMKV.defaultMMKV().putBoolean("AgreePrivacy", false);
                MMKV.defaultMMKV().sync();
                splashActivity.finish();
                return;
            default:
                // Privacy accepted: store the choice, hide the notice and go on
                SplashActivity splashActivity2 = this.activity;
                int i2 = SplashActivity.INITIAL_VALUE;
                MMKV.defaultMMKV().putBoolean("AgreePrivacy", true);
                MMKV.defaultMMKV().sync();
                View view2 = splashActivity2.privacyLayout;
                if (view2 != null) {
                    // Value 8 is View.GONE. The notice is hidden before the permission checks
                    // begin.
                    view2.setVisibility(8);
                    PermissionChecks.checkPermissions(splashActivity2);
                    return;
                }
                // Reached only when privacyLayout was never set. The throw null then ends the
                // click with an exception, after the acceptance has already been stored.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("privacyLayout");
                throw null;
        }
    }
}
