package top.elvimex.utils.log.printer

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedDeque

import top.elvimex.utils.log.LogLevel
import top.elvimex.utils.log.base.BasePrinter

/**
 * 用于记录日志
 */
class RecordPrinter : BasePrinter() {
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA)
    val log = ConcurrentLinkedDeque<StringBuffer>()

    // Synchronized: the date formatter and the size check are shared by every logging thread.
    @Synchronized
    override fun println(logLevel: LogLevel, tag: String, string: String) {
        // Continuation lines get an eight-space indent. A trailing newline is dropped so no empty
        // indented line is left.
        val str= string.replace("\n", "\n        ").let{
            if(it.endsWith("\n        ")){
                it.substringBeforeLast("\n        ")
            }else{
                it
            }
        }

        log.add(
            StringBuffer(
                "${dateFormatter.format(System.currentTimeMillis())} " +
                        "[${logLevel.name}] " +
                        "$tag $str"
            )
        )
        // The record's own size is checked, so after clearAllLog it fills up again; past 257
        // entries each new entry evicts the oldest.
        if (log.size > 257) {
            log.removeFirst()
        }
    }
}
