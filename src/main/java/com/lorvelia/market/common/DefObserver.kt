package com.lorvelia.market.common

import android.util.Log
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * SingleObserver base: subclasses give onSuccess; an error is logged unless they override onError.
 */
abstract class DefObserver<T> : SingleObserver<T> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        Log.e("DefObserver", "single failed", e)
    }
}
