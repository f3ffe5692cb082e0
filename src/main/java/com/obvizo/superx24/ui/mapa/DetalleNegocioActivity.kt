/*
 * Activity that shows one business's name, address and distance together with a map centred on its
 * location. Every value arrives as an Intent extra in onCreate. The map is set up asynchronously
 * in onMapReady, which adds a marker and registers the map click listener. A map tap opens an
 * action sheet offering navigation in Waze or Google Maps, and the share button sends the "url"
 * extra as plain text.
 */
package com.obvizo.superx24.ui.mapa

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.obvizo.superx24.R
import com.google.android.gms.location.LocationListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import pyxis.uzuki.live.actionsheet.ActionSheet
import pyxis.uzuki.live.actionsheet.config.ActionSheetConfig
import pyxis.uzuki.live.actionsheet.listener.OnActionButtonClickListener
import pyxis.uzuki.live.actionsheet.model.ActionButton

class DetalleNegocioActivity: AppCompatActivity(), OnMapReadyCallback, LocationListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMapClickListener {
    var mapView:MapView? = null
    var gMap: GoogleMap? = null
    var latitude:Double = 0.0;
    var longitude:Double = 0.0;
    var titulo = ""
    var direccion = ""
    var distancia = ""
    var url = ""
    var actionsheet:ActionSheet? = null
    /**
     * Log tag used by onMapClick.
     */
    var TAG = "mapa"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportActionBar!!.hide();
        setContentView(R.layout.activity_detalle_negocio)
        // When the extras are missing, the coordinates default to 0.0, 0.0, so the map centres and
        // places its marker there.
        latitude = intent.getDoubleExtra ("latitude",0.0)
        longitude = intent.getDoubleExtra ("longitude",0.0)
        titulo =  intent.getStringExtra("titulo")
        direccion =  intent.getStringExtra("direccion")
        distancia =  intent.getStringExtra("distancia")
        url = intent.getStringExtra("url")
        var txtTitulo:TextView = findViewById(R.id.txtTitulo)
        txtTitulo.text = this.titulo;

        var txtDireccion:TextView = findViewById(R.id.txtDireccion)
        txtDireccion.text = direccion

        var txtDistancia:TextView = findViewById(R.id.txtDistancia)
        txtDistancia.text = distancia


        mapView = findViewById<MapView>(R.id.map2);
        // MapView has to receive lifecycle calls from its host. Here onCreate and onResume are
        // forwarded once at creation, and only onDestroy is forwarded later.
        mapView!!.onCreate(null);
        mapView!!.onResume();
        // The map arrives later through onMapReady, so gMap stays null until that callback runs.
        mapView!!.getMapAsync(this);

        var btnCompartir = findViewById<ImageButton>(R.id.btnCompartir)


        btnCompartir.setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, url)
                type = "text/plain"
            }

            // A null title gives the system chooser its default heading.
            val shareIntent = Intent.createChooser(sendIntent, null)
            startActivity(shareIntent)
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        this.gMap = googleMap
        gMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL

        // Zoom 17 gives a street-level view around the business.
        val cameraPosition = CameraPosition.Builder()
                .target(LatLng(latitude, longitude))
                .zoom(17f)
                .build()

        gMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        gMap!!.addMarker(MarkerOptions()
                        .position(LatLng(latitude,longitude))
                        .title(titulo)
        )
        // Clicks are only handled once the map is ready, so onMapClick can run only after gMap is
        // set.
        gMap!!.setOnMapClickListener(this)

    }

    override fun onResume() {

        // Calling the onResume() method
        super.onResume()

    }

    override fun onPause() {
        super.onPause();
    }

    override fun onDestroy() {
        super.onDestroy();
        mapView?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory();
    }

    override fun onCameraIdle() {

    }

    override fun onLocationChanged(location: Location?) {
    }

    /**
     * The tapped point is ignored, and navigation always targets the stored business coordinates.
     */
    override fun onMapClick(latLng: LatLng?) {
        Log.d(TAG, "clock sobre el mapa")
        var config = ActionSheetConfig.Builder()
                .addItem(arrayOf("Waze", "Google Maps"))
                .setCancelableOnTouchOutside(true)
                .setCancelButton("Cancel")
                .setOnDismissListener { _, _ ->

                }
                .setOnActionButtonClickListener(object : OnActionButtonClickListener {
                    override fun onActionButtonClick(actionSheet: ActionSheet?, button: ActionButton?, position: Int) {
                        // The positions follow the order of addItem, so 0 is Waze and 1 is Google
                        // Maps. Any other position does nothing.
                        if (position == 0) {
                            openWaze(latitude, longitude);
                        }
                        else if (position == 1) {
                            // The google.navigation scheme with mode=d asks Maps for driving
                            // turn-by-turn directions to the given coordinates.
                            val gmmIntentUri = Uri.parse("google.navigation:q=$latitude,$longitude&mode=d");
                            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            // Setting the package limits the intent to the Google Maps app instead
                            // of any handler of the scheme.
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);
                        }
                    }
                })
                .build()

        actionsheet = ActionSheet.show(this, supportFragmentManager, config)
    }

    fun openWaze(latitude: Double, longitude: Double) {
        // Returns without acting if no package manager is available.
        val packageManager = packageManager ?: return
        val uri = "waze://?ll=$latitude,$longitude&navigate=yes"

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // resolveActivity returns null when no installed app handles the waze scheme, and in that
        // case a toast is shown instead of starting an activity.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
        else {
            Toast.makeText(this, "No cuentas con la app de Waze instalada", Toast.LENGTH_SHORT).show()
        }
    }

}
