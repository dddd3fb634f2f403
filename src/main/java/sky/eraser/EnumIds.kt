/*
 * Resolves an id string to its SkyEraserId constant, throwing IllegalStateException if none
 * matches.
 */
package sky.eraser

object EnumIds {
    fun findById(id: String): SkyEraserId {
        return checkNotNull(SkyEraserId.values().firstOrNull { it.id == id })
    }
}
