/*
 * Each offer's start calls the menu controller's showOffer with a translated title, message and
 * button label, plus the action the button runs: opening the landscape organizer, straight into a
 * photo for the photo offer, or buying the unlimited license. fromNotification is only stored
 * here.
 */
package io

import ej.MenuController
import i18n.Strings
import yo.lib.mp.model.YoModel

/**
 * An offer the app makes, shown through the menu controller.
 */
abstract class Offer(protected val menuController: MenuController) {
    /** Set when a notification started the offer. */
    @JvmField
    var fromNotification = false

    abstract fun start()
}

class PhotoLandscapeOffer(menuController: MenuController) : Offer(menuController) {
    override fun start() = menuController.showOffer(
        Strings.translate("Your photo as a landscape"),
        Strings.translate("Make a landscape of your own photo."),
        Strings.translate("Create")
    ) { menuController.openLandscapeOrganizer(openPhoto = true) }
}

class SaleOffer(menuController: MenuController) : Offer(menuController) {
    /**
     * The discount is formatted into {0}, so a discount of 30 gives "Sale! 30% off".
     */
    override fun start() = menuController.showOffer(
        Strings.format("Sale! {0}% off", YoModel.licenseManager.discountPercent.toString()),
        Strings.translate("Remove limitations"),
        Strings.translate("Buy")
    ) { menuController.purchaseUnlimited() }
}

class EasterEggOffer(menuController: MenuController) : Offer(menuController) {
    override fun start() = menuController.showOffer(
        Strings.translate("Easter egg hunt"),
        Strings.translate("Find the eggs hidden in the landscapes."),
        Strings.translate("Search")
    ) { menuController.openLandscapeOrganizer() }
}
