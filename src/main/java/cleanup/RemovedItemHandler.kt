package cleanup

import organizer.LandscapeViewItem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo

object RemovedItemHandler {
    /** Deletes the files of a removed landscape of the user. */
    @JvmStatic
    fun onItemRemoved(item: LandscapeViewItem) {
        if (LandscapeInfo.isLocal(item.landscapeId)) YoModel.landscapeDiskRepository.delete(item.landscapeId)
    }
}
