package com.cyvivik.android.zlink.rainbow

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.hardware.usb.UsbManager
import android.util.Base64
import android.util.DisplayMetrics
import api.ApiClient
import com.tencent.mmkv.MMKV
import core.AccessoryManager
import app.core.ActivityTracker
import app.core.ChunkedLog
import dalvik.system.DexFile
import display.Screen
import global.AppGlobals
import app.logging.AppLog
import okhttp3.OkHttpClient
import timber.log.Timber
import app.device.ReflectionBootstrap
import java.io.File
import java.io.FileOutputStream

class RainbowApp: Application() {
    companion object{
        /**
         * 初始状态
         */
        const val INITIAL_STATE = 0
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Exempt every hidden API ("L" matches all class signatures)
        val prefixes = arrayOf("L")
        // When vmRuntime or exemptMethod is null, or the reflective call throws, exempted stays
        // false and the bundled dex below is used instead.
        val runtime = ReflectionBootstrap.vmRuntime
        var exempted = false
        if (runtime != null) {
            val method = ReflectionBootstrap.exemptMethod
            if (method != null) {
                exempted = try {
                    // prefixes is passed unspread, so the whole String array arrives as one
                    // argument rather than as separate varargs.
                    method.invoke(runtime, prefixes)
                    true
                } catch (e: Throwable) {
                    false
                }
            }
        }
        if (!exempted) {
            // Fall back to the bundled bootstrap dex and call its exemptAll()
            val dexBytes = Base64.decode("ZGV4CjAzNQCl4EprGS2pXI/v3OwlBrlfRnX5rmkKVdN0CwAAcAAAAHhWNBIAAAAAAAAAAMgKAABEAAAAcAAAABMAAACAAQAACwAAAMwBAAAMAAAAUAIAAA8AAACwAgAAAwAAACgDAADsBwAAiAMAABYGAAAYBgAAHQYAACcGAAAvBgAAPwYAAEsGAABbBgAAcAYAAIIGAACJBgAAkQYAAJQGAACYBgAAnAYAAKIGAAClBgAAqgYAAMUGAADrBgAABwcAABsHAAAuBwAARAcAAFgHAABsBwAAgAcAAJcHAACzBwAA2wcAAAIIAAAlCAAAMQgAAEIIAABLCAAAUAgAAFMIAABhCAAAbwgAAHMIAAB2CAAAeggAAI4IAACjCAAAuAgAAMEIAADaCAAA3QgAAOUIAADwCAAA+QgAAAoJAAAeCQAAMQkAAD0JAABFCQAAUgkAAGwJAAB0CQAAfQkAAJgJAAChCQAArQkAAMUJAADXCQAA3QkAAOUJAADzCQAACwAAABEAAAASAAAAEwAAABQAAAAVAAAAFwAAABgAAAAZAAAAGgAAABsAAAAcAAAAHQAAAB4AAAAjAAAAJwAAACkAAAAqAAAAKwAAAAwAAAAAAAAA3AUAAA0AAAAAAAAA5AUAAA4AAAAAAAAA7AUAAA8AAAACAAAAAAAAABAAAAAGAAAA+AUAABAAAAAKAAAAAAYAACMAAAAOAAAAAAAAACYAAAAOAAAACAYAACcAAAAPAAAAAAAAACgAAAAPAAAACAYAACgAAAAPAAAAEAYAAAIAAAA/AAAAAwAAACEAAAALAAcABAAAAAsABwAFAAAACwAPAAkAAAALAAcACgAAAAsAAAAkAAAACwAHACUAAAAMAAcAIgAAAAwABgA9AAAADAAKAD4AAAANAAcAIgAAAAEAAwAzAAAABAACAC4AAAAFAAUANAAAAAYABgADAAAACAAHADcAAAAKAAQANgAAAAsABgADAAAADAAGAAIAAAAMAAYAAwAAAAwACQAvAAAADAAKAC8AAAAMAAgAMAAAAA0ABgADAAAADQABAEEAAAANAAAAQgAAAAsAAAARAAAABgAAAAAAAAAIAAAAAAAAAHgKAABmCgAADAAAABEAAAAGAAAAAAAAAAcAAAAAAAAAjgoAAHIKAAANAAAAAQAAAAYAAAAAAAAAIAAAAAAAAACxCgAAdQoAAAEAAQABAAAAAwoAAAQAAABwEAMAAAAOAAoAAAADAAEACAoAAHsAAABgBQEAEwYcADRlbQAcBQUAGgYxABIXI3cQABIIHAkHAE0JBwhuMAIAZQcMARwFBQAaBjQAEicjdxAAEggcCQcATQkHCBIYHAkQAE0JBwhuMAIAZQcMAhIFEhYjZhEAEgcaCC0ATQgGB24wBQBRBgwEHwQFABIlI1URABIGGgc1AE0HBQYSFhIHTQcFBm4wBQBCBQwDHwMKABIlI1URABIGGgc+AE0HBQYSFhIXI3cQABIIHAkSAE0JBwhNBwUGbjAFAEIFDAUfBQoAaQUKABIFEgYjZhEAbjAFAFMGDAVpBQkADgANABoFBgAaBjsAcTABAGUAKPcAAAYAAABrAAEAAQEJcgEAAQABAAAANwoAAAQAAABwEAMAAAAOAAMAAQABAAAAPAoAAAsAAAASECMAEgASAU0CAAFxEAoAAAAKAA8AAAAIAAEAAwABAEIKAAAdAAAAEhESAmIDCQA4AwYAYgMKADkDBAABIQ8BYgMKAGIECQASFSNVEQASBk0HBQZuMAUAQwUo8g0AASEo7wAADAAAAA0AAQABAQkaAwAAAAEAAABSCgAADQAAABIQIwASABIBGgIPAE0CAAFxEAoAAAAKAA8AAAABAAEAAQAAAFcKAAAEAAAAcBADAAAADgAEAAEAAQAAAFwKAAAeAAAAEgBgAQEAEwIcADUhAwAPAHEACwAAAAoBOQH7/xoAMgBxEAQAAABuEAAAAwAMAFIAAABxEA4AAAAKACjqAQAAAAAAAAABAAAAAQAAAAMAAAAHAAcACQAAAAIAAAAGABEAAgAAAAcAEAABAAAABwAAAAEAAAASAAAAAzEuMAAIPGNsaW5pdD4ABjxpbml0PgAOQVBQTElDQVRJT05fSUQACkJVSUxEX1RZUEUADkJvb3RzdHJhcENsYXNzABNCb290c3RyYXBDbGFzcy5qYXZhABBCdWlsZENvbmZpZy5qYXZhAAVERUJVRwAGRkxBVk9SAAFJAAJJSQACSUwABElMTEwAAUwAA0xMTAAZTGFuZHJvaWQvY29udGVudC9Db250ZXh0OwAkTGFuZHJvaWQvY29udGVudC9wbS9BcHBsaWNhdGlvbkluZm87ABpMYW5kcm9pZC9vcy9CdWlsZCRWRVJTSU9OOwASTGFuZHJvaWQvdXRpbC9Mb2c7ABFMamF2YS9sYW5nL0NsYXNzOwAUTGphdmEvbGFuZy9DbGFzczwqPjsAEkxqYXZhL2xhbmcvT2JqZWN0OwASTGphdmEvbGFuZy9TdHJpbmc7ABJMamF2YS9sYW5nL1N5c3RlbTsAFUxqYXZhL2xhbmcvVGhyb3dhYmxlOwAaTGphdmEvbGFuZy9yZWZsZWN0L01ldGhvZDsAJkxtZS93ZWlzaHUvZnJlZXJlZmxlY3Rpb24vQnVpbGRDb25maWc7ACVMbWUvd2Vpc2h1L3JlZmxlY3Rpb24vQm9vdHN0cmFwQ2xhc3M7ACFMbWUvd2Vpc2h1L3JlZmxlY3Rpb24vUmVmbGVjdGlvbjsAClJlZmxlY3Rpb24AD1JlZmxlY3Rpb24uamF2YQAHU0RLX0lOVAADVEFHAAFWAAxWRVJTSU9OX0NPREUADFZFUlNJT05fTkFNRQACVkwAAVoAAlpMABJbTGphdmEvbGFuZy9DbGFzczsAE1tMamF2YS9sYW5nL09iamVjdDsAE1tMamF2YS9sYW5nL1N0cmluZzsAB2NvbnRleHQAF2RhbHZpay5zeXN0ZW0uVk1SdW50aW1lAAFlAAZleGVtcHQACWV4ZW1wdEFsbAAHZm9yTmFtZQAPZnJlZS1yZWZsZWN0aW9uABJnZXRBcHBsaWNhdGlvbkluZm8AEWdldERlY2xhcmVkTWV0aG9kAApnZXRSdW50aW1lAAZpbnZva2UAC2xvYWRMaWJyYXJ5ABhtZS53ZWlzaHUuZnJlZXJlZmxlY3Rpb24ABm1ldGhvZAAHbWV0aG9kcwAZcmVmbGVjdCBib290c3RyYXAgZmFpbGVkOgAHcmVsZWFzZQAKc1ZtUnVudGltZQAWc2V0SGlkZGVuQXBpRXhlbXB0aW9ucwAQdGFyZ2V0U2RrVmVyc2lvbgAEdGhpcwAGdW5zZWFsAAx1bnNlYWxOYXRpdmUADnZtUnVudGltZUNsYXNzAAYABw4AFgAHDmr/AwEyCwEVEAMCNQvwBAREBhcBEg8DAzYLARsPqQUCBQMFBBkeAwAvCgAOAAcOACwBOgcOADYBOwcsnRriAQEDAC8KHgBIAAcOAA0ABw4AEwEtBx1yGWtaAAYXOBc8HxcABAEXAQEXBgEXHwYAAQACGQEZARkBGQEZARkGgYAEiAcDAAUACBoBCgEKB4iABKAHAYGABLQJAQnMCQGJAfQJAQnMCgEAAwALGgyBgAT4CgEJkAsBigIAAAAADgAAAAAAAAABAAAAAAAAAAEAAABEAAAAcAAAAAIAAAATAAAAgAEAAAMAAAALAAAAzAEAAAQAAAAMAAAAUAIAAAUAAAAPAAAAsAIAAAYAAAADAAAAKAMAAAEgAAAIAAAAiAMAAAEQAAAHAAAA3AUAAAIgAABEAAAAFgYAAAMgAAAIAAAAAwoAAAUgAAADAAAAZgoAAAAgAAADAAAAeAoAAAAQAAABAAAAyAoAAA==",
                    Base64.NO_WRAP)
            try {
                // The timestamp gives each launch its own file name in codeCacheDir. A null base
                // makes the !! throw here, and the catch below absorbs it.
                val file = File(base!!.codeCacheDir, "${System.currentTimeMillis()}.dex")
                FileOutputStream(file).use { it.write(dexBytes) }
                // The class is loaded by ReflectionBootstrap's canonical name from the written
                // dex. exemptAll is invoked on null, so it must be static, and its Boolean result
                // is not used.
                DexFile(file)
                    .loadClass(ReflectionBootstrap::class.java.canonicalName, null)
                    .getDeclaredMethod("exemptAll").invoke(null) as Boolean
            } catch (e: Throwable) {
                // The failure is only printed, so startup carries on without the exemption.
                e.printStackTrace()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLog.info("========= ${newConfig.orientation}")
        // Re-read on every configuration change so Screen.rotation follows the current
        // orientation, not only the one seen in onCreate.
        Screen.rotation = Screen.windowManager(this).defaultDisplay.rotation
    }

    override fun onCreate() {
        super.onCreate()
        // Plant the log tree
        Timber.plant(ChunkedLog())
        // 存储初始化
        AppLog.info("Store init with root dir " + MMKV.initialize(this))
        // 应用状态初始化
        setupAppState()
        //屏幕宽高
        val dm = DisplayMetrics().apply {
            Screen.windowManager(this@RainbowApp).defaultDisplay.getMetrics(this)
        }
        // These stored sizes come from getMetrics, which can leave out system decoration areas.
        // Screen.width and Screen.height take the full getRealMetrics size instead, so the two
        // pairs may differ.
        MMKV.defaultMMKV().putInt("DisplayWidth", dm.widthPixels)
        MMKV.defaultMMKV().putInt("DisplayHeight", dm.heightPixels)
        Screen.rotation = Screen.windowManager(this).defaultDisplay.rotation
        val realDm = DisplayMetrics().apply {
            Screen.windowManager(this@RainbowApp).defaultDisplay.getRealMetrics(this)
        }
        Screen.width = realDm.widthPixels
        Screen.height = realDm.heightPixels

        // applicationContext is stored rather than this, so the static holder keeps the
        // application-wide context.
        AccessoryManager.appContext = applicationContext
        AccessoryManager.mUsbManager = applicationContext.getSystemService(Context.USB_SERVICE) as UsbManager
        registerActivityLifecycleCallbacks(ActivityTracker())

        val client = OkHttpClient.Builder().build()
        // Double-checked creation: the second null check inside the lock stops two racing threads
        // from each creating an ApiClient.
        if (ApiClient.instance == null) {
            synchronized(ApiClient::class.java) {
                if (ApiClient.instance == null) {
                    ApiClient.instance = ApiClient(client)
                }
            }
        }
    }

    /**
     * 应用状态初始化
     */
    private fun setupAppState(){
        AppGlobals.appContext = applicationContext
    }

}
