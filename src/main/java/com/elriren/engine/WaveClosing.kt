package com.elriren.engine

/**
 * Set once when the wave closes; a later closeIfComplete keeps it.
 */
enum class WaveClosing {
    /** Tous les Garçons attendus ont posé leur choix. */
    EVERYONE_CHOSE,
    /** Le LEADER ferme de force avant que tous les Garçons n'aient posé. */
    LEADER_FORCED,
}
