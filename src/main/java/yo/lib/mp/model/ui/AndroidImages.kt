/*
 * Maps menu icon names to drawable resource ids through a fixed table and falls back to the
 * settings drawable.
 */
package yo.lib.mp.model.ui

import yo.app.R

/**
 * Drawables of the menu's icon names; an unknown name gets the settings icon.
 */
object AndroidImages {
    /**
     * Keys must match the names callers pass exactly, character for character.
     */
    private val ids = mapOf(
        "refresh" to R.drawable.ic_menu_refresh,
        "cake" to R.drawable.ic_menu_cake,
        "yowindow_circle" to R.drawable.ic_menu_app_circle,
        "yowindow_square" to R.drawable.ic_menu_app_square,
        "settings" to R.drawable.ic_menu_settings,
        "report_weater" to R.drawable.ic_menu_report,
        "cloud_queue_grey" to R.drawable.ic_menu_cloud,
        "landscape" to R.drawable.ic_menu_landscape,
        "radar" to R.drawable.ic_menu_radar,
        "share" to R.drawable.ic_menu_share,
        "wallpaper" to R.drawable.ic_menu_wallpaper,
        "heart" to R.drawable.ic_menu_heart,
        "send" to R.drawable.ic_menu_send,
        "ambulance" to R.drawable.ic_menu_ambulance
    )

    /**
     * For example, get("radar") gives ic_menu_radar, and get("unknown") gives ic_menu_settings.
     */
    fun get(name: String): Int = ids[name] ?: R.drawable.ic_menu_settings
}
