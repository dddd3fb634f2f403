package i18n

import core.AppServices

/**
 * The English text is its own key; there are no other languages yet.
 */
object Strings {
    @JvmStatic
    fun get(key: String): String = key

    @JvmStatic
    fun translate(key: String): String = key

    /**
     * Puts args in place of {0}, {1}...
     */
    @JvmStatic
    fun format(key: String, vararg args: String?): String {
        var s = translate(key)
        args.forEachIndexed { i, arg -> s = s.replace("{$i}", arg ?: "") }
        return s
    }

    @JvmStatic
    fun getAppName(): String = AppServices.getContext().applicationInfo.loadLabel(AppServices.getContext().packageManager).toString()
}
