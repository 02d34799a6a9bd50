/*
 * Passes a log value along a chain of handlers until one handles it; setNextHandler links the
 * chain, and println is a helper that forwards to LogUtils.println.
 */
package top.elvimex.utils.log.handler

import top.elvimex.utils.log.LogLevel
import top.elvimex.utils.log.LogUtils

abstract class BaseHandler {

    /**
     * Null ends the chain, so a value no handler accepts is dropped without output.
     */
    private var nextHandler: BaseHandler? = null

    // Passes the value down the chain until a handler reports it as handled
    fun handleAny(logLevel: LogLevel, tag: String, any: Any?) {
        val handled = handle(logLevel, tag, any)
        (if (!handled) nextHandler else null)?.handleAny(logLevel, tag, any)
    }

    fun setNextHandler(nextHandler: BaseHandler) {
        this.nextHandler = nextHandler
    }

    fun println(logLevel: LogLevel, tag: String, string: String) {
        LogUtils.println(logLevel, tag, string)
    }

    abstract fun handle(logLevel: LogLevel, tag: String, any: Any?): Boolean

}
