/*
 * Robolectric tests for the base activity, fragment, preference screen, service and the Room alias
 * annotations, each exercised through a small subclass that exposes what the test checks.
 * Activities are started through startHook. Lifecycle text logged under the tag Life is collected
 * by a printer added to L.
 */
package top.elvimex.utils.base

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.Fragment
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import top.elvimex.utils.ColumnInfoAnnotation
import top.elvimex.utils.EntityAnnotation
import top.elvimex.utils.Id
import top.elvimex.utils.IgnoredByRoom
import top.elvimex.utils.IndexAnnotation
import top.elvimex.utils.base.base.BaseActivity
import top.elvimex.utils.base.base.BaseFragment
import top.elvimex.utils.base.base.BasePreference
import top.elvimex.utils.base.base.BaseService
import top.elvimex.utils.base.base.Item
import top.elvimex.utils.base.base.VariableName
import top.elvimex.utils.base.databinding.ItemUserBinding
import top.elvimex.utils.base.helper.inflate
import top.elvimex.utils.base.helper.setIconsVisible
import top.elvimex.utils.base.util.system.RestartUtil
import top.elvimex.utils.lifecycle.base.BaseViewModel
import top.elvimex.utils.log.L
import top.elvimex.utils.log.LogUtils.addPrinter

class HookActivity : BaseActivity() {
    var hooked = false
    /**
     * The inflate delegate's block sets BR_USER to "ann", which the binding test reads back from
     * the row's TextView.
     */
    val binding by inflate<ItemUserBinding> { setVariable(ItemUserBinding.BR_USER, "ann") }

    /**
     * Overrides the base class's no-argument onCreate; hooked becomes true only if the base
     * activity calls it.
     */
    override fun onCreate() {
        hooked = true
        isAutoDarkBar = autoDarkBar
        setContentView(binding.root)
    }

    /**
     * Kept in the companion so a test can choose the bar mode before Robolectric builds the
     * activity.
     */
    companion object { var autoDarkBar = true }
}

class BoundFragment : BaseFragment() {
    val binding by inflate<ItemUserBinding> { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = binding.root
}

class SettingsFragment : BasePreference() {
    /**
     * These tell BasePreference which XML screen to show and, as the storage test checks, which
     * SharedPreferences file holds its values.
     */
    override val resource = R.xml.test_preferences
    override val name = "settings"
    val clicks = mutableListOf<String>()

    override fun onClick(key: String, preference: Preference) { clicks += key }
}

class EchoService : BaseService<EchoService>()

/**
 * Uses only the library's alias annotations; roomAliasesAnnotateAnEntity checks that they compile
 * to Room's.
 */
@EntityAnnotation(tableName = "users", indices = [IndexAnnotation("name")])
class UserEntity(@Id @ColumnInfoAnnotation(name = "user_name") val name: String, @IgnoredByRoom val cache: String)

@RunWith(RobolectricTestRunner::class)
class BaseTest {
    private val lifeLogs = mutableListOf<String>()

    init {
        // JUnit builds a new BaseTest for each test, so each test adds its own printer and keeps
        // its own list of Life-tagged text.
        L.addPrinter { _, tag, text -> if (tag == "Life") lifeLogs += text }
    }

    /**
     * True when the light status bar appearance bit is set, that is, when dark icons are asked
     * for.
     */
    private fun lightStatusBar(activity: Activity) =
        activity.window.insetsController!!.systemBarsAppearance and APPEARANCE_LIGHT_STATUS_BARS != 0

    private fun startHook(autoDarkBar: Boolean = true): HookActivity {
        HookActivity.autoDarkBar = autoDarkBar
        return Robolectric.buildActivity(HookActivity::class.java).setup().get()
    }

    @Test
    fun baseActivityLogsItsLifecycleRunsTheHookAndDarkensTheBarIcons() {
        val activity = startHook()
        assertTrue(activity.hooked)
        // With autoDarkBar on and the default day configuration, the base activity asks for a
        // light status bar.
        assertTrue(lightStatusBar(activity))
        // Each event must appear in a Life log as the activity's toString, a new line, the bar
        // character and the event name.
        listOf("ON_CREATE", "ON_START", "ON_RESUME").forEach { event ->
            assertTrue(event, lifeLogs.any { it.contains("$activity\n┃$event") })
        }
        assertTrue(!lightStatusBar(startHook(autoDarkBar = false)))
    }

