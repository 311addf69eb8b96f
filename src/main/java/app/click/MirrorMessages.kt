/*
 * Builds protobuf mirror messages and wraps each with its message id for MessageHub-style
 * dispatch.
 */
package app.click

import app.dispatch.MessageWrapper
import com.cyvivik.android.zlink.rainbow.proto.MirrorBtVerProto.bt_audio_ver
import com.cyvivik.android.zlink.rainbow.proto.MirrorStateProto.MirrorState

object MirrorMessages {
    fun buildMirrorState(state: Int): MessageWrapper {
        val builder = MirrorState.newBuilder()
        // 2308 is set inside the message and reused as the wrapper id through msg.id.
        builder.setId(2308)
        builder.setState(state)
        val msg = builder.build()
        return MessageWrapper(msg.id, msg)
    }

    fun buildBtAudioVer(isFitBtAudio: Int): MessageWrapper {
        val builder = bt_audio_ver.newBuilder()
        builder.setIsFitBtAudio(isFitBtAudio)
        // Here 2329 goes only on the wrapper; isFitBtAudio is passed unchanged.
        return MessageWrapper(2329, builder.build())
    }
}
