package app.connection;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.tencent.mmkv.MMKV;
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity;
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity$BluetoothStateAction;
import com.cyvivik.android.zlink.rainbow.features.mirror.MirrorService;
import com.cyvivik.android.zlink.rainbow.features.popupWindow.WifiConnectPop;
import com.cyvivik.android.zlink.rainbow.proto.HeartbeatProto$HeartbeatMsg;
import com.cyvivik.android.zlink.rainbow.proto.InitInfoProto$InitInfoMsg;
import com.cyvivik.android.zlink.rainbow.proto.MirrorBtVerProto$bt_audio_ver;
import com.cyvivik.android.zlink.rainbow.proto.MirrorLauncherProto$MirrorLauncherMsg;
import com.cyvivik.android.zlink.rainbow.proto.MirrorStateProto$MirrorState;
import com.cyvivik.android.zlink.rainbow.proto.ScreenStateProto$ScreenState;

import common.AppUtils;
import context.ExecutionContext;
import coroutines.ServiceEntry;
import coroutines.ServiceHolder;
import coroutines.ServiceRegistry;
import databinding.ActivityMainBinding;
import app.dispatch.MessageHub;
import dispatch.MessageReceiver;
import app.dispatch.MessageWrapper;
import app.dispatch.PacketCodec;
import hotspot.HotspotLiveData;
import internal.ByteArrayBuilder;
import logging.LogUtil;
import razerdp.basepopup.BasePopupWindow;
import scope.DispatcherProvider;
import scope.TaskScope;
import tasks.ResultTask;

/**
 * Receiver bound to a {@link MainActivity}; the index picks which message or result this instance handles.
 */
public final class MirrorMessageHandler implements BasePopupWindow.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww, ActivityResultCallback, MessageReceiver {

    public final int messageType;

    public final MainActivity activity;

    /**
     * The same index selects the branch in both onMessage and onActivityResult.
     */
    public MirrorMessageHandler(MainActivity activity, int messageType) {
        this.messageType = messageType;
        this.activity = activity;
    }

