/*
 * Holds the application Context; reading it before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package global

import android.content.Context

/** The application's context, kept when the app starts. */
object AppGlobals {
    lateinit var appContext: Context
}
