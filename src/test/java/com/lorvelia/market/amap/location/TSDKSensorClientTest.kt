/*
 * Checks that TSDKSensorClient combines accelerometer and magnetometer events into a heading. The
 * heading reaches the start callback negated, and changes of 5 degrees or less are not reported.
 * Robolectric sensor shadows feed it hand-made readings.
 */
package com.lorvelia.market.amap.location

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class TSDKSensorClientTest {
    @Test
    fun headingIsReportedNegatedAndOnlyOnChangesAbove5Degrees() {
        val sm = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        shadowOf(sm).addSensor(acc)
        shadowOf(sm).addSensor(mag)
        val headings = mutableListOf<Float>()
        TSDKSensorClient(RuntimeEnvironment.getApplication()).start { headings.add(it) }
        // The event is delivered to the listeners registered for the given sensor.
        fun send(sensor: Sensor, vararg v: Float) =
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, v).build(), sensor)

        send(acc, 0f, 0f, 9.81f) // lying flat
        send(mag, -22f, 0f, -40f) // north lies to the left: the top points east
        // The field turns by atan(1/22), about 2.6 degrees, which is below the 5 degree threshold.
        send(mag, -22f, 1f, -40f) // about 2.6 degrees further: not reported
        send(mag, 0f, 22f, -40f) // the top points north again
        // A top pointing east gives 90 degrees, which is reported as -90. Rounding removes
        // floating-point noise before the comparison.
        assertEquals(listOf(-90f, 0f), headings.map { Math.round(it).toFloat() })
    }
}
