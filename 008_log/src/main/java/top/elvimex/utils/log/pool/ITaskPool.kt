/*
 * Contract for a pool that registers handlers and printers, formats any number of values into one
 * string, and prints a string at a level under a tag.
 */
package top.elvimex.utils.log.pool

import top.elvimex.utils.log.LogLevel
import top.elvimex.utils.log.base.IBaseHandler
import top.elvimex.utils.log.base.IBasePrinter

sealed interface ITaskPool {
    fun add(item: IBaseHandler<*>)
    fun remove(item: IBaseHandler<*>)
    fun add(item: IBasePrinter)
    fun remove(item: IBasePrinter)
    fun execute(logLevel: LogLevel, tag: String, vararg any: Any)
    fun format(vararg any: Any): String
    fun print(logLevel: LogLevel, tag: String, string: String)
}
