/*
 * Feeds a RecyclerView with businesses, each row showing title, address and distance, and filters
 * them by title. Two list references are kept: lista is the full data set and negociosFilterList
 * is what the rows show, and getItemCount and onBindViewHolder read only the latter. The
 * NegocioListAdpter method must run before the first bind, since it supplies the lateinit context
 * and the listener that clicked rows call with !!. Filtering builds a list from lista, and
 * publishResults swaps it into negociosFilterList and redraws every row.
 */
package com.obvizo.superx24.ui.recyclers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvizo.superx24.R
import com.obvizo.superx24.ui.mapa.ModeloNegocio

import java.util.ArrayList
import java.util.Locale

class NegocioListAdpter : RecyclerView.Adapter<NegocioListAdpter.ViewHolder>(), Filterable {

    lateinit var context: Context
    private var onNegocioSelected: OnNegocioSelectedListener? = null
    var lista:MutableList<ModeloNegocio> = mutableListOf<ModeloNegocio>()
    var negociosFilterList: MutableList<ModeloNegocio> = mutableListOf<ModeloNegocio>()


    /**
     * Called on an existing adapter after construction; it points both lista and
     * negociosFilterList at the caller's list, so until a filter publishes, the adapter shows and
     * shares that same list object.
     */
    fun NegocioListAdpter(
        negocios: MutableList<ModeloNegocio>,
        onNegocioSelected: OnNegocioSelectedListener,
        context: Context
    ) {
        this.onNegocioSelected = onNegocioSelected
        lista = negocios
        negociosFilterList = negocios
        this.context = context
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_negocio,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = negociosFilterList.get(position)
        holder.bind(item, context)
        // The click handler captures item from this bind, so a recycled holder reports whichever
        // business it was last bound to.
        holder.itemView.setOnClickListener {
            onNegocioSelected!!.onNegocioSelected(item)
        }
    }

    override fun getItemCount(): Int = negociosFilterList.size

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charSearch = constraint.toString()
                // This runs on a worker thread, so the result is kept apart from negociosFilterList,
                // which the rows read, until publishResults. An empty query restores the full list.
                val resultado: MutableList<ModeloNegocio>
                if (charSearch.isEmpty()) {
                    resultado = lista
                }
                else {
                    var resultsList = ArrayList<ModeloNegocio>()
                    for (row in lista) {
                        // Case-insensitive substring match on titulo only: the query "PAN"
                        // lowercases to "pan", which is found in "panadería sol", so that row is
                        // kept; address and distance are never searched.
                        if (row.titulo
                                .lowercase(Locale.ROOT)
                                .contains(charSearch.lowercase(Locale.ROOT))
                        ) {
                            resultsList.add(row)
                        }
                    }
                    resultado = resultsList.toMutableList()
                }
                val filterResults = FilterResults()
                filterResults.values = resultado
                return filterResults

            }


            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Copies the result into a fresh list, so the list the rows read is never the one
                // built inside performFiltering.
                negociosFilterList = (results?.values as ArrayList<ModeloNegocio>).toMutableList()
                notifyDataSetChanged()
            }
        }
    }

    class ViewHolder (view: View) : RecyclerView.ViewHolder(view) {

        val nombre = view.findViewById<TextView>(R.id.txtnombre)
        val direccion = view.findViewById<TextView>(R.id.txtdireccion)
        val distancia = view.findViewById<TextView>(R.id.txtdistancia)

        fun bind(

            negocio: ModeloNegocio,
            context: Context
        ){
            nombre.text = negocio.titulo
            direccion.text = negocio.direccion
            distancia.text = negocio.distancia
        }
    }

    interface OnNegocioSelectedListener {
        fun onNegocioSelected(item: ModeloNegocio)
    }
}
