/*
 * Wraps the Storage Access Framework. target registers an ActivityResultContract with the owning
 * activity, onResult stores a callback, and get launches the request, whose result goes to that
 * callback together with the helper. takeUri grants and persists read and write access to a
 * returned uri, and the release methods revoke that access. When the helper is built from a plain
 * Context, target and the persisting half of takeUri only log a warning, and get throws.
 */
package top.elvimex.utils.base.helper

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import top.elvimex.utils.base.util.file.SAFUtil
import top.elvimex.utils.log.L

class SAFHelper<I, O>(private val context: Context) {
    constructor(activity: ComponentActivity) : this(activity as Context) {
        this.activity = activity
    }

    private var launcher: ActivityResultLauncher<I>? = null

    private val packageName: String = context.packageName

    val safUtil: SAFUtil by lazy { SAFUtil(context) }

    private var activity: ComponentActivity? = null

    private var onResult: ((SAFHelper<I,O>, result: O) -> Unit)? = null

    companion object {
        private const val TAKE_FLAGS: Int =
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION

        fun <I, O> with(activity: ComponentActivity): SAFHelper<I, O> {
            return SAFHelper(activity)
        }

        fun grantedUri(contentResolver: ContentResolver): List<UriPermission> {
            return contentResolver.persistedUriPermissions
        }
    }

    fun target(contract: ActivityResultContract<I, O>): SAFHelper<I,O> {
        when (activity) {
            null -> L.w("该saf不是以activity构建，无法请求文件和持有文件权限")
            else -> launcher = activity!!.registerForActivityResult(contract) {
                onResult?.invoke(this@SAFHelper,it)
            }
        }
        return this
    }

    fun onResult(onResult: (SAFHelper<I,O>, result: O) -> Unit): SAFHelper<I,O> {
        this.onResult = onResult
        return this
    }

    private fun takeUriPermission(activity: ComponentActivity, treeUri: Uri) {
        activity.contentResolver.takePersistableUriPermission(treeUri, TAKE_FLAGS)
    }

    fun takeUri(uri: Uri) {
        // The temporary grant to this app's own package is made even without an activity. Only the
        // persistable grant below needs one.
        context.grantUriPermission(packageName, uri, TAKE_FLAGS)
        when (activity) {
            null -> L.w("该saf不是以activity构建，无法请求文件和持有文件权限")
            else -> takeUriPermission(activity!!, uri)
        }
    }

    fun releaseAllGrantedUri() {
        // Walks a copy of the permissions persisted for this app (releasing may change the list the
        // resolver returned), releases each and revokes it with the same read and write flags.
        val permissions = grantedUri.toList()
        for (permission in permissions) {
            val uri = permission.uri
            // Releasing the persisted grant and then revoking the temporary one undoes both grants
            // made in takeUri.
            context.contentResolver.releasePersistableUriPermission(uri, TAKE_FLAGS)
            releaseGrantedUri(uri)
        }
    }

    fun releaseGrantedUri(uri: Uri) {
        context.revokeUriPermission(uri, TAKE_FLAGS)
    }

    fun get(input: I?=null) {
        if (activity == null) {
            throw UninitializedPropertyAccessException("该saf不是以activity构建，无法请求文件和持有文件权限")
        }
        // This check comes after the activity check, so a helper built from a context always
        // reports the missing activity first.
        if (launcher == null) {
            throw UninitializedPropertyAccessException("未调用target()设置启动目的")
        }
        launcher!!.launch(input)
    }

    val grantedUri: List<UriPermission>
        get() = context.contentResolver.persistedUriPermissions
}
