/*
 * Lets the user search points of interest by keyword inside the city passed as the "searchCity"
 * extra, and returns the chosen one. Each text change stores the keyword, empties the adapter and
 * asks the PagingController to load from page 0. The controller calls doSearch with a page number,
 * and PoiSearchUtils runs the search. Its listener appends the results and tells the controller
 * whether the page succeeded and whether it was empty. Tapping a result finishes with RESULT_OK
 * and the PoiInfo under the "search" extra.
 */
package com.lorvelia.market.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.search.core.PoiInfo
import com.lorvelia.market.R
import com.lorvelia.market.adapter.MapSearchAdapter
import com.lorvelia.market.amap.location.callback.OnPoiSearchListener
import com.lorvelia.market.base.BaseActivity
import com.lorvelia.market.util.PagingController
import com.lorvelia.market.util.PoiSearchUtils

class MapSearchActivity : BaseActivity() {

    var pagingController: PagingController? = null
    /**
     * Read by doSearch for every page; a null keyword is sent as an empty string.
     */
    var keyWord: String? = null
    var searchCity: String? = null
    var poiSearchUtils: PoiSearchUtils? = null
    var adapter: MapSearchAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchCity = intent.getStringExtra("searchCity")
        setContentView(R.layout.act_map_search)
        findViewById<View>(R.id.iv_act_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_act_title).text = this.title
        findViewById<TextView>(R.id.edit_search).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Every edit, including clearing the field, sets the new keyword, empties the
                // list and restarts paging from the first page.
                override fun afterTextChanged(s: Editable?) {
                    keyWord = s?.toString()
                    adapter?.setList(null)
                    pagingController?.loadFirstPage()
                }

            })
        }
        var recycler = findViewById<RecyclerView>(R.id.recycler)
        adapter = MapSearchAdapter()
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // The listener is registered before pagingController exists, so its callbacks reach the
        // controller through safe calls.
        poiSearchUtils = PoiSearchUtils().also {
            it.init(object : OnPoiSearchListener {
                override fun onPoiSearched(poiItems: List<PoiInfo?>?) {
                    // Null entries are dropped before appending. A null or empty result list is
                    // reported as a successful final page, onPageLoaded(true, true).
                    poiItems?.let { items -> adapter?.addData(items.filterNotNull()) }
                    pagingController?.onPageLoaded(true, poiItems?.isEmpty() ?: true)
                }

                override fun onPoiSearchFail() {
                    // A failed search reports an unsuccessful page that is not marked as the last
                    // one.
                    pagingController?.onPageLoaded(false, false)
                }

            })
        }
        // Paging starts at 0, so the first request after an edit is doSearch(0). The controller is
        // bound to the list through attachToRecyclerView.
        pagingController =
            PagingController(startPage = 0) { doSearch(it) }.also { it.attachToRecyclerView(recycler) }
        showKeyboard(findViewById(R.id.edit_search))

        adapter?.setOnItemClickListener { adapter, _, position ->
            val data: PoiInfo = adapter.getItem(position) as PoiInfo
            var intent = Intent()
            intent.putExtra("search", data)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    fun doSearch(page: Int) {
        // A missing keyword or city is passed as an empty string rather than null.
        poiSearchUtils?.searchInCity(page, keyWord ?: "", searchCity ?: "")
    }

    fun showKeyboard(view: View) { //显示键盘
        view.requestFocus()
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Runs on every window focus change and requests focus and the soft keyboard for the search
     * field again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val edit = findViewById<View>(R.id.edit_search)
        showKeyboard(edit)
    }
}
