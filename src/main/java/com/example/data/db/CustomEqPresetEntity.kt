/*
 * Room entity for a custom eq preset; name is the primary key, so each name is unique.
 */
package com.example.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "eq_custom_presets")
data class CustomEqPresetEntity(
    @PrimaryKey val name: String,
    val bandsJson: String, // JSON encoded
    val createdAt: Long = System.currentTimeMillis()
)
