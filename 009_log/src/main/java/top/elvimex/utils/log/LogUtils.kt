/*
 * Routes log lines through a chain of printers linked head to tail, with a console printer first
 * and the record printer kept last. It also offers helpers to add printers, read or clear the kept
 * records, turn a throwable into text, time spans by tag and name the calling code. Every change
 * to the printer list must be followed by updatePrinters, so that the links and the head match the
 * list.
 */
package top.elvimex.utils.log

import java.io.PrintWriter
import java.io.StringWriter
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedDeque

import top.elvimex.utils.log.base.BasePrinter
import top.elvimex.utils.log.printer.ConsolePrinter
import top.elvimex.utils.log.printer.RecordPrinter

@Suppress("unused")
object LogUtils {
    /**
     * 用于存放各个Printer，默认第一个是[ConsolePrinter]，最后一个是[RecordPrinter]，其余可添加自定义Printer
     */
    private val printers = LinkedList<BasePrinter>()

    /**
     * Set only by updatePrinters; println does nothing while it is null.
     */
    private var firstPrinter: BasePrinter? = null

    // 日志记录
    private val recordPrinter = RecordPrinter()

    init {
        // 添加默认，后续可使用addPrinter()方法在[RecordPrinter]前添加自定义Printer
        printers.add(ConsolePrinter())
        printers.add(recordPrinter)
        // 更新各Printer的链接
        updatePrinters()
    }

    fun println(logLevel: LogLevel, tag: String, string: String) {
        firstPrinter?.printlnAny(logLevel, tag, string)
    }

    @JvmStatic
    fun L.addPrinter(block: (logLevel: LogLevel, tag: String, string: String) -> Unit) {
        val printer = object : BasePrinter() {
            override fun println(logLevel: LogLevel, tag: String, string: String) {
                block(logLevel, tag, string)
            }
        }
        this.addPrinter(printer)
    }

    @JvmStatic
    fun L.addPrinter(printer: BasePrinter) {
        // Inserting at size - 1 keeps the record printer last, so [Console, Record] becomes
        // [Console, custom, Record].
        printers.add(printers.size - 1, printer)
        updatePrinters()
    }

    @JvmStatic
    fun L.getAllLog(): ConcurrentLinkedDeque<StringBuffer> = recordPrinter.log

    @JvmStatic
    fun L.getAllLogAsStringBuffer(): StringBuffer = StringBuffer().apply {
        // A newline is appended after each record, including the last one.
        L.getAllLog().forEach {
            append(it)
            append('\n')
        }
    }

    @JvmStatic
    fun L.clearAllLog() = recordPrinter.log.clear()

    private fun updatePrinters() {
        val len = printers.size
        for (i in 0 until len) {
            if (i > 0) {
                // Links each printer to the one after it and leaves the last printer's link as it
                // is.
                printers[i - 1].nextPrinter = printers[i]
            }
        }
        firstPrinter = if (len == 0) null else printers[0]
    }

    fun throwToString(e: Throwable): String {
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        // printStackTrace already prints each cause as "Caused by:".
        e.printStackTrace(printWriter)
        printWriter.close()
        return writer.toString()
    }

    var apartMap: HashMap<String, Long> = HashMap()

    // region 计时
    fun L.n(tag: String) = L.s(tag)

    /**
     * The first call with a tag stores the current time. The next call passes the elapsed
     * milliseconds to L.d and drops the tag, so a third call starts a new span. For example, a
     * start stored at 1000 and a second call at 1250 give 250.
     */
    fun L.s(tag: String) {
        when (tag.isEmpty()) {
            true -> L.w("tag should not be empty!")
            false -> when (apartMap[tag] == null) {
                true -> apartMap[tag] = System.currentTimeMillis()
                false -> {
                    L.d("$tag Apart Time", System.currentTimeMillis() - apartMap[tag]!!)
                    apartMap.remove(tag)
                }
            }
        }
    }
    // endregion

    // region 代码位置
    @JvmStatic
    fun L.c(): String {
        val callerLine = StringBuffer()
        val throwable = Throwable()
        val lines = throwable.stackTraceToString().split('\n')
        var methodName = ""
        var nearCurrent = false
        var offset = 0
        for (pos in lines.indices) {
            if (nearCurrent) {
                // The line after the first match is the caller's frame. If the line after it still
                // names the receiver's class, offset 2 moves two frames further out.
                if (lines[pos + 1].contains(this.javaClass.name)) {
                    offset = 2
                }
                // lines[0] is the "java.lang.Throwable" header line, so line index pos maps to
                // stackTrace[pos - 1].
                methodName = throwable.stackTrace[pos - 1 + offset].methodName
                callerLine.append(lines[pos + offset])
                break
            }
            if (lines[pos].contains(this.javaClass.name)) {
                nearCurrent = true
            }
        }
        // Keeps the text between "at " and "(", which is the qualified method of the chosen frame.
        val result = callerLine.substring(
            callerLine.indexOf("at ") + 3,
            callerLine.indexOf('('),
        )
        return "$result -> $methodName()"
    }
    // endregion
}
