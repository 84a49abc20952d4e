/*
 * Returns a random request code from 65536 up to Int.MAX_VALUE inclusive.
 */
package ids

import random.RandomProvider

object RequestCodeGenerator : () -> Int {
    override fun invoke(): Int {
        return RandomProvider.defaultRandom.platformRandom().nextInt(2147418112) + 65536
    }
}
