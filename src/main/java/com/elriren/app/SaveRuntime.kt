package com.elriren.app

import com.elriren.save.SessionStore

/**
 * Holds the platform's [SessionStore] in a static field so that it can be
 * assigned once and read from anywhere.
 */
object SaveRuntime {
    /**
     * Null until the platform assigns a store; every reader must handle null.
     */
    var store: SessionStore? = null
}
