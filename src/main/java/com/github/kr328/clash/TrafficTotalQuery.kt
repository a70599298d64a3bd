/*
 * A suspending shortcut that returns the manager's total traffic query result.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

suspend fun trafficTotal(manager: IClashManager) = manager.queryTrafficTotal()
