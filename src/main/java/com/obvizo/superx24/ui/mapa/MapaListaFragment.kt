/*
 * Lists businesses from the bundled data.json asset, sorted by distance from the device, with text
 * search and a filter by town. onActivityCreated creates the fused location client and calls
 * getLastLocation, which checks permission and that a provider is on. It then uses the cached fix,
 * or requests fresh updates whose callback joins the same path. recuperaDatos turns each
 * LugarModel into a ModeloNegocio with its distance, sorts them and hands a copy to the single
 * shared adapter. arrNegocios keeps the full list that the town dialog filters from, and tapping a
 * row opens DetalleNegocioActivity with that row's fields as extras.
 */
package com.obvizo.superx24.ui.mapa

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.superx24.R
import com.obvizo.superx24.ui.mapa.models.LugarModel
import com.obvizo.superx24.ui.recyclers.NegocioListAdpter
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * The fragment is its own row listener: it passes itself into the adapter on every refill, and
 * onNegocioSelected receives the taps.
 */
class MapaListaFragment : Fragment(), NegocioListAdpter.OnNegocioSelectedListener {

    lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    lateinit var locationRequest: LocationRequest
    /**
     * One adapter instance is kept for the fragment's life: the search box filters it, and
     * recuperaDatos and the town dialog refill it with new lists.
     */
    private val negocioAdapter = NegocioListAdpter()
    /**
     * Request code sent by requestPermission and matched in onRequestPermissionsResult to
     * recognise the reply.
     */
    var PERMISSION_ID = 52
    val TAG = "mapa"
    /**
     * Full list for the latest position, cleared and rebuilt on every fix; the town dialog filters
     * from it.
     */
    var arrNegocios = ArrayList<ModeloNegocio>()
    var arrNegociosOrdenados = ArrayList<ModeloNegocio>()
    private val poblaciones = arrayOf(
        "XALAPA",
        "CARDEL",
        "EMILIANO ZAPATA",
        "Carrizal",
        "COATEPEC",
        "BANDERILLA",
        "JILOTEPEC",
        "XICO",
        "ACAJETE",
        "RINCONADA",
        "MARTINEZ DE LA TORRE",
        "LA ANTIGUA",
        "TAMARINDO",
        "ACTOPAN",
        "Todos"
    )

