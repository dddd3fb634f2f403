/*
 * Treats a smallest screen width of 600 dp or more as a large screen.
 */
package device

import core.AppServices

class DeviceProfile {
    companion object {
        fun isLargeScreen() = AppServices.getContext().resources.configuration.smallestScreenWidthDp >= 600
    }
}
