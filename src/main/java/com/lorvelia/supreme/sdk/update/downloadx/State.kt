package com.lorvelia.supreme.sdk.update.downloadx

/**
 * Bytes downloaded of the total (total is 0 while unknown).
 */
class Progress(val downloadSize: Long = 0, val totalSize: Long = 0) {
    /** 0..100 */
    fun percent(): Double = if (totalSize > 0) downloadSize * 100.0 / totalSize else 0.0

    fun percentStr(): String = String.format("%.2f%%", percent())
}

/**
 * States of a download task, each with the progress it had then.
 */
sealed class State(val progress: Progress) {
    class None(progress: Progress = Progress()) : State(progress)
    class Waiting(progress: Progress) : State(progress)
    class Downloading(progress: Progress) : State(progress)
    class Stopped(progress: Progress) : State(progress)
    class Failed(progress: Progress) : State(progress)
    class Succeed(progress: Progress) : State(progress)
}
