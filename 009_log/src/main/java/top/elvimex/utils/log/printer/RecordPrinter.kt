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
    private var logNum = 0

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
        // Entries are counted up to 257. After that, each new entry evicts the oldest, so at most
        // 257 are kept.
        if (logNum > 256) {
            log.removeFirst()
        } else {
            logNum++
        }
    }
}
