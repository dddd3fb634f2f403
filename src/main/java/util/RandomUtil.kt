package util

import kotlin.random.Random

object RandomUtil {
    /** A random index of the array; it must not be empty. */
    fun randomIndex(array: Array<*>): Int = Random.nextInt(array.size)
}
