package top.elvimex.utils.lifecycle.base

import androidx.annotation.Keep

/**
 * @Description: 用户意图Intent,例如:点击事件、网络请求、表单数据
 */
@Keep
interface IUiIntent
