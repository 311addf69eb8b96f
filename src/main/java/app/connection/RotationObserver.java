/*
 * Adapter that is both a LiveData Observer and a MessageListener around one target object. As a
 * MessageListener it reads the target as a MirrorService and posts a kind 1 MirrorLaunchTask to
 * its main handler, so the rotation change runs on that handler's thread rather than the caller's.
 * As an Observer it passes each value to the target as a Function1.
 */
package app.connection;

import com.cyvivik.android.zlink.rainbow.features.mirror.MirrorService;
import com.cyvivik.android.zlink.rainbow.proto.RotationStateProto;

import app.dispatch.MessageListener;
import kotlin.jvm.functions.Function1;

public final class RotationObserver implements androidx.lifecycle.Observer<Object>, MessageListener<Object> {
    public final int kind;

    public final Object target;

    public RotationObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void handle(Object o) {
        // handle ignores kind. The target must be a MirrorService and the message a rotation
        // state, or these casts throw.
        MirrorService mirrorService = (MirrorService) target;
        RotationStateProto.RotationState rotationState = (RotationStateProto.RotationState) o;
        mirrorService.mainHandler.post(new MirrorLaunchTask(rotationState, mirrorService, 1));
    }

    @Override
    public final void onChanged(Object obj) {
        // Both kinds pass the value unchanged to the target, which must be a Function1.
        switch (kind) {
            case 0:
                ((Function1) target).invoke(obj);
                break;
            default:
                ((Function1) target).invoke(obj);
                break;
        }
    }
}
