/*
 * Tests the L pipeline. Each argument of a log call is formatted by a chain of handlers, and the
 * message is boxed with ┏ and ┗ lines. It then goes to the console, then to printers added with
 * addPrinter, and last into an in-memory record of bounded size. The init block adds a printer
 * that copies every message into this instance's seen list.
 */
package top.elvimex.utils.log

import android.os.Bundle
import com.google.gson.annotations.SerializedName
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.elvimex.utils.log.LogUtils.addPrinter
import top.elvimex.utils.log.LogUtils.c
import top.elvimex.utils.log.LogUtils.clearAllLog
import top.elvimex.utils.log.LogUtils.getAllLog
import top.elvimex.utils.log.LogUtils.getAllLogAsStringBuffer
import top.elvimex.utils.log.LogUtils.s
import top.elvimex.utils.log.handler.BaseHandler
import top.elvimex.utils.log.handler.GsonHandler

class Point(val x: Int, val y: Int)

/**
 * Both properties claim the JSON name "a", which Gson rejects. That is how this class makes
 * GsonHandler hand the object on.
 */
class Clash(@SerializedName("a") val x: Int = 1, @SerializedName("a") val y: Int = 2)

@RunWith(RobolectricTestRunner::class)
class TaskPoolTest {
    private val seen = mutableListOf<Triple<LogLevel, String, String>>()

    init {
        L.addPrinter { level, tag, text -> seen += Triple(level, tag, text) }
    }

    @Test
    fun eachArgumentIsFormattedByTheHandlerThatClaimsIt() {
        val bundle = Bundle().apply { putString("k", "v") }
        // One call with many arguments gives one message. Text appears as is, numbers with their
        // class, JSON with four-space indents, the bundle as JSON, and the exception with its
        // stack trace, each line behind ┃.
        L.d("Tag", "text", 42, JSONObject("{\"a\":1}"), JSONArray("[2]"), bundle, RuntimeException("boom"))
        val (level, tag, text) = seen.single()
        assertEquals(LogLevel.DEBUG, level)
        assertEquals("Tag", tag)
        assertTrue(text.startsWith("┏━") && text.endsWith("\n┗" + "━".repeat(64)))
        listOf("\n┃text\n", "\n┃42 java.lang.Integer\n", "\n┃{\n┃    \"a\": 1\n┃}\n", "\n┃[\n┃    2\n┃]\n",
            "\n┃    \"k\": \"v\"\n", "\n┃java.lang.RuntimeException: boom\n┃\tat ").forEach {
            assertTrue(it, text.contains(it))
        }
        L.w("W", "w")
        L.e("E", "e")
        assertEquals(listOf(LogLevel.WARN, LogLevel.ERROR), seen.drop(1).map { it.first })
    }

    @Test
    fun messagesReachConsoleThenAddedPrintersThenTheRecord() {
        L.clearAllLog()
        var recordedWhenSeen = -1
        // This printer reads the record size when it is called. Getting 0 shows the record is
        // appended only after the printers have run.
        L.addPrinter { _, tag, _ -> if (tag == "Order") recordedWhenSeen = L.getAllLog().size }
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out, true))
        try {
            L.d("Order", "hello")
        } finally {
            System.setOut(stdout)
        }
        assertTrue(out.toString().contains("][D][Order] ┏━"))
        assertEquals(0, recordedWhenSeen)
        assertTrue(L.getAllLog().single().toString().contains(" [DEBUG] Order ┏━"))
        assertTrue(L.getAllLogAsStringBuffer().toString().contains("\n        ┃hello\n"))

        // Trace: "Order" plus 300 messages makes 301 entries, and the cap of 257 drops the oldest
        // 44 ("Order" and 0 to 42). The first entry kept is therefore 43.
        repeat(300) { L.d("Many", it.toString()) }
        assertEquals(257, L.getAllLog().size)
        assertTrue(L.getAllLog().first.toString().contains("┃43\n"))
        L.clearAllLog()
        assertTrue(L.getAllLog().isEmpty())
        L.d("After", "clear")
        assertEquals(1, L.getAllLog().size)
    }

    @Test
    fun apartTimeIsLoggedOnEverySecondCall() {
        // The first s call only stores a time. The second logs the elapsed milliseconds as a Long
        // under "x Apart Time" and starts over, so the third logs nothing. An empty tag logs a
        // WARN at once.
        L.s("x")
        Thread.sleep(5)
        L.s("x")
        val (_, tag, text) = seen.single()
        assertEquals("x Apart Time", tag)
        val elapsed = Regex("┃(\\d+) java.lang.Long").find(text)!!.groupValues[1].toLong()
        assertTrue(elapsed >= 5)
        L.s("x")
        assertEquals(1, seen.size)
        L.s("")
        assertEquals(LogLevel.WARN, seen.last().first)
        assertEquals(2, seen.size)
    }

    /**
     * Calling c() through this method gives a fixed caller to name.
     */
    private fun whereAmI() = L.c()

    @Test
    fun codePositionNamesTheCaller() {
        assertEquals("top.elvimex.utils.log.TaskPoolTest.whereAmI -> whereAmI()", whereAmI())
    }

    @Test
    fun gsonHandlerPrintsJsonOrHandsOnWhatGsonRejects() {
        var handedOn: Any? = null
        val gson = GsonHandler()
        gson.setNextHandler(object : BaseHandler() {
            override fun handle(logLevel: LogLevel, tag: String, any: Any?): Boolean {
                handedOn = any
                return true
            }
        })
        // A plain object becomes compact JSON and ends the chain, so the next handler never sees
        // it.
        gson.handleAny(LogLevel.INFO, "T", Point(1, 2))
        assertEquals(Triple(LogLevel.INFO, "T", "{\"x\":1,\"y\":2}"), seen.single())
        assertEquals(null, handedOn)
        val clash = Clash()
        gson.handleAny(LogLevel.INFO, "T", clash)
        assertSame(clash, handedOn)
        assertEquals(1, seen.size)
    }
}
