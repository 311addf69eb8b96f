package app.gesture;

import app.logging.AppLog;

import com.tencent.mmkv.MMKV;
import com.cyvivik.android.zlink.rainbow.proto.TouchEventProto;
import com.cyvivik.android.zlink.rainbow.proto.VideoDisplayProto;

import app.dispatch.MessageListener;

/**
 * Queues touch events and stores the video display setting.
 */
public final class TouchVideoHandler implements MessageListener<Object> {
    /**
     * Selects the branch in handle: 0 expects a TouchEventProto.TouchEvent, any other value a
     * VideoDisplayProto.VideoDisplayMsg; any other object type throws ClassCastException.
     */
    public final int kind;

    public TouchVideoHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void handle(Object msg) {
        switch (kind) {
            case 0: {
                TouchEventProto.TouchEvent event = (TouchEventProto.TouchEvent) msg;
        
                // offer never blocks; when the queue is full it returns false and this touch event
                // is dropped.
                TouchEventQueue.touchEvents.offer(new TouchEvent(event.getX(), event.getY(), event.getIsDown()));
                break;
            }
            default: {
                VideoDisplayProto.VideoDisplayMsg videoMsg = (VideoDisplayProto.VideoDisplayMsg) msg;
        
                AppLog.d("Video display info res " + videoMsg);
                MMKV.defaultMMKV().putInt("videoDisplay", videoMsg.getVideoDisplay());
                // sync() writes the stored value to disk at once.
                MMKV.defaultMMKV().sync();
                break;
            }
        }
    }
}
