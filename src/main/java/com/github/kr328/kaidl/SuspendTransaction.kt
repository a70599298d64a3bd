package com.github.kr328.kaidl

import android.os.Binder
import android.os.DeadObjectException
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * This is the caller side. The synchronous transact only returns a cancel binder, and the result
 * arrives later through the callback binder written into data.
 */
suspend fun IBinder.suspendTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
    var finalizer: () -> Unit = {}

    try {
        return suspendCancellableCoroutine { ctx ->
            // Remote side calls back into this binder once the result is ready
            val completable = object : Binder() {
                override fun onTransact(code: Int, incoming: Parcel, out: Parcel?, flags: Int): Boolean {
                    // A failed remote block answers with its exception instead of a result.
                    runCatching { incoming.readException() }.onFailure {
                        ctx.resumeWithException(it)
                        return true
                    }
                    // Copies the unread rest of incoming into reply, then rewinds so the caller
                    // reads from the start.
                    reply.appendFrom(incoming, incoming.dataPosition(), incoming.dataAvail())
                    reply.setDataPosition(0)
                    ctx.resume(true)
                    return true
                }
            }

            val r = Parcel.obtain()

            data.writeStrongBinder(completable)

            val remote = try {
                transact(code, data, r, 0)
                r.readException()
                r.readStrongBinder()
            } catch (e: Exception) {
                ctx.resumeWithException(e)
                return@suspendCancellableCoroutine
            } finally {
                // remote has already been read out, so r can be recycled on both paths.
                r.recycle()
            }

            val link = IBinder.DeathRecipient {
                ctx.resumeWithException(DeadObjectException())
            }

            finalizer = { remote.unlinkToDeath(link, 0) }
            remote.linkToDeath(link, 0)

            // Ask the remote side to cancel its job
            ctx.invokeOnCancellation {
                val p = Parcel.obtain()
                try {
                    // FIRST_CALL_TRANSACTION on the binder returned by suspendTransaction cancels
                    // its job.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, p, null, IBinder.FLAG_ONEWAY)
                } catch (e: Exception) {
                    // remote side is already gone
                } finally {
                    p.recycle()
                }
            }
        }
    } finally {
        // Cleanup has to run even when the caller was cancelled
        withContext(NonCancellable) {
            // Without NonCancellable, suspending here after cancellation would throw before
            // unlinking.
            finalizer()
        }
    }
}

@Throws(RemoteException::class)
fun suspendTransaction(data: Parcel, reply: Parcel, block: suspend (Parcel) -> Unit) {
    val completable = data.readStrongBinder()
    var finalizer: () -> Unit = {}

    val job = KaidlScope.launch {
        val result = Parcel.obtain()

        try {
            result.writeNoException()
            try {
                block(result)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // The caller is still waiting, so the failure is its answer. A parcel carries only
                // some exception kinds; any other goes as an IllegalStateException with its text.
                result.setDataSize(0)
                runCatching { result.writeException(e) }.onFailure {
                    result.setDataSize(0)
                    result.writeException(IllegalStateException(e.toString()))
                }
            }
            completable.transact(IBinder.FIRST_CALL_TRANSACTION, result, null, IBinder.FLAG_ONEWAY)
        } finally {
            result.recycle()
            finalizer()
        }
    }

    // Handed to the caller so that it can cancel the job
    val cancel = object : Binder() {
        override fun onTransact(code: Int, incoming: Parcel, out: Parcel?, flags: Int): Boolean {
            job.cancel()
            return true
        }
    }

    val recipient = IBinder.DeathRecipient {
        job.cancel()
    }

    finalizer = { completable.unlinkToDeath(recipient, 0) }
    // If the caller's process dies, the job is cancelled.
    completable.linkToDeath(recipient, 0)

    // This order must match the caller, which calls readException and then readStrongBinder.
    reply.writeNoException()
    reply.writeStrongBinder(cancel)
}
