package com.elriren.engine

/**
 * Le résultat de la gestuelle « boire », tout le tour d'un coup : *value object*,
 * jamais d'état intermédiaire gardé — la seule chose qui *reste*, c'est la [bag]
 * et la [pile] telles qu'elles sont à la fin du geste.
 */
data class PotionDrink(
    /** Le sac de fin de geste. */
    val bag: PotionBag,
    /** La pile de fin de geste. */
    val pile: StatusPile,
    /** Ce qui s'est vraiment passé. */
    val outcome: Outcome,
    /** L'id de la potion concernée par le geste. */
    val potionId: String,
    /** Vrai si la potion était douteuse. */
    val wasDoubtful: Boolean = false,
    /** Le statut tiré par la gestuelle ; nul si rien n'a été tiré. */
    val drawnStatusId: String? = null,
    /** L'id du statut **réellement** ajouté à la pile ; nul si rien n'a pris. */
    val appliedStatusId: String? = null,
    /** L'id du statut **réellement** retiré de la pile ; nul si rien n'a été ôté. */
    val removedStatusId: String? = null,
    /** Le nombre d'étapes de blessure guéries. */
    val healedWoundSteps: Int = 0,
    /** Le nombre d'étapes de panique calmées. */
    val calmedPanicSteps: Int = 0,
    /** L'id du statut que l'effet a **rejeté** ; nul sinon. */
    val blockedStatusId: String? = null,
    /** Ce qu'il est advenu de l'application du statut ; nul si aucune. */
    val statusOutcome: StatusApplication.Outcome? = null,
    /** Le statut que [appliedStatusId] a **déplacé** dans la pile ; nul si rien n'a été déplacé. */
    val displacedStatusId: String? = null,
) {
    /**
     * Vrai quand la bouteille a été bue ([Outcome.DRUNK] / [Outcome.DRUNK_WITHOUT_EFFECT]).
     * Hors de là, la bouteille est encore là.
     */
    val bottleIsGone: Boolean get() = outcome == Outcome.DRUNK || outcome == Outcome.DRUNK_WITHOUT_EFFECT

    /**
     * This is false for DRUNK_WITHOUT_EFFECT even though bottleIsGone is true. The bottle is
     * spent, but nothing counts as changed.
     */
    val changedSomething: Boolean get() = outcome == Outcome.DRUNK

    /**
     * Every REFUSED_* value leaves both bottleIsGone and changedSomething false. A new outcome
     * that uses up the bottle has to be added to bottleIsGone by hand, or it will read as still in
     * the bag.
     */
    enum class Outcome {
        /** Bue, avec un effet. */
        DRUNK,
        /** Bue dans le vide : rien ne change à la pile, mais la bouteille est consommée. */
        DRUNK_WITHOUT_EFFECT,
        REFUSED_UNKNOWN,
        REFUSED_NOT_IN_BAG,
        REFUSED_WAVE_LIMIT,
        REFUSED_UNSUPPORTED_EFFECT,
    }
}
