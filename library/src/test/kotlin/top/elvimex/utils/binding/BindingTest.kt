/*
 * Robolectric tests for BindingHelper's image loading and for WidgetHelper. A 4 by 4 red bitmap,
 * also saved as a PNG in the cache, lets a test check the exact pixel that ends up in a view. The
 * await helper drains the main looper for up to ten seconds so Glide's background work can post
 * its results.
 */
package top.elvimex.utils.binding

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.elvimex.utils.base.R
import top.elvimex.utils.binding.helper.BindingHelper
import top.elvimex.utils.binding.helper.WidgetHelper
import top.elvimex.utils.binding.helper.WidgetHelperException

class TestWidget : AppWidgetProvider()

@RunWith(RobolectricTestRunner::class)
class BindingTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    private val redFile = File(activity.cacheDir, "red.png").apply { outputStream().use { red.compress(Bitmap.CompressFormat.PNG, 100, it) } }

    /** Lets Glide's background threads finish and post to the main thread. */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // Stops as soon as done is true, otherwise at the deadline, leaving the assertions to
        // fail.
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun imageAdaptersLoadUrlsResourcesAndBitmaps() {
        // A fixed 4 by 4 size gives the loader a target size without a layout pass.
        val views = List(3) { ImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(4, 4) } }
        BindingHelper.loadImage(views[0], Uri.fromFile(redFile).toString())
        BindingHelper.loadImage(views[1], R.drawable.dot)
        BindingHelper.loadImage(views[2], red)
        // A null view is accepted without throwing.
        BindingHelper.loadImage(null, "nothing")
        await { views.all { it.drawable != null } }
        assertEquals(Color.RED, (views[0].drawable as BitmapDrawable).bitmap.getPixel(0, 0))
        assertTrue(views[1].drawable != null)
        assertEquals(Color.RED, (views[2].drawable as BitmapDrawable).bitmap.getPixel(0, 0))
    }

    @Test
    fun widgetHelperPutsViewsOnTheProvidersWidgets() {
        val manager = shadowOf(AppWidgetManager.getInstance(activity))
        // Two TestWidget widgets are created, and with finds exactly their ids.
        val ids = manager.createWidgets(TestWidget::class.java, R.layout.widget_text, 2)
        val helper = WidgetHelper.with(activity, TestWidget::class.java)
        assertEquals(ids.toList(), helper.appWidgetIds.toList())
        // Setting text before a layout is chosen throws WidgetHelperException.
        assertThrows(WidgetHelperException::class.java) { helper.text(R.id.widget_text, "early") }

        var clicks = 0
        // Only ids[0] is targeted, so ids[1] keeps its original text. setMethod calls
        // setMaxLines(2) by name, and click wires a broadcast whose action is the given prefix
        // plus the widget id.
        helper.layout(R.layout.widget_text).targetWidget(intArrayOf(ids[0]))
            .text(R.id.widget_text, "hello")
            .setMethod(R.id.widget_text, "setMaxLines", 2)
            .click(R.id.widget_text, ids[0], "top.elvimex.CLICK") { clicks++ }
            .update()
        val text = manager.getViewFor(ids[0]).findViewById<TextView>(R.id.widget_text)
        assertEquals("hello" to 2, text.text.toString() to text.maxLines)
        assertNotEquals("hello", manager.getViewFor(ids[1]).findViewById<TextView>(R.id.widget_text).text.toString())
        text.performClick()
        assertEquals("top.elvimex.CLICK.${ids[0]}", shadowOf(activity.application).broadcastIntents.last().action)
        // Of the two actions passed to regeditClick, only one runs the lambda, since clicks ends
        // at 1.
        helper.regeditClick(activity, "top.elvimex.CLICK.${ids[1]}")
        helper.regeditClick(activity, "top.elvimex.CLICK.${ids[0]}")
        assertEquals(1, clicks)

        helper.options(ids[0], Bundle().apply { putInt("k", 5) })
        // Options written for a widget are read back through the same helper.
        assertEquals(5, helper.options(ids[0])!!.getInt("k"))

        // img loads the file into the widget's image view asynchronously, hence the wait.
        helper.img(R.id.widget_img, Uri.fromFile(redFile).toString())
        await { manager.getViewFor(ids[0]).findViewById<ImageView>(R.id.widget_img).drawable != null }
        val image = manager.getViewFor(ids[0]).findViewById<ImageView>(R.id.widget_img).drawable as BitmapDrawable
        assertEquals(Color.RED, image.bitmap.getPixel(0, 0))
    }
}
