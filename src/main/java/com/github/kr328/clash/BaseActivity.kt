/*
 * Runs each screen's main as a coroutine started in onCreate and stops it in onDestroy by
 * cancelling the MainScope the activity delegates to. Service broadcasts are forwarded into events
 * through a listener that is registered for the activity's whole lifetime. startActivityForResult
 * turns the result API into a suspending call.
 */
package com.github.kr328.clash

import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.github.kr328.clash.design.Design
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.store.UiStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * A screen whose work runs in [main]; service broadcasts arrive in [events] while it lives.
 */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    enum class Event { ServiceRecreated, ClashStop, ActivityStart, ClashStart, ProfileChanged, ProfileLoaded }

    /**
     * Unlimited, so the listener's trySend never fails for lack of room.
     */
    val events = Channel<Event>(Channel.UNLIMITED)
    val uiStore by lazy { UiStore(this) }

    /**
     * Held in a field so the same instance can be removed in onDestroy.
     */
    private val listener: (Event) -> Unit = { events.trySend(it) }
    private var nextRequest = 0

    abstract suspend fun main()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Remote.broadcasts.addListener(listener)

        // Registered after the listener, so broadcasts sent while main starts are already queued.
        launch { main() }
    }

    override fun onDestroy() {
        // Removed before cancel, so no broadcast is queued for a screen whose loop has stopped.
        Remote.broadcasts.removeListener(listener)
        cancel()

        super.onDestroy()
    }

    fun setContentDesign(design: Design<*>) {
        setContentView(design.root)
    }

    suspend fun <I, O> startActivityForResult(contract: ActivityResultContract<I, O>, input: I): O =
        suspendCancellableCoroutine { ctx ->
            var launcher: ActivityResultLauncher<I>? = null

            // The counter gives keys request-0, request-1 and so on, so concurrent calls never
            // share a registry entry.
            launcher = activityResultRegistry.register("request-${nextRequest++}", contract) {
                // A registry entry made without a lifecycle owner stays until unregistered, so it
                // is dropped on its first result.
                launcher?.unregister()
                ctx.resume(it)
            }

            launcher.launch(input)
        }
}
