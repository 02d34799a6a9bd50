/*
 * Fallback rendering: the value's string form followed by its class name, e.g. "null null" for
 * null.
 */
package top.elvimex.utils.log.handler

import top.elvimex.utils.log.base.BaseHandler

internal class AnyHandler : BaseHandler<Any>() {
    override fun handle(any: Any?): String {
        val name = any?.javaClass?.name
        return "$any $name"
    }
}
