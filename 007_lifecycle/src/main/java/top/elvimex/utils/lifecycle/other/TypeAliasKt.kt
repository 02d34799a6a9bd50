package top.elvimex.utils.lifecycle.other

// 别名
typealias LoadingCallBack = ((reason: String?, depth: Boolean) -> Unit)?
typealias LoadErrorCallBack = ((reason: String?, depth: Boolean) -> Unit)?
typealias TipMessageCallBack = ((tip: String, depth: Boolean) -> Unit)?
typealias ProgressCallBack = ((process: Long, reason: String?) -> Unit)?
