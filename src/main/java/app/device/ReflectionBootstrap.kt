/*
 * Finds the runtime class, its current instance and its exemption method by reflection, once, when
 * the object is first used. Each step catches any Throwable and falls back to null, and a null
 * runtimeClass makes both later values null as well.
 */
package app.device

import java.lang.reflect.Method

/**
 * The VM runtime and its hidden-API exemption method, found by reflection; null where the VM
 * does not have them.
 */
object ReflectionBootstrap {
    private val runtimeClass: Class<*>? = try {
        Class.forName("dalvik.system.VMRuntime")
    } catch (e: Throwable) {
        null
    }

    val vmRuntime: Any? = try {
        runtimeClass?.getDeclaredMethod("getRuntime")?.invoke(null)
    } catch (e: Throwable) {
        null
    }

    val exemptMethod: Method? = try {
        runtimeClass?.getDeclaredMethod("setHiddenApiExemptions", Array<String>::class.java)
    } catch (e: Throwable) {
        null
    }
}
