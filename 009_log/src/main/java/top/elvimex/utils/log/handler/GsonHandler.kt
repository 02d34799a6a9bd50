/*
 * Serializes any value to JSON with a new Gson and prints it, returning false instead of printing
 * when serialization throws.
 */
package top.elvimex.utils.log.handler

import com.google.gson.Gson

import top.elvimex.utils.log.LogLevel

class GsonHandler : BaseHandler() {
    override fun handle(logLevel: LogLevel, tag: String, any: Any?): Boolean {
        return try {
            val json = Gson().toJson(any)
            println(logLevel, tag, json)
            true
        } catch (e: Exception) {
            false
        }
    }
}
