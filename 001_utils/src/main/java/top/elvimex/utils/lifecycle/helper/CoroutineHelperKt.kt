@file:JvmName("CoroutineHelperKt")

package top.elvimex.utils.lifecycle.helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * 在子线程中执行,一般用于耗时操作
 */
fun onIo(
    handler: (CoroutineContext, Throwable) -> Unit = CoroutineHelper.getHandler(),
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job = CoroutineHelper.execution(Dispatchers.IO, block, handler, start)

/**
 * 在主线程中执行,一般用于刷新UI
 */
fun onMain(
    handler: (CoroutineContext, Throwable) -> Unit = CoroutineHelper.getHandler(),
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job = CoroutineHelper.execution(Dispatchers.Main, block, handler, start)

/**
 * 在共享线程池中执行
 */
fun onDefault(
    handler: (CoroutineContext, Throwable) -> Unit = CoroutineHelper.getHandler(),
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job = CoroutineHelper.execution(Dispatchers.Default, block, handler, start)

/**
 * 未限制,相当于在当前执行任务的线程执行
 */
fun onUnconfined(
    handler: (CoroutineContext, Throwable) -> Unit = CoroutineHelper.getHandler(),
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job = CoroutineHelper.execution(Dispatchers.Unconfined, block, handler, start)
