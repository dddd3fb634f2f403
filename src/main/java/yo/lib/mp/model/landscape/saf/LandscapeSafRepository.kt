package yo.lib.mp.model.landscape.saf

import yo.lib.mp.model.landscape.LandscapeDiskRepository

/** Landscapes in a folder the user picked through the storage access framework. */
class LandscapeSafRepository : LandscapeDiskRepository()
