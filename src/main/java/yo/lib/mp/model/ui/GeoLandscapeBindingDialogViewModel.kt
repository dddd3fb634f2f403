package yo.lib.mp.model.ui

import androidx.lifecycle.MutableLiveData
import i18n.Strings
import rs.lib.mp.ui.ChoiceItem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The landscapes that can be bound to the location; the selected id starts at the bound one and
 * setting it binds the chosen landscape.
 */
class GeoLandscapeBindingDialogViewModel(private val locationId: String) {
    private val items = LandscapeInfoCollection.getAll().map { ChoiceItem(it.id, it.name) }

    private val selectedId = object : MutableLiveData<String>(
        YoModel.landscapeManager.findLandscapeIdForLocationId(locationId)
    ) {
        override fun setValue(value: String?) {
            super.setValue(value)
            if (value != null) YoModel.landscapeManager.setLandscapeIdForLocationId(locationId, value)
        }
    }

    fun getTitle(): String = Strings.get("Landscape")

    fun getItems(): List<ChoiceItem> = items

    fun getSelectedId(): MutableLiveData<String> = selectedId
}