    /**
     * getNewLocation asks for up to two updates, so this can run twice, each time recomputing
     * distances and rebuilding the list from scratch.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            val lastLocation: Location = locationResult!!.lastLocation
            Log.d(
                TAG, "your curren location is" + "latitud:" + lastLocation.latitude
                        + " Longitude: " + lastLocation.longitude
            )
            recuperaDatos(lastLocation.latitude, lastLocation.longitude)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mapa_lista, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Log.d(TAG, "onActivityCreated")
        // The client must exist before getLastLocation runs and before onDestroyView removes
        // updates through it.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireActivity())

        getLastLocation()

        val search = requireView().findViewById<SearchView>(R.id.country_search)
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            // Each keystroke hands the text to the adapter's filter, which works on the list the
            // adapter currently holds.
            override fun onQueryTextChange(newText: String?): Boolean {
                negocioAdapter.filter.filter(newText)
                return false
            }

        })
        // The button opens the town dialog, which swaps the adapter's list.
        val fab: FloatingActionButton = requireView().findViewById(R.id.btnFiltro)
        fab.setOnClickListener {
            Log.d(TAG, "press floating button")
            muestraDialogo()
        }
    }

    private fun checkPermission(): Boolean {
        // Either fine or coarse access counts as granted.
        return ActivityCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        // The fragment's own requestPermissions is used so the reply comes back to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ), PERMISSION_ID
        )
    }

    private fun isLocationEnable(): Boolean {
        val locationManager =
            activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A location is considered possible if either the GPS or the network provider is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_ID) {
            // Either entry is enough, matching checkPermission, which accepts fine or coarse.
            if (PackageManager.PERMISSION_GRANTED in grantResults) {
                Log.d(TAG, "you have the permission")
                getLastLocation()
            }
        }
    }

    /**
     * This has three outcomes: with permission and a provider on, it fetches a position; with a
     * provider off, it only shows a toast; without permission, it asks, and a grant brings control
     * back here.
     */
    private fun getLastLocation() {
        if (checkPermission()) {
            if (isLocationEnable()) {
                // The cached fix can be null, for example when no app has located the device
                // recently; that case falls back to fresh updates.
                fusedLocationProviderClient.lastLocation.addOnCompleteListener { task ->
                    val location = task.result
                    if (location == null) {
                        getNewLocation()
                    } else {
                        Log.d(
                            TAG, "your curren location is" + "latitud:" + location.latitude
                                    + " Longitude: " + location.longitude
                        )
                        recuperaDatos(location.latitude, location.longitude)
                    }
                }

            } else {
                // Nothing is retried here, so the list stays empty until getLastLocation runs
                // again.
                Toast.makeText(requireContext(), "Habilita tu servicio de localizacion", Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            Log.d(TAG, "you location is enabled")
            requestPermission()
        }
    }

    private fun getNewLocation() {
        // Zero intervals ask for fixes as fast as possible, and numUpdates of 2 ends the request
        // after the second fix.
        locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 0
        locationRequest.fastestInterval = 0
        locationRequest.numUpdates = 2

        // Updates are delivered on the looper of the calling thread.
        fusedLocationProviderClient.requestLocationUpdates(
            locationRequest, locationCallback, Looper.myLooper()
        )
    }

    // Fixes that arrive after the list has gone would reach a fragment with no view.
    override fun onDestroyView() {
        super.onDestroyView()
        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Reads the whole asset as text; use closes the stream, and any IOException, such as a missing
     * file, yields null.
     */
    fun getJsonDataFromAsset(context: Context, fileName: String): String? {
        val jsonString: String
        try {
            jsonString = context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
            return null
        }
        return jsonString
    }

    fun recuperaDatos(latitud: Double, longitud: Double) {
        val jsonFileString = getJsonDataFromAsset(requireContext(), "data.json")
        Log.i("data", jsonFileString)

        val gson = Gson()
        // A TypeToken is needed because List<LugarModel> loses its element type at runtime, and
        // Gson needs that type to build LugarModel objects.
        val listLugarType = object : TypeToken<List<LugarModel>>() {}.type

        var lugares: List<LugarModel> = gson.fromJson(jsonFileString, listLugarType)
        // Clearing first stops a second fix from appending duplicates of every place.
        arrNegocios.clear()


        lugares.forEach { lugar ->

            val localizacionUsuario = Location("locationA")
            localizacionUsuario.latitude = latitud
            localizacionUsuario.longitude = longitud

            val localizacionLugar = Location("locationA")
            localizacionLugar.latitude = lugar.latitude
            localizacionLugar.longitude = lugar.longitude
            // distanceTo gives metres as a Float; this raw value drives the sorting, while the
            // formatted text is only for display.
            val distancia = localizacionUsuario.distanceTo(localizacionLugar).toDouble()

            val distanciaSTR = convierteDistancia(distancia)

            Log.d(TAG, "Distancia= " + distanciaSTR)

            val data = ModeloNegocio(
                lugar.title,
                lugar.address,
                lugar.id,
                distanciaSTR,
                distancia,
                lugar.latitude,
                lugar.longitude,
                lugar.tag,
                lugar.url
            )

            arrNegocios.add(data)
        }
        // Sorting by raw metres keeps 950 m ahead of 1.2 km, which sorting the text would not.
        if (arrNegocios.size > 1) {
            arrNegocios.sortBy { it.distanciaD }
        }

        // A copy of the list goes to the adapter, so its search filtering never alters
        // arrNegocios.
        requireView().findViewById<RecyclerView>(R.id.negociosList).apply {
            setHasFixedSize(false)
            layoutManager = LinearLayoutManager(requireContext())
            negocioAdapter.NegocioListAdpter(
                arrNegocios.toMutableList(),
                this@MapaListaFragment, requireContext()
            )
            adapter = negocioAdapter
        }
    }

    /**
     * Values strictly above 1000 m become kilometres: 1234.5 gives "1.23Km". Exactly 1000 stays in
     * metres as "1000.0m", because Double.toString always adds a decimal.
     */
    fun convierteDistancia(distancia: Double): String {
        var salida = ""
        if (distancia > 1000) {
            salida = roundOffDecimal(distancia / 1000).toString() + "Km"
        } else {
            salida = roundOffDecimal(distancia).toString() + "m"
        }
        return salida
    }

    fun roundOffDecimal(number: Double): Double? {
        // Fixed symbols so the formatted text can always be parsed back as a Double
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        // FLOOR truncates rather than rounds, so 1.239 becomes 1.23, not 1.24.
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(number).toDouble()

    }

    override fun onNegocioSelected(item: ModeloNegocio) {
        Log.i("negocio", "tap negocio")

        // These extra keys are the contract with DetalleNegocioActivity; renaming one here needs
        // the same change there.
        val intent = Intent(context, DetalleNegocioActivity::class.java)
        intent.putExtra("latitude", item.latitud)
        intent.putExtra("longitude", item.longitud)
        intent.putExtra("titulo", item.titulo)
        intent.putExtra("direccion", item.direccion)
        intent.putExtra("distancia", item.distancia)
        intent.putExtra("url", item.url)
        startActivity(intent)
    }

    /**
     * The dialog opens with nothing checked and Buscar disabled. A tap on a town enables Buscar,
     * and Buscar applies the choice to the list.
     */
    fun muestraDialogo() {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle("Escoge lugar")

        // -1 means no row is preselected.
        var locationSelect = -1

        builder.setSingleChoiceItems(poblaciones, locationSelect) { _, i ->

        }
        // The choice is read back from the dialog's ListView checked position, since the
        // single-choice callback stores nothing.
        builder.setPositiveButton("Buscar") { dialog, _ ->
            val alertDialog: AlertDialog = dialog as AlertDialog
            val mList: ListView = alertDialog.getListView()

            val mSelectedItemPosition: Int = mList.getCheckedItemPosition()
            if (mSelectedItemPosition != ListView.INVALID_POSITION) {
                val mSelectedItem = poblaciones[mSelectedItemPosition]
                Log.d(TAG, "Favorite color : $mSelectedItem")

                if (mSelectedItem == "Todos") {

                    negocioAdapter.NegocioListAdpter(arrNegocios.toMutableList(), this, requireContext())
                    requireView().findViewById<RecyclerView>(R.id.negociosList).adapter = negocioAdapter
                } else {
                    // filter keeps the existing order, so the sublist stays sorted by distance.
                    val sublist = arrNegocios.filter { it.tag == mSelectedItem }
                    negocioAdapter.NegocioListAdpter(sublist.toMutableList(), this, requireContext())
                    requireView().findViewById<RecyclerView>(R.id.negociosList).adapter = negocioAdapter
                }


            }

        }

        builder.setNeutralButton("Cancelar", null)

        // With cancelling off, only the Buscar and Cancelar buttons close the dialog.
        builder.setCancelable(false)
        val dialog = builder.create()

        // AlertDialog creates its buttons when it is shown, so getButton below must come after
        // show.
        dialog.show()

        // Disable the OK button
        val okButton: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        okButton.isEnabled = false

        val listView: ListView = dialog.getListView()
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id -> // Enable the button when an item selected
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(position != ListView.INVALID_POSITION)
            }
    }
}
