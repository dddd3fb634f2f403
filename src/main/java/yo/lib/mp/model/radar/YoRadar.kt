package yo.lib.mp.model.radar

import i18n.Strings
import yo.lib.mp.model.location.LocationInfo

/**
 * Weather radar of a location; only locations whose data says so have one.
 */
object YoRadar {
    fun isRadarAvailable(info: LocationInfo): Boolean = info.hasRadar

    fun findRadarLabel(info: LocationInfo): String = Strings.translate("Radar")

    fun findRadarIconId(info: LocationInfo): String = "radar"
}
