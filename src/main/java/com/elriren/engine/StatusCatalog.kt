package com.elriren.engine

/** Source des infos de catalogue d'un statut. */
fun interface StatusCatalog {
    /**
     * A null result means the catalog has no info for this id.
     */
    fun info(statusId: String): StatusInfo?
}
