// Stand-in for com.google.android.gms.maps.model (Google Maps SDK), with only the members the app
// calls: see ../Maps.kt for why.
package com.google.android.gms.maps.model

/**
 * Keeps both values as given, unlike the Maps SDK LatLng, which clamps latitude and wraps
 * longitude.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class CameraPosition(val target: LatLng, val zoom: Float) {
    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0f

        fun target(target: LatLng) = apply { this.target = target }

        fun zoom(zoom: Float) = apply { this.zoom = zoom }

        fun build() = CameraPosition(target, zoom)
    }
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(position: LatLng) = apply { this.position = position }

    fun title(title: String?) = apply { this.title = title }
}
