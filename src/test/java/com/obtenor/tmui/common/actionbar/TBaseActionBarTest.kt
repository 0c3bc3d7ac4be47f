/*
 * Robolectric tests of the action bar built only from an attribute set passed to its constructor.
 * The first covers a view-pager centre, with one tab per page that follows the pager and moves it
 * when clicked. The second shows two images on the left for the close type. The third checks that
 * sp text sizes are applied once at xxhdpi. Each test builds a FragmentActivity and reads the
 * bar's views directly.
 */
package com.obtenor.tmui.common.actionbar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obtenor.tmui.common.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TBaseActionBarTest {
    @Test
    fun aViewPagerTitleBarHasOneTabPerPageThatFollowsAndMovesThePager() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The centerType value "viewpage" asks for the pager title mode.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.centerType, "viewpage").build()
        val bar = TBaseActionBar(activity, attrs)
        val pages = listOf("全部", "待办", "已完成")
        // The tab titles come from getPageTitle, so the bar should show pages in order.
        val adapter = object : FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = Fragment()
            override fun getPageTitle(position: Int) = pages[position]
        }
        val pager = ViewPager(activity).apply { this.adapter = adapter }
        bar.setViewPager(activity, pager, adapter)

        // titleViewMap is keyed by page index, 0 to 2 here.
        val tabs = bar.titleViewMap
        assertEquals(pages, (0..2).map { tabs[it]!!.text.toString() })
        val colors = { (0..2).map { tabs[it]!!.currentTextColor } }
        val (normal, selected) = tabs[0]!!.normalColor to tabs[0]!!.selectedColor
        // The pager starts on page 0, so only the first tab has the selected colour.
        assertEquals(listOf(selected, normal, normal), colors())

        // Clicking tab 2 moves the pager to page 2, and the colours follow: only the last tab is
        // selected.
        tabs[2]!!.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(listOf(normal, normal, selected), colors())
    }

    @Test
    fun theCloseTypeShowsTheCloseIconBesideACustomBackImage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.leftType, "close")
            .addAttribute(R.attr.backImageResource, "@drawable/icon_base_search").build()
        val bar = TBaseActionBar(activity, attrs)
        // The custom back image goes on ivLeft while the close icon shows in roundedImageView;
        // createdFromResId names the resource each drawable was loaded from.
        assertEquals(R.drawable.icon_base_search, shadowOf(bar.ivLeft.drawable).createdFromResId)
        assertEquals(R.drawable.base_web_close, shadowOf(bar.roundedImageView.drawable).createdFromResId)
    }

    @Test
    fun textSizesSetInTheLayoutKeepTheirSizeOnADenseScreen() {
        // The qualifiers are set before the activity is built so that its resources use xxhdpi:
        // density 3 and, at the default font scale, scaledDensity 3.
        RuntimeEnvironment.setQualifiers("xxhdpi")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.leftType, "text").addAttribute(R.attr.leftTextSize, "15sp")
            .addAttribute(R.attr.centerType, "text").addAttribute(R.attr.centerTextSize, "18sp")
            .addAttribute(R.attr.rightType, "text").addAttribute(R.attr.rightTextSize, "13sp").build()
        val bar = TBaseActionBar(activity, attrs)
        val sp = activity.resources.displayMetrics.scaledDensity
        // At scaledDensity 3 this expects 45, 54 and 39 pixels, that is, each sp size converted
        // once.
        assertEquals(listOf(15 * sp, 18 * sp, 13 * sp), listOf(bar.tvLeft, bar.tvCenter, bar.tvRight).map { it.textSize })
    }
}
