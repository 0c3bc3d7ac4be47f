/*
 * Lets the user pick an address by typing into a search box and choosing from POI suggestions,
 * then returns that place to the caller. Each edit writes the text into cityModel.address. After a
 * 200 ms debounce on a Handler, the edit also runs a suggestion search limited to defaultCityName.
 * Choosing a suggestion copies its coordinates into cityModel and echoes the text back through
 * setInputText, which mutes the watcher with isChange. Confirm needs a latitude and an address,
 * fetches area data for those coordinates, and returns it as JSON under "flag_selector_address".
 * cityModel is the one piece of state that every path reads and writes.
 */
package com.lorvelia.market.activity

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.search.core.PoiInfo
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.adapter.SearchPOIAdapter
import com.lorvelia.market.amap.location.callback.OnPoiSearchListener
import com.lorvelia.market.model.AddressModel
import com.lorvelia.market.model.JSCityModel
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.supreme.sdk.net.Error
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils
import com.google.gson.Gson
import android.content.Intent

//搜索地址
class SearchAddressActivity : MapActivity() {

    private var etDelete: View? = null
    private var et: EditText? = null
    /**
     * afterTextChanged runs inside the synchronous setText call, so setInputText must set this
     * back to true only after setText returns.
     */
    private var isChange = true // 获取到点击列表的地址后清空集合，若不禁用输入监听就会弹出输入框搜索建议
    /**
     * City passed to every suggestion search. getLocation may set it, but init then overwrites it
     * with cityModel.cityName.
     */
    private var defaultCityName: String? = null //地区选了城市之后，以保证之后都是在用 此城市
    val adapter by lazy { SearchPOIAdapter() }
    /**
     * Assigned in init before any listener is attached, so the watcher and the selection callback
     * can use it safely.
     */
    lateinit var cityModel: JSCityModel

    override fun getLayout(): Int {
        return R.layout.act_search_address
    }

    override fun init(savedInstanceState: Bundle?) {
        // Built on the thread running init. The debounce callbacks therefore run on that same
        // thread.
        val handler = Handler()
        val rv = findViewById<RecyclerView>(R.id.rv_address_list)
        et = findViewById(R.id.et_txt)
        etDelete = findViewById(R.id.iv_search_delete)
        //上一次的数据
        val tempCityModel = intent.getParcelableExtra<JSCityModel>("extras_selector_city")
        // With no city from the caller, start from an empty model and try to fill it from the
        // current location.
        if (tempCityModel == null) {
            cityModel = JSCityModel()
            getLocation()
        } else {
            cityModel = tempCityModel
        }
        defaultCityName = cityModel.cityName
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(this)
        et?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val address = s?.toString()
                // Every change updates the model, including the setText done by setInputText. An
                // emptied box stores "", which the confirm check rejects.
                cityModel.address = address ?: ""
                if (address.isNullOrEmpty()) {
                    adapter.clear()
                } else {
                    // Removing the pending runnable before reposting means only a pause of 200 ms
                    // starts a search. For example, three keys typed 100 ms apart give one search,
                    // 200 ms after the third key.
                    if (isChange) {
                        handler.removeCallbacks(runnable)
                        handler.postDelayed(runnable, 200)
                    }
                }
            }
        })
        // Falls back to the POI name when it has no address. A missing location is passed on as
        // 0.0 for both coordinates.
        adapter.onSelectListener = {
            var address = it.address
            if (address.isNullOrEmpty())
                address = it.name
            cityModel.setValue(it.location?.latitude ?: 0.0, it.location?.longitude ?: 0.0, address, it.city)
            setInputText(address)
        }

        // Shows the starting address and places the selection marker for it.
        setInputText(cityModel.address)
    }

    //获取当前定位并移动地图
    private fun getLocation() {
        val locationInfo = TApplication.context.getLocation(true)
        // With no location fix, the model and the map are left as they were.
        if (locationInfo != null) {
            cityModel.setValue(locationInfo.latitude, locationInfo.longitude, locationInfo.address, locationInfo.city)
            defaultCityName = locationInfo.city
            mapView?.locateMap(locationInfo.latitude, locationInfo.longitude)
            mapView?.smoothMoveTo(locationInfo.latitude, locationInfo.longitude, 100, 18)
        }
    }

    //搜索回调
    private val runnable: Runnable by lazy {
        Runnable {
            TApplication.context.lClient.getSugestionSearchResult(defaultCityName, et?.text.toString(), 0, 20, object : OnPoiSearchListener {
                override fun onPoiSearchFail() {
                }

                override fun onPoiSearched(poiItems: MutableList<PoiInfo>?) {
                    adapter.refresh(poiItems)
                }
            })
        }
    }

    /**
     * Clears the list and writes the text with the watcher muted, so no search starts. It puts the
     * cursor at the end and redraws the marker at the model's bdlat/bdlng.
     */
    private fun setInputText(txt: String) {
        adapter.clear()
        isChange = false //防止重复搜索
        et?.setText(txt)
        et?.setSelection(txt.length)
        isChange = true
        replaceMarker(cityModel.address, cityModel.bdlat, cityModel.bdlng, true, getSelectMarker())
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.iv_search_delete -> {
                adapter.clear()
                et?.setText("")
            }
            R.id.tv_confirm -> {
                // Checked in this order: coordinates first, then the detail address.
                if (cityModel.bdlat <= 0.0) {
                    TSDKToastUtils.show("请选择地址")
                    return
                }
                if (cityModel.address.isEmpty()) {
                    TSDKToastUtils.show("请输入详细地址")
                    return
                }
                // The dialog stays up until the area request finishes and is dismissed on both
                // success and error.
                val dialog = ProgressDialog(this)
                dialog.show()
                TRemoteRepository.getAreaData(cityModel.bdlng, cityModel.bdlat, object : TReqCallback<AddressModel>() {
                    override fun onSuccess(result: AddressModel?) {
                        dialog.dismiss()
                        // Stamps the model's coordinates and address onto the server result before
                        // it is serialized. A null result is still returned, and Gson writes it as
                        // "null".
                        result?.setValue(cityModel.bdlat, cityModel.bdlng, cityModel.address)
                        setResult(Activity.RESULT_OK, Intent().putExtra("flag_selector_address", Gson().toJson(result)))
                        finish()
                    }

                    override fun onError(error: Error?) {
                        super.onError(error)
                        dialog.dismiss()
                    }
                })
            }
            // Re-reads the current location, then shows its address and marker again.
            R.id.tv_location -> {
                getLocation()
                setInputText(cityModel.address)
            }
        }
    }
}
