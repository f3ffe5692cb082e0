/*
 * Fragment that shows three buttons, each opening FacturacionActivity with a different web page
 * address passed as the "url" extra. The view model is fetched in onCreateView, and the listeners
 * are wired in onActivityCreated, after the layout is inflated.
 */
package com.obvizo.superx24.ui.facturacion

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.obvizo.superx24.R

class Facturacion : Fragment() {

    private lateinit var facturacionViewModel: FacturacionViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // ViewModelProviders scopes the instance to this fragment, so it survives configuration
        // changes. The fragment reads nothing from it here.
        facturacionViewModel =
                ViewModelProviders.of(this).get(FacturacionViewModel::class.java)
        return inflater.inflate(R.layout.facturacion_fragment, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // view is non-null here because onCreateView has already returned the inflated layout
        // before onActivityCreated runs.
        val btnFact1 = view!!.findViewById<Button>(R.id.btnFactura1)

        // Each button differs only in the "url" extra, which FacturacionActivity reads to pick the
        // page it shows.
        btnFact1.setOnClickListener{
            val intent = Intent(context, FacturacionActivity::class.java)
            intent.putExtra("url", "https://facturacion.example/fe/CapturaTicket.aspx")
            startActivity(intent)
        }
        val btnFact2 = view!!.findViewById<Button>(R.id.btnFactura2)
        btnFact2.setOnClickListener{
            val intent = Intent(context, FacturacionActivity::class.java)
            intent.putExtra("url", "https://facturacion.example:5556/fe/ConsultaFacturaPorTicket.aspx")
            startActivity(intent)
        }
        val btnFact3 = view!!.findViewById<Button>(R.id.btnFactura3)
        btnFact3.setOnClickListener{
            val intent = Intent(context, FacturacionActivity::class.java)
            intent.putExtra("url", "https://facturacion.example:5556/fe/ConsultaFacturaPorSerie.aspx")
            startActivity(intent)
        }

    }
}
