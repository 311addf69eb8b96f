package app.projection

import android.content.Intent

/** The user's screen-capture consent, for MirrorService to turn into a MediaProjection. */
class InitMediaProjectionEvt(val resultCode: Int, val data: Intent)
