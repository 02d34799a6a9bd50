package top.elvimex.utils.log.pool

import top.elvimex.utils.log.LogLevel
import top.elvimex.utils.log.base.IBaseHandler
import top.elvimex.utils.log.base.IBasePrinter
import top.elvimex.utils.log.handler.AnyHandler

object TaskPool : ITaskPool {
    /**
     * Order matters: format uses the first registered handler that returns non-null.
     */
    private val handlers = mutableListOf<IBaseHandler<*>>()
    private val printers = mutableListOf<IBasePrinter>()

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
     * Formats once and sends the same text to every printer; with no printers nothing is output.
     */
    override fun execute(logLevel: LogLevel, tag: String, vararg any: Any) {
        val s = format(*any)
        print(logLevel, tag, s)
    }

    override fun format(vararg any: Any): String {
        val ret = mutableListOf<String>()
        // Each argument becomes one entry, e.g. format("a\nb", 1) gives two entries.
        repeat(any.size) { i ->
            val element = any[i]
            var i: String? = null
            for (it in handlers) {
                // Handler exceptions come back as null, so a failing handler is skipped.
                i = it.execute(element)
                if (i != null) {
                    // Prefixing wrapped lines with the edge character keeps multi-line values
                    // inside the frame.
                    i = i.replace("\n", "\n┃")
                    ret.add(i)
                    break
                }
            }
            if (i == null) {
                // Used only when no registered handler claims the element, including when none are
                // registered.
                i = anyHandler.execute(element)!!
                i = i.replace("\n", "\n┃")
                ret.add(i)
            }
        }

        // Entries are joined with a newline plus the edge character and wrapped by the prefix and
        // postfix lines; no arguments give just those two lines.
        return ret.joinToString(
            "\n\u2503",
            "\u250f\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\u2503",
            "\n\u2517\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"
        )
    }

    override fun print(logLevel: LogLevel, tag: String, string: String) {
        printers.forEach {
            it.execute(logLevel, tag, string)
        }
    }
}
