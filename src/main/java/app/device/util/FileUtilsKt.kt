package app.device.util

import java.io.File
import java.io.IOException

fun File.deleteOrFail() = apply {
    // Check whether the file exists and try to delete it
    if (exists() && !deleteRecursively()) {
        // File deletion failed, throwing an IOException
        throw IOException("Can't delete $this")
    }

    // At this point, the file must be deleted
}

/**
 * Also returns true when the path exists as a plain file, not a directory.
 */
fun File.mkdirsIfAbsent() = exists() || mkdirs()

/**
 * Unlike mkdirsIfAbsent, an existing plain file fails with IOException instead of passing.
 */
fun File.ensureDirectory() = apply {
    if (exists()) {
        if (!isDirectory) {
            throw IOException("$this is not a directory")
        }
    } else if (!mkdirs()) {
        // Failed to create the directory, throwing an IOException
        throw IOException("Can't create $this")
    }

    // At this point, the file is a directory
}
