package com.lorvelia.supreme.sdk.permission.callback;

import androidx.annotation.NonNull;

import com.lorvelia.supreme.sdk.permission.request.ExplainScope;

import java.util.List;

/**
 * Called with the permissions to explain, before the request (explainReasonBeforeRequest) or after
 * the user denied them.
 */
public interface ExplainReasonCallback {
    void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList);
}
