/*
 * Copies each Bundle entry into a JSONObject and pretty-prints it through JSONHandler; a null
 * Bundle returns null, and so does any exception raised while copying.
 */
package top.elvimex.utils.log.handler

import android.os.Bundle
import org.json.JSONObject
import top.elvimex.utils.log.base.BaseHandler

internal class BundleHandler : BaseHandler<Bundle>() {
    private val jsonHandler: JSONHandler by lazy { JSONHandler() }
    override fun handle(any: Bundle?): String? {
        val json = JSONObject().also { json ->
            any?.keySet()?.forEach { key ->
                json.put(key, any[key])
            } ?: return null
        }
        return jsonHandler.handle(json)
    }
}
