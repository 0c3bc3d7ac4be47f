/*
 * Turns connectivity broadcasts into one of three network types, passes that type to the
 * registered callbacks, and keeps a static connected flag. Each broadcast reads the Wi-Fi and
 * mobile states. Wi-Fi wins when both are connected, and no network is reported only when the last
 * detailed state read is not BLOCKED.
 */
package com.lorvelia.market.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Starts true and is left unchanged when the detailed state is BLOCKED.
     */
    public static boolean isConnected = true;

    public interface NetWorkCallBack
    {
        void afterNetWorkChange(int type);
    }

    private List<NetWorkCallBack> callBacks;

    public void addNetWorkCallBack(NetWorkCallBack callBack)
    {
        if (callBacks == null)
            callBacks = new ArrayList<>();
        // Duplicates are not filtered, so a callback added twice is called twice per change.
        callBacks.add(callBack);
    }

    int NO_NETWORK = 0;
    int NETWORK_WIFI = 1;
    int NETWORK_MOBILE = 2;

    /**
     * These persist across broadcasts, so a network whose info comes back null keeps its earlier
     * state.
     */
    NetworkInfo.State wifiState = null;
    NetworkInfo.State mobileState = null;
    NetworkInfo.DetailedState detailedState = null;


    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null)
                return;

            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null)
            {
                wifiState = networkInfo.getState();
                detailedState = networkInfo.getDetailedState();
            }
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null)
            {
                mobileState = networkInfo.getState();
                // Overwrites the Wi-Fi detailed state whenever mobile info exists, so the BLOCKED
                // test below uses the mobile state.
                detailedState = networkInfo.getDetailedState();
            }
            if (NetworkInfo.State.CONNECTED == wifiState)
            {
                // Callbacks run before isConnected is updated, so a callback that reads the flag
                // sees the previous value.
                notifyChanged(NETWORK_WIFI);
                isConnected = true;
            }
            else if (NetworkInfo.State.CONNECTED == mobileState)
            {
                notifyChanged(NETWORK_MOBILE);
                isConnected = true;
            }
            else if (NetworkInfo.DetailedState.BLOCKED != detailedState)
            {
                notifyChanged(NO_NETWORK);
                isConnected = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private void notifyChanged(int state)
    {
        if (callBacks != null)
        {
            for (int i = 0; i < callBacks.size(); i++)
            {
                try
                {
                    callBacks.get(i).afterNetWorkChange(state);
                }
                catch (Exception e)
                {
                    // A failing callback is skipped so the rest are still notified.
                    continue;
                }

            }
        }
    }
}
