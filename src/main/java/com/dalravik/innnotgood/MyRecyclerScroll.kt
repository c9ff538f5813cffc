package com.dalravik.innnotgood

import androidx.recyclerview.widget.RecyclerView

/**
 * Calls hide() once the list has been scrolled down past MINIMUM pixels and show() once scrolled
 * back up as far, each once per change.
 */
abstract class MyRecyclerScroll : RecyclerView.OnScrollListener() {
    private var scrollDistance = 0
    private var isShown = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (isShown == dy > 0) scrollDistance += dy else scrollDistance = 0
        if (isShown && scrollDistance > MINIMUM) {
            hide()
            isShown = false
            scrollDistance = 0
        } else if (!isShown && scrollDistance < -MINIMUM) {
            show()
            isShown = true
            scrollDistance = 0
        }
    }

    abstract fun show()

    abstract fun hide()

    companion object {
        private const val MINIMUM = 25
    }
}
