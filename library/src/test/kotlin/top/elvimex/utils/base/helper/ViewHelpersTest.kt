/*
 * Robolectric tests for the list, drag, decoration, pager, click and edit helpers. The list helper
 * shows a RecyclerView of ItemUserBinding rows in a plain AppCompatActivity. The shown helper
 * drains the main looper, lays the view out at 480 by 800 and drains again, so the rows hold the
 * text the adapter actually bound.
 */
package top.elvimex.utils.base.helper

import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import top.elvimex.utils.base.R
import top.elvimex.utils.base.databinding.ItemUserBinding
import top.elvimex.utils.base.helper.item.ItemDecoration
import top.elvimex.utils.base.helper.item.ItemHelper
import top.elvimex.utils.base.util.view.BindUtil
import top.elvimex.utils.base.util.view.EditUtil

class PageA : Fragment() {
    /**
     * PageA writes page=A into its saved state, and PageB records whatever state it is created
     * with. The pager test uses this to tell whether PageA's state reached PageB.
     */
    override fun onSaveInstanceState(outState: Bundle) = outState.putString("page", "A")
}
class PageB : Fragment() {
    var restored: Bundle? = null
    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); restored = savedInstanceState }
}

@RunWith(RobolectricTestRunner::class)
class ViewHelpersTest {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()

    private fun <V : View> shown(view: V): V {
        shadowOf(Looper.getMainLooper()).idle()
        view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    private fun list(vararg items: String): Pair<RecyclerView, AdapterHelper<String>> {
        val adapter = AdapterHelper(mutableListOf(*items), R.layout.item_user, ItemUserBinding.BR_USER)
        val recycler = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            // With no item animator, adds, removes and moves show in the children right after
            // layout instead of after an animation.
            itemAnimator = null
            this.adapter = adapter
        }
        activity.setContentView(recycler)
        return recycler to adapter
    }

    private fun rows(recycler: RecyclerView) = shown(recycler).children.map { (it as TextView).text.toString() }.toList()

    @Test
    fun adapterChangesTheListAndTheRows() {
        val (recycler, adapter) = list("a", "b")
        assertEquals(listOf("a", "b"), rows(recycler))
        // Trace: a,b becomes z,a,b after the insert at 0, z,a,b,c after the append, then z,A,b,c
        // after index 1 is replaced.
        adapter.addItem(0, "z")
        adapter.addItem("c")
        adapter.changeItem(1, "A")
        assertEquals(listOf("z", "A", "b", "c"), rows(recycler))
        // Removing index 0 and then the value b leaves A,c.
        adapter.removeItem(0)
        adapter.removeItem("b")
        assertEquals(listOf("A", "c"), rows(recycler))
        // A value that is not in the list throws IndexOutOfBoundsException rather than being
        // ignored.
        assertThrows(IndexOutOfBoundsException::class.java) { adapter.removeItem("nope") }
        adapter.changeAllItem(mutableListOf("x", "y"))
        assertEquals(listOf("x", "y"), rows(recycler))
        // After insertRangeItem with the four-item list, start 1 and count 2, the rows show
        // x,p,q,y.
        adapter.insertRangeItem(mutableListOf("x", "p", "q", "y"), 1, 2)
        assertEquals(listOf("x", "p", "q", "y"), rows(recycler))
    }

