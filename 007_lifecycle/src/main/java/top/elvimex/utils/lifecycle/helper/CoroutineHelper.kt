/*
 * Launches coroutine blocks on the IO or Main dispatcher, each in a fresh CoroutineScope, with an
 * optional shared error callback. The secondary constructor runs a configuration block on the new
 * instance, where handler(...) stores the callback. onIO and onMain read the callback when they
 * launch, so it must be set before the launch it should cover.
 */
package top.elvimex.utils.lifecycle.helper

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * （内部帮助类）帮助处理协程的任务
 */
class CoroutineHelper() {

    /**
     * Handler
     *
     */
    private var handler: ((context: CoroutineContext, exception: Throwable) -> Unit)? = null

    /**
     * Constructor with param
     *
     * @constructor
     * 构造函数
     * @param block 回调
     */
    constructor(block: CoroutineHelper.() -> Unit) : this() {
        this.block()
    }

    /**
     * On I O
     *
     * @param func 回调
     */
    infix fun onIO(func: suspend CoroutineScope.() -> Unit): Job =
        execution(Dispatchers.IO, func, handler)

    /**
     * On Main
     *
     * @param func 回调
     */
    infix fun onMain(func: suspend CoroutineScope.() -> Unit): Job =
        execution(Dispatchers.Main, func, handler)

    /**
     * Handler
     * 异常处理器
     *
     * @param handler 回调
     */
    fun handler(handler: (context: CoroutineContext, exception: Throwable) -> Unit) {
        this.handler = handler
    }

    private fun execution(
        mode: CoroutineDispatcher,
        func: suspend CoroutineScope.() -> Unit,
        handler: ((context: CoroutineContext, exception: Throwable) -> Unit)? = null
    ): Job {
        // The callback is wrapped as a CoroutineExceptionHandler context element, so uncaught
        // exceptions from the launched job reach it; if no callback was set, those exceptions are
        // dropped here.
        val errorHandler = object :
            AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                handler?.invoke(context, exception)
            }
        }
        // Each call builds a new standalone scope, so the returned Job is the only handle for
        // cancelling this work; nothing ties it to a lifecycle.
        return CoroutineScope(mode).launch(errorHandler) { func() }
    }
}
