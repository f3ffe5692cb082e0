/*
 * Shows a two-tab pager: a TabLayout styled in code and a ViewPager2 filled by TabsPagerAdapter,
 * linked by TabLayoutMediator. onCreateView only obtains the view model and inflates the layout.
 * All wiring waits for onActivityCreated, when requireView() returns that layout. There the
 * adapter is set before the mediator attaches, and tab views are walked for bolding only after
 * attach() has created them.
 */
package com.obvizo.superx24.ui.notifications

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.obvizo.superx24.R
import com.obvizo.superx24.ui.dashboard.TabsPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class NotificationsFragment : Fragment() {

    private lateinit var notificationsViewModel: NotificationsViewModel



        override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
                // Scoped to this fragment, so re-creating the view while the fragment lives
                // returns the same instance.
                notificationsViewModel =
                        ViewModelProviders.of(this).get(NotificationsViewModel::class.java)
                // attachToRoot is false because the fragment manager adds the returned view to
                // container itself.
                return inflater.inflate(R.layout.fragment_notifications, container, false)
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
                super.onActivityCreated(savedInstanceState)
                requireView().findViewById<TabLayout>(R.id.tab_layout).setSelectedTabIndicatorColor(resources.getColor(R.color.colorPrimary))
                requireView().findViewById<TabLayout>(R.id.tab_layout).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorblanco))
                requireView().findViewById<TabLayout>(R.id.tab_layout).setTabTextColors(ContextCompat.getColorStateList(requireContext(), android.R.color.background_dark));
                // MODE_FIXED shares the width evenly between the tabs instead of scrolling them;
                // with isInlineLabel set, any label sits beside its icon rather than under it.
                requireView().findViewById<TabLayout>(R.id.tab_layout)
                        .setTabMode(TabLayout.MODE_FIXED);
                requireView().findViewById<TabLayout>(R.id.tab_layout).isInlineLabel = true;
                val adapter = TabsPagerAdapter(childFragmentManager, lifecycle, 2)
                requireView().findViewById<ViewPager2>(R.id.tabs_viewpager).adapter = adapter;
                // With user input off the pager ignores swipes, so pages change only when a tab is
                // tapped and the mediator moves the pager.
                requireView().findViewById<ViewPager2>(R.id.tabs_viewpager).isUserInputEnabled = false;

                TabLayoutMediator(
                        requireView().findViewById<TabLayout>(R.id.tab_layout),
                        requireView().findViewById<ViewPager2>(R.id.tabs_viewpager),
                        object : TabLayoutMediator.TabConfigurationStrategy {
                                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {

                                        // Only positions 0 and 1 get an icon, and each label is
                                        // set empty so the tab shows its icon alone.
                                        when (position) {
                                                0 -> {
                                                        tab.text = ""
                                                        tab.setIcon(R.drawable.listatab)
                                                }
                                                1 -> {
                                                        tab.text = ""
                                                        tab.setIcon(R.drawable.cerca)
                                                }
                                        }

                                        // SRC_ATOP repaints every opaque pixel of the icon in
                                        // custom_tab_icon and keeps transparent areas clear, so
                                        // both icons share one color; a tab without an icon skips
                                        // this through the safe call.
                                        tab.icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                                resources.getColor(R.color.custom_tab_icon),
                                                BlendModeCompat.SRC_ATOP
                                        )
                                }
                        }
                ).attach()
                // Runs after attach(), because the tab views it walks exist only once the mediator
                // has populated the TabLayout.
                setCustomTabTitles();
        }
        private fun setCustomTabTitles() {
                // Treats the TabLayout's first child as the strip holding one view per tab, and
                // makes each tab view's TextView children bold.
                val tabStrip = requireView().findViewById<TabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup
                for (i in 0 until tabStrip.childCount) {
                        val tabView = tabStrip.getChildAt(i) as ViewGroup
                        for (j in 0 until tabView.childCount) {
                                val tabChildView = tabView.getChildAt(j)
                                if (tabChildView is TextView) {
                                        tabChildView.typeface = Typeface.DEFAULT_BOLD
                                }
                        }
                }
        }
}
