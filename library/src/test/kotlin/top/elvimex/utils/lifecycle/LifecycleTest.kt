/*
 * Exercises the lifecycle helpers against a Robolectric AppCompatActivity: an MVI model, the
 * data-binding Observable model, coroutine launch helpers and their shared exception handler, an
 * event registry and a flow bus keyed by tag, tagged channels, and view models built from
 * constructor arguments. Most work is posted to the main looper, so idle() drains it before an
 * assertion reads the results. EventHelper, the bus, MessageHelper and CoroutineHelper are reached
 * statically, so what one test registers by tag or handler lives outside that test.
 */
package top.elvimex.utils.lifecycle

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.elvimex.utils.lifecycle.base.BaseMVIModel
import top.elvimex.utils.lifecycle.base.BaseModel
import top.elvimex.utils.lifecycle.base.IUiEffect
import top.elvimex.utils.lifecycle.base.IUiIntent
import top.elvimex.utils.lifecycle.base.IUiState
import top.elvimex.utils.lifecycle.helper.CoroutineHelper
import top.elvimex.utils.lifecycle.helper.EventHelper
import top.elvimex.utils.lifecycle.helper.MessageHelper
import top.elvimex.utils.lifecycle.helper.get
import top.elvimex.utils.lifecycle.helper.onDefault
import top.elvimex.utils.lifecycle.helper.onIo
import top.elvimex.utils.lifecycle.helper.onMain
import top.elvimex.utils.lifecycle.helper.onUnconfined
import top.elvimex.utils.lifecycle.helper.post
import top.elvimex.utils.lifecycle.helper.removeSubscribe
import top.elvimex.utils.lifecycle.helper.subscribe
import top.elvimex.utils.lifecycle.helper.tryPost
import top.elvimex.utils.lifecycle.helper.viewModel
import top.elvimex.utils.lifecycle.other.LoadingCallBack
import top.elvimex.utils.log.L
import top.elvimex.utils.log.LogLevel
import top.elvimex.utils.log.LogUtils.addPrinter

data class Count(val n: Int) : IUiState
data class Add(val by: Int) : IUiIntent
data class Toast(val text: String) : IUiEffect

class CounterModel : BaseMVIModel<Add, Count, Toast>() {
    /**
     * This is the first state every onState collector receives, which is why states begins with 0.
     */
    override val initUiState = Count(0)
    val handled = mutableListOf<Int>()

    override fun onIntent(intent: Add) {
        handled += intent.by
    }
}