    @Override
    public final void onMessage(Object obj) {
        int type = this.messageType;
        MainActivity activity = this.activity;
        switch (type) {
            case 4: {
                boolean connected = (Boolean) obj;
                LogUtil.d("stateMsgReceiver == " + connected);
                activity.isConnected = connected;
                // On disconnect, mirroring is stopped and its shared state cleared; a true value
                // only sets the flag.
                if (!connected) {
                    activity.stopMirror();
                    MainActivity.clearMirrorState();
                }
                return;
            }
            case 5: {
                InitInfoProto$InitInfoMsg msg = (InitInfoProto$InitInfoMsg) obj;
                LogUtil.d("mirrorInfoMsgReceiver " + msg.getHuWidth() + " " + msg.getHuHeight() + " version = "
                        + AppUtils.version
                        + " isAdaptiveResolution = "
                        + MMKV.defaultMMKV().getBoolean("adaptiveResolution", false));
                // The head-unit size is persisted so that video packets can prefix it later.
                int huWidth = msg.getHuWidth();
                MMKV.defaultMMKV().putInt("DisplayWidth", huWidth);
                int huHeight = msg.getHuHeight();
                MMKV.defaultMMKV().putInt("DisplayHeight", huHeight);
                ActivityMainBinding binding = activity.binding;
                binding.setMirrorReady(Boolean.TRUE);
                activity.isConnected = true;
                ActivityMainBinding binding1 = activity.binding;
                binding1.setLoading(Boolean.FALSE);
                // Loading is cleared and the connected flag set before message 1 is queued, so its
                // handler sees the updated state.
                activity.mainHandler.sendEmptyMessage(1);
                return;
            }
            case 6: {
                MirrorLauncherProto$MirrorLauncherMsg msg = (MirrorLauncherProto$MirrorLauncherMsg) obj;
                LogUtil.d("launcher info res " + msg);
                activity.mainHandler.post(new LauncherMsgRunnable(msg, activity, 0));
                return;
            }
            case 7: {
                MirrorBtVerProto$bt_audio_ver status = (MirrorBtVerProto$bt_audio_ver) obj;
                LogUtil.d("supportZlinkVersionReceiver " + status);
                ServiceHolder dispatcher = DispatcherProvider.dispatcher;
                ExecutionContext context = dispatcher;
                // Run on the dispatcher, adding a fresh registry entry when it carries none
                AppUtils.launch(new TaskScope(dispatcher.get(ServiceEntry.Key.INSTANCE) == null
                        ? ExecutionContext.Defaults.plus(context, new ServiceRegistry(null)) : context), null,
                        new MainActivity$BluetoothStateAction(activity, status, null), 3);
                return;
            }
            case 8: {
                byte[] videoMsg = (byte[]) obj;
                // The sizes stored by case 5 are read here; before any init message arrives both
                // fall back to 0.
                int displayWidth = MMKV.defaultMMKV().getInt("DisplayWidth", 0);
                int displayHeight = MMKV.defaultMMKV().getInt("DisplayHeight", 0);
                // Header of display and video parameters, then the frame data
                ByteArrayBuilder builder = new ByteArrayBuilder(6);
                builder.add(AppUtils.intToBytes(displayWidth));
                builder.add(AppUtils.intToBytes(displayHeight));
                builder.add(AppUtils.intToBytes(AppUtils.videoWidth));
                builder.add(AppUtils.intToBytes(AppUtils.videoHeight));
                // Rotation is sent in degrees, for example 3 becomes 270.
                builder.add(AppUtils.intToBytes((AppUtils.rotation - 0) * 90));
                builder.add(videoMsg);
                activity.sendPacket(PacketCodec.packBytes(2305, builder.toByteArray()));
                return;
            }
            case 9: {
                MirrorStateProto$MirrorState mirrorState = (MirrorStateProto$MirrorState) obj;
                activity.sendPacket(PacketCodec.packMessage(2308, mirrorState));
                return;
            }
            case 10: {
                byte[] mirrorInfo = (byte[]) obj;
                activity.sendPacket(PacketCodec.packBytes(2311, mirrorInfo));
                return;
            }
            case 11: {
                LogUtil.d("======= MESSAGE_MIRROR_HEART_BEAT_REQ");
                // First heartbeat starts the periodic check
                if (activity.lastHeartbeatTime == 0L) {
                    // The handler is created lazily on the main looper, so the check runnable runs
                    // on the UI thread.
                    if (activity.heartbeatHandler == null) {
                        Looper mainLooper = Looper.getMainLooper();
                        activity.heartbeatHandler = new Handler(mainLooper, null);
                    }
                    // The null check keeps repeated heartbeats from posting more than one
                    // runnable.
                    if (activity.heartbeatRunnable == null) {
                        HeartbeatRunnable runnable = activity.heartbeatRunnable = new HeartbeatRunnable(activity, 3);
                        Handler handler = activity.heartbeatHandler;
                        if (handler != null) {
                            handler.postDelayed(runnable, 1000L);
                        }
                    }
                }
                // Every request refreshes the timestamp, which the periodic check compares
                // against.
                activity.lastHeartbeatTime = System.currentTimeMillis();
                HeartbeatProto$HeartbeatMsg msg = HeartbeatProto$HeartbeatMsg.newBuilder()
                        .setMessageId(2313)
                        .build();
                // The reply reuses id 2313 both as the wrapper id and inside the message.
                MessageHub.send(new MessageWrapper(2313, msg));
                return;
            }
            case 12: {
                ScreenStateProto$ScreenState screenState = (ScreenStateProto$ScreenState) obj;
                LogUtil.d("======= MESSAGE_SCREEN_STATE:" + screenState);
                activity.sendPacket(PacketCodec.packMessage(2309, screenState));
                return;
            }
            case 13: {
                // This message carries no payload beyond its id.
                activity.sendPacket(PacketCodec.packBytes(2320, new byte[0]));
                return;
            }
            case 14: {
                byte[] audioData = (byte[]) obj;
                // While audio is disabled, samples are dropped silently rather than queued.
                if (activity.isAudioEnabled) {
                    // Sample rate, channel count and bit depth precede the samples
                    ByteArrayBuilder builder = new ByteArrayBuilder(4);
                    // These header values are constants and do not depend on the incoming data.
                    builder.add(AppUtils.intToBytes(44100));
                    builder.add(AppUtils.intToBytes(1));
                    builder.add(AppUtils.intToBytes(16));
                    builder.add(audioData);
                    activity.sendPacket(PacketCodec.packBytes(2324, builder.toByteArray()));
                }
                return;
            }
            default: {
                // Every type not matched above lands here and is cast to a Bluetooth version
                // message; any other payload throws ClassCastException.
                MirrorBtVerProto$bt_audio_ver btState = (MirrorBtVerProto$bt_audio_ver) obj;
                LogUtil.d("======= MESSAGE_SEND_BT_STATUS:" + btState);
                activity.sendPacket(PacketCodec.packMessage(2329, btState));
                return;
            }
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        int type = this.messageType;
        MainActivity activity = this.activity;
        switch (type) {
            case 1: {
                ActivityResult result = (ActivityResult) obj;
                // -1 is Activity.RESULT_OK; any other result leaves the popup unchanged.
                if (result.getResultCode() == -1) {
                    HotspotLiveData hotspotLiveData = activity.hotspotLiveData;
                    Boolean enabled = (Boolean) hotspotLiveData.getLiveData().getValue();
                    // The popup is updated only when the hotspot state is known and the popup
                    // exists.
                    if (enabled != null) {
                        WifiConnectPop pop = activity.wifiConnectPop;
                        if (pop != null) {
                            pop.setHotspotEnabled(enabled);
                        }
                    }
                }
                return;
            }
            default: {
                ActivityResult result = (ActivityResult) obj;
                // Mirroring starts only if the user accepted and the link is still up; a cancel or
                // a dropped connection stops it instead.
                if (result.getResultCode() == -1
                        && activity.isConnected) {
                    LogUtil.d("mirror start!");
                    activity.startForegroundService(new Intent(activity, MirrorService.class));
                    // The result is handed on one second later, after the foreground service has
                    // been asked to start.
                    activity.mainHandler.postDelayed(new ResultTask(result, 1), 1000L);
                } else {
                    activity.stopMirror();
                }
                return;
            }
        }
    }
}
