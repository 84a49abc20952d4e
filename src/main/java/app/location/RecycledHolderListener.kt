package app.location

import androidx.recyclerview.widget.RecyclerView

class RecycledHolderListener : RecyclerView.RecyclerListener {
    /**
     * Recycled holders come back unchanged; no view state is cleared here.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Nothing to release when a holder is recycled
    }
}
