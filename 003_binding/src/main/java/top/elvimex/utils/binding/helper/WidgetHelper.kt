/*
 * Builds RemoteViews for the home-screen widgets of one provider class through a fluent chain and
 * pushes them to those widgets. layout() must come first, because img, text, click, setMethod and
 * update() all read the views property, which throws WidgetHelperException until a layout is set.
 * Updates and image loads go to the ids given to targetWidget, or else to all the provider's
 * widget ids read at construction. click stores callbacks in this instance keyed by action, and
 * regeditClick runs the matching one when it is called with a received action.
 */
package top.elvimex.utils.binding.helper

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.AppWidgetTarget

@SuppressLint("CheckResult")
class WidgetHelper(context: Context, private val providerClass: Class<*>) {
    private val appContext: Context = context.applicationContext
    /**
     * Read once at construction, so widgets added later are not included in this instance.
     */
    val appWidgetIds: IntArray =
        appWidgetManager.getAppWidgetIds(ComponentName(appContext, providerClass))
    private var layoutId: Int? = null
    private var _views: RemoteViews? = null
    private var _targetWidgetIds: IntArray? = null
    /**
     * Keys are "action.widgetId" strings and values are the callbacks given to click; regeditClick
     * looks them up.
     */
    private var clickEvent: HashMap<String, (Context) -> Unit> = HashMap()
    /**
     * Set once regeditClick has run or the reminder has been logged, so the reminder appears at
     * most once per instance.
     */
    private var isTipsCalledRegeditClickEvent: Boolean = false

    companion object {
        fun with(context: Context, providerClass: Class<*>): WidgetHelper {
            Log.d("WidgetHelper", "新建WidgetHelper")
            return WidgetHelper(context, providerClass)
        }
    }

    private fun setLayoutId(value: Int) {
        layoutId = value
        _views = RemoteViews(appContext.packageName, layoutId!!)
    }

    private val views: RemoteViews
        get() {
            // Guards every builder step, since without layout() there is no RemoteViews to modify.
            if (layoutId == null || _views == null) throw WidgetHelperException("RemoteViews为null，可能未定义layoutId")
            return _views!!
        }

    private val appWidgetManager: AppWidgetManager
        get() = AppWidgetManager.getInstance(appContext)


    private val targetWidgetIds: IntArray
        get() {
            if (_targetWidgetIds == null) {
                Log.w("WidgetHelper", "targetWidgetIds为null，默认所有WidgetIds")
                return appWidgetIds
            }
            return _targetWidgetIds!!
        }

    fun layout(layoutId: Int): WidgetHelper {
        setLayoutId(layoutId)
        return this
    }

    fun targetWidget(targetWidgetIds: IntArray): WidgetHelper {
        _targetWidgetIds = targetWidgetIds
        return this
    }

    /**
     * 需要加载网络图片构建
     */
    fun img(imgViewId: Int, url: String): WidgetHelper {
        // The target captures the current views and target ids; Glide loads the bitmap
        // asynchronously, then the target sets it on imgViewId and updates those widgets itself.
        AppWidgetTarget(
            appContext,
            imgViewId,
            this.views,
            *this.targetWidgetIds
        ).apply {
            Glide.with(appContext).asBitmap().load(url)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(this)
        }
        return this
    }

    fun text(textViewId: Int, text: String): WidgetHelper {
        views.setTextViewText(textViewId, text)
        return this
    }

    fun regeditClick(context: Context, action: String){
        isTipsCalledRegeditClickEvent = true
        // Keys are unique, so at most one callback runs; an action with no registered callback
        // does nothing.
        for (event in clickEvent) {
            if (action == event.key) {
                event.value.invoke(context)
                break
            }
        }
    }

    /**
     *      在onReceive中回调regeditClick，必定会匹配
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    fun click(viewId: Int, widgetId: Int, action: String, callback: Context.() -> Unit): WidgetHelper {
        // The widget id is appended so the same action on different widgets gets its own key and
        // intent action; e.g. action "refresh" on widget 7 becomes "refresh.7", the exact string
        // regeditClick must receive.
        clickEvent["$action.$widgetId"] = callback
        // The broadcast goes to providerClass, whose onReceive gets this intent and can pass its
        // action to regeditClick.
        val intent = Intent(appContext, providerClass).apply {
            this.action = "$action.$widgetId"
        }
        val pIntent = PendingIntent.getBroadcast(
            appContext,
            0,
            intent,
            0
        )
        views.setOnClickPendingIntent(viewId, pIntent)
        if (!isTipsCalledRegeditClickEvent) {
            isTipsCalledRegeditClickEvent = true
            Log.d("WidgetHelper", "目前未曾调用regeditClick，请务必在onReceive中调用regeditClick")
        }
        return this
    }

    /*按value的类型调用RemoteViews对应的set方法*/
    fun setMethod(viewId: Int, methodName: String, value: Any): WidgetHelper {
        // A value of any type not listed here is ignored; e.g. 5 goes to setInt and "x" goes to
        // setString.
        when (value) {
            is Boolean -> views.setBoolean(viewId, methodName, value)
            is Bitmap -> views.setBitmap(viewId, methodName, value)
            is Int -> views.setInt(viewId, methodName, value)
            is Byte -> views.setByte(viewId, methodName, value)
            is Uri -> views.setUri(viewId, methodName, value)
            is Bundle -> views.setBundle(viewId, methodName, value)
            is Char -> views.setChar(viewId, methodName, value)
            is Double -> views.setDouble(viewId, methodName, value)
            is Float -> views.setFloat(viewId, methodName, value)
            is Long -> views.setLong(viewId, methodName, value)
            is Short -> views.setShort(viewId, methodName, value)
            is String -> views.setString(viewId, methodName, value)
        }
        // Icon is checked separately because RemoteViews.setIcon exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && value is Icon)
            views.setIcon(viewId, methodName, value)
        return this
    }

    fun options(widgetId: Int): Bundle? {
        return appWidgetManager.getAppWidgetOptions(widgetId)
    }

    fun options(widgetId: Int, options: Bundle) {
        appWidgetManager.updateAppWidgetOptions(widgetId, options)
    }

    fun update(views: RemoteViews) {
        update(targetWidgetIds, views)
    }

    fun update() {
        update(targetWidgetIds, views)
    }

    fun update(ids: IntArray, views: RemoteViews) {
        appWidgetManager.updateAppWidget(ids, views)
    }
}
