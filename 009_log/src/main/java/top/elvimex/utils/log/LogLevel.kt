/*
 * The five log levels, from VERBOSE up to ERROR, that L and its printers pass along.
 */
package top.elvimex.utils.log

/**
 * 日志等级
 */
enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
