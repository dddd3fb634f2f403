package features

/**
 * The features of this edition of the app.
 */
class AppFeatures {
    fun isFullFeatured(): Boolean = true

    fun isOldLandscapeOrganizerAvailable(): Boolean = false

    fun isWeatherReportAvailable(): Boolean = true

    fun isIssueReportingMode(): Boolean = false

    companion object {
        @JvmField
        val instance = AppFeatures()
    }
}
