package com.github.kr328.clash.remote

import android.os.Handler
import android.os.Looper
import com.github.kr328.clash.BaseActivity
import java.util.concurrent.CopyOnWriteArrayList

object Remote {
    val broadcasts = Broadcasts()

    /**
     * What the service tells the screens: whether the engine runs, and its events, which reach
     * every listener on the main thread.
     */
    class Broadcasts {
        @Volatile
        var clashRunning: Boolean = false

        private val listeners = CopyOnWriteArrayList<(BaseActivity.Event) -> Unit>()
        private val handler = Handler(Looper.getMainLooper())

        fun addListener(listener: (BaseActivity.Event) -> Unit) {
            listeners.add(listener)
        }

        fun removeListener(listener: (BaseActivity.Event) -> Unit) {
            listeners.remove(listener)
        }

        fun send(event: BaseActivity.Event) {
            handler.post { listeners.forEach { it(event) } }
        }
    }
}
