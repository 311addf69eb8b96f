/*
 * One callback type for MainActivity that acts as a message listener, a popup show listener and an
 * activity-result callback, with the fixed kind choosing the branch. In handle, kinds 4 and 5
 * update the activity's link flags and binding, and kinds 6 and 7 pass work to the main thread.
 * The remaining kinds wrap their payload with PacketCodec under a fixed id and send it through
 * activity.sendPacket. Kind 5 stores the head unit's size in MMKV, and kind 8 reads it back.
 * onShowing acts for kind 0, and onActivityResult acts for kind 1 and the rest.
 */
package core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.tencent.mmkv.MMKV;
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity;
import com.cyvivik.android.zlink.rainbow.features.main.FitBtAudioUpdate;
import com.cyvivik.android.zlink.rainbow.features.mirror.MirrorService;
import com.cyvivik.android.zlink.rainbow.features.popupWindow.WifiConnectPop;
import com.cyvivik.android.zlink.rainbow.proto.HeartbeatProto;
import com.cyvivik.android.zlink.rainbow.proto.InitInfoProto;
import com.cyvivik.android.zlink.rainbow.proto.MirrorBtVerProto;
import com.cyvivik.android.zlink.rainbow.proto.MirrorLauncherProto;
import com.cyvivik.android.zlink.rainbow.proto.MirrorStateProto;
import com.cyvivik.android.zlink.rainbow.proto.ScreenStateProto;

import app.connection.MirrorActionRunnable;
import app.connection.MirrorLaunchTask;
import app.dispatch.MessageListener;
import app.dispatch.MessageHub;
import app.dispatch.MessageWrapper;
import app.dispatch.PacketCodec;
import app.logging.AppLog;
import state.AppState;
import display.Screen;
import app.util.Bytes;
import kotlin.jvm.internal.ByteSpreadBuilder;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.EmptyCoroutineContext;
import razerdp.basepopup.BasePopupWindow;
import tasks.ResultTask;

/**
 * Receiver bound to a {@link MainActivity}; the index picks which message or result this instance handles.
 */
public final class ActivityCallback implements BasePopupWindow.OnPopupWindowShowListener, ActivityResultCallback<ActivityResult>, MessageListener<Object> {

    /**
     * Fixed for the object's life. handle has branches for 4 through 14 plus a default, onShowing
     * acts only on 0, and onActivityResult acts on 1 plus a default. An instance of kind 1 passed
     * to handle therefore falls into the default Bluetooth branch.
     */
    public final int kind;

    /**
     * The activity whose fields, handlers and sendPacket every branch uses.
     */
    public final MainActivity activity;

