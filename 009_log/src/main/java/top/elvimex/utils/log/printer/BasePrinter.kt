package top.elvimex.utils.log.printer

import top.elvimex.utils.log.LogLevel

abstract class BasePrinter {

    private var nextPrinter: BasePrinter? = null

    /**
     * Replaces any earlier link rather than appending.
     */
    fun setNextPrinter(nextPrinter: BasePrinter) {
        this.nextPrinter = nextPrinter
    }

    // Prints with this printer, then with every following printer in the chain
    fun printlnAny(logLevel: LogLevel, tag: String, string: String) {
        println(logLevel, tag, string)
        (nextPrinter ?: return).printlnAny(logLevel, tag, string)
    }

    /**
     * Every printer in the chain receives each line, with no way to stop early.
     */
    abstract fun println(logLevel: LogLevel, tag: String, string: String)

}
