/*
 * Runnable that holds one protobuf message and one context, with kind choosing how both are read.
 * Kind 0 reads them as a launcher message and a MainActivity and, when the requested launcher APK
 * is 1, either opens a fixed external activity or shows a not-installed toast. Any other kind
 * reads them as a rotation state and a MirrorService and applies a rotation one quarter turn away
 * from Screen.rotation. If message and context do not match kind, the casts throw
 * ClassCastException.
 */
package app.connection;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import display.Screen;
import app.logging.AppLog;
import app.message.ToastUtils;
import com.google.protobuf.GeneratedMessageLite;
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity;
import com.cyvivik.android.zlink.rainbow.features.mirror.MirrorService;
import com.cyvivik.android.zlink.rainbow.proto.MirrorLauncherProto;
import com.cyvivik.android.zlink.rainbow.proto.RotationStateProto;
import com.cyvivik.zplus.R;

public final class MirrorLaunchTask implements Runnable {
    public final int kind;

    public final GeneratedMessageLite<?, ?> message;

    public final ContextWrapper context;

    public MirrorLaunchTask(GeneratedMessageLite message, ContextWrapper context, int kind) {
        this.kind = kind;
        this.message = message;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MirrorLauncherProto.MirrorLauncherMsg launcherMsg = (MirrorLauncherProto.MirrorLauncherMsg) message;
                MainActivity mainActivity = (MainActivity) context;
                if (launcherMsg.getLauncherApk() == 1) {
                    boolean isAppInstalled = false;
                    try {
                        // getPackageInfo throws NameNotFoundException for an absent package, and
                        // the catch below turns that into not installed.
                        if (mainActivity.getPackageManager().getPackageInfo("com.baidu.carlife", 256) != null) {
                            isAppInstalled = true;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        isAppInstalled = false;
                    }
                    if (isAppInstalled) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.baidu.carlife", "com.baidu.carlife.CarlifeActivity"));
                        // Starts the other app in its own task instead of on top of this
                        // activity's task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            mainActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // The package can exist while the named activity cannot be started, so
                            // the error is logged rather than allowed to crash the task.
                            AppLog.error(e);
                        }
                    } else {
                        ToastUtils.INSTANCE.showToastFromAnyThread(Toast.LENGTH_SHORT, mainActivity, mainActivity.getString(R.string.app_no_install));
                    }
                }
                break;
            default:
                RotationStateProto.RotationState rotationState = (RotationStateProto.RotationState) message;
                MirrorService mirrorService = (MirrorService) context;
                // Starts from the shared static rotation, so the result depends on its value when
                // the task runs, not when it was posted.
                int rotation = Screen.rotation;
                int newRotation = 0;
                // step the rotation by one quarter turn, wrapping within 0..3
                if (rotationState.getRotateDirection() == 0) {
                    // Direction 0 steps backward: from 0 the decrement gives -1, which wraps to 3,
                    // and from 2 it gives 1.
                    if (--rotation < 0) {
                        newRotation = 3;
                    } else {
                        newRotation = rotation;
                    }
                } else if (++rotation <= 3) {
                    newRotation = rotation;
                }
                mirrorService.applyRotation(newRotation);
                break;
        }
    }
}
