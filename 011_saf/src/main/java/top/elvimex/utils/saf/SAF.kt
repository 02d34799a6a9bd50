/*
 * Wraps the Storage Access Framework. Grant asks the user to pick a directory through the system
 * picker and persists read/write access to it. The SAF helpers later look those grants up by list
 * position or by name, turn them into DocumentFile objects, and read or write document text
 * through IO's stream methods. All lookups go through listUri, so they only see URIs whose
 * permission was taken persistently.
 */
package top.elvimex.utils.saf

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.UriPermission
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile

object SAF {

    fun read(activity: Activity, uri: Uri): String? {
        // A null stream from the resolver is reported as null, which is distinct from an empty
        // document that IO returns as "".
        val inputStream = activity.contentResolver.openInputStream(uri) ?: return null
        return IO.read(inputStream)
    }

    fun write(activity: Activity, uri: Uri, content: String): Boolean {
        val outputStream =
            activity.contentResolver.openOutputStream(uri, "wt") ?: return false
        IO.write(outputStream, content)
        return true
    }

    fun getFileName(uri: Uri): String {
        with(uri.toString()) {
            // Text after the first URL-encoded ':' ("%3A")
            val position = indexOf("%3A") + 3
            return substring(position)
        }
    }

    fun getUriByName(activity: Activity, name: String): Uri? {
        val permissions = listUri(activity)
        for (permission in permissions) {
            with(permission.uri) {
                // This is a prefix match against the text from getFileName, so name "Docs" also
                // matches "Docs2"; the first grant in list order wins.
                if (getFileName(this).indexOf(name) == 0) return permission.uri
            }
        }
        return null
    }

    fun getDocumentFile(activity: Activity, position: Int = 0): DocumentFile? {
        with(getUri(activity, position)) {
            return DocumentFile.fromSingleUri(activity, this ?: return null)
        }
    }

    fun getDocumentFile(
        activity: Activity,
        name: String,
        treeDocumentFile: DocumentFile?
    ): DocumentFile? {
        // With a tree, the child is looked up by display name inside it. Otherwise the persisted
        // grants are searched by name prefix.
        treeDocumentFile?.let { return it.findFile(name) }
        return with(getUriByName(activity, name)) {
            DocumentFile.fromSingleUri(activity, this ?: return null)
        }
    }

    fun getDocumentFileTree(activity: Activity, position: Int = 0): DocumentFile? {
        with(getUri(activity, position)) {
            return DocumentFile.fromTreeUri(activity, this ?: return null)
        }
    }

    fun getDocumentFileTree(activity: Activity, name: String): DocumentFile? {
        with(getUriByName(activity, name)) {
            return DocumentFile.fromTreeUri(activity, this ?: return null)
        }
    }

    fun listAll() {

    }

    fun getUri(activity: Activity, position: Int = 0): Uri? {
        val permissions = listUri(activity)
        if (permissions.isEmpty()) return null
        // position must be below the number of persisted grants, or indexing throws.
        return permissions[position].uri
    }

    fun listUri(activity: Activity): MutableList<UriPermission> {
        return activity.contentResolver.persistedUriPermissions
    }

    /**
     * Builder: call target while the activity can still register result callbacks (before it is
     * started), then onSucceed and onFailed, then get().launch(...).
     */
    class Grant(private val activity: ComponentActivity) {
        companion object {
            fun with(activity: ComponentActivity): Grant {
                return Grant(activity)
            }
        }

        private var onSucceed: ((Uri) -> Unit)? = null
        private var onFailed: (() -> Unit)? = null

        private var isSingleSAF = false

        private val packageName: String = activity.packageName
        private val takeFlags =
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        private var launcher: ActivityResultLauncher<*>? = null

        private fun takeUriPermission(activity: ComponentActivity, treeUri: Uri) {
            activity.contentResolver.takePersistableUriPermission(treeUri, takeFlags)
        }

        fun target(contracts: ActivityResultContract<*, *>): Grant {
            launcher = activity.registerForActivityResult(
                ActivityResultContracts.OpenDocumentTree()
            ) {
                // The picker returns null when the user cancels.
                if (it == null) {
                    onFailed?.invoke()
                    return@registerForActivityResult
                }
                activity.grantUriPermission(
                    packageName, it,
                    takeFlags
                )
                // Persisting the grant keeps access after restarts, and it is what listUri later
                // reports.
                takeUriPermission(activity, it)

                onSucceed?.invoke(it)
            }
            return this
        }

        fun onSucceed(onSucceed: (Uri) -> Unit): Grant {
            this.onSucceed = onSucceed
            return this
        }

        fun onFailed(onFailed: () -> Unit): Grant {
            this.onFailed = onFailed
            return this
        }

        @SuppressLint("WrongConstant")
        fun isSingleSAF(isSingleSAF: Boolean): Grant {
            this.isSingleSAF = isSingleSAF
            return this
        }

        fun get(): ActivityResultLauncher<*> {
            if (launcher == null)
                throw Exception("未调用target设置启动目标")
            return launcher!!
        }

    }

    private const val CONFIG_PATH = "/saf.config"

}
