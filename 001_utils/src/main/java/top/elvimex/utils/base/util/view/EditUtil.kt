/*
 * After each text change, passes the EditText's characters just before the cursor, back to the
 * first one matching the regex, to a callback.
 */
package top.elvimex.utils.base.util.view

import android.widget.EditText
import androidx.core.widget.doOnTextChanged
import kotlin.text.Regex

object EditUtil {

    /**
     * 初始化word监听
     * @param exceptRegex 不匹配的正则
     * @param editText edit控件
     * @param onWord 输入后的回调 参数则是 匹配的值
     */
    fun initOnWord(exceptRegex: Regex, editText: EditText, onWord: (String) -> Unit) {
        editText.doOnTextChanged { text, _, _, _ ->
            if (text != null) {
                val sb = StringBuffer("")
                // With "ab cd", cursor 5 and a whitespace regex, the backward scan yields "cd".
                var i = editText.selectionStart - 1
                while (i >= 0) {
                    val c = text[i--]
                    if (exceptRegex.matches(c.toString())) {
                        break
                    }
                    sb.insert(0, c)
                }
                onWord(sb.toString())
            }
        }
    }

}