    @Test
    @Config(qualifiers = "night")
    fun baseActivityKeepsLightIconsInNightMode() {
        // The night qualifier makes the same default activity keep light icons, so the auto mode
        // follows the configuration.
        assertTrue(!lightStatusBar(startHook()))
    }

    @Test
    fun bindingsAndFragmentsReachTheirActivityAndLifecycle() {
        val activity = startHook()
        assertEquals("ann", activity.binding.name.text)
        val fragment = BoundFragment()
        // commitNow attaches the fragment at once, so its activity, its view lifecycle owner and
        // its resume log can be checked right after.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertSame(activity, fragment.activity)
        // The delegate gives the binding the view lifecycle owner, not the fragment itself.
        assertSame(fragment.viewLifecycleOwner, fragment.binding.lifecycleOwner)
        // The base fragment answers onKeyDown with true, even for key code 0 and a null event.
        assertTrue(fragment.onKeyDown(0, null))
        assertTrue(lifeLogs.any { it.contains("$fragment\n┃ON_RESUME") })
    }

    @Test
    fun preferencesAreStoredUnderTheirNameAndKeyedClicksReachOnClick() {
        val fragment = SettingsFragment()
        startHook().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Clicking the checkbox flips it and saves true under flag in the settings file.
        fragment.findPreference<CheckBoxPreference>("flag")!!.performClick()
        // The second entry on the screen is clicked as well, yet clicks ends up holding only flag,
        // so that click never reaches onClick.
        fragment.preferenceScreen.getPreference(1).performClick()
        val stored = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)
        assertTrue(stored.getBoolean("flag", false))
        assertEquals(listOf("flag"), fragment.clicks)
    }

    @Test
    fun boundServiceHandsOutItself() {
        val service = Robolectric.buildService(EchoService::class.java).create().get()
        assertSame(service, (service.onBind(Intent()) as BaseService.MainBinder<*>).service)
    }

    @Test
    fun delegatesReadTheirPropertyName() {
        // Both delegates return the name of the property they back, here userName and tag.
        val userName by Item()
        val tag by VariableName
        assertEquals("userName" to "tag", userName to tag)
    }

    @Test
    fun menuIconsAreMadeVisible() {
        val app = RuntimeEnvironment.getApplication()
        val menus = listOf(MenuBuilder(app), MenuBuilder(app))
        setIconsVisible(menus[0], true)
        BaseViewModel().setIconsVisible(menus[1], true)
        // MenuBuilder keeps optional icon visibility behind a non-public getter, so the test reads
        // it by reflection.
        val visible = MenuBuilder::class.java.getDeclaredMethod("getOptionalIconsVisible").apply { isAccessible = true }
        assertTrue(menus.all { visible.invoke(it) as Boolean })
    }

    @Test
    fun restartStartsTheLaunchIntentAfterTheDelay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A launcher activity is registered for the package so the restart has a launch intent to
        // resolve.
        val main = ComponentName(activity, "top.elvimex.Main")
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(main)
            addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        RestartUtil.restart(activity, 1000)
        // After 999 of the 1000 ms nothing has started; one more millisecond fires the delayed
        // start.
        ShadowLooper.idleMainLooper(999, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertNull(shadowOf(activity.application).nextStartedActivity)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS)
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(main, intent.component)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags and
            (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    @Test
    fun roomAliasesAnnotateAnEntity() {
        // ISO-8859-1 maps each byte of the class file to one char, so Room's type descriptors can
        // be found in it as plain text.
        val bytes = String(UserEntity::class.java.getResourceAsStream("UserEntity.class")!!.readBytes(), Charsets.ISO_8859_1)
        listOf("Entity", "Index", "PrimaryKey", "ColumnInfo", "Ignore").forEach {
            assertTrue(it, bytes.contains("Landroidx/room/$it;"))
        }
    }
}
