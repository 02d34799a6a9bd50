/*
 * Reads and writes whole text files in the app's internal files directory, or on caller-supplied
 * streams, decoding and encoding with CHARSET. init must run before the path-based methods,
 * because FILE_PATH is lateinit and they build every file location by appending the given path to
 * it.
 */
package top.elvimex.utils.saf

import android.content.Context
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter

object IO {
    /**
     * Set by init, and reading it earlier throws UninitializedPropertyAccessException. No
     * separator is added, so paths are expected to begin with '/'.
     */
    private lateinit var FILE_PATH: String
    var CHARSET: String = "UTF-8"

    //读取文件
    fun read(path: String): String {
        var con = ""
        var line: String? = null //定义字符串，存储文件的每一行
        val file = File(FILE_PATH + path)
        // A missing file yields an empty string rather than an exception.
        if (!file.exists()) return con
        val reader = BufferedReader(InputStreamReader(FileInputStream(file), CHARSET))
        line = reader.readLine()
        while (line != null) {
            // Each line gets '\n' appended, so "a\r\nb" with no final newline comes back as
            // "a\nb\n".
            con = (con + line) + '\n'
            line = reader.readLine()
        }
        reader.close()
        return con
    }

    //读取文件
    fun read(inputStream: InputStream): String {
        var con = ""
        var line: String? = null //定义字符串，存储文件的每一行
        val reader = BufferedReader(
            InputStreamReader(inputStream, CHARSET)
        )
        line = reader.readLine()
        while (line != null) {
            con = (con + line) + '\n'
            line = reader.readLine()
        }
        // Closing the reader also closes the caller's stream.
        reader.close()
        return con
    }

    //写入文件
    fun write(
        path: String, content: String,
        append: Boolean = false
    ) {
        // FileOutputStream creates the file if absent, and append=false truncates it first.
        val writer = BufferedWriter(
            OutputStreamWriter(
                FileOutputStream(FILE_PATH + path, append), CHARSET
            )
        )
        writer.write(content)
        writer.flush()
        writer.close()
    }

    //写入文件
    fun write(
        outputStream: OutputStream,
        content: String,
        append: Boolean = false
    ) {
        val writer = BufferedWriter(OutputStreamWriter(outputStream, CHARSET))
        if (append) writer.append(content) else writer.write(content)
        writer.flush()
        writer.close()
    }

    fun init(context: Context) {
        FILE_PATH = context.filesDir.path
    }
}
