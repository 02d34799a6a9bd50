/*
 * Plain JUnit tests for DeviceFinger and SingleInstanceApp, plus one Robolectric test for the
 * Android case. The withProperty helper swaps a system property for one block. That steers both
 * the device category and the lock folder under user.home.
 */
package top.elvimex.utils.compose

import java.awt.EventQueue
import java.awt.Frame
import java.io.File
import java.net.URLClassLoader
import javax.swing.JFrame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

class DesktopTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun <T> withProperty(name: String, value: String, block: () -> T): T {
        val old = System.getProperty(name)
        System.setProperty(name, value)
        try {
            return block()
        } finally {
            System.setProperty(name, old)
        }
    }

    @Test
    fun fingerprintIsStableAndNamesTheDeviceCategory() {
        val fingerprint = DeviceFinger.getFingerprint()
        // The fingerprint is a category letter, an underscore and 16 hex digits, and it is the
        // same on every call.
        assertTrue(fingerprint, Regex("[awl]_[0-9a-f]{16}").matches(fingerprint))
        assertEquals(fingerprint, DeviceFinger.getFingerprint())
        // Without android.os.Build on the class path, the operating system decides.
        val urls = listOf(DeviceFinger::class.java, KotlinVersion::class.java).map { it.protectionDomain.codeSource.location }
        val loader = URLClassLoader(urls.toTypedArray(), ClassLoader.getPlatformClassLoader())
        val finger = loader.loadClass(DeviceFinger::class.java.name)
        // DeviceFinger is a Kotlin object, so its method is called on the INSTANCE field.
        val category = { finger.getMethod("getDeviceCategory").invoke(finger.getField("INSTANCE").get(null)) }
        assertEquals("w", withProperty("os.name", "Windows 11", category))
        assertEquals("l", withProperty("os.name", "Linux", category))
    }

    @Test
    fun secondInstanceIsRefusedAndWakesTheFirst() = withProperty("user.home", tmp.root.path) {
        // A fresh id per run keeps lock files from earlier runs out of the way.
        val id = "app${System.nanoTime()}"
        assertTrue(SingleInstanceApp.acquireSingleInstance(id))
        // The lock file holds the loopback address and port of the first instance.
        assertTrue(Regex("127\\.0\\.0\\.1:\\d+").matches(File(tmp.root, "$id/.lockinfo").readText()))
        assertFalse(SingleInstanceApp.acquireSingleInstance(id))

        val frame = JFrame("main").apply { state = Frame.ICONIFIED }
        SingleInstanceApp.registerMainWindow(frame)
        // A missing folder and a lock file without a port must change nothing; flushing the event
        // queue then shows the frame is still iconified.
        SingleInstanceApp.attemptWakeExisting("missing")
        File(tmp.root, "bad").mkdirs()
        File(tmp.root, "bad/.lockinfo").writeText("no port here")
        SingleInstanceApp.attemptWakeExisting("bad")
        EventQueue.invokeAndWait { }
        assertEquals(Frame.ICONIFIED, frame.state)
        SingleInstanceApp.attemptWakeExisting(id)
        val deadline = System.currentTimeMillis() + 5000
        // Waking happens asynchronously, so the event queue is flushed until the frame is normal
        // or 5 seconds pass.
        while (frame.state != Frame.NORMAL && System.currentTimeMillis() < deadline) EventQueue.invokeAndWait { }
        EventQueue.invokeAndWait { }
        assertEquals(Frame.NORMAL, frame.state)
        assertTrue(frame.isVisible)
        frame.dispose()

        // stop releases the lock, so the same id can be acquired again.
        SingleInstanceApp.stop()
        assertTrue(SingleInstanceApp.acquireSingleInstance(id))
        SingleInstanceApp.stop()
    }
}

@RunWith(RobolectricTestRunner::class)
class AndroidFingerprintTest {
    @Test
    fun onAndroidTheCategoryIsA() {
        assertTrue(Regex("a_[0-9a-f]{16}").matches(DeviceFinger.getFingerprint()))
    }
}
