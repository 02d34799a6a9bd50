package top.elvimex.utils.lifecycle.base

import androidx.annotation.Keep

/**
 * @Description: 页面状态State ==> 全局、网络、数据实体、表单、内容列表
 */
@Keep
interface IUiState
