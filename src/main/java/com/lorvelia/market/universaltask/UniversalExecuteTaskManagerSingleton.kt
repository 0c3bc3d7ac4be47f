/*
 * Holds one task queue and at most one worker thread for background tasks. It also keeps a set of
 * configIds for queued upload and request tasks, and upload tasks remove their id from it when
 * they finish. Tasks added before initialize wait in the queue until the worker starts.
 */
package com.lorvelia.market.universaltask

import com.lorvelia.market.base.BaseUniversalExecuteTask
import com.lorvelia.market.common.RequestDataTask
import com.lorvelia.market.upload.UploadRecordTask

object UniversalExecuteTaskManagerSingleton {
    private var universalExecuteTaskManager: UniversalExecuteTaskManager? = null
    private val universalExecuteTaskQueue = UniversalExecuteTaskQueue()

    // 添加一个 HashSet 来存储正在执行的任务的 configId
    val processConfigIdSet = HashSet<String>()


    fun initialize() {
        // A second call does not start another worker thread.
        if (universalExecuteTaskManager == null) {
            val manager = UniversalExecuteTaskManager(universalExecuteTaskQueue)
            universalExecuteTaskManager = manager
            // 启动线程执行任务
            Thread(manager).start()
        }
        // The set is emptied on every call, even when the worker already exists.
        processConfigIdSet.clear()
    }


    fun addTask(task: BaseUniversalExecuteTask) {
        // Only these two task types record a configId, and null ids are skipped; any other task is
        // queued without one.
        when (task) {
            is UploadRecordTask -> {
                task.configId?.let {
                    processConfigIdSet.add(it)
                }
            }

            is RequestDataTask -> {
                task.configId?.let {
                    processConfigIdSet.add(it)
                }
            }
        }
        universalExecuteTaskQueue.add(task)
    }

    // 添加一个方法来获取任务列表
    fun getTaskList(): List<BaseUniversalExecuteTask> {
        return universalExecuteTaskQueue.getTaskList()
    }


    fun stop() {
        universalExecuteTaskManager?.stop()
    }
}
