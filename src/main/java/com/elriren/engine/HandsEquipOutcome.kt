package com.elriren.engine

/**
 * On ALREADY_HELD and every REFUSED_ outcome, equip returns the state unchanged.
 */
enum class HandsEquipOutcome {
    /** Tenu : rien n'a dû quitter les mains. */
    EQUIPPED,
    /** Tenu, MAIS il a fallu ranger [HandsEquipResult.stowed] (vers le sac) pour faire place. */
    EQUIPPED_STOWING_OTHERS,
    /** Déjà dans les mains — rien à faire : on ne tient jamais deux fois. */
    ALREADY_HELD,
    /** Pas dans le sac — il faut d'abord le posséder. */
    REFUSED_NOT_OWNED,
    /** Id inconnu au catalogue — le moteur ne devine pas ce qu'il ne connaît pas. */
    REFUSED_UNKNOWN_ITEM,
    /** La classe porte un tabou sur L'ÉTIQUETTE de l'item (prédicat, pas id). Le monde nomme ses
     *  barrières ; le moteur les consulte. */
    REFUSED_CLASS_TAG,
    /** Le tabou nomme la CLASSE elle-même (`ItemInfo.forbiddenClasses` contient la classe du porteur).
     *  L'id de classe reste opaque pour le moteur — seule l'appartenance à la liste est lue. */
    REFUSED_FORBIDDEN_CLASS;

    /**
     * True for both success outcomes; callers that need to know about stowing must check
     * EQUIPPED_STOWING_OTHERS or the stowed list.
     */
    val isEquipped: Boolean get() = this == EQUIPPED || this == EQUIPPED_STOWING_OTHERS
}
