package com.elriren.content

import com.elriren.engine.Effect
import com.elriren.engine.Stat
import com.elriren.engine.UniversalMold
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A Mold definition: which Stats it reads, its optional default effect,
 * its prerequisite tags and any rider the engine enforces.
 *
 * @property requires      required tags; empty means none.
 * @property orderTags     order tags; empty means none.
 * @property disadvantageUnlessClass rider that imposes disadvantage whenever the
 *   wielder does not bear the named Class. Null if none.
 */
@Serializable
data class MoldDef(
    val id: UniversalMold,
    val name: String,
    val stats: List<Stat> = emptyList(),
    @SerialName("default_effect") val defaultEffect: Effect? = null,
    val requires: List<String> = emptyList(),
    @SerialName("order_tags") val orderTags: List<String> = emptyList(),
    @SerialName("disadvantage_unless_class") val disadvantageUnlessClass: String? = null,
    @SerialName("in_danger") val inDanger: Boolean = true,
    @SerialName("in_scene") val inScene: Boolean = true,
    @SerialName("at_vendor") val atVendor: Boolean = true,
)
