/*
 * Pager adapter that shows one inflated layout per page, with pages taken from an array of layout
 * resource ids. Each page view is inflated, attached to the container and returned as its own key,
 * so isViewFromObject matches by identity and destroyItem detaches that same view.
 */
package com.obvizo.superx24.ui.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class MyAdapter(private val theViews: Array<Int>, private val theContext: Context) : PagerAdapter() {
    override fun getCount(): Int {
        return theViews.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflates with attachToRoot false, so the view is added exactly once by the next line.
        val view = LayoutInflater.from(theContext).inflate(theViews[position], container, false)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
