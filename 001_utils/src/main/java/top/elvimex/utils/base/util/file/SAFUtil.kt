package top.elvimex.utils.base.util.file

import android.content.Context

/**
 * SAF文件工具，由[top.elvimex.utils.base.helper.SAFHelper.safUtil]按需创建
 */
class SAFUtil(context: Context)
