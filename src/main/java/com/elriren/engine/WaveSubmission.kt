package com.elriren.engine

/**
 * La réponse à un dépôt dans une vague : le nouvel état et l'issue du dépôt.
 */
data class WaveSubmission(val state: WaveState, val outcome: Outcome) {

    enum class Outcome {
        /** Geste accepté. */
        ACCEPTED,

        /** Accepté, en écrasant un choix déjà déposé. */
        REPLACED,

        /** Refusé : la vague est close. */
        REFUSED_WAVE_CLOSED,

        /** Ce héros n'est pas à la table de cette vague. */
        REFUSED_UNKNOWN_HERO,

        /** Refusé : le héros est hors-scène. */
        REFUSED_OUT_OF_SCENE,

        /** Refusé : une potion ne peut pas servir d'action. */
        REFUSED_POTION_AS_ACTION,

        /** Cette potion, il l'a bue cette vague-ci. */
        REFUSED_POTION_ALREADY_DRUNK,
        ;

        /**
         * The accepting values are named one by one, so every REFUSED_ outcome and any new
         * constant read false. REPLACED counts as accepted even though it overwrites a choice.
         */
        val isAccepted: Boolean get() = this == ACCEPTED || this == REPLACED
    }
}
