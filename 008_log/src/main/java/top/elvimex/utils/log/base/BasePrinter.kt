package top.elvimex.utils.log.base

import top.elvimex.utils.log.LogLevel

/**
 * Every message goes to this printer's println, whatever the level.
 */
abstract class BasePrinter : IBasePrinter {
    /**
     * Replaces any earlier link rather than appending.
     */
    var nextPrinter: BasePrinter? = null

    override fun execute(logLevel: LogLevel, tag: String, string: String) {
        println(logLevel, tag, string)
    }

    // Prints with this printer, then with every following printer in the chain
    fun printlnAny(logLevel: LogLevel, tag: String, string: String) {
        println(logLevel, tag, string)
        (nextPrinter ?: return).printlnAny(logLevel, tag, string)
    }
}
