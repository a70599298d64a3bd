package com.github.kr328.clash.common.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Sends one element each [period] ms while the scope lives; ticks that nobody takes are dropped.
 */
fun CoroutineScope.ticker(period: Long): ReceiveChannel<Unit> {
    val channel = Channel<Unit>(Channel.CONFLATED)

    launch {
        while (isActive) {
            delay(period)
            channel.trySend(Unit)
        }
    }

    return channel
}
