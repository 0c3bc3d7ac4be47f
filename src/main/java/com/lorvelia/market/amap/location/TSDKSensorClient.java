/*
 * Turns accelerometer and magnetic-field readings into a compass heading. Each event from either
 * sensor replaces the stored copy of that sensor's three values. The stored pair is then converted
 * into a rotation matrix and an azimuth in degrees. The listener passed to start receives the
 * negated azimuth, but only when it differs by more than 5 degrees from the last value reported;
 * stop unregisters both sensors.
 */
package com.lorvelia.market.amap.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lorvelia.market.util.Logs;

public class TSDKSensorClient {

    private static final String TAG = "TSensorClient";
    private SensorManager sm;
    private Sensor aSensor;
    private Sensor mSensor;
    private OnOrientationChangeListener listener;
    /**
     * Both arrays start as zeros and then hold the latest reading of their sensor, so each
     * calculation combines the newest values of both.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticFieldValues = new float[3];
    /**
     * The last azimuth reported, starting at 0. The first report therefore needs a heading more
     * than 5 degrees from north in either direction.
     */
    private float degree;

    public TSDKSensorClient(Context context) {
        //获取传感器管理服务
        sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void start(OnOrientationChangeListener listener) {
        //第三个参数是Sensor提供数据的频率
        sm.registerListener(sensorEventListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sm.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        this.listener = listener;
    }

    public void stop() {
        sm.unregisterListener(sensorEventListener);
    }

    final SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // The values are cloned so that later changes to the event's array cannot alter
                // the stored reading.
                magneticFieldValues = sensorEvent.values.clone();// 获得磁场传感器的三个值
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = sensorEvent.values.clone();// 获得加速度传感器的三个值
            }
            calculateOrientation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private void calculateOrientation() {
        float[] arr = new float[3];
        float[] R = new float[9];
        //得到一个包含旋转矩阵的R:
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        //根据旋转矩阵计算设备方向
        SensorManager.getOrientation(R, arr);
        //将方位角由弧度转为角度
        arr[0] = (float) Math.toDegrees(arr[0]);
        Logs.e(TAG, arr[0] + "");
        if (listener != null) {
            // Example: if the last reported heading was 10, a new azimuth of 14 differs by 4 and
            // nothing is sent. A new azimuth of 16 differs by 6, so degree becomes 16 and the
            // listener gets -16.
            if (Math.abs(degree - arr[0]) > 5) {
                degree = arr[0];
                listener.onOrientationChange(-degree);
            }
        }
    }

    public interface OnOrientationChangeListener {
        void onOrientationChange(float degree);
    }
}
