package com.quasatra.app.morpheus

/**
 * The runtime the engine runs on.
 *
 * @property name "Android" on a device, else the JVM's name.
 * @property deviceSdk the Android API level, or 0 off Android.
 */
interface Platform {
    val name: String
    val deviceSdk: Int

    /**
     * Whether a debugger is attached to the app on Android, the case in which extra debug logs
     * are written; false off Android.
     */
    fun isDebugBuild(): Boolean
}

/**
 * Reads the Android classes by reflection, so the same code also runs on a plain JVM.
 */
private object RuntimePlatform : Platform {
    private val buildVersion: Class<*>? = runCatching { Class.forName("android.os.Build\$VERSION") }.getOrNull()

    override val name: String =
        if (buildVersion != null) "Android" else System.getProperty("java.vm.name") ?: "JVM"

    override val deviceSdk: Int =
        buildVersion?.let { runCatching { it.getField("SDK_INT").getInt(null) }.getOrNull() } ?: 0

    override fun isDebugBuild(): Boolean = buildVersion != null && runCatching {
        Class.forName("android.os.Debug").getMethod("isDebuggerConnected").invoke(null) as Boolean
    }.getOrDefault(false)
}

fun getPlatform(): Platform = RuntimePlatform
