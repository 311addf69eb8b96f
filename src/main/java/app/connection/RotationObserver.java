package app.connection;

import android.os.Handler;

import com.cyvivik.android.zlink.rainbow.features.mirror.MirrorService;
import com.cyvivik.android.zlink.rainbow.proto.RotationStateProto$RotationState;

import app.dispatch.Message2;
import app.function.Transform;

public final class RotationObserver implements androidx.lifecycle.Wwwwwwwwwwwwwwww_2, Message2 {
    public final int kind;

    public final Object target;

    public RotationObserver(Object obj, int i) {
        this.kind = i;
        target = obj;
    }

    @Override
    public final void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Object o) {
        MirrorService mirrorService = (MirrorService) target;
        RotationStateProto$RotationState rotationState = (RotationStateProto$RotationState) o;
        MirrorLaunchTask mirrorLaunchTask = new MirrorLaunchTask(rotationState, mirrorService, 1);
        Handler handler = mirrorService.mainHandler;
        handler.post(mirrorLaunchTask);
    }

    @Override
    public final void dispatch(Object obj) {
        // Both kinds pass the value unchanged to the target, which must be a Transform.
        switch (kind) {
            case 0:
                Transform transform = (Transform) target;
                transform.apply(obj);
                break;
            default:
                Transform transform2 = (Transform) target;
                transform2.apply(obj);
                break;
        }
    }
}
