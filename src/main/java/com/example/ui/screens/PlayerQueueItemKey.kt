/*
 * Turns a list index into a key by passing the index and the item there to the key function.
 */
package com.example.ui.screens

internal class PlayerQueueItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
