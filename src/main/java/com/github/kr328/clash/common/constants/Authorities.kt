/*
 * Names the file provider authority as a compile-time constant.
 */
package com.github.kr328.clash.common.constants

object Authorities {
    const val FILES_PROVIDER = "com.onevms.app.files"
}
