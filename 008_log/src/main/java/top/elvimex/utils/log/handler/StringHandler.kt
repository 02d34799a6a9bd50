/*
 * Returns a String unchanged; non-String input fails the cast and yields null through execute.
 */
package top.elvimex.utils.log.handler

import top.elvimex.utils.log.base.BaseHandler

internal class StringHandler : BaseHandler<String>() {
    override fun handle(any: String?): String? {
        return any
    }
}
