/*
 * Builds a device fingerprint by joining the MAC address, processor count, total memory and
 * motherboard serial with "|", hashing the result with SHA-256 and keeping the first 8 bytes as 16
 * lowercase hex characters. A one-letter platform tag from getDeviceCategory is put in front. The
 * serial readers try a Linux sysfs or procfs file first and fall back to wmic output. Every source
 * that fails becomes an empty string, so a hash is always produced.
 */
package top.elvimex.utils.compose

import java.io.File
import java.net.NetworkInterface
import java.security.MessageDigest

/**
 * 设备指纹工具类
 * 生成格式：[a/w/l]_16位16进制字符串
 */
object DeviceFinger {

    /**
     * 获取设备指纹
     * @return 格式：[a/w/l]_16位16进制字符串
     */
    fun getFingerprint(): String {
        // 1. 收集稳定硬件特征
        val mac = getMacAddress()
        val cpuCount = Runtime.getRuntime().availableProcessors()
        val totalMem = getTotalPhysicalMemory()
        val boardSn = getMotherboardSN()
        // 2. 计算 SHA-256 摘要 → 取前 8 字节（16 位十六进制）
        val raw = "$mac|$cpuCount|$totalMem|$boardSn"
        // Empty fields still hash, so the fingerprint stays the same as long as each source reads
        // the same each time.
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray())
        val shortHex = digest.copyOfRange(0, 8).toHex() // 8 字节 = 16 位 hex
        // 3. 前缀：由 getDeviceCategory 识别 a/w/l
        return getDeviceCategory() + "_" + shortHex
    }

    /**
     * readText throws when the file is missing or unreadable, which switches to wmic; the header
     * line and blank lines are filtered out, and the first remaining line is the value.
     */
    private fun getMotherboardSN(): String = runCatching {
        File("/sys/class/dmi/id/board_serial").readText().trim()
    }.getOrElse {
        wmic("baseboard", "get", "SerialNumber").lineSequence().filter { it.isNotBlank() && !it.contains("SerialNumber") }
            .firstOrNull()?.trim() ?: ""
    }

    private fun getBiosSN(): String = runCatching {
        File("/sys/class/dmi/id/bios_version").readText().trim()
    }.getOrElse {
        wmic("bios", "get", "SerialNumber").lineSequence().filter { it.isNotBlank() && !it.contains("SerialNumber") }
            .firstOrNull()?.trim() ?: ""
    }

    /**
     * If cpuinfo has no Serial line the result is "" without trying wmic, because nothing was
     * thrown.
     */
    private fun getCpuSerial(): String = runCatching {
        File("/proc/cpuinfo").readLines()
            .firstOrNull { it.startsWith("Serial") || it.startsWith("CPU serial") }?.substringAfter(":")?.trim() ?: ""
    }.getOrElse {
        wmic("cpu", "get", "ProcessorId").lineSequence().filter { it.isNotBlank() && !it.contains("ProcessorId") }
            .firstOrNull()?.trim() ?: ""
    }

    private fun getMacAddress(): String = runCatching {
        // Sorting by name picks the same interface whatever the enumeration order; its bytes print
        // as uppercase pairs, e.g. "0A1B2C3D4E5F".
        NetworkInterface.getNetworkInterfaces().toList().sortedBy { it.name }
            .firstOrNull { !it.isLoopback && it.hardwareAddress != null }?.hardwareAddress
            ?.joinToString("") { "%02X".format(it) } ?: ""
    }.getOrElse { "" }

    /**
     * If the reflective method is absent the value is "0", not a fallback; meminfo gives kB, e.g.
     * "MemTotal: 16318464 kB" becomes "16318464".
     */
    private fun getTotalPhysicalMemory(): String = runCatching {
        // Java: 通过 JMX 拿物理内存（单位字节）
        Class.forName("java.lang.management.ManagementFactory")
            .getMethod("getOperatingSystemMXBean").invoke(null)
            .let {
                it.javaClass.methods.firstOrNull { m -> m.name == "getTotalPhysicalMemorySize" }?.invoke(it) as? Long ?: 0L
            }.toString()
    }.getOrElse { runCatching {
        // Linux/Android: 读 /proc/meminfo 的 MemTotal
        File("/proc/meminfo").useLines { it.firstOrNull { l -> l.startsWith("MemTotal") } }
            ?.substringAfter(":")?.trim()?.split(" ")?.firstOrNull() ?: ""
    }.getOrElse {
        // 纯 Windows 命令兜底，单位：字节
        wmic("ComputerSystem", "get", "TotalPhysicalMemory")
            .lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() && it.all { c -> c.isDigit() } } ?: ""
    } }

    /**
     * 获取设备类型
     * @return "a" (Android), "w" (Windows), "l" (Linux)
     */
    fun getDeviceCategory(): String {
        val osName = System.getProperty("os.name")?.lowercase() ?: ""
        val vendor  = System.getProperty("java.vendor") ?: ""
        val runtime = System.getProperty("java.runtime.name") ?: ""
        // Android is detected when android.os.Build loads, otherwise from the vendor or runtime
        // name.
        val isAndroid = runCatching { Class.forName("android.os.Build") }.map { true }
            .getOrElse { vendor.contains("Android", true) || runtime.contains("Android", true) }
        return when {
            isAndroid              -> "a"
            osName.contains("win") -> "w"
            else                   -> "l"
        }
    }

    /**
     * Returns "" off Windows or when the process cannot start or be read; only stdout is captured.
     */
    private fun wmic(vararg args: String): String {
        val os = System.getProperty("os.name") ?: ""
        if (!os.contains("win", ignoreCase = true)) return ""
        return try {
            ProcessBuilder("wmic", *args).start()
                .inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) { "" }
    }

    /**
     * %02x on a Byte prints negative values as two digits, e.g. -1 becomes "ff".
     */
    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }
}
