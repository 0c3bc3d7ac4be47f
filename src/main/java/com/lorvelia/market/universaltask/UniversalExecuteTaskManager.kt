/*
 * Runs tasks from the shared queue one at a time until stop is called, and sleeps one second
 * whenever the queue is empty.
 */
package com.lorvelia.market.universaltask

class UniversalExecuteTaskManager(private val universalExecuteTaskQueue: UniversalExecuteTaskQueue) : Runnable {
    @Volatile
    private var isRunning = true


    override fun run() {

        while (isRunning) {
            val nextTask = universalExecuteTaskQueue.getNextTask()

            if (nextTask != null) {
                nextTask.run()
            } else {
                Thread.sleep(1000)
            }
        }
    }


    // 添加一个方法来停止任务执行
    fun stop() {
        isRunning = false
    }


}
