/*
 * Enumerates three repeat modes: OFF, ONE and ALL.
 */
package com.example.model

enum class RepeatMode {
    OFF,
    ONE,
    ALL
}
