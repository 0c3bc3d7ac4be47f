/*
 * Wraps a CityTree list in a result field that only a getter exposes.
 */
package com.lorvelia.market.model;

import java.util.List;

public class CityTreeJson {


    private List<CityTree> result;

    public List<CityTree> getResult() {
        return result;
    }
}
