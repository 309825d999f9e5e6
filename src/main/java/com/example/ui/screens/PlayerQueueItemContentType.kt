package com.example.ui.screens

/**
 * Every item gets the same null content type, so all rows count as one type.
 */
internal class PlayerQueueItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The content type is always null; the lookup still checks the index.
        items[index]
        return null
    }
}
