/*
 * Launches coroutines in a new scope on a given context and sends any uncaught exception to a
 * handler. The default handler logs the context and the throwable, and it can be replaced
 * globally.
 */
package top.elvimex.utils.lifecycle.helper

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import top.elvimex.utils.log.L

/**
 * @Description: 协程异常处理帮助类
 */
object CoroutineHelper {

    /**
     * This is the mutable global default, which callers read through getHandler.
     */
    private var handler: (CoroutineContext, Throwable) -> Unit = { c, e ->
        L.e("CoroutineHelper: $c", e)
    }

    fun getHandler() = handler

    /**
     * 全局协程异常处理
     */
    fun setDefaultHandler(handler: (CoroutineContext, Throwable) -> Unit) {
        this.handler = handler
    }

    /**
     * 执行协程
     *
     * @param handler:   异常处理器
     * @param context:   协程线程调度器
     */
    fun execution(
        context: CoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
        handler: (CoroutineContext, Throwable) -> Unit,
        start: CoroutineStart,
    ): Job {
        // Wraps the plain function so that it receives failures the launched job does not catch.
        val coroutineExceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable ->
            handler.invoke(coroutineContext, throwable)
        }
        // A new scope is built on each call, so unless the context carries a parent Job, the
        // coroutine is not tied to a lifecycle, and only the returned Job can cancel it.
        return CoroutineScope(context).launch(coroutineExceptionHandler, start, block)
    }
}
