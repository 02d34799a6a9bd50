/*
 * Formats each log call as one line with a zone-offset timestamp, the level's first letter and the
 * tag, then sends it to standard output for VERBOSE, DEBUG and INFO or to standard error for WARN
 * and ERROR.
 */
package top.elvimex.utils.log.printer

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

import top.elvimex.utils.log.LogLevel
import top.elvimex.utils.log.base.BasePrinter

/**
 * 默认控制台打印实现
 * - VERBOSE/DEBUG/INFO -> stdout
 * - WARN/ERROR -> stderr
 */
class ConsolePrinter : BasePrinter() {
	private val tsFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSXXX")

	private fun getNowString(): String {
		return ZonedDateTime.now().format(tsFormatter)
	}

	override fun println(logLevel: LogLevel, tag: String, string: String) {
		// Only the first character of the level name is kept, so WARN prints as W.
		val line = "[${getNowString()}][${logLevel.name[0]}][$tag] $string"

		when (logLevel) {
			LogLevel.VERBOSE,
			LogLevel.DEBUG,
			LogLevel.INFO -> {
				System.out.println(line)
			}

			LogLevel.WARN,
			LogLevel.ERROR -> {
				System.err.println(line)
			}
		}
	}
}
