package com.elriren.app

import com.elriren.network.RelayTransport

/**
 * Holds the platform's [RelayTransport] in a static field so that it can be
 * assigned once and read from anywhere.
 */
object RelayRuntime {
    /**
     * Null until the platform assigns a transport; every reader must handle null.
     */
    var transport: RelayTransport? = null
}
