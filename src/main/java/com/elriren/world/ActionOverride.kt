package com.elriren.world

import com.elriren.engine.Stat

/**
 * Une réécriture d'action : un libellé et une carac, éventuellement absente.
 */
data class ActionOverride(val label: String, val stat: Stat?)
