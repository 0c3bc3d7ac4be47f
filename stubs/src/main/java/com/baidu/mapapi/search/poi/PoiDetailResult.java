// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search), which Maven Central does not serve.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Never produced by this stand-in, whose server answers place searches only. */
public class PoiDetailResult extends SearchResult {
}
