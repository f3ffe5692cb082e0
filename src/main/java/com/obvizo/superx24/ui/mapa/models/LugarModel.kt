/*
 * Immutable place record; status may be null, every other field must be set.
 */
package com.obvizo.superx24.ui.mapa.models

data class LugarModel(
    val latitude: Double,
    val longitude: Double,
    val address: String,
    val status: String?,
    val title: String,
    val id: Int,
    val url: String,
    val tag: String
)
