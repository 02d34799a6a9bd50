/*
 * Logging front end. Each call hands its tag and values to TaskPool, where handlers format null,
 * throwables, JSON, bundles and strings. The final entry, a printer, then sends the text to
 * LogUtils. The handlers are registered once, when L is first touched.
 */
package top.elvimex.utils.log

import top.elvimex.utils.log.base.BasePrinter
import top.elvimex.utils.log.handler.BundleHandler
import top.elvimex.utils.log.handler.JSONHandler
import top.elvimex.utils.log.handler.NullHandler
import top.elvimex.utils.log.handler.StringHandler
import top.elvimex.utils.log.handler.ThrowableHandler
import top.elvimex.utils.log.pool.TaskPool

/**
 * 日志入口：参数经[TaskPool]的handler格式化后交给[LogUtils]的printer链
 */
object L {
    init {
        // NullHandler first, so null is claimed before any other handler sees it
        TaskPool.add(NullHandler())
        TaskPool.add(ThrowableHandler())
        TaskPool.add(JSONHandler())
        TaskPool.add(BundleHandler())
        TaskPool.add(StringHandler())
        // Added after all the handlers; it forwards whatever text reaches it to LogUtils with the
        // same level and tag.
        TaskPool.add(object : BasePrinter() {
            override fun println(logLevel: LogLevel, tag: String, string: String) {
                LogUtils.println(logLevel, tag, string)
            }
        })
    }

    fun d(tag: String, vararg any: Any) = TaskPool.execute(LogLevel.DEBUG, tag, *any)

    fun w(tag: String, vararg any: Any) = TaskPool.execute(LogLevel.WARN, tag, *any)

    fun e(tag: String, vararg any: Any) = TaskPool.execute(LogLevel.ERROR, tag, *any)

    fun getString(throwable: Throwable): String = LogUtils.throwToString(throwable)
}
