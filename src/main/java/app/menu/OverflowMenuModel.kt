/*
 * Builds the ordered overflow menu from feature flags, the license state, build flags, the
 * location and remote config. setLayoutMode and any direct call to rebuildItems replace the whole
 * list, so the list only reflects those inputs as of the last rebuild. Entries are added in
 * display order. Type 3 marks highlighted entries, such as the upgrade offer and an ad
 * notification, and a separator goes in before Share.
 */
package app.menu

import config.BuildFlags
import features.AppFeatures
import i18n.Strings
import rs.lib.mp.ui.DisposableModel
import util.RandomUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.radar.YoRadar

class OverflowMenuModel : DisposableModel() {
    /**
     * Must be assigned before the first rebuild; rebuildItems reads it for the radar entry and
     * otherwise throws UninitializedPropertyAccessException.
     */
    lateinit var locationInfo: LocationInfo
    private var isWallpaperEnabled = false
    var isNeedsRefresh = false
    var isExpanded = false
    private val headerItems = ArrayList<MenuItem2>()
    private val menuItems = ArrayList<MenuItem2>()
    val items: List<MenuItem2>
        get() = menuItems
    /**
     * Only the value 2 changes the menu: it adds the weather report entry.
     */
    private var layoutMode = 1
    val helper = OverflowMenuHelper(this)

    fun setWallpaperEnabled(enabled: Boolean) {
        this.isWallpaperEnabled = enabled
    }

    /**
     * Rebuilds immediately, so the list always matches the current mode.
     */
    fun setLayoutMode(layoutMode: Int) {
        this.layoutMode = layoutMode
        rebuildItems()
    }

