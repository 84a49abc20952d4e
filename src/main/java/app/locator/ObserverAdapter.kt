/*
 * Wraps a function as a LiveData Observer that hands each changed value to the callback. Equality,
 * hash and the delegate all come from the wrapped function, so two adapters around the same
 * function compare equal and share a hash.
 */
package app.locator

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverAdapter(private val callback: (Any?) -> Unit, private val kind: Int) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                callback(value)
            }

            else -> {
                callback(value)
            }
        }

    }

    override fun equals(other: Any?): Boolean {
        return when (kind) {
            0 -> {
                val thisFun: Any = callback
                // Matches only another Observer that is also a FunctionAdapter and whose delegate
                // equals this callback; an ordinary Observer never compares equal.
                return (other is Observer<*> && other is FunctionAdapter) && thisFun == other.functionDelegate
            }

            else -> {
                val thisFun: Any = callback
                return (other is Observer<*> && other is FunctionAdapter) && thisFun == other.functionDelegate
            }
        }

    }

    override fun hashCode(): Int {
        return when (kind) {
            0 -> callback.hashCode()
            else -> callback.hashCode()
        }
    }

    override fun getFunctionDelegate(): Function<*> =
        when (kind) {
            0 -> callback
            else -> callback
        }
}
