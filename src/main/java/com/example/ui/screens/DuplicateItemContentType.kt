/*
 * Content-type function that returns null for every item passed in.
 */
package com.example.ui.screens

internal object DuplicateItemContentType : Function1<Any, Any?> {
    override fun invoke(it: Any): Any? = null
}
