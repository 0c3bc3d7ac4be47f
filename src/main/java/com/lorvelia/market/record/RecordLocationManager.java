/*
 * While a recording is linked to a plan, checks every 30 seconds whether the device has moved more
 * than recordingEnd from the plan's location, and stops that plan's recording once it has.
 * startObserver stores the plan, reference point and threshold and schedules the first check. Each
 * check asks the application's location client for one fix, then either stops the recording or
 * schedules the next check. An entry in signInLocation for the plan replaces startLocation as the
 * reference point.
 */
package com.lorvelia.market.record;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lorvelia.market.TApplication;
import com.lorvelia.market.amap.location.LocationInfo;
import com.lorvelia.market.amap.location.callback.OnLocationCallback;
import com.lorvelia.market.util.Logs;

import java.util.HashMap;
import java.util.Map;

public class RecordLocationManager {
    public String planId;
    public LatLng startLocation;
    public int recordingEnd;
    public Map<String,LatLng> signInLocation = new HashMap<>();

    private static RecordLocationManager recordLocationManager;
    public static RecordLocationManager getInstance() {
        if (recordLocationManager == null) recordLocationManager = new RecordLocationManager();
        return recordLocationManager;
    }

    /**
     * A null recordingEnd keeps the old threshold and schedules nothing. So does a null
     * startLocation, or one with a zero latitude or longitude. Removing pending messages first
     * means a restart never runs two check loops at once.
     */
    public void startObserver(String planId,LatLng startLocation,Integer recordingEnd) {
        this.planId = planId;
        this.startLocation = startLocation;
        if (recordingEnd != null) this.recordingEnd = recordingEnd;
        handler.removeMessages(msg_get_location);
        if (startLocation != null && startLocation.latitude != 0 && startLocation.longitude != 0 && recordingEnd != null) handler.sendEmptyMessageDelayed(msg_get_location,30 * 1000);
    }

    public int msg_get_location = 1;
    Handler handler = new Handler() {//msg_get_location
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If planId or the last recorded plan id is empty, the message is dropped without
            // rescheduling, which ends the loop.
            if (msg.what == msg_get_location && !TextUtils.isEmpty(planId) && !TextUtils.isEmpty(RecordUtil.getLastRecordPlanId())) {
                //30秒获取当前定位
                Logs.e(RecordLocationManager.class.getSimpleName(),"handleMessage() bbc>> with: 30秒判断定位 = [" + msg + "]");
                TApplication context = TApplication.context;
                // The callback is registered again on each tick and reads planId, startLocation
                // and recordingEnd when the fix arrives, not when it was requested.
                context.getLClient().setOnLocationCallback(new OnLocationCallback() {
                    @Override
                    public void onLocationSuccess(LocationInfo locationInfo) {
                        // The sign-in location is written into startLocation, so it stays the
                        // reference point for later ticks too.
                        if (signInLocation.containsKey(planId)) startLocation = signInLocation.get(planId);
                        // Example: with recordingEnd 200, a fix 250 metres away stops the
                        // recording, and a fix 150 metres away schedules another check. On the
                        // stopping branch nothing is rescheduled, even if no recording was
                        // running.
                        if ((DistanceUtil.getDistance(new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude()),startLocation)) > recordingEnd) {
                            // 与执行计划距离差大于 recordingEnd
                            if (RecordUtil.isRecording(planId)) {
                                RecordUtil.stop(planId, false);
                                Log.e("osmd","距离超了停止录音");
                            }
                        } else {
                            // 与计划执行位置的距离未超过 recordingEnd  下一次定位
                            handler.sendEmptyMessageDelayed(msg_get_location,30 * 1000);
                        }
                    }
                    @Override
                    public void onLocationFail(int errorCode, String s) {
                        // A failed fix keeps the loop alive by scheduling another attempt.
                        Log.e("osmd","errorCode:" + errorCode +" " + s);
                        // 定位失败 下一次定位
                        handler.sendEmptyMessageDelayed(msg_get_location,30 * 1000);
                    }
                });
                context.getLClient().startLocation();
            }
        }
    };
}
