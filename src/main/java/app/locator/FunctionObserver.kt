/*
 * Wraps a FragmentCallback as a LiveData Observer that passes each new value straight to it.
 * Equality and hash code both come from the wrapped callback, so two wrappers of one callback
 * compare equal.
 */
package app.locator

import androidx.lifecycle.Observer
import app.callbacks.FragmentCallback
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(listener: FragmentCallback) : Observer<Any?>, FunctionAdapter
{
    private val listener: (Any?) -> Unit = listener

    override fun onChanged(newValue: Any?)
    {
        listener(newValue)
    }

    override fun equals(other: Any?): Boolean
    {
        // Only another observer that is also a FunctionAdapter can match; any other object is
        // unequal.
        return if (other is Observer<*> && other is FunctionAdapter)
        {
            val observerFuncBase: FunctionAdapter = other
            val fn = listener
            fn == observerFuncBase.functionDelegate
        }
        else false
    }

    override fun getFunctionDelegate(): Function<*> =
        listener

    override fun hashCode(): Int
    {
        return listener.hashCode()
    }
}
