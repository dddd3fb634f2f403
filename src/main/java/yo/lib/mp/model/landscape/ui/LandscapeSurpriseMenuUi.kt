/*
 * Plain data for a surprise menu: a list of items, each with id, label and emoji.
 */
package yo.lib.mp.model.landscape.ui

class LandscapeSurpriseMenuItem(@JvmField val id: String, @JvmField val label: String, val emoji: String)

class LandscapeSurpriseMenuUi(val children: List<LandscapeSurpriseMenuItem>)
