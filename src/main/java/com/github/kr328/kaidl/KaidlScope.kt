package com.github.kr328.kaidl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The scope remote calls answered through suspendTransaction run in.
 */
object KaidlScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default)
