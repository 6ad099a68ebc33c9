package com.elriren.engine

/** Les acheteurs et leur pourcentage de revente. */
enum class HandsBuyer(val resalePercent: Int) {
    /**
     * Percent of the catalog price paid on resale, applied with integer division.
     */
    MERCHANT(50),
    SCIENTIST(25)
}
