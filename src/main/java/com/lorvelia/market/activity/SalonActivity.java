/*
 * Reuses the task form but reads its template config from the bundled taskSalon.json asset instead
 * of the built-in JSON.
 */
package com.lorvelia.market.activity;

import com.lorvelia.supreme.sdk.utils.TSDKResourceUtils;

public class SalonActivity extends TaskActivity {


    @Override
    public String getConfigData() {
        return  TSDKResourceUtils.readAssets2String("taskSalon.json");
    }
}
