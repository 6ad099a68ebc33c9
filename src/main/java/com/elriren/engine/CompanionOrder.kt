package com.elriren.engine

/** An order: which companion performs which action. */
data class CompanionOrder(val companionId: String, val action: CompanionAction)
