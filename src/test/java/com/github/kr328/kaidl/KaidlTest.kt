/*
 * Tests `suspendTransact` and `suspendTransaction` over in-process Binders: a reply coming back,
 * cancellation reaching the remote block, and errors reaching the caller. The `remote` binder
 * doubles its argument, or for a negative one suspends until it is cancelled. The `started` and
 * `cancelled` deferreds let the test see when the remote block begins waiting and when its
 * cancellation arrives. Each wait is bounded by a five-second timeout, so a failure fails the test
 * instead of hanging it.
 */
package com.github.kr328.kaidl

import android.os.Binder
import android.os.Parcel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class KaidlTest {
    private val started = CompletableDeferred<Unit>()
    private val cancelled = CompletableDeferred<Unit>()

    // Doubles its argument; a negative one waits until the caller cancels.
    private val remote = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            val value = data.readInt()

            // The block writes its answer into the reply; with 21 it writes 42.
            suspendTransaction(data, reply!!) { result ->
                if (value < 0) {
                    started.complete(Unit)
                    try {
                        // This only ends by throwing on cancellation, so the finally block
                        // completing `cancelled` shows that the caller's cancel reached this job;
                        // the write below is not reached for negatives.
                        awaitCancellation()
                    } finally {
                        cancelled.complete(Unit)
                    }
                }
                result.writeInt(value * 2)
            }
            return true
        }
    }

    @Test
    fun replyArrivesAndCancellingStopsTheRemoteJob() = runBlocking {
        val answer = async {
            val data = Parcel.obtain().apply { writeInt(21) }
            val reply = Parcel.obtain()
            remote.suspendTransact(1, data, reply)
            reply.readInt()
        }
        assertEquals(42, withTimeout(5_000) { answer.await() })

        val pending = launch {
            remote.suspendTransact(1, Parcel.obtain().apply { writeInt(-1) }, Parcel.obtain())
        }
        // Waiting for `started` makes the cancel hit the remote block while it is running, not
        // before it begins.
        withTimeout(5_000) { started.await() }
        pending.cancel()
        withTimeout(5_000) { cancelled.await() }
    }

    @Test // the remote side's refusal, and a failed remote block, reach the caller as its exception
    fun refusalAndFailureAreThrownToTheCaller() = runBlocking {
        val refusing = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // The exception written into the reply is rethrown at the caller as a
                // SecurityException with the same message.
                reply!!.writeException(SecurityException("refused"))
                return true
            }
        }
        val failure = runCatching { refusing.suspendTransact(1, Parcel.obtain(), Parcel.obtain()) }.exceptionOrNull()
        assertEquals("refused", (failure as SecurityException).message)

        val failing = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                val kind = data.readInt()
                // Kind 0 fails with IllegalArgumentException; kind 1 fails with IOException.
                suspendTransaction(data, reply!!) { throw if (kind == 0) IllegalArgumentException("bad") else IOException("gone") }
                return true
            }
        }
        val failures = (0..1).map { kind ->
            withTimeout(5_000) { runCatching { failing.suspendTransact(1, Parcel.obtain().apply { writeInt(kind) }, Parcel.obtain()) } }
                .exceptionOrNull()
        }
        assertEquals("bad", (failures[0] as IllegalArgumentException).message)
        // The IllegalArgumentException arrives as itself, while the IOException arrives wrapped in
        // an IllegalStateException whose message is the IOException's toString.
        assertEquals("java.io.IOException: gone", (failures[1] as IllegalStateException).message)
    }
}
