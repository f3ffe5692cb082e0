/*
 * The map view is created in code and kept in mapView, so onMapReady can reach its context and
 * onDestroyView can release it. Once the map is handed over, the fragment reads a JSON list of
 * places from the assets and adds one titled marker per place. It then moves the camera straight
 * to the mean latitude and longitude at zoom 11.
 */
package com.obvizo.superx24.ui.mapa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.obvizo.superx24.ui.mapa.models.LugarModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The map tab: one marker per place of assets/data.json, the camera on the middle of them.
 */
class MapaFragment : Fragment(), OnMapReadyCallback {
    var mapView: MapView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mapView = MapView(requireContext())
        // The lifecycle is driven by hand: the view is created with no saved state and resumed at
        // once, before the map is requested.
        mapView!!.onCreate(null)
        mapView!!.onResume()
        mapView!!.getMapAsync(this)
        return mapView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView?.onDestroy()
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        val jsonFileString = mapView!!.context.assets.open("data.json").bufferedReader().use { it.readText() }
        val listLugarType = object : TypeToken<List<LugarModel>>() {}.type
        // The TypeToken keeps the list's element type, which erasure would drop, so Gson builds
        // LugarModel objects by field name.
        val lugares: List<LugarModel> = Gson().fromJson(jsonFileString, listLugarType)

        lugares.forEach { lugar ->
            googleMap!!.addMarker(MarkerOptions()
                    .position(LatLng(lugar.latitude, lugar.longitude))
                    .title(lugar.title)
            )
        }
        // The centre is each coordinate's plain mean. For example, places at latitudes 19.5 and
        // 19.4 give a target latitude of 19.45.
        val cameraPosition = CameraPosition.Builder()
                .target(LatLng(lugares.map { it.latitude }.average(), lugares.map { it.longitude }.average()))
                .zoom(11f)
                .build()
        googleMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }
}
