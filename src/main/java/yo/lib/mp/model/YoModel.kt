package yo.lib.mp.model

import remoteconfig.RemoteConfig
import yo.lib.mp.model.landscape.LandscapeDiskRepository
import yo.lib.mp.model.landscape.LandscapeManager
import yo.lib.mp.model.location.LocationManager

/**
 * The app's model: licence, billing, remote config, locations and landscapes.
 */
object YoModel {
    val licenseManager = LicenseManager()
    @JvmField
    val billingModel = BillingModel()
    @JvmField
    val remoteConfig = RemoteConfig
    val locationManager = LocationManager()
    val landscapeManager = LandscapeManager()
    val landscapeDiskRepository = LandscapeDiskRepository()

    @JvmStatic
    val rootDomain = "example.app"

    /** The app's edition: this is the free one, which sells Unlimited inside it (the licence is licenseManager's). */
    val isFree = true

    /** Ads are shown to free users only. */
    @JvmStatic
    val isAdsAvailable: Boolean
        get() = licenseManager.isFree

    @JvmStatic
    val isMapAvailable = true

    @JvmStatic
    val isShareAvailable = true

    @JvmStatic
    val isWallpaperAvailable = true

    @JvmStatic
    val isRateAvailable = true

    @JvmStatic
    fun isAlarmClockSupported(): Boolean = true
}
