package launch

/** What the organizer was opened for: the location, the landscape to show, select mode, photo. */
class LaunchParams(
    @JvmField val locationId: String,
    var landscapeId: String?,
    @JvmField val isSelectMode: Boolean,
    @JvmField val openPhoto: Boolean,
)
