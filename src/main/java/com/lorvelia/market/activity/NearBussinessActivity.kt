/*
 * Shows two map tabs, a whole-map fragment and a nearby fragment, in a non-swiping ViewPager
 * driven by a MagicIndicator tab bar. init() reads an optional coordinate from the intent and
 * builds both fragments around this screen's filter cover views and a shared event callback. It
 * then discards placeholder fragments restored after recreation, wires the pager and selects the
 * start tab. Location refreshes go to whichever fragment is on screen, and a place picked in
 * MapSearchActivity goes to the whole-map fragment.
 */
package com.lorvelia.market.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.baidu.mapapi.search.core.PoiInfo
import com.lorvelia.market.R
import com.lorvelia.market.adapter.OnMapFragmentEventCallback
import com.lorvelia.market.model.BLocationModel
import com.lorvelia.market.model.UserInfo
import com.lorvelia.market.repository.TCacheRepository
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.market.view.DurationDialog
import com.lorvelia.market.view.NoSwipeViewPager
import com.lorvelia.tianeye.event.AppWidgetEvent
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class NearBussinessActivity : MapActivity() {

    /**
     * Duration passed to location refreshes; the duration dialog opens with this value.
     */
    private var duration=200
    override fun getLayout(): Int = R.layout.act_near_business3
    private var tvDuration: TextView? = null
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var isSpecificLocation: Boolean = false
    private var needRefresh = false


    private var mapviewAllLayout: View? = null

    private var allMapFragment: AllMapFragment? = null
    private var nearMapFragment: NearMapFragment? = null

    /**
     * Index of the last tab tapped in the tab bar.
     */
    private var lastTabIndex = 0

    private var magicIndicator: MagicIndicator? = null
    private var viewPager: NoSwipeViewPager? = null


    init {
        // The map tabs are built in init() with this screen's views, so a recreated screen
        // restores plain fragments in their place, which init() removes.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (BaseMapFragment::class.java.isAssignableFrom(FragmentFactory.loadFragmentClass(classLoader, className))) Fragment()
                else super.instantiate(classLoader, className)
        }
    }

    fun setNeedRefresh(needRefresh: Boolean) {
        this.needRefresh = needRefresh
    }

    override fun init(savedInstanceState: Bundle?) {
        tvDuration = findViewById(R.id.tv_duration)
        mapviewAllLayout = findViewById(R.id.mapview_all_layout)
        val intentFilter = IntentFilter("action_webview_reload")
        intentFilter.addAction("action_location")

        // Optional coordinate from the caller; missing extras default to 0.0.
        isSpecificLocation = intent.getBooleanExtra("is_specific_location", false)
        latitude = intent.getDoubleExtra("is_specific_latitude", 0.0)
        longitude = intent.getDoubleExtra("is_specific_longitude", 0.0)
        // Both values must be positive to select the second page. For example, 31.2 and 121.5 give
        // page 1, while missing extras (0.0) give page 0.
        val isInitAllFragment =
                latitude ?: 0.0 > 0 && longitude ?: 0.0 > 0
        getLocationInfo(duration, true)
        reportInfo()

        magicIndicator = findViewById(R.id.indicator)
        val commonNavigator = CommonNavigator(this)
        // Exactly two tabs: the whole map at index 0 and nearby at index 1.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#979997")
                simplePagerTitleView.selectedColor = Color.parseColor("#1A1C1A")
                simplePagerTitleView.paint.isFakeBoldText = true
                simplePagerTitleView.text = if (index == 0) "全图" else "附近"

                // Tapping a title moves the indicator and the pager to that index with no scroll
                // animation and records it in lastTabIndex.
                simplePagerTitleView.setOnClickListener {
                    magicIndicator?.onPageSelected(index)
                    magicIndicator?.onPageScrolled(index, 0F, 0)
                    lastTabIndex = index

                    viewPager?.setCurrentItem(index, false)
                }

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(Color.parseColor("#22C787"))
                return indicator
            }

            override fun getCount(): Int {
                return 2
            }
        }
        commonNavigator.isAdjustMode = true

        magicIndicator?.navigator = commonNavigator


        // Each fragment is given a filter cover view from this layout and the shared callback, so
        // both are created here rather than restored by the system.
        allMapFragment = AllMapFragment(findViewById(R.id.fl_all_filter_cover), bottomCallback)
        nearMapFragment = NearMapFragment(findViewById(R.id.fl_near_filter_cover), bottomCallback)

        supportFragmentManager.run {
            // Removes the plain placeholders produced by the factory. commitNow finishes the
            // removal before the pager adapter adds the real fragments.
            beginTransaction().apply { fragments.filter { it.javaClass == Fragment::class.java }.forEach { remove(it) } }.commitNow()
        }
        viewPager = findViewById<NoSwipeViewPager?>(R.id.vp_map)?.let {
            it.adapter = MyPagerAdapter(
                    supportFragmentManager, listOf(
                    allMapFragment ?: Fragment(), nearMapFragment ?: Fragment()
            )
            )
            it
        }

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {

            }

            // Switching pages hides the filter cover of the page being left.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                          nearMapFragment?.hideFilterCover()
                    }
                    1 -> {
                        allMapFragment?.hideFilterCover()
                    }
                }

            }
        })

        // Binding keeps the indicator in step with page changes, including the start page chosen
        // next.
        ViewPagerHelper.bind(magicIndicator, viewPager)
        viewPager?.setCurrentItem(if (isInitAllFragment) 1 else 0)
    }


    /**
     * Shared by both fragments. Only search view clicks do anything, and they open the search
     * page.
     */
    private var bottomCallback = object :
            OnMapFragmentEventCallback {
        override fun onSearchViewClick() {
            goSearchPage()
        }

        override fun onBottomViewVisible(isVisible: Boolean) {

        }

        override fun onBottomListDataHandler(data: BLocationModel) {

        }

    }

    // 跳转到搜索页面
    private fun goSearchPage() {
        // Request code 301 is matched in onActivityResult.
        startActivityForResult(Intent(this, MapSearchActivity::class.java), 301)
    }

    override fun onMapClickIdle() {
        super.onMapClickIdle()

    }


    fun refresh() {
        getLocationInfo(duration,false)
    }

    private fun getLocationInfo(duration:Int,isMove: Boolean) {

        // The visible page decides the refresh. Page 0 reloads the whole-map fragment's details at
        // its own coordinates, or 0.0 when they are unset. Any other page asks the nearby fragment
        // for its location.
        if (viewPager?.getCurrentItem() == 0) {
            allMapFragment?.run {

                  allMapFragment?.getDetail(
                          allMapFragment?.latitude ?: 0.0,
                          allMapFragment?.longitude ?: 0.0,
                          null,
                          true)


              }
        } else {
            nearMapFragment?.getLocationInfo(isMove,false,false)
        }
    }

    private fun reportInfo() {
        // Reports a page view event tagged with the user's uid, role, name and organisation.
        // Nothing is sent when no user info comes back.
        TRemoteRepository.queryInformationByUid(object : TReqCallback<UserInfo>() {
            override fun onSuccess(info: UserInfo?) {
                if (info == null) {
                    return
                }
                AppWidgetEvent.build("appPageShow")
                        .setPageUid(this@NearBussinessActivity.javaClass)
                        .putString("page_name", "附近装企")
                        .putInt("tool_id", TCacheRepository.uid()?:0)
                        .putString("tool_class", info.role ?: "")
                        .putString("tool_author", info.userName)
                        .putString("tool_subtitle", info.branchCompanyName)
                        .putString("tool_title", info.orgName)
                        .report()
            }
        })
    }

    /**
     * Fixed two-page adapter in which only the current fragment is resumed.
     */
    class MyPagerAdapter(
            fm: FragmentManager,
            private val fragmentList: List<androidx.fragment.app.Fragment>
    ) :
            FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return 2
        }
    }


    fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            // The dialog opens with the current duration and refreshes with the chosen value.
            R.id.tv_duration -> {
                DurationDialog(this, { selectedDuration: Int ->
                    getLocationInfo(selectedDuration, false)
                }).show(duration)
            }
            R.id.tv_location -> {
                // Refreshes with isMove set to true.
                getLocationInfo(duration,true)
            }
        }
    }

    override fun onMarkerClick(model: Any?): Boolean {
        return true
    }

    override fun clickMarkerMove(): Boolean {
        return false
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A place chosen in MapSearchActivity comes back under the "search" extra. Its coordinates
        // (0.0 when missing) are passed to the whole-map fragment.
        if (requestCode == 301 && resultCode == Activity.RESULT_OK) {
            val poiInfo: PoiInfo? = data?.getParcelableExtra("search")
            allMapFragment.run {
                allMapFragment?.getDetail(
                        poiInfo?.location?.latitude ?: 0.0,
                        poiInfo?.location?.longitude ?: 0.0,
                        null,
                        true)
            }
        }
    }


}
