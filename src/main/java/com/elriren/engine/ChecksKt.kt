@file:JvmName("ChecksKt")

package com.elriren.engine

/** True for outcomes that count as a pass. */
val CheckOutcome.isSuccess: Boolean
    get() = this == CheckOutcome.SUCCESS || this == CheckOutcome.CRITICAL_EXPLOIT
