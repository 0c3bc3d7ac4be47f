package com.lorvelia.supreme.sdk.permission.callback;

import androidx.annotation.NonNull;

import com.lorvelia.supreme.sdk.permission.request.ForwardScope;

import java.util.List;

/**
 * Called with the permissions the system will no longer prompt for, which only the app settings
 * can grant.
 */
public interface ForwardToSettingsCallback {
    void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList);
}
