/*
 * Groups video encoding settings, with frame rate defaulting to 25 and I-frame interval to 3.
 */
package app.connection

data class ProjectionData(
    val width: Int,
    val height: Int,
    val bitRate: Int,
    val frameRate: Int = 25,
    val iFrameInterval: Int = 3
)