    @Test
    fun draggingARowMovesIt() {
        val (recycler, adapter) = list("a", "b", "c")
        rows(recycler)
        val touchHelper = ItemHelper.getItemTouchHelper(adapter).apply { attachToRecyclerView(recycler) }
        // ItemTouchHelper keeps its callback in a private field, so reflection fetches it to call
        // onMove directly.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(touchHelper) as ItemTouchHelper.Callback
        val moves = mutableListOf<Pair<Int, Int>>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) { moves += fromPosition to toPosition }
        })
        val holders = (0..2).map { recycler.findViewHolderForAdapterPosition(it)!! }
        // Dragging row 0 onto row 2 returns true, leaves b,c,a and reports exactly one move, from
        // 0 to 2.
        assertTrue(callback.onMove(recycler, holders[0], holders[2]))
        assertEquals(listOf("b", "c", "a"), adapter.itemData)
        assertEquals(listOf(0 to 2), moves)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun decorationGivesLeftToTheFirstColumnAndTopToTheFirstRow() {
        val (recycler, _) = list("0", "1", "2", "3", "4")
        // At xhdpi one dp is two pixels, so the spacings 1,2,3,4 become 2,4,6,8. With three
        // columns, item 0 gets left 2 and top 6. Item 2 is in the first row but not the first
        // column, so only its left drops to 0. Item 4 is in the second row, so it loses the top as
        // well.
        val decoration = ItemDecoration(1, 2, 3, 4, columns = 3)
        val offsets = rows(recycler).indices.map { position ->
            Rect().also { decoration.getItemOffsets(it, recycler.getChildAt(position), recycler, RecyclerView.State()) }
        }
        assertEquals(Rect(2, 6, 4, 8), offsets[0])
        assertEquals(Rect(0, 6, 4, 8), offsets[2])
        assertEquals(Rect(0, 0, 4, 8), offsets[4])
    }

    @Test
    fun pagerAdapterFindsThePageFragments() {
        val pager = ViewPager2(activity)
        val adapter = FragmentPagerAdapterHelper(activity, mutableListOf(PageA::class.java, PageB::class.java))
        pager.adapter = adapter
        activity.setContentView(pager)
        assertTrue(shown(pager).let { adapter.getItem(0) } is PageA)
        pager.setCurrentItem(1, false)
        assertTrue(shown(pager).let { adapter.getItem(1) } is PageB)
        // addItem returns the new page's index, which is 2 after the two existing pages.
        assertEquals(2, adapter.addItem(Fragment::class.java))
        // With no cached pages, a page scrolled away saves its state under its item id.
        (pager.getChildAt(0) as RecyclerView).setItemViewCacheSize(0)
        pager.setCurrentItem(2, false)
        shown(pager)
        // Removing PageA moves PageB to index 0. PageA's state was saved under PageA's own item
        // id, so PageB is created without page=A, and the count goes from 3 back to 2.
        adapter.removeItem(PageA::class.java)
        pager.setCurrentItem(0, false)
        assertEquals(null, (shown(pager).let { adapter.getItem(0) } as PageB).restored?.getString("page"))
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun clickBindingLivesWithTheViewsLifecycleOwner() {
        val button = View(activity).also { activity.setContentView(it) }
        var clicks = 0
        // The click is counted only after the main looper runs. Destroying the activity takes the
        // listener off the view.
        BindUtil.setClick(button) { clicks++ }
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, clicks)
        controller.pause().stop().destroy()
        assertFalse(button.hasOnClickListeners())

        val orphan = View(activity)
        // A view that was never attached has no lifecycle owner, so no listener is set and one
        // BindUtil log entry is written instead.
        BindUtil.setClick(orphan) { clicks++ }
        assertFalse(orphan.hasOnClickListeners())
        assertEquals(1, ShadowLog.getLogsForTag("BindUtil").size)
    }

    @Test
    fun wordBeforeTheCaretIsReportedOnEachChange() {
        val edit = EditText(activity)
        val words = mutableListOf<String>()
        // Each change reports the text between the last whitespace match and the caret, so typing
        // foo bar ends with bar.
        EditUtil.initOnWord(Regex("\\s"), edit) { words += it }
        "foo bar".forEach { edit.text.insert(edit.selectionStart, it.toString()) }
        assertEquals("bar", words.last())
        // With the caret after foo and its space, changing the r that follows it to z reports the
        // empty text before the caret.
        edit.setSelection(4)
        edit.text.replace(6, 7, "z")
        assertEquals("", words.last())
    }
}
