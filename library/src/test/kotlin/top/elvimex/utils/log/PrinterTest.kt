/*
 * Checks the two printers directly. ConsolePrinter splits levels between System.out and
 * System.err, and FilePrinter appends to one file per day and deletes old ones. The console test
 * swaps both streams and restores them in finally, so a failing print cannot leave them
 * redirected.
 */
package top.elvimex.utils.log

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import top.elvimex.utils.log.printer.ConsolePrinter
import top.elvimex.utils.log.printer.FilePrinter

class PrinterTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun consolePrinterWritesInfoAndBelowToStdoutAndWarningsToStderr() {
        val out = ByteArrayOutputStream()
        val err = ByteArrayOutputStream()
        val (stdout, stderr) = System.out to System.err
        System.setOut(PrintStream(out, true))
        System.setErr(PrintStream(err, true))
        try {
            LogLevel.values().forEach { ConsolePrinter().println(it, "tag", "text ${it.name}") }
        } finally {
            System.setOut(stdout)
            System.setErr(stderr)
        }
        val line = Regex("""\[\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{3}(Z|[+-]\d\d:\d\d)]\[(\w)]\[tag] text (\w+)""")
        assertEquals(listOf("V", "D", "I"), line.findAll(out.toString()).map { it.groupValues[2] }.toList())
        assertEquals(listOf("W", "E"), line.findAll(err.toString()).map { it.groupValues[2] }.toList())
    }

    @Test
    fun filePrinterAppendsToTheDayFileAndCleansOnlyOlderDatedFiles() {
        val dir = File(tmp.root, "logs")
        val printer = FilePrinter(dir, "app", ".log")
        printer.println(LogLevel.DEBUG, "t", "one")
        printer.println(LogLevel.ERROR, "t", "two")
        // The file name is the prefix, a space, the ISO date, then the suffix. Both lines land in
        // today's file in call order.
        val today = File(dir, "app ${LocalDate.now()}.log")
        val lines = today.readLines()
        assertEquals(2, lines.size)
        assertTrue(lines[0].endsWith("][D][t] one") && lines[1].endsWith("][E][t] two"))

        // Keeping 7 days deletes the file dated 8 days back but keeps the one 7 days back. A name
        // without a date is never touched.
        val old = File(dir, "app ${LocalDate.now().minusDays(8)}.log").apply { createNewFile() }
        val kept = File(dir, "app ${LocalDate.now().minusDays(7)}.log").apply { createNewFile() }
        val undated = File(dir, "app notes.log").apply { createNewFile() }
        printer.cleanupOldLogs(7)
        assertFalse(old.exists())
        assertTrue(kept.exists() && undated.exists() && today.exists())
    }
}
