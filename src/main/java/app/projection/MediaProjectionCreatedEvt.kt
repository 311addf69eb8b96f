package app.projection

import android.media.projection.MediaProjection

/** The projection MirrorService got from the consent. */
class MediaProjectionCreatedEvt(val mediaProjection: MediaProjection?)
