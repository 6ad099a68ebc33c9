package com.elriren.content

import com.elriren.engine.Effect
import com.elriren.engine.PotionInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One potion definition. [articleName], when present, is the form used in sentences in place of
 * the bare [name]; [text] defaults to empty.
 */
@Serializable
data class PotionDef(
    val id: String,
    val name: String,
    @SerialName("article_name") val articleName: String? = null,
    val effect: Effect,
    val doubtful: Boolean = false,
    val price: Int = 0,
    @SerialName("icon_id") val iconId: String? = null,
    val text: String = "",
) {
    /** How this brew reads in a sentence: [articleName] when set, else the bare name. */
    val displayForm: String get() = articleName ?: name

    /**
     * Carries only id, effect, doubtful and price into the engine's PotionInfo; name, articleName,
     * iconId and text stay with this content definition.
     */
    fun toInfo(): PotionInfo = PotionInfo(id, effect, doubtful, price)
}
