/*
 * Appends log lines to one text file per local date under logsDir, choosing the file again on
 * every write so output moves to a new file at midnight without stored state. Writes share a lock
 * and swallow any failure, while cleanupOldLogs separately deletes matching files whose name date
 * falls before a cutoff.
 */
package top.elvimex.utils.log.printer

import java.io.File
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

import top.elvimex.utils.log.LogLevel
import top.elvimex.utils.log.base.BasePrinter

/**
 * 按天滚动的文件日志打印实现
 * - 文件按天生成，文件名形如 "${filePrefix} yyyy-MM-dd${fileExt}"
 * - 提供 cleanupOldLogs(retentionDays) 用于清理过期日志
 */
class FilePrinter(
	private val logsDir: File,
	private val filePrefix: String,
	private val fileExt: String,
) : BasePrinter() {
	private val lock = Any()
	private val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
	private val tsFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSXXX")
	private fun getNowString(): String = ZonedDateTime.now().format(tsFormatter)


	override fun println(logLevel: LogLevel, tag: String, string: String) {
		// 不要抛异常，在出现问题时直接吞掉
		try {
			val line = "[${getNowString()}][${logLevel.name[0]}][$tag] $string"

			// Directory creation and the append run under one lock, so lines from threads using
			// this instance do not interleave.
			synchronized(lock) {
				if (!logsDir.exists()) {
					logsDir.mkdirs()
				}

				val file = currentLogFile()
				file.appendText(line + System.lineSeparator(), Charsets.UTF_8)
			}
		} catch (_: Throwable) {}
	}

	private fun currentLogFile(): File {
		val date = LocalDate.now().format(dateFormatter)
		return File(logsDir, "$filePrefix $date$fileExt")
	}

	/**
	 * 删除超过 retentionDays 天前的日志文件
	 */
	fun cleanupOldLogs(retentionDays: Long) {
		val cutoff = LocalDate.now().minusDays(retentionDays)
		val files = logsDir.listFiles { _, name ->
			name.startsWith(filePrefix) && name.endsWith(fileExt)
		} ?: return

		for (f in files) {
			// 日志文件格式: ${filePrefix} yyyy-MM-dd${fileExt}
			val name = f.name
			val datePart = name.removePrefix("$filePrefix ").removeSuffix(fileExt)
			// A file that passes the name filter but has no parsable date between prefix and
			// extension is skipped rather than deleted.
			val fileDate = runCatching { LocalDate.parse(datePart, dateFormatter) }.getOrNull() ?: continue
			// With retentionDays 7, a file dated exactly seven days ago equals the cutoff and is
			// kept, and only strictly earlier dates are deleted.
			if (fileDate.isBefore(cutoff)) {
				runCatching { f.delete() }
			}
		}
	}
}