    /**
     * The same index selects the branch in handle, onShowing and onActivityResult.
     */
    public ActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void handle(Object obj) {
        // Each branch casts obj without checking, so the sender must pair each kind with the
        // matching payload type; a mismatch throws ClassCastException out of handle.
        switch (kind) {
            case 4: {
                // Unboxing means a null payload here throws NullPointerException.
                boolean connected = (Boolean) obj;
                AppLog.d("stateMsgReceiver == " + connected);
                // The flag is written before either branch, so even the Wi-Fi early return leaves
                // isConnected false. onActivityResult's default branch then resets instead of
                // starting mirroring.
                activity.isConnected = connected;
                // In Wi-Fi mode false is the new link's init (HostRequest.onInit): the reset below
                // would close that very link, so only the USB streams are closed.
                if (!connected && AppState.connectionMode == 1) {
                    MainActivity.closeAccessoryStreams();
                    return;
                }
                // On disconnect, mirroring is stopped and its shared state cleared; a true value
                // only sets the flag.
                if (!connected) {
                    activity.resetAllState();
                    MainActivity.closeAccessoryStreams();
                }
                return;
            }
            case 5: {
                // The head unit's init info stores its size, collapses and unlocks the page, marks
                // the link up, and queues message 1 on the main handler.
                InitInfoProto.InitInfoMsg msg = (InitInfoProto.InitInfoMsg) obj;
                // The adaptiveResolution flag is read here only for this log line.
                AppLog.d("mirrorInfoMsgReceiver " + msg.getHuWidth() + " " + msg.getHuHeight() + " version = "
                        + AppState.version
                        + " isAdaptiveResolution = "
                        + MMKV.defaultMMKV().getBoolean("adaptiveResolution", false));
                // The head-unit size is persisted so that video packets can prefix it later.
                MMKV.defaultMMKV().putInt("DisplayWidth", msg.getHuWidth());
                MMKV.defaultMMKV().putInt("DisplayHeight", msg.getHuHeight());
                // Together with setLocked(FALSE) below, this undoes the lock that onShowing
                // applies for kind 0.
                activity.binding.setCollapsed(Boolean.TRUE);
                activity.isConnected = true;
                activity.binding.setLocked(Boolean.FALSE);
                // Loading is cleared and the connected flag set before message 1 is queued, so its
                // handler sees the updated state.
                activity.mainHandler.sendEmptyMessage(1);
                return;
            }
            case 6: {
                MirrorLauncherProto.MirrorLauncherMsg msg = (MirrorLauncherProto.MirrorLauncherMsg) obj;
                AppLog.d("launcher info res " + msg);
                // The launcher message is handled later by MirrorLaunchTask on the main looper,
                // not inside handle.
                activity.mainHandler.post(new MirrorLaunchTask(msg, activity, 0));
                return;
            }
            case 7: {
                // A new scope is created for every message, and FitBtAudioUpdate, given the
                // activity and the status, runs as the coroutine body.
                MirrorBtVerProto.bt_audio_ver status = (MirrorBtVerProto.bt_audio_ver) obj;
                AppLog.d("supportZlinkVersionReceiver " + status);
                // Run on the main dispatcher
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new FitBtAudioUpdate(activity, status));
                return;
            }
            case 8: {
                byte[] videoMsg = (byte[]) obj;
                // The sizes stored by case 5 are read here; before any init message arrives both
                // fall back to 0.
                int displayWidth = MMKV.defaultMMKV().getInt("DisplayWidth", 0);
                int displayHeight = MMKV.defaultMMKV().getInt("DisplayHeight", 0);
                // Header of display and video parameters, then the frame data
                ByteSpreadBuilder builder = new ByteSpreadBuilder(6);
                // Five 4-byte big-endian ints make a 20-byte header, so a 1000-byte frame goes out
                // as 1020 payload bytes. The builder's 6 is the number of spreads, not a byte
                // size.
                builder.addSpread(Bytes.intToBytes(displayWidth));
                builder.addSpread(Bytes.intToBytes(displayHeight));
                // Screen's width and height are read at send time, so a change shows up in the
                // next frame.
                builder.addSpread(Bytes.intToBytes(Screen.width));
                builder.addSpread(Bytes.intToBytes(Screen.height));
                // Rotation is sent in degrees, for example 3 becomes 270.
                builder.addSpread(Bytes.intToBytes(Screen.rotation * 90));
                builder.addSpread(videoMsg);
                // packBytes frames the joined array under id 2305 before sendPacket sends it.
                activity.sendPacket(PacketCodec.packBytes(2305, builder.toArray()));
                return;
            }
            case 9: {
                MirrorStateProto.MirrorState mirrorState = (MirrorStateProto.MirrorState) obj;
                // Here packMessage takes the message object itself rather than prebuilt bytes.
                activity.sendPacket(PacketCodec.packMessage(2308, mirrorState));
                return;
            }
            case 10: {
                byte[] mirrorInfo = (byte[]) obj;
                // The raw bytes are forwarded as they arrived, with no header added.
                activity.sendPacket(PacketCodec.packBytes(2311, mirrorInfo));
                return;
            }
            case 11: {
                AppLog.d("======= MESSAGE_MIRROR_HEART_BEAT_REQ");
                // First heartbeat starts the periodic check
                if (activity.getMirrorStartTime() == 0L) {
                    // The handler is created lazily on the main looper, so the check runnable runs
                    // on the UI thread.
                    if (activity.getDelayHandler() == null) {
                        Looper mainLooper = Looper.getMainLooper();
                        activity.setDelayHandler(new Handler(mainLooper, null));
                    }
                    // The null check keeps repeated heartbeats from posting more than one
                    // runnable.
                    if (activity.getPendingRunnable() == null) {
                        MirrorActionRunnable runnable = new MirrorActionRunnable(activity, 3);
                        activity.setPendingRunnable(runnable);
                        Handler handler = activity.getDelayHandler();
                        if (handler != null) {
                            handler.postDelayed(runnable, 1000L);
                        }
                    }
                }
                // Every request refreshes the timestamp, which the periodic check compares
                // against.
                activity.setMirrorStartTime(System.currentTimeMillis());
                // A fresh reply is built for every request. Unlike the other branches, which call
                // sendPacket directly, it goes out as a wrapper queued on MessageHub.
                HeartbeatProto.HeartbeatMsg msg = HeartbeatProto.HeartbeatMsg.newBuilder()
                        .setMessageId(2313)
                        .build();
                // The reply reuses id 2313 both as the wrapper id and inside the message.
                MessageHub.enqueueOut(new MessageWrapper(2313, msg));
                return;
            }
            case 12: {
                ScreenStateProto.ScreenState screenState = (ScreenStateProto.ScreenState) obj;
                AppLog.d("======= MESSAGE_SCREEN_STATE:" + screenState);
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
                if (activity.getAudioEnabled()) {
                    // Sample rate, channel count and bit depth precede the samples
                    ByteSpreadBuilder builder = new ByteSpreadBuilder(4);
                    // These header values are constants and do not depend on the incoming data.
                    builder.addSpread(Bytes.intToBytes(44100));
                    builder.addSpread(Bytes.intToBytes(1));
                    builder.addSpread(Bytes.intToBytes(16));
                    // Three 4-byte ints give a 12-byte header, so 4096 sample bytes go out as 4108
                    // payload bytes under id 2324.
                    builder.addSpread(audioData);
                    activity.sendPacket(PacketCodec.packBytes(2324, builder.toArray()));
                }
                return;
            }
            default: {
                // Every type not matched above lands here and is cast to a Bluetooth version
                // message; any other payload throws ClassCastException.
                MirrorBtVerProto.bt_audio_ver btState = (MirrorBtVerProto.bt_audio_ver) obj;
                // The status is forwarded under id 2329, so every kind outside 4 to 14 sends this
                // packet.
                AppLog.d("======= MESSAGE_SEND_BT_STATUS:" + btState);
                activity.sendPacket(PacketCodec.packMessage(2329, btState));
                return;
            }
        }
    }

    /** Kind 0 is the connecting pop: the main page is locked while it shows. */
    @Override
    public final void onShowing() {
        // The lock stays until something calls setLocked(FALSE); within this class that is
        // handle's kind 5 branch. Instances of any other kind do nothing when shown.
        if (this.kind == 0) {
            this.activity.binding.setLocked(Boolean.TRUE);
        }
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // Kind 0, the popup-listener kind, would also fall into the default branch here.
        switch (kind) {
            case 1: {
                // Any other result leaves the popup unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The hotspot value is read once, when the result arrives; nothing waits for
                    // it to change.
                    Boolean enabled = activity.hotspotLiveData.getLiveData().getValue();
                    // The popup is updated only when the hotspot state is known and the popup
                    // exists.
                    if (enabled != null) {
                        WifiConnectPop pop = activity.wifiConnectPop;
                        if (pop != null) {
                            // updateEnableButton takes the unboxed value, which is why the null
                            // check above must come first.
                            pop.updateEnableButton(enabled);
                        }
                    }
                }
                return;
            }
            default: {
                // Mirroring starts only if the user accepted and the link is still up; a cancel or
                // a dropped connection stops it instead.
                if (result.getResultCode() == Activity.RESULT_OK
                        && activity.isConnected) {
                    // isConnected is the flag that handle sets from kind 4 and kind 5 messages.
                    AppLog.d("mirror start!");
                    activity.startForegroundService(new Intent(activity, MirrorService.class));
                    // The result is handed on one second later, after the foreground service has
                    // been asked to start.
                    activity.mainHandler.postDelayed(new ResultTask(result, 1), 1000L);
                } else {
                    // This is the same reset that a kind 4 disconnect runs outside Wi-Fi mode.
                    activity.resetAllState();
                }
                return;
            }
        }
    }
}
