package com.github.kr328.clash

import com.github.kr328.clash.design.HomeDesign
import com.github.kr328.clash.util.withClash
import kotlin.jvm.internal.Ref

/**
 * One tick of the home screen: shows the forwarded traffic total and
 * refreshes the design on every fifth tick.
 */
suspend fun HomeActivity.mainTick(
    design: HomeDesign,
    ticks: Ref.IntRef,
) {
    // Traffic is queried and shown on every tick; only the refresh below is throttled.
    val total = withClash { queryTrafficTotal() }

    design.setForwarded(total)

    // The counter lives in the shared ref, so it persists across calls; from 0, refresh runs on
    // ticks 5, 10, 15.
    ticks.element++
    if (ticks.element % 5 == 0) {
        refresh(design)
    }
}
