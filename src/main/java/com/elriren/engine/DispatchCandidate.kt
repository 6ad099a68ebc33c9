package com.elriren.engine

/**
 * Un héros candidat à l'attribution des objets d'un butin.
 *
 * @property heroId identifiant du héros.
 * @property classId identifiant de la classe du héros.
 * @property carriedValue valeur de ses objets actuellement portés ; jamais négative.
 * @property successes son compte de succès ; jamais négatif.
 * @property classForbiddenItemTags tags d'objets interdits à sa classe.
 */
data class DispatchCandidate(
    val heroId: String,
    val classId: String,
    val carriedValue: Int,
    val successes: Int = 0,
    val classForbiddenItemTags: Set<String> = emptySet(),
) {
    /**
     * Construction fails with IllegalArgumentException on a negative carriedValue or successes, so
     * every existing candidate holds zero or more in both.
     */
    init {
        require(carriedValue >= 0) { "la valeur portée ne peut pas être négative : $carriedValue" }
        require(successes >= 0) { "un compte de succès ne peut pas être négatif : $successes" }
    }
}