    fun rebuildItems() {
        // The helper is reset before the lists are refilled, so its state starts fresh with each
        // rebuild.
        helper.reset()

        headerItems.clear()

        headerItems.add(MenuItem2("update_weather", "refresh", Strings.translate("Update Weather")))

        headerItems.add(MenuItem2("surprises", "cake", Strings.translate("Surprises")))

        if (AppFeatures.instance.isFullFeatured() && YoModel.isAlarmClockSupported()) {
            headerItems.add(MenuItem2("alarm_clock", null, Strings.translate("Alarm Clock")))
        }

        menuItems.clear()
        // The upgrade offer appears only to full-featured free users who are not on trial, cannot
        // unlock for people and are not in a store-shot or video-capture build.
        val isUnlockAvailable = (AppFeatures.instance.isFullFeatured()
                && YoModel.licenseManager.isFree
                && YoModel.isAdsAvailable
                && !YoModel.licenseManager.isTrial
                && !YoModel.licenseManager.canUnlockForPeople
                && !BuildFlags.isStoreShots
                && !BuildFlags.isVideoCapture)
        if (isUnlockAvailable) {
            val list = arrayOf("No limits!", "Remove limitations", "Remove ads", "Get Full Version")
            // One of four phrases is picked at random. extraId keeps the untranslated phrase,
            // while the title gets its translation.
            val n = RandomUtil.randomIndex(list)
            val extraId = list[n]
            val title = Strings.translate(extraId)
            val unlimited = MenuItem2("buy_unlimited", 3, "yowindow_circle", title)
            unlimited.isHighlighted = true
            unlimited.extraId = extraId
            val percent = YoModel.licenseManager.discountPercent

            // During a sale, unless the user has already tried the introductory subscription, the
            // random title is replaced. For example, a discount of 30 gives "Sale! 30% off", with
            // custom colours and isOnSale set.
            if (YoModel.licenseManager.isSaleMode && !YoModel.billingModel.hasUserTriedIntroductorySubscription) {
                unlimited.title = Strings.format("Sale! {0}% off", percent.toString())
                unlimited.backgroundColor = 0xff2fa900
                unlimited.titleColor = 0xffffffff
                unlimited.isOnSale = true
            }
            menuItems.add(unlimited)
        }

        // Both debug entries need either a debug build or debug mode.
        if (BuildFlags.isDebug || DebugOptions.isDebugMode()) {
            val testItem = MenuItem2("test", null, "Test")
            testItem.icon = "\uD83D\uDE80"

            menuItems.add(testItem)
        }

        if (DebugOptions.isDebugMode() || BuildFlags.isDebug) {
            val debugItem = MenuItem2("debug", null, "Debug")
            debugItem.icon = "\uD83C\uDF5E"

            menuItems.add(debugItem)
        }

        if (BuildFlags.isCaptureToolsEnabled) {
            if (BuildFlags.isStoreShots) {
                menuItems.add(MenuItem2("store_shots", null, Strings.translate("Store shots")))
            }

            if (BuildFlags.isVideoCapture) {
                menuItems.add(MenuItem2("video_capture", null, Strings.translate("Video capture")))
            }
        }

        val settingsTitle = Strings.translate("Options")
        // When the translation of "Options" comes back unchanged, the entry is labelled "Settings"
        // instead.
        menuItems.add(MenuItem2("settings", "settings", if (settingsTitle == "Options") "Settings" else settingsTitle))

        // manually report weather
        if (layoutMode == 2 && AppFeatures.instance.isWeatherReportAvailable() && !AppFeatures.instance.isIssueReportingMode()) {
            menuItems.add(MenuItem2("report_weather", "report_weater", Strings.translate("Report Weather")))
        }

        menuItems.add(MenuItem2("weather", "cloud_queue_grey", Strings.translate("Weather")))
        menuItems.add(MenuItem2("landscape", "landscape", Strings.translate("Landscape")))
        // The radar label and icon are looked up on every rebuild, but the entry is added only
        // when radar and maps are both available.
        val isRadarAvailable =
            YoRadar.isRadarAvailable(locationInfo) && YoModel.isMapAvailable
        val radarLabel =
            YoRadar.findRadarLabel(locationInfo)
        val radarImageId =
            YoRadar.findRadarIconId(locationInfo)
        if (isRadarAvailable) {
            menuItems.add(MenuItem2("radar", radarImageId, radarLabel))
        }

        if (AppFeatures.instance.isFullFeatured() && YoModel.isShareAvailable) {
            // The separator is added only together with Share, so it always comes right before it.
            menuItems.add(MenuItem2.separator())
            menuItems.add(MenuItem2("share", "share", Strings.translate("Share")))
        }

        if (isWallpaperEnabled) {
            if (YoModel.isWallpaperAvailable) {
                val title = Strings.translate("Set As Wallpaper")
                val wallpaperItem = MenuItem2("wallpaper", "wallpaper", title)
                menuItems.add(wallpaperItem)
            }
        }

        if (AppFeatures.instance.isFullFeatured() && YoModel.isRateAvailable) {
            // Shown while a rating is required, or while an earlier rate click has not yet
            // expired.
            if (GeneralOptions.isRateRequired || !GeneralOptions.isRateClickedExpired) {
                val title = Strings.translate("Rate YoWindow")
                val rateItem = MenuItem2("rate", "heart", title)
                menuItems.add(rateItem)
            }
        }
        if (AppFeatures.instance.isIssueReportingMode()) {
            menuItems.add(MenuItem2("help", "send", Strings.translate("Report issue")))
        } else {
            menuItems.add(MenuItem2("help", "ambulance", Strings.translate("Problem?")))
        }

        val notificationText = YoModel.remoteConfig.getString("overflow_notification_text")
        // Both the empty and the null values of the remote text mean no notification entry.
        if ("" != notificationText && null != notificationText) {
            val isAd = !YoModel.remoteConfig.getBoolean("overflow_notification_not_ad")
            // ad notifications are shown to free users only
            val isCompact = isAd && !YoModel.licenseManager.isFree
            // Non-ad notifications are always shown. An ad goes only to free users, with type 3; a
            // non-ad notification has type 0.
            if (!isCompact) {
                val buttonStyle =
                    if (isAd) 3 else 0
                menuItems.add(MenuItem2("notification", buttonStyle, "yowindow_square", Strings.translate(notificationText)))
            }
        }
    }

    override fun onDispose() {}
}
