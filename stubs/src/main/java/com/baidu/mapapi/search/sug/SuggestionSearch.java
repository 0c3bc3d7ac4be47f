// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search), which Maven Central does not serve.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

import stubs.baidu.PlaceData;

/**
 * Type-ahead suggestions from the stand-in's place data: up to 10 places whose name or address
 * holds the keyword, those of the given city first (only those with citylimit).
 */
public class SuggestionSearch {
    private static final int MAX_SUGGESTIONS = 10;
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null) return false;
        List<PlaceData.Place> inCity = new ArrayList<>(), elsewhere = new ArrayList<>();
        for (PlaceData.Place place : PlaceData.places()) {
            if (!PlaceData.matches(place, option.keyword)) continue;
            (PlaceData.inCity(place, option.city) ? inCity : elsewhere).add(place);
        }
        if (!option.cityLimit) inCity.addAll(elsewhere);
        final SuggestionResult result = new SuggestionResult();
        if (inCity.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.suggestions = new ArrayList<>();
            for (PlaceData.Place place : PlaceData.page(inCity, 0, MAX_SUGGESTIONS)) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = place.name;
                info.city = place.city;
                info.address = place.address;
                info.pt = place.location;
                result.suggestions.add(info);
            }
        }
        PlaceData.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
