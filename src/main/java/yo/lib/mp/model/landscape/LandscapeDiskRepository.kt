package yo.lib.mp.model.landscape

import android.net.Uri
import core.AppServices
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * The user's own landscapes: one folder each under files/landscapes, with the photo and the name.
 * A landscape's id is its folder's file URI.
 */
open class LandscapeDiskRepository {
    private val root: File
        get() = File(AppServices.getContext().filesDir, "landscapes")

    /** Registers the landscapes found on disk, oldest first; throws when the folder cannot be read. */
    fun loadAll(): List<LandscapeInfo> {
        val dir = root
        if (!dir.exists()) dir.mkdirs()
        val files = dir.listFiles() ?: throw IOException("Cannot read $dir")
        return files.filter { File(it, PHOTO).isFile }.sortedBy { it.name }.map { folder ->
            LandscapeInfo(Uri.fromFile(folder).toString(), File(folder, NAME).takeIf { it.isFile }?.readText() ?: folder.name)
                .also { LandscapeInfoCollection.put(it) }
        }
    }

    /** A new landscape from the photo, not yet registered. */
    fun create(photo: InputStream, name: String): LandscapeInfo {
        var stamp = System.currentTimeMillis()
        while (File(root, "l$stamp").exists()) stamp++
        val folder = File(root, "l$stamp").apply { mkdirs() }
        photo.use { input -> File(folder, PHOTO).outputStream().use { input.copyTo(it) } }
        File(folder, NAME).writeText(name)
        return LandscapeInfo(Uri.fromFile(folder).toString(), name)
    }

    fun folderOf(id: String): File? = Uri.parse(id).path?.let { File(it) }

    fun photoFile(id: String): File? = folderOf(id)?.let { File(it, PHOTO) }?.takeIf { it.isFile }

    fun delete(id: String) {
        folderOf(id)?.takeIf { it.parentFile == root }?.deleteRecursively()
    }

    companion object {
        const val PHOTO = "photo.jpg"
        private const val NAME = "name.txt"
    }
}
