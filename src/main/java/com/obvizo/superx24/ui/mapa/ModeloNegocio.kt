/*
 * Plain value holder for one business shown on the map, keeping distance both as display text and
 * as a number for comparisons.
 */
package com.obvizo.superx24.ui.mapa

data class ModeloNegocio(val titulo: String,
                              val direccion: String,
                              val id: Int,
                              val distancia: String,
                              val distanciaD: Double,
                              val latitud: Double,
                              val longitud: Double,
                         val tag: String,
                         val url: String)
