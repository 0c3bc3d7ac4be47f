/*
 * Checks the coordinate conversions, with longitude first in each array. GCJ-02 to BD-09 is
 * compared with a known value, and a BD-09 point converted to GCJ-02 and back must return within
 * 1e-6.
 */
package com.lorvelia.market.common

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class CoordinateTransformUtilTest {
    @Test
    fun baiduAndGaodePointsConvertBothWays() {
        // Tian'anmen, the published GCJ-02 -> BD-09 value
        assertArrayEquals(doubleArrayOf(116.41036949371029, 39.92133699351021),
            CoordinateTransformUtil.gcj02tobd09(116.404, 39.915), 1e-6)
        val gcj = CoordinateTransformUtil.bd09togcj02(113.948422, 22.51963)
        assertArrayEquals(doubleArrayOf(113.948422, 22.51963), CoordinateTransformUtil.gcj02tobd09(gcj[0], gcj[1]), 1e-6)
    }
}
