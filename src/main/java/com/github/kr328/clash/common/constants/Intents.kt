/*
 * Action strings for the toggle, start and stop requests that ExternalControlActivity handles.
 */
package com.github.kr328.clash.common.constants

object Intents {
    const val ACTION_TOGGLE_CLASH = "com.onevms.app.action.TOGGLE_CLASH"
    const val ACTION_START_CLASH = "com.onevms.app.action.START_CLASH"
    const val ACTION_STOP_CLASH = "com.onevms.app.action.STOP_CLASH"
}
