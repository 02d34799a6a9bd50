/*
 * Turns any number of values into one framed text block and passes it to every registered printer.
 * Each value is rendered by the first registered handler that returns non-null, and AnyHandler is
 * the fallback. Entries are joined inside a top and bottom border. Handlers and printers are kept
 * in one shared singleton, so registration order decides which handler wins.
 */
package top.elvimex.utils.log.pool

import top.elvimex.utils.log.LogLevel
import top.elvimex.utils.log.base.IBaseHandler
import top.elvimex.utils.log.base.IBasePrinter
import top.elvimex.utils.log.handler.AnyHandler

object TaskPool : ITaskPool {
    /**
     * Checked in insertion order, and the first non-null result decides an element's text, so
     * specific handlers must be added before general ones.
     */
    private val handlers = mutableListOf<IBaseHandler<*>>()
    private val printers = mutableListOf<IBasePrinter>()

    /**
     * Fallback for values that no registered handler accepts; it is created on first use.
     */
    private val anyHandler: AnyHandler by lazy { AnyHandler() }

    override fun add(item: IBaseHandler<*>) {
        handlers.add(item)
    }

    override fun remove(item: IBaseHandler<*>) {
        handlers.remove(item)
    }

    override fun add(item: IBasePrinter) {
        printers.add(item)
    }

    override fun remove(item: IBasePrinter) {
        printers.remove(item)
    }

    /**
     * Formatting happens once per call, and the same text reaches every printer.
     */
    override fun execute(logLevel: LogLevel, tag: String, vararg any: Any) {
        print(logLevel, tag, format(*any))
    }

    override fun format(vararg any: Any): String {
        val entries = mutableListOf<String>()
        repeat(any.size) { i ->
            val element = any[i]
            var text: String? = null
            for (handler in handlers) {
                text = handler.execute(element)
                if (text != null) {
                    // Each line after the first gets a border character, so multi-line text stays
                    // inside the frame.
                    text = text.replace("\n", "\n┃")
                    entries.add(text)
                    break
                }
            }
            // No handler matched, or none are registered; with AnyHandler, 42 becomes "42
            // java.lang.Integer".
            if (text == null) {
                text = anyHandler.execute(element)!!
                text = text.replace("\n", "\n┃")
                entries.add(text)
            }
        }

        // The join puts a newline and border between entries, and adds a top and bottom line; for
        // values "a" and "b" the result is prefix, "a", separator, "b", postfix, and with no
        // values only the frame remains.
        return entries.joinToString(
            "\n\u2503",
            "\u250f\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\u2503",
            "\n\u2517\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"
        )
    }

    /**
     * Passes the formatted string to each printer in registration order; with no printers
     * registered, nothing is output.
     */
    override fun print(logLevel: LogLevel, tag: String, string: String) {
        printers.forEach {
            it.execute(logLevel, tag, string)
        }
    }
}
