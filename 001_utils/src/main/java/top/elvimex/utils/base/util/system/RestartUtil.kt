package top.elvimex.utils.base.util.system

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Process
import kotlin.system.exitProcess

/**
 * @Description: app重启
 */
object RestartUtil {

    /**
     * 通过指定的activity重启App
     *
     * @param activity   任意一个activity或者其子类
     * @param delay 多长时间后重启
     */
    fun restart(activity: Activity, delay: Long) {
        // Posting to the main looper runs the relaunch on the UI thread after delay milliseconds,
        // whichever thread calls this.
        val handler = Handler(Looper.getMainLooper())
        val runnable = Runnable {
            // Throws inside the delayed runnable if the package has no launch intent.
            val intent = activity.packageManager.getLaunchIntentForPackage(
                activity.packageName
            )!!
            // CLEAR_TASK only takes effect together with NEW_TASK, which is also required when
            // starting from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.applicationContext.startActivity(intent)
        }
        handler.postDelayed(runnable, delay)
    }

    /**
     * 重启 app
     * @receiver Context
     */
    fun restart(context: Context) {
        val intent = context
            .packageManager
            .getLaunchIntentForPackage(context.packageName)

        // With no launch intent the process is still killed, just not relaunched.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Needed when context is not an activity, for example the application or a service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        // 杀死该应用进程
        Process.killProcess(Process.myPid())
        // Only reached if killProcess returns.
        exitProcess(0)
    }
}
