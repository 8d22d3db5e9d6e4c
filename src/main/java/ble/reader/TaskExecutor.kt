package ble.reader

import android.os.Handler
import android.os.Looper

typealias TaskRunner = TaskExecutor

/** Runs posted tasks in order on one Looper. */
class TaskExecutor(looper: Looper) {
    private val handler = Handler(looper)

    fun post(task: Runnable) {
        handler.post(task)
    }
}
