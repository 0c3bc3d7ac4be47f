package com.lorvelia.supreme.sdk.permission.callback;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The end result of a request: allGranted is true when deniedList is empty.
 */
public interface RequestCallback {
    void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList);
}
