/*
 * Tests the storage-access helpers under Robolectric. SAFHelper and SAF.Grant register a picker
 * contract on a ComponentActivity; answer() replies to the picker through the shadow, and picked
 * tree URIs end up persisted in the content resolver, where SAF lists, finds and resolves them. IO
 * reads and writes text under filesDir, and SAF reads and writes a document through the Documents
 * provider registered for "docs". The activity starts only created, so tests that launch a picker
 * call start().resume() first.
 */
package top.elvimex.utils.saf

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.ContextWrapper
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.elvimex.utils.base.helper.SAFHelper
import top.elvimex.utils.log.L
import top.elvimex.utils.log.LogLevel
import top.elvimex.utils.log.LogUtils.addPrinter

@RunWith(RobolectricTestRunner::class)
class SafTest {
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
    private val activity = controller.get()
    private val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION

    /**
     * $name is inserted without encoding, so a name like "Documents%2Flogs" stays encoded in the
     * URI.
     */
    private fun tree(name: String) = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A$name")

    /** A document provider that opens each document in filesDir with the mode it is given, as a device's does. */
    class Documents : ContentProvider() {
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.filesDir, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** Answers the picker that the last launch started. */
    private fun answer(result: Int, data: Intent?) =
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, result, data)

    @Test
    fun safHelperLaunchesPersistsAndReleases() {
        val results = mutableListOf<Uri?>()
        // onResult receives every URI the picker returns.
        val helper = SAFHelper<Uri?, Uri?>(activity).target(ActivityResultContracts.OpenDocumentTree()).onResult { _, uri -> results += uri }
        controller.start().resume()
        helper.get(null)
        answer(Activity.RESULT_OK, Intent().setData(tree("Docs")))
        assertEquals(listOf(tree("Docs")), results)
        // A helper without target has no launcher, so get throws.
        assertThrows(UninitializedPropertyAccessException::class.java) { SAFHelper<Uri?, Uri?>(activity).get(null) }

        // takeUri persists the grant, which then shows in this helper's list and in the
        // resolver-wide list.
        helper.takeUri(tree("Docs"))
        assertEquals(listOf(tree("Docs")), helper.grantedUri.map { it.uri })
        assertEquals(listOf(tree("Docs")), SAFHelper.grantedUri(activity.contentResolver).map { it.uri })
        val revoked = mutableListOf<Uri>()
        // This wrapper is not an activity. target logs one WARN and get still throws, but release
        // works: it revokes through this context and clears the persisted grant.
        val plain = object : ContextWrapper(activity) {
            override fun revokeUriPermission(uri: Uri, modeFlags: Int) { revoked += uri }
        }
        val warnings = mutableListOf<String>()
        L.addPrinter { level, tag, _ -> if (level == LogLevel.WARN) warnings += tag }
        val plainHelper = SAFHelper<Uri?, Uri?>(plain).target(ActivityResultContracts.OpenDocumentTree())
        assertEquals(1, warnings.size)
        assertThrows(UninitializedPropertyAccessException::class.java) { plainHelper.get(null) }
        plainHelper.releaseAllGrantedUri()
        assertEquals(listOf(tree("Docs")), revoked)
        assertTrue(helper.grantedUri.isEmpty())
    }

    @Test
    fun ioReadsAndWritesUnderFilesDir() {
        // IO must be initialised before use. read ends every line with a newline, while write adds
        // none, which is why "z" joins "y". A missing file reads as empty.
        assertThrows(UninitializedPropertyAccessException::class.java) { IO.read("/a.txt") }
        IO.init(activity)
        IO.write("/a.txt", "x\ny")
        assertEquals("x\ny\n", IO.read("/a.txt"))
        IO.write("/a.txt", "z", append = true)
        assertEquals("x\nyz\n", File(activity.filesDir, "a.txt").readText() + "\n")
        assertEquals("", IO.read("/missing.txt"))
        val out = ByteArrayOutputStream()
        IO.write(out, "s\nt")
        assertEquals("s\nt\n", IO.read(ByteArrayInputStream(out.toByteArray())))
    }

    @Test
    fun safReadsWritesAndFindsPersistedTrees() {
        Robolectric.setupContentProvider(Documents::class.java, "docs")
        val document = Uri.parse("content://docs/saf.txt")
        // The second, shorter write must replace the whole draft; otherwise read would still show
        // the draft's tail.
        assertTrue(SAF.write(activity, document, "revenue: 150 (draft, to be revised)"))
        assertTrue(SAF.write(activity, document, "revenue: 175\nstatus: final"))
        assertEquals("revenue: 175\nstatus: final\n", SAF.read(activity, document))
        // The name comes back still encoded: Documents%2Flogs, not Documents/logs.
        assertEquals("Documents%2Flogs", SAF.getFileName(tree("Documents%2Flogs")))

        // Before any grant every lookup gives null. After granting Docs and then Music, index 1
        // and the partial name "Mus" both find Music. With no name, getDocumentFile gives the
        // first tree. getDocumentFileTree gives the /document/ URI of the tree root.
        assertNull(SAF.getUri(activity))
        assertNull(SAF.getUriByName(activity, "Music"))
        listOf("Docs", "Music").forEach { activity.contentResolver.takePersistableUriPermission(tree(it), flags) }
        assertEquals(listOf(tree("Docs"), tree("Music")), SAF.listUri(activity).map { it.uri })
        assertEquals(tree("Music"), SAF.getUri(activity, 1))
        assertEquals(tree("Music"), SAF.getUriByName(activity, "Mus"))
        assertEquals(tree("Docs"), SAF.getDocumentFile(activity)!!.uri)
        assertEquals(tree("Music"), SAF.getDocumentFile(activity, "Music", null)!!.uri)
        assertTrue(SAF.getDocumentFileTree(activity, 1)!!.uri.toString().endsWith("/document/primary%3AMusic"))
        assertTrue(SAF.getDocumentFileTree(activity, "Docs")!!.uri.toString().endsWith("/document/primary%3ADocs"))
        // With a parent directory, the name is searched among its children. saf.txt exists there
        // because the Documents provider wrote it into filesDir above.
        val inTree = SAF.getDocumentFile(activity, "saf.txt", DocumentFile.fromFile(activity.filesDir))
        assertEquals("saf.txt", inTree!!.name)
    }

    @Test
    fun grantPersistsAPickedTreeAndReportsACancel() {
        val events = mutableListOf<String>()
        // An OK result with a tree calls onSucceed with its URI and persists the grant. A cancel
        // with no data calls onFailed.
        val grant = SAF.Grant.with(activity).onSucceed { events += "succeed $it" }.onFailed { events += "failed" }
            .target(ActivityResultContracts.OpenDocumentTree())
        controller.start().resume()
        @Suppress("UNCHECKED_CAST")
        val launcher = grant.get() as ActivityResultLauncher<Uri?>
        launcher.launch(null)
        answer(Activity.RESULT_OK, Intent().setData(tree("Pics")))
        launcher.launch(null)
        answer(Activity.RESULT_CANCELED, null)
        assertEquals(listOf("succeed ${tree("Pics")}", "failed"), events)
        assertEquals(listOf(tree("Pics")), SAF.listUri(activity).map { it.uri })
    }
}
