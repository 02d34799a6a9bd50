package top.elvimex.utils.log.base

import top.elvimex.utils.log.LogLevel

/**
 * Every message goes to this printer's println, whatever the level.
 */
abstract class BasePrinter : IBasePrinter {
    override fun execute(logLevel: LogLevel, tag: String, string: String) {
        println(logLevel, tag, string)
    }
}
