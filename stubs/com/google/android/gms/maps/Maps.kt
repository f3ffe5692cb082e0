// Stand-in for com.google.android.gms.maps (Google Maps SDK): its host, Google Play services, can't
// be had here, so the real map never gets ready. This map draws no tiles: it keeps its camera,
// markers and listeners, lists the markers as its text, and reports a tap on the view to
// its OnMapClickListener at the camera's target.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private val map = GoogleMap(this)

    init {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(224, 232, 216))
        setOnClickListener { map.onMapClickListener?.onMapClick(map.cameraPosition.target) }
    }

    /**
     * Empty in this stub, whereas the real MapView needs these calls to create, resume and release
     * its map.
     */
    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onDestroy() {}

    /** Like the real map, it is handed over later on the main thread. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

class GoogleMap internal constructor(private val view: MapView) {
    var mapType = MAP_TYPE_NORMAL
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f)
        private set
    internal var onMapClickListener: OnMapClickListener? = null

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.cameraPosition
    }

    /**
     * Returns nothing in this stub, whereas the real GoogleMap returns the added Marker; here it
     * only appends a text line.
     */
    fun addMarker(options: MarkerOptions) {
        val position = options.position
        view.append((if (view.text.isEmpty()) "" else "\n") +
                "${options.title} (${position?.latitude}, ${position?.longitude})")
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        onMapClickListener = listener
    }

    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng?)
    }

    interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap?)
}

class CameraUpdate internal constructor(internal val cameraPosition: CameraPosition)

object CameraUpdateFactory {
    fun newCameraPosition(cameraPosition: CameraPosition) = CameraUpdate(cameraPosition)
}
