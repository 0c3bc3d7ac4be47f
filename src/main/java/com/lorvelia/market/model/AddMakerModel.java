/*
 * Holds one map overlay entry: the options it was built from, the Overlay object placed on the
 * Baidu map and an extra Bundle, with city and district names combined into a lookup key.
 */
package com.lorvelia.market.model;

import android.os.Bundle;

import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

/**
 * 添加overlay的实体
 */

public class AddMakerModel {
    //key
    private String cityName;
    private String districtName;
    //添加的overlay
    private OverlayOptions option;
    private Overlay overlay;
    private Bundle bundle;

    public AddMakerModel(String cityName, String districtName, OverlayOptions option, Overlay overlay, Bundle bundle) {
        this.option = option;
        this.overlay = overlay;
        this.bundle = bundle;
        this.cityName = cityName;
        this.districtName = districtName;
    }

    /**
     * The key is plain concatenation with no separator, so city "X" and district "Y" give "XY". A
     * null part is appended as the text "null".
     */
    public String getKeys() {
        return cityName+districtName;
    }

    public OverlayOptions getOption() {
        return option;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
