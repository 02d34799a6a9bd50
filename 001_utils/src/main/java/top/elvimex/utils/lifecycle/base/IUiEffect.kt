package top.elvimex.utils.lifecycle.base

import androidx.annotation.Keep

/**
 * @Description: UI副作用,例如:页面切换、Toast、弹窗
 */
@Keep
interface IUiEffect
