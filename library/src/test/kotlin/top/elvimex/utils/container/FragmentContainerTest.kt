/*
 * Tests how FragmentContainer opens a fragment inside ContainActivity. start() asks
 * FragmentContainer to launch TextFragment with the argument "x", drains the main looper, and
 * returns the Intent that Robolectric recorded. The tests then either feed that Intent to a real
 * ContainActivity or read its id extra and flags. RecordingCallback keeps its call list in a
 * companion object, so every test shares it; that is why the first test clears it before
 * registering the class.
 */
package top.elvimex.utils.container

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.elvimex.utils.base.R
import top.elvimex.utils.log.L
import top.elvimex.utils.log.LogLevel
import top.elvimex.utils.log.LogUtils.addPrinter

class TextFragment(val text: String) : Fragment()

class RecordingCallback(activity: ContainActivity, config: ContainConfig, params: List<Any>?) :
    ContainCallback(activity, config, params) {
    override fun onLoaded() { calls += "onLoaded" }
    override fun onSucceed() { calls += "onSucceed" }
    override fun onFailed() { calls += "onFailed" }

    companion object { val calls = mutableListOf<String>() }
}

@RunWith(RobolectricTestRunner::class)
class FragmentContainerTest {
    private val caller = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The initializer is passed on as the ContainConfig setup and is null by default. idle() lets
     * posted launch work run before nextStartedActivity is read.
     */
    private fun start(initializer: (ContainConfig.() -> Unit)? = null): Intent {
        FragmentContainer.startFragment(caller, TextFragment::class.java, arrayOf("x"), initializer)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(caller).nextStartedActivity
    }

    @Test
    fun startFragmentOpensContainActivityWithTheFragment() {
        RecordingCallback.calls.clear()
        FragmentContainer.callback(RecordingCallback::class.java)
        val intent = start()
        assertEquals(ContainActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(ContainActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.layout_container) as TextFragment
        assertEquals("x", fragment.text)
        // When the fragment is found, the registered callback class gets onLoaded and then
        // onSucceed, and never onFailed. The assertion depends on that order.
        assertEquals(listOf("onLoaded", "onSucceed"), RecordingCallback.calls)
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.txt_tip).visibility)
    }

    @Test
    fun unknownIdShowsTheTipAndLogsAnError() {
        val errors = mutableListOf<String>()
        L.addPrinter { level, tag, _ -> if (level == LogLevel.ERROR) errors += tag }
        // No config is stored under -1. ContainActivity therefore shows txt_tip instead of a
        // fragment and logs exactly one ERROR, with the tag checked below.
        val intent = Intent(caller, ContainActivity::class.java).putExtra(FragmentContainer.TAG_ID, -1)
        val activity = Robolectric.buildActivity(ContainActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.txt_tip).visibility)
        assertEquals(listOf("传入id为空，无法显示页面"), errors)
    }

    @Test
    fun destroyedConfigsGoAfterTheDelayUnlessReadAgain() {
        // Two launches give two ids, and both are destroyed at once. After 1.8 s only the id that
        // was not read again has no config. So destroy removes the config after a delay, and
        // reading it in that time keeps it.
        val (dropped, read) = List(2) { start().getIntExtra(FragmentContainer.TAG_ID, 0) }
        FragmentContainer.destroy(dropped)
        FragmentContainer.destroy(read)
        assertNotNull(FragmentContainer.config(read))
        Thread.sleep(1800)
        assertNull(FragmentContainer.config(dropped))
        assertNotNull(FragmentContainer.config(read))
    }

    @Test
    fun newTaskConfigsOpenInTheirOwnTask() {
        // With isNewTask, both flags must be set; by default, neither is. Masking with both flags
        // checks this in a single comparison each.
        val newTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        assertEquals(newTask, start { isNewTask = true }.flags and newTask)
        assertEquals(0, start().flags and newTask)
    }
}
