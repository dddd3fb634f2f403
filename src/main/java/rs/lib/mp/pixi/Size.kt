/*
 * An immutable integer width and height; as a data class it compares and hashes by both values.
 */
package rs.lib.mp.pixi

data class Size(val width: Int, val height: Int)
