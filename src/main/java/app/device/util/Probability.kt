package app.device.util

import kotlin.random.Random

/**
 * True with the given chance in percent: 0 or less never, 100 or more always.
 */
fun checkProbability(probability: Long): Boolean = Random.nextLong(100) < probability
