/*
 * Renders a Throwable through L.getString; null or non-Throwable input yields null, leaving the
 * value to other handlers.
 */
package top.elvimex.utils.log.handler

import top.elvimex.utils.log.L
import top.elvimex.utils.log.base.BaseHandler

internal class ThrowableHandler : BaseHandler<Throwable>() {
    override fun handle(any: Throwable?): String? {
        return any?.let { L.getString(it) }
    }
}
