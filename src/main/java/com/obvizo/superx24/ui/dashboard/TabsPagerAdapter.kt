/*
 * ViewPager2 adapter that builds the fragment for each tab position, with the tab count fixed by
 * the constructor. Position 0 yields a MapaListaFragment and position 1 a MapaFragment, each given
 * a "fragmentName" argument. Any other position yields a MapaListaFragment without arguments.
 */
package com.obvizo.superx24.ui.dashboard

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.obvizo.superx24.ui.mapa.MapaFragment
import com.obvizo.superx24.ui.mapa.MapaListaFragment

/**
 * numberOfTabs alone sets how many pages exist, so values above 2 produce extra list pages through
 * the else branch.
 */
class TabsPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle, private var numberOfTabs: Int): FragmentStateAdapter(fm, lifecycle) {
    override fun getItemCount(): Int {
        return numberOfTabs
    }

    override fun createFragment(position: Int): Fragment {
        return when(position){
            0 -> {
                val bundle = Bundle()
                bundle.putString("fragmentName", "Music Fragment")
                val fragment = MapaListaFragment()
                fragment.arguments = bundle
                fragment

            }
            1->{
                val bundle = Bundle()
                bundle.putString("fragmentName", "Movies Fragment")
                val fragment = MapaFragment()
                fragment.arguments = bundle
                fragment
            }
            else-> MapaListaFragment()
        }
    }
}
