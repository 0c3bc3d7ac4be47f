/*
 * Expands the given names into a permission set when the helper is built, then request() asks
 * TSDKPermission for that set on the top activity and sorts any denials into permanent and
 * retryable ones for the callback. Build it with permission(...), optionally attach a callback,
 * then call request(); isGranted checks the current state without asking the user.
 */
package com.lorvelia.supreme.sdk.utils.helper;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.lorvelia.supreme.sdk.permission.PermissionMapKt;
import com.lorvelia.supreme.sdk.permission.TSDKPermission;
import com.lorvelia.supreme.sdk.utils.TSDKActivityUtils;
import com.lorvelia.supreme.sdk.utils.TSDKAppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Requests permissions or whole permission groups from the current activity, through
 * TSDKPermission. A group stands for those of its permissions the manifest declares.
 */
public class TSDKPermissionHelper {

    /**
     * Receives the result of request(): onGranted when every permission was granted, onDenied
     * otherwise.
     */
    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    /**
     * Keeps first-seen order and drops duplicates, so a permission named both directly and through
     * its group is requested once.
     */
    private final Set<String> permissions = new LinkedHashSet<>();
    private FullCallback callback;

    /**
     * A name found among the group values of the permission map expands to those permissions of
     * that group the manifest declares, and a group with none declared adds nothing; any other
     * name is kept as a single permission.
     */
    private TSDKPermissionHelper(String... permissionsOrGroups) {
        List<String> declared = declaredPermissions();
        Map<String, String> groups = PermissionMapKt.getPermissionMapOnT();
        for (String item : permissionsOrGroups) {
            if (groups.containsValue(item)) {
                for (Map.Entry<String, String> entry : groups.entrySet()) {
                    if (entry.getValue().equals(item) && declared.contains(entry.getKey())) {
                        permissions.add(entry.getKey());
                    }
                }
            } else {
                permissions.add(item);
            }
        }
    }

    /**
     * Every name must be granted; an empty argument list returns true.
     */
    public static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (!TSDKPermission.INSTANCE.isGranted(TSDKAppUtils.getApp(), permission)) {
                return false;
            }
        }
        return true;
    }

    public static TSDKPermissionHelper permission(String... permissionsOrGroups) {
        return new TSDKPermissionHelper(permissionsOrGroups);
    }

    public TSDKPermissionHelper callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Runs the request on the top activity, which must be a FragmentActivity; otherwise nothing
     * happens.
     */
    public void request() {
        Activity top = TSDKActivityUtils.getTopActivity();
        if (!(top instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) top;
        // The callback field is read only when the result arrives, so a callback set after
        // request() is called still receives it.
        TSDKPermission.INSTANCE.init(activity).permissions(new ArrayList<>(permissions))
                .request((allGranted, grantedList, deniedList) -> {
                    // Without a callback the result is dropped.
                    if (callback == null) {
                        return;
                    }
                    if (allGranted) {
                        callback.onGranted(grantedList);
                        return;
                    }
                    List<String> deniedForever = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    for (String permission : deniedList) {
                        // A denied permission for which the system no longer shows a rationale is
                        // counted as denied forever; one that still shows a rationale can be asked
                        // for again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            denied.add(permission);
                        } else {
                            deniedForever.add(permission);
                        }
                    }
                    callback.onDenied(deniedForever, denied);
                });
    }

    /**
     * The permissions the app's manifest requests; the list is empty when the package info cannot
     * be found, which makes every group expand to nothing.
     */
    private static List<String> declaredPermissions() {
        Application app = TSDKAppUtils.getApp();
        try {
            String[] requested = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested == null ? new ArrayList<>() : Arrays.asList(requested);
        } catch (PackageManager.NameNotFoundException e) {
            return new ArrayList<>();
        }
    }
}
