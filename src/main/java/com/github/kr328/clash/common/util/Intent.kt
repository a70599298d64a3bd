/*
 * Builds an explicit Intent naming the class inside the fixed package.
 */
package com.github.kr328.clash.common.util

import android.content.ComponentName
import android.content.Intent
import kotlin.reflect.KClass

val KClass<*>.intent: Intent
    get() = Intent().setComponent(ComponentName("com.onevms.app", java.name))

