package top.elvimex.utils.compose

import java.awt.EventQueue
import java.awt.Frame
import java.awt.Window
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.charset.StandardCharsets
import kotlin.concurrent.thread

object SingleInstanceApp {
    private var appId = ""
    private var appDir: File? = null
    private var lockFile: File? = null
    private var infoFile: File? = null
    /**
     * The lock and its channel stay referenced for the process lifetime, because closing the
     * channel also frees the lock for other processes.
     */
    private var singleInstanceLock: FileLock? = null
    private var singleInstanceChannel: FileChannel? = null
    private var singleInstanceServer: ServerSocket? = null
    private var mainWindow: Window? = null

    /** data directory: %APPDATA%/{id}, or {user.home}/{id} when APPDATA is not set */
    private fun resolveAppDir(id: String): File {
        val appData = System.getenv("APPDATA")
        return if (!appData.isNullOrBlank()) File(appData, id)
        else File(System.getProperty("user.home") ?: ".", id)
    }

    /** @param id create lock on {@code appDir/.lock}*/
    fun acquireSingleInstance(id: String): Boolean {
        appId = id
        appDir = resolveAppDir(appId)
        lockFile = File(appDir, ".lock")
        infoFile = File(appDir, ".lockinfo")
        // Any exception yields false, such as a directory that cannot be created or an
        // OverlappingFileLockException when this JVM already holds the lock.
        return runCatching {
            appDir?.mkdirs()
            singleInstanceChannel = RandomAccessFile(lockFile, "rw").channel
            // tryLock returns null without blocking when another process holds the lock.
            singleInstanceLock = singleInstanceChannel?.tryLock()
            if (singleInstanceLock != null) {
                Runtime.getRuntime().addShutdownHook(Thread {
                    runCatching { singleInstanceServer?.close() }
                    runCatching { singleInstanceLock?.release() }
                    runCatching { singleInstanceChannel?.close() }
                })
                // The server starts only after the lock is won, so only the holder publishes
                // .lockinfo.
                startIpcServer()
                true
            } else {
                // Another process holds the lock; this channel holds none, so it is closed.
                singleInstanceChannel?.close()
                false
            }
        }.getOrElse {
            // Another instance already holds the lock
            false
        }
    }

    /** @param id connect to the host:port stored in [appDir/.lockinfo] and send "SHOW_MAIN\\n" */
    fun attemptWakeExisting(id: String) {
        // Needs only the id, so a launch that lost the lock can call it directly.
        val appDir = resolveAppDir(id)
        val infoText = runCatching {
            File(appDir, ".lockinfo").readText(StandardCharsets.UTF_8)
        }.getOrNull() ?: return
        val line = infoText.trim()
        val parts = line.split(":")
        if (parts.size < 2) return
        val host = parts[0]
        val port = parts[1].toIntOrNull() ?: return
        // A stale file or a port with no listener makes the connection fail, and the failure is
        // swallowed.
        runCatching {
            Socket(host, port).use { sock ->
                BufferedWriter(OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8)).use { w ->
                    w.write("SHOW_MAIN\n")
                    w.flush()
                }
            }
        }
    }

    /** create local ServerSocket and write its host and port into appDir/.lockinfo */
    fun startIpcServer() {
        if (singleInstanceServer != null) return
        val ss = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        singleInstanceServer = ss
        val dir = appDir ?: resolveAppDir(appId)
        dir.mkdirs()
        val lf = File(dir, ".lockinfo")
        val content = "127.0.0.1:${ss.localPort}"
        lf.writeText(content, StandardCharsets.UTF_8)
        infoFile = lf

        // Accept loop on a daemon thread
        thread(isDaemon = true, name = "SingleInstanceIpc") {
            // When stop or a shutdown hook closes ss, accept throws and the catch breaks the loop.
            // Errors on a single connection only skip that connection.
            while (!ss.isClosed) {
                try {
                    val s = ss.accept()
                    BufferedReader(InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).use { r ->
                        val line = r.readLine() ?: ""
                        if (line.trim() == "SHOW_MAIN") {
                            // Window calls are made on the AWT event dispatch thread.
                            EventQueue.invokeLater { bringMainToFront() }
                        }
                    }
                    runCatching { s.close() }
                } catch (e: Exception) {
                    if (ss.isClosed) break
                }
            }
        }

        // This hook also deletes .lockinfo at exit.
        Runtime.getRuntime().addShutdownHook(Thread {
            runCatching { singleInstanceServer?.close() }
            runCatching { infoFile?.takeIf { it.exists() }?.delete() }
        })
    }

    fun registerMainWindow(window: Window) {
        mainWindow = window
    }

    fun stop() {
        runCatching { singleInstanceServer?.close() }
        // Fields are nulled so a later startIpcServer can open a new server. stop itself leaves
        // .lockinfo in place.
        singleInstanceServer = null
        runCatching { singleInstanceLock?.release() }
        singleInstanceLock = null
        runCatching { singleInstanceChannel?.close() }
        singleInstanceChannel = null
    }

    private fun bringMainToFront() {
        val win = mainWindow
            ?: Window.getWindows().firstOrNull { it.isVisible }
            ?: return
        (win as? Frame)?.state = Frame.NORMAL
        win.isVisible = true
        win.toFront()
        win.requestFocus()
    }
}
