/*
 * Contract for printers that receive a level, a tag and text; sealed, so implementers share this
 * package.
 */
package top.elvimex.utils.log.base

import top.elvimex.utils.log.LogLevel

sealed interface IBasePrinter {
    fun execute(logLevel: LogLevel, tag: String, string: String)
    fun println(logLevel: LogLevel, tag: String, string: String)
}