class ParamModel(val name: String, val count: Int?) : ViewModel()

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun mviModelHandsOnIntentsStatesAndEffects() {
        val model = CounterModel()
        val states = mutableListOf<Int>()
        val evens = mutableListOf<Boolean>()
        val everyEven = mutableListOf<Boolean>()
        val effects = mutableListOf<String>()
        // The plain collector sees 0, 2 and 4. The selector maps each state to a Boolean, which is
        // true for all three. Without isRepeat, equal values in a row are dropped, so evens gets a
        // single true. With isRepeat, everyEven gets one true per state.
        model.onState(activity) { states += it.n }
        model.onState(activity, { it.n % 2 == 0 }) { evens += it }
        model.onState(activity, { it.n % 2 == 0 }, isRepeat = true) { everyEven += it }
        model.onEffect(activity) { effects += it.text }
        (1..3).forEach { model.sendUiIntent(Add(it)) }
        idle()
        assertEquals(listOf(1, 2, 3), model.handled)
        // Idling after each update lets the collectors see 2 before 4 is set.
        listOf(2, 4).forEach { n -> model.sendUiState { copy(n = n) }; idle() }
        assertEquals(listOf(0, 2, 4), states)
        assertEquals(4, model.uiStateFlow.value.n)
        assertEquals(listOf(true), evens)
        assertEquals(listOf(true, true, true), everyEven)
        model.sendUiEffect { Toast("hi") }
        // A builder that returns null sends no effect, so effects holds only "hi".
        model.sendUiEffect { null }
        idle()
        assertEquals(listOf("hi"), effects)
    }

    @Test
    fun observableModelNotifiesOnlyAddedCallbacks() {
        val model = BaseModel()
        val got = mutableListOf<Int>()
        val callback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) { got += propertyId }
        }
        // notifyChange reaches callbacks with property id 0, and notifyPropertyChanged passes the
        // given id. A removed callback hears nothing, so got ends as [0, 5].
        model.addOnPropertyChangedCallback(callback)
        model.notifyChange()
        model.notifyPropertyChanged(5)
        model.removeOnPropertyChangedCallback(callback)
        model.notifyPropertyChanged(6)
        assertEquals(listOf(0, 5), got)
        // With depth true, this lambda records the reason's length, which is 3 for "abc".
        val loading: LoadingCallBack = { reason, depth -> got += if (depth) reason!!.length else 0 }
        loading?.invoke("abc", true)
        assertEquals(3, got.last())
    }

    @Test
    fun coroutineHelpersRunOnTheirDispatcherAndReportFailures() {
        val seen = mutableMapOf<String, Any?>()
        runBlocking {
            // Each helper returns a Job, which is joined so that the map is filled before the
            // check. The dispatcher is read through the ContinuationInterceptor key.
            onIo { seen["io"] = coroutineContext[ContinuationInterceptor] }.join()
            onDefault { seen["default"] = coroutineContext[ContinuationInterceptor] }.join()
            onUnconfined { seen["unconfined"] = coroutineContext[ContinuationInterceptor] }.join()
        }
        onMain { seen["main"] = Looper.myLooper() == Looper.getMainLooper() }
        idle()
        assertEquals(mapOf("io" to Dispatchers.IO, "default" to Dispatchers.Default,
            "unconfined" to Dispatchers.Unconfined, "main" to true), seen)

        val errors = mutableListOf<String>()
        // With Unconfined the block runs at once, so its failure reaches the helper's handler
        // before the next line. The default handler logs one ERROR whose tag and text start with
        // "CoroutineHelper: " and name the exception.
        L.addPrinter { level, tag, text -> if (level == LogLevel.ERROR) errors += "$tag$text" }
        onUnconfined { error("boom") }
        assertTrue(errors.single().startsWith("CoroutineHelper: ") && errors.single().contains("IllegalStateException: boom"))
        // The handler is replaced and then restored so the logging handler is back for later code.
        // While the custom handler is installed, nothing is logged, so errors stays at one.
        val original = CoroutineHelper.getHandler()
        val caught = mutableListOf<Throwable>()
        CoroutineHelper.setDefaultHandler { _, e -> caught += e }
        onUnconfined { error("again") }
        CoroutineHelper.setDefaultHandler(original)
        assertEquals("again", caught.single().message)
        assertEquals(1, errors.size)
    }

    @Test
    fun eventsNotifySubscribersAndAreDroppedByTheirTag() {
        // Tags match by their string form, so 42 and "42" give the same event.
        val event = EventHelper.get<(String) -> Unit>(42)
        assertSame(event, EventHelper.get<(String) -> Unit>("42"))
        val got = mutableListOf<String>()
        val always: (String) -> Unit = { got += "always$it" }
        val single: (String) -> Unit = { got += "single$it" }
        // Trace: notify "1" reaches always and once, after which once is gone. "2" reaches always
        // only. singleRegistry replaces every subscriber, so "3" reaches only single.
        // Re-registering always and revoking single leaves always4.
        event.registry(always)
        event.once { got += "once$it" }
        runBlocking {
            event.notify { it("1") }
            event.notify { it("2") }
            event.singleRegistry(single)
            event.notify { it("3") }
            event.registry(always)
            event.revoked(single)
            event.notify { it("4") }
        }
        assertEquals(listOf("always1", "once1", "always2", "single3", "always4"), got)
        // drop returns true for a known tag and removes it, so the next get builds a new event.
        assertTrue(EventHelper.drop(42))
        assertNotSame(event, EventHelper.get<(String) -> Unit>(42))
    }

    @Test
    fun flowBusReachesEverySubscriberUntilRemoved() {
        val got = mutableListOf<String>()
        // Three forms of subscribe: suspending, bound to a lifecycle, and bound to a ViewModel.
        // idle() lets the launched ones start collecting before "1" is posted.
        activity.lifecycleScope.launch { subscribe<String>("bus") { got += "suspend$it" } }
        activity.lifecycleScope.launch { activity.lifecycle.subscribe<String>("bus") { got += "lifecycle$it" } }
        object : ViewModel() {}.subscribe<String>("bus") { got += "model$it" }
        idle()
        // tryPost does not suspend, while post needs a coroutine. Each of the two messages reaches
        // all three subscribers once, six in all. Their order is not fixed, hence the set
        // comparison plus the size check.
        tryPost("bus", "1")
        activity.lifecycleScope.launch { post("bus", "2") }
        idle()
        assertEquals(setOf("suspend1", "lifecycle1", "model1", "suspend2", "lifecycle2", "model2"), got.toSet())
        assertEquals(6, got.size)
        // After removeSubscribe, "3" reaches no subscriber of "bus".
        removeSubscribe("bus")
        tryPost("bus", "3")
        idle()
        assertEquals(6, got.size)

        // Creating "sticky" as sticky first makes a value posted before anyone collects reach a
        // later collector.
        get<String>("sticky", isSticky = true)
        tryPost("sticky", "last")
        activity.lifecycleScope.launch { get<String>("sticky").collect { got += it } }
        idle()
        assertEquals("last", got.last())
    }

    @Test
    fun messagesSendReceiveActAndClose() {
        val opened = mutableListOf<String>()
        val closed = mutableListOf<Pair<String, Throwable?>>()
        // onOpen fires on every tag call, including one that returns an existing channel, so "one"
        // appears twice.
        MessageHelper.addOnOpen { tag, _, _ -> opened += tag }.addOnClose { tag, _, cause -> closed += tag to cause }
        val one = MessageHelper.tag<String>("one", capacity = 1)
        // With capacity 1 the send completes without a receiver waiting, so the same coroutine can
        // then receive the value.
        assertEquals("hi", runBlocking { one.send("hi").receive() })
        assertSame(one, MessageHelper.tag<String>("one"))
        val acted = mutableListOf<String>()
        val actor = MessageHelper.tag<String>("actor", MessageHelper.MessageType.ACTOR).actor { acted += it }
        runBlocking { actor.send("x") }
        assertEquals(listOf("x"), acted)
        assertEquals(listOf("one", "one", "actor"), opened)
        val cause = Throwable("bye")
        // close passes its cause to onClose and drops the tag, so tag("one") builds a new channel
        // afterwards.
        one.close(cause)
        assertTrue(one.isClosed)
        assertEquals(listOf("one" to cause), closed)
        assertNotSame(one, MessageHelper.tag<String>("one"))
    }

    @Test
    fun viewModelsAreBuiltThroughTheMatchingConstructor() {
        // The ParamModel constructor that matches ("a", 3) is used. The model is kept per owner,
        // so a second request with other arguments returns the same instance. A fragment is its
        // own owner and builds its own model.
        val model by activity.viewModel<ParamModel>("a", 3)
        assertEquals("a" to 3, model.name to model.count)
        assertSame(model, activity.viewModel<ParamModel>("b", 4).value)
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        assertEquals("f", fragment.viewModel<ParamModel>("f", 1).value.name)
    }
}
