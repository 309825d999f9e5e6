package com.example.ui.screens

import kotlin.jvm.internal.Lambda

internal class PlayerQueueItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any>(
    arity = 1,
), Function1<Int, Any> {
    /**
     * The key is built from both the position and the item; the index must be in range.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
