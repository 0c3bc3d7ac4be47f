package com.lorvelia.market.universaltask

import com.lorvelia.market.base.BaseUniversalExecuteTask
import java.util.LinkedList

/**
 * A first-in, first-out list of tasks. Its add and take-next methods are synchronized on the
 * queue, so callers and the worker thread can share it.
 */
class UniversalExecuteTaskQueue {

    private val queue = LinkedList<BaseUniversalExecuteTask>()

    @Synchronized
    fun add(task: BaseUniversalExecuteTask) {
        queue.add(task)
    }

    @Synchronized
    fun getNextTask(): BaseUniversalExecuteTask? {
        if (queue.size > 0) {
            return queue.removeFirst()
        }
        return null
    }

    // 添加一个方法获取列表
    fun getTaskList(): List<BaseUniversalExecuteTask> {
        return queue
    }
}
