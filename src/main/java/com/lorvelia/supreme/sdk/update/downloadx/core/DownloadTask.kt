/*
 * Runs one download as a coroutine on the IO dispatcher of the given scope, streaming the HTTP
 * body into the target file and publishing each step through a StateFlow. The job, the OkHttp call
 * and the state are read and written under the task's monitor. Coroutine updates pass through a
 * check that the run is still the task's job, so stop() and remove(), which clear job, silence a
 * cancelled run even when its cancellation surfaces as an exception.
 */
package com.lorvelia.supreme.sdk.update.downloadx.core

import com.lorvelia.supreme.sdk.net.TSDKHttpEngine
import com.lorvelia.supreme.sdk.update.downloadx.Progress
import com.lorvelia.supreme.sdk.update.downloadx.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads one URL to File(savePath, saveName) through the SDK's HTTP client. start() begins (or
 * begins again), stop() halts, remove() halts and deletes the file; state() tells each change.
 */
class DownloadTask(
    private val scope: CoroutineScope,
    private val url: String,
    private val saveName: String,
    private val savePath: String
) {
    private val state = MutableStateFlow<State>(State.None())
    private var job: Job? = null
    private var call: Call? = null

    fun state(): Flow<State> = state

    /**
     * Blocks a second start while a run is queued or active; None, Stopped, Failed and Succeed may
     * start again.
     */
    fun canStart(): Boolean = state.value.let { it !is State.Waiting && it !is State.Downloading }

    @Synchronized
    fun start() {
        if (!canStart()) return
        state.value = State.Waiting(state.value.progress)
        // Lazy start lets job be assigned before the body runs, so the job === self checks succeed
        // for this run.
        val newJob = scope.launch(Dispatchers.IO, CoroutineStart.LAZY) {
            val self = coroutineContext[Job]
            // Only the current job may change the state; a stopped one ends silently.
            fun set(next: State) = synchronized(this@DownloadTask) { if (job === self) state.value = next }
            // Last reported progress, kept so a Failed state shows how far the run got.
            var progress = Progress()
            try {
                val newCall = TSDKHttpEngine.getClient().newCall(Request.Builder().url(url).build())
                // Stored only if this run is still current, so stop() can cancel the blocking
                // call.
                synchronized(this@DownloadTask) { if (job === self) call = newCall }
                newCall.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body ?: throw IOException("empty body")
                    // -1 when the length is unknown; Progress then reports 0 percent, so only the
                    // first chunk emits Downloading.
                    val total = body.contentLength()
                    val file = File(savePath, saveName)
                    file.parentFile?.mkdirs()
                    var done = 0L
                    var shown = -1
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                ensureActive()
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                progress = Progress(done, total)
                                // Emits only when the whole percent changes: with 10000 bytes
                                // total, reads of 8192 then 1808 give 81 then 100, two emissions.
                                if (progress.percent().toInt() != shown) {
                                    shown = progress.percent().toInt()
                                    set(State.Downloading(progress))
                                }
                            }
                        }
                    }
                    set(State.Succeed(Progress(done, if (total > 0) total else done)))
                }
            } catch (e: Exception) {
                set(State.Failed(progress))
            }
        }
        job = newJob
        newJob.start()
    }

    @Synchronized
    fun stop() {
        val current = state.value
        job?.cancel()
        call?.cancel()
        job = null
        call = null
        // Only an active run turns into Stopped; a finished or failed state is left as it was.
        if (current is State.Waiting || current is State.Downloading) state.value = State.Stopped(current.progress)
    }

    @Synchronized
    fun remove(deleteFile: Boolean = true) {
        stop()
        if (deleteFile) File(savePath, saveName).delete()
        state.value = State.None()
    }
}
