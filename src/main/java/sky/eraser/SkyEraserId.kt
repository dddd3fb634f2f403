package sky.eraser

/** The modes the app's sky eraser and editor intents are opened in. */
enum class SkyEraserId(val id: String) {
    OPEN_NEW_PHOTO("open_new_photo"),
    EDIT_LANDSCAPE("edit_landscape"),
}
