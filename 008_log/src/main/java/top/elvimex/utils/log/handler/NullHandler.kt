/*
 * Turns a null value into a fixed placeholder message; for any non-null value it returns null.
 */
package top.elvimex.utils.log.handler

import top.elvimex.utils.log.base.BaseHandler

internal class NullHandler : BaseHandler<Any>() {
    override fun handle(any: Any?): String? {
        return if (any == null) "日志消息为空" else null
    }
}
