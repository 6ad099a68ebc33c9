/*
 * Outcomes of a sale, carried in HandsSaleResult alongside the new state and gold.
 */
package com.elriren.engine

enum class HandsSaleOutcome {
    SOLD,
    REFUSED_NOT_OWNED,
    REFUSED_UNKNOWN_ITEM,
}
