/*
 * Sets up a nearby-results map fragment. onViewCreated fills the filter header and its two cover
 * lists, then reads a target position from the host activity's intent and triggers the first
 * getLocationInfo call. Header entry 0 opens the multi-select cover and entry 1 the single-select
 * cover. The choice comes back through requestData, which stores it in lastTypeList or
 * lastDuration and loads again.
 */
package com.lorvelia.market.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.lorvelia.market.R
import com.lorvelia.market.adapter.OnMapFragmentEventCallback
import com.lorvelia.market.model.BaseFilterModel
import com.lorvelia.market.util.FilterCoverUtils
import com.lorvelia.market.util.FilterHeadUtils

class NearMapFragment(filterCoverView: ViewGroup, bottomCallback: OnMapFragmentEventCallback) :
    BaseMapFragment(filterCoverView, bottomCallback) {


    private val Z_INDEX_SELECTED = Int.MAX_VALUE

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getFilterHeadUtils()?.setData(FilterHeadUtils.createDataNear())
        getFilterCoverUtils()?.setListData(FilterCoverUtils.createData());
        getFilterCoverUtils()?.setSingleListData(FilterCoverUtils.createData2());
        // Gives null when the fragment has no activity, and 0.0 when the intent lacks the extra.
        latitude = activity?.intent?.getDoubleExtra("is_specific_latitude", 0.0)
        longitude = activity?.intent?.getDoubleExtra("is_specific_longitude", 0.0)
        // Only this first call passes true as its first argument; every reload from requestData
        // passes false.
        getLocationInfo(true,false, false)
        getFilterHeadUtils()?.setHeadTitle(0, FilterCoverUtils.defHeaderTitle1);
        getFilterHeadUtils()?.setHeadTitle(1, FilterCoverUtils.defHeaderTitle2);

        view.findViewById<View>(R.id.fl_filter_head).findViewById<View>(R.id.iv_search).visibility = View.GONE
    }

    override fun requestData(type: Int, list: MutableList<BaseFilterModel>?, title: String?) {
        when (type) {
            //selectArea
            FilterCoverUtils.TYPE_LIST ->{
                // Rebuilt from scratch, so entries deselected since the last choice drop out; a
                // null list leaves it empty.
                lastTypeList.clear()
                list?.forEach {
                    if (it.isFilterSelected()) {
                        lastTypeList.add(it.getFilterId())
                    }
                }
            }
            FilterCoverUtils.TYPE_LIST_SINGLE ->{
                val firstData = list?.get(0);
                // A null list leaves 200 as the duration.
                lastDuration = firstData?.getFilterId() ?: 200
            }
        }
        // Runs for every type, including one neither branch matches.
        getLocationInfo(false, false, false)


    }

    override fun showFilterCover(id: Int) {
        when(id){
            0 -> getFilterCoverUtils()?.showType(FilterCoverUtils.TYPE_LIST)
            1-> getFilterCoverUtils()?.showType(FilterCoverUtils.TYPE_LIST_SINGLE)
        }
    }
}
