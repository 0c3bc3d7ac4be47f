package com.lorvelia.market.common

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class CoordinateTransformUtilTest {
    @Test
    fun conversionsMatchKnownPointsAndRoundTrip() {
        // Tian'anmen: the published GCJ-02 -> BD-09 and WGS-84 -> GCJ-02 values
        assertArrayEquals(doubleArrayOf(116.41036949371029, 39.92133699351021),
            CoordinateTransformUtil.gcj02tobd09(116.404, 39.915), 1e-6)
        assertArrayEquals(doubleArrayOf(116.41024449916938, 39.91640428150164),
            CoordinateTransformUtil.wgs84togcj02(116.404, 39.915), 1e-6)
        val bd = doubleArrayOf(113.948422, 22.51963)
        val gcj = CoordinateTransformUtil.bd09togcj02(bd[0], bd[1])
        assertArrayEquals(bd, CoordinateTransformUtil.gcj02tobd09(gcj[0], gcj[1]), 1e-6)
        val wgs = CoordinateTransformUtil.bd09towgs84(bd[0], bd[1])
        assertArrayEquals(bd, CoordinateTransformUtil.wgs84tobd09(wgs[0], wgs[1]), 5e-5) // a few metres
        // outside China there is no offset
        assertArrayEquals(doubleArrayOf(2.35, 48.85), CoordinateTransformUtil.wgs84togcj02(2.35, 48.85), 0.0)
    }
}
