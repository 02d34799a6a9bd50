/*
 * Pretty-prints a JSONObject or JSONArray with four-space indentation; any other value yields
 * null, so other handlers get a turn.
 */
package top.elvimex.utils.log.handler

import org.json.JSONArray
import org.json.JSONObject
import top.elvimex.utils.log.base.BaseHandler

internal class JSONHandler : BaseHandler<Any>() {
    override fun handle(any: Any?): String? {
        return when (any) {
            is JSONObject -> any.toString(4)
            is JSONArray -> any.toString(4)
            else -> null
        }
    }
}
