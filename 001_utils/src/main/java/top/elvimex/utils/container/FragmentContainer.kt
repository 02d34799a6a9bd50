/*
 * Starts a container activity for a fragment class and keeps its ContainConfig in a shared map
 * under a generated id, sent as the intent extra "id". config(id) returns that config and cancels
 * any pending removal, while destroy(id) removes it after 1.5 seconds.
 */
package top.elvimex.utils.container

import android.content.Context
import android.content.Intent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.elvimex.utils.lifecycle.helper.onMain

/**
 * Activity容器管理器
 */
object FragmentContainer {
  internal val configMap by lazy { ConcurrentHashMap<Int, ContainConfig>() }
  internal val jobMap by lazy { ConcurrentHashMap<Int, Job>() }
  private val dispatcher by lazy { CoroutineScope(Dispatchers.IO) }

  fun startFragment(
    context: Context, fragmentClass: Class<*>, params: Array<Any>,
    initializer: (ContainConfig.() -> Unit)? = null,
  ) = onMain {
    // Ids start at 1, because incrementAndGet runs on a counter that starts at 0.
    val config = ContainConfig(
      id = idGen.incrementAndGet(), container = defaultContainer, fragmentClass = fragmentClass,
      params = params.toList(),
      callbackClass = defaultCallback,
    )
    // The initializer runs after the defaults are set, so it can override the container, callback
    // or intent.
    initializer?.invoke(config)
    // The config is stored before the activity starts, so config(id) can find it.
    configMap[config.id] = config
    (config.intent?.apply { setClass(context, config.container) } ?: Intent(context, config.container))
      .apply {
        if (config.isNewTask) {
          addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
          addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        putExtra(TAG_ID, config.id)
      }
      .let { intent ->
        context.startActivity(intent)
      }
  }

  /**
   * ID生成器
   */
  private val idGen = AtomicInteger(0)

  /**
   * 当前准备启动的容器
   */
  private var defaultContainer: Class<*> = ContainActivity::class.java

  /**
   * 容器的回调类
   */
  private var defaultCallback: Class<out ContainCallback>? = null

  /**
   * 声明容器
   */
  fun container(container: Class<*>) = apply { this.defaultContainer = container }

  /**
   * 绑定回调
   */
  fun callback(callback: Class<out ContainCallback>) = apply { this.defaultCallback = callback }

  /**
   * 获取配置
   */
  fun config(id: Int?) =
    id?.run {
      // Cancelling here stops a removal scheduled by destroy within the last 1.5 seconds.
      jobMap[this]?.cancel()
      configMap[this]
    }

  const val TAG_ID = "id"

  /**
   * 销毁
   */
  fun destroy(id: Int) {
    val job = dispatcher.launch {
      delay(1500L)
      configMap.remove(id)
    }
    // Runs whether the job finishes or is cancelled, so the id's jobMap entry is removed either
    // way.
    job.invokeOnCompletion {
      jobMap.remove(id)
    }
    jobMap[id] = job
  }
}
