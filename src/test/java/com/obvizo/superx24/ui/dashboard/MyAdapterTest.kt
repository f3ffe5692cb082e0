/*
 * MyAdapter is tested as a ViewPager adapter over layout ids inside a bare activity. Each page
 * inflates its layout in array order, and the second page is placed to the right of the first. A
 * jump to the last page removes the first page's view.
 */
package com.obvizo.superx24.ui.dashboard

import android.os.Looper

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.obvizo.superx24.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyAdapterTest {

    @Test
    fun theLayoutsArePagesInOrderAndADestroyedPageIsRemoved() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val pager = ViewPager(activity)
        activity.setContentView(pager)
        pager.adapter = MyAdapter(arrayOf(R.layout.item_negocio, R.layout.facturacion_fragment, R.layout.item_negocio), activity)
        // Idling runs the pending layout pass, so the pager has created and placed its first pages
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        val first = pager.getChildAt(0)
        val second = pager.getChildAt(1)
        assertNotNull(first.findViewById(R.id.txtnombre))
        assertNotNull(second.findViewById(R.id.btnFactura1))
        assertTrue(second.left > first.left)

        // The jump is immediate because smooth scroll is off. With ViewPager's default offscreen
        // limit of one, page 0 falls outside the kept range and is destroyed, leaving pages 1 and
        // 2.
        pager.setCurrentItem(2, false)
        assertEquals(-1, pager.indexOfChild(first))
        assertEquals(2, pager.childCount)
    }
}
