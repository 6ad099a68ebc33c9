package com.elriren.content

import com.elriren.engine.Effect
import com.elriren.engine.Frequency
import com.elriren.engine.SkillInfo
import com.elriren.engine.Stat
import com.elriren.engine.UniversalMold
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// One trainable skill definition.
@Serializable
data class SkillDef(
    val id: String,
    @SerialName("class_id") val classId: String,
    val name: String,
    @SerialName("effect_label") val effectLabel: String,
    val mold: UniversalMold,
    val stat: Stat,
    val effect: Effect,
    @SerialName("extra_gauge") val extraGauge: Boolean = false,
    val frequency: Frequency,
    val tier: Int,
    val requires: List<String> = emptyList(),              // prerequisite skill ids
    @SerialName("order_tags") val orderTags: List<String> = emptyList(),
    @SerialName("catastrophe_override") val catastropheOverride: Effect? = null,
    // Optional circumstance overlay carried by the skill.
    val circumstance: SkillCircumstanceDef? = null,
    // Optional domain tag the skill is filed under; passed through to SkillInfo.
    @SerialName("domain_tag") val domainTag: String? = null,
    // Optional portrait icon id; null when the skill has none.
    @SerialName("icon_id") val iconId: String? = null,
) {
    /**
     * Builds the engine view from a subset of fields; name, labels, prerequisites, order tags,
     * catastrophe override, circumstance and icon are not carried over. Arguments are positional,
     * and id, classId and domainTag are all strings, so reordering SkillInfo's parameters could
     * still compile.
     */
    fun toInfo(): SkillInfo = SkillInfo(id, classId, tier, mold, stat, effect, extraGauge, frequency, domainTag)
}
