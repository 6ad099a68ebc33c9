package com.elriren.engine

/** Les acheteurs et leur pourcentage de revente. */
enum class HandsBuyer(val resalePercent: Int) {
    /**
     * Percent of the catalog price paid on resale, applied with integer division.
     */
    MERCHANT(Tunables.RESELL_TO_MERCHANT_PERCENT),
    SCIENTIST(Tunables.RESELL_TO_SCIENTIST_PERCENT)
}
