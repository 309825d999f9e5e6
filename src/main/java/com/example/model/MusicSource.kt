/*
 * Tags a song's origin as LOCAL or ONLINE; Song defaults to LOCAL.
 */
package com.example.model

enum class MusicSource {
    LOCAL,
    ONLINE
}
