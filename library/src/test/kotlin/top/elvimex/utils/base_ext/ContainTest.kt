/*
 * Robolectric tests for FragmentContainer. A plain activity calls start or startFragment, and
 * opened builds a ContainActivity from the intent that call started. A RecordingCallBack stores
 * each hook's name, so the tests can check which hooks fire and in what order.
 */
package top.elvimex.utils.base_ext

import android.app.Activity
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.elvimex.utils.base_ext.activity.contain.ContainActivity
import top.elvimex.utils.base_ext.activity.contain.FragmentContainer
import top.elvimex.utils.base_ext.activity.contain.FragmentContainer.startFragment
import top.elvimex.utils.base_ext.activity.contain.IContainCallBack

class RecordingCallBack : IContainCallBack {
    val calls = mutableListOf<String>()
    override fun onLoad(activity: ContainActivity) { calls += "onLoad" }
    override fun onCreate() { calls += "onCreate" }
    override fun onLoaded() { calls += "onLoaded" }
    override fun onSucceed() { calls += "onSucceed" }
    override fun onFailed() { calls += "onFailed" }
    override fun onStart() { calls += "onStart" }
    override fun onResume() { calls += "onResume" }
    override fun onPause() { calls += "onPause" }
    override fun onStop() { calls += "onStop" }
    override fun onDestroy() { calls += "onDestroy" }
}

@RunWith(RobolectricTestRunner::class)
class ContainTest {
    /**
     * The caller exists only to record the intent that starting the container sends.
     */
    private val caller = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun opened() = Robolectric.buildActivity(ContainActivity::class.java, shadowOf(caller).nextStartedActivity).setup()

    /**
     * True when the action bar shows the up arrow.
     */
    private fun homeAsUp(activity: ContainActivity) =
        activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0

    @Test
    fun withTitleTagBackAndCallbackShowsTheFragment() {
        val fragment = Fragment()
        val callBack = RecordingCallBack()
        // The builder carries the fragment, title, tag, up arrow and callback to the opened
        // activity.
        FragmentContainer.with(fragment).title("T").tag("t").back(true).callback(callBack).start(caller)
        val controller = opened()
        val activity = controller.get()
        assertSame(fragment, activity.supportFragmentManager.findFragmentByTag("t"))
        assertEquals("T", activity.supportActionBar!!.title)
        assertTrue(homeAsUp(activity))
        // Clicking home, which is shown because back was true, finishes the activity.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        // onSucceed comes between onCreate and onLoaded, and the lifecycle hooks follow in order.
        assertEquals(listOf("onLoad", "onCreate", "onSucceed", "onLoaded", "onStart", "onResume", "onPause", "onStop",
            "onDestroy"), callBack.calls)
    }

    @Test
    fun startFragmentWithoutBackHasNoHomeAsUp() {
        val fragment = Fragment()
        val callBack = RecordingCallBack()
        // startFragment is an extension declared inside FragmentContainer, so it is reached only
        // in that scope, here through with.
        with(FragmentContainer) { caller.startFragment(fragment, title = "T2", backAble = false, callback = callBack) }
        val activity = opened().get()
        assertSame(fragment, activity.supportFragmentManager.fragments.single())
        assertEquals("T2", activity.supportActionBar!!.title)
        assertTrue(!homeAsUp(activity))
        assertTrue("onSucceed" in callBack.calls)
    }

    @Test
    fun launchWithoutFragmentShowsTheTipAndFails() {
        val callBack = RecordingCallBack()
        // With no fragment given, the tip view is shown and onFailed takes onSucceed's place.
        FragmentContainer.callback(callBack).start(caller)
        val activity = opened().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.contain_txt_tip).visibility)
        assertEquals(listOf("onLoad", "onCreate", "onFailed", "onLoaded"), callBack.calls.take(4))
    }
}
