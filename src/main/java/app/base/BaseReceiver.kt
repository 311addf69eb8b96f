/*
 * Abstract receiver adding nothing; each subclass implements onReceive itself.
 */
package app.base

import android.content.BroadcastReceiver

abstract class BaseReceiver : BroadcastReceiver()
