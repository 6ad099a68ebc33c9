/*
 * Serializable action definition with a required success outcome and optional stat, advantage hint
 * and failure outcome.
 */
package com.elriren.content

import com.elriren.engine.Stat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Input must supply id, label and success; domainTag is read from the domain_tag key.
 */
@Serializable
data class ActionDef(
    val id: String,
    val label: String,
    val stat: Stat? = null,
    val simple: Boolean = false,
    @SerialName("domain_tag") val domainTag: String? = null,
    val advantage: AdvantageHint? = null,
    val success: ActionOutcome,
    val failure: ActionOutcome? = null,
)
