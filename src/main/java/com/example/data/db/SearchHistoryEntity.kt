/*
 * Stores one search query, timestamped at creation unless a time is given.
 */
package com.example.data.db

data class SearchHistoryEntity(
    val query: String,
    val timestamp: Long = System.currentTimeMillis()
)
