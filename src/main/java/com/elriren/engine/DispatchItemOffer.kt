package com.elriren.engine

/**
 * Un objet mis aux enchères : son identité, sa valeur en or, les classes qu'il
 * exclut et ses étiquettes.
 */
data class DispatchItemOffer(
    /** L'identifiant de l'objet mis en vente. */
    val itemId: String,
    /** La valeur de l'objet en or ; jamais négative. */
    val goldValue: Int,
    /** Les classes exclues de cet objet. */
    val forbiddenClasses: Set<String> = emptySet(),
    /** Les étiquettes de l'objet. */
    val tags: Set<String> = emptySet(),
) {
    init {
        // Zero is allowed; a negative value, even one passed to copy(), throws
        // IllegalArgumentException when the object is built.
        require(goldValue >= 0) { "un objet ne vaut pas un prix négatif : $goldValue" }
    }
}
