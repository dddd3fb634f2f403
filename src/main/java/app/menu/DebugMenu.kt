/*
 * Builds the ordered list of debug menu choices, each a label paired with an action id. populate
 * starts from scratch on every call, adds two base entries and, in full-featured mode, more
 * entries that depend on build flags and the license state. Several entries go in at fixed
 * positions, so the order of the insertions decides the final order.
 */
package app.menu

import config.BuildFlags
import features.AppFeatures
import rs.lib.mp.ui.DisposableModel
import yo.lib.mp.model.YoModel

class DebugMenu : DisposableModel() {
    private val menuItems = ArrayList<MenuChoice>()
    val items: List<MenuChoice>
        get() = menuItems

    fun populate() {
        // Clearing first makes repeated calls rebuild the list rather than append to it.
        menuItems.clear()
        menuItems.addAll(
            listOf(
            MenuChoice("Test 2", "test2"),
            MenuChoice("Dump Sprite Tree", "dumpSpriteTree")
        ))
        val isFullFeatured = AppFeatures.instance.isFullFeatured()
        if (isFullFeatured) {
            menuItems.addAll(
                listOf(
                MenuChoice("Dump Device info", "dumpDeviceInfo"),
                MenuChoice("Dump Options", "dumpOptions"),
                MenuChoice("Call garbage collector", "gc"),
                MenuChoice("Clean landscape cache", "cleanLandscapeCache"),
                MenuChoice("Check showcase updates", "checkShowcaseUpdates")
            ))

            // Inserted at the front. By now the list already holds seven entries, so the later
            // index 2 insert is always in range.
            if (BuildFlags.isServerSwitchEnabled) {
                menuItems.add(0,
                    MenuChoice("YoServer", SERVER_KEY)
                )
                menuItems.add(1,
                    MenuChoice("Map server", MAP_SERVER_KEY)
                )
            }
            if (BuildFlags.isDebug) {
                // With the server switch on, this lands after the two server entries. Without it,
                // the entry becomes the third item, ahead of "Dump Sprite Tree".
                menuItems.add(2,
                    MenuChoice("Root domain", ROOT_DOMAIN_KEY)
                )
            }

            if (YoModel.isFree) {
                val lm = YoModel.licenseManager
                if (lm.isUnlimited || lm.isTrial) {
                    // Added last among the front inserts, so it comes first. With every flag on,
                    // the order starts: Discard unlimited, YoServer, Map server, Root domain.
                    menuItems.add(0,
                        MenuChoice("Discard unlimited", "discardUnlimited")
                    )
                }
            }
            if (BuildFlags.isDebug) {
                menuItems.add(
                    MenuChoice(
                        "Temperature leap notification",
                        "temperatureLeapNotification"
                    )
                )
                menuItems.add(
                    MenuChoice(
                        "Rain notification",
                        "rainNotification"
                    )
                )
                    menuItems.add(
                        MenuChoice(
                            "TimeSwipeTutorial",
                            "timeSwipeTutorial"
                        )
                    )
                    // Nested inside the debug branch, so this entry also requires a debug build.
                    if (AppFeatures.instance.isOldLandscapeOrganizerAvailable()) {
                        menuItems.add(
                            MenuChoice(
                                "Old landscape organizer",
                                "oldLandscapeOrganizer"
                            )
                        )
                    }
            }
        }
    }

    override fun onDispose() {
    }

    companion object {
        val ROOT_DOMAIN_KEY = "rootDomain"
        val SERVER_KEY = "server"
        val MAP_SERVER_KEY = "mapServer"
    }
}
