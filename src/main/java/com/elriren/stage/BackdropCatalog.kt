package com.elriren.stage

/**
 * The known backdrops, looked up by ambiance tag.
 */
class BackdropCatalog(val backdrops: List<BackdropDef>) {

    /**
     * The first backdrop carrying the earliest ambiance tag that any backdrop has,
     * or null if none does.
     */
    fun forAmbiance(ambianceTags: List<String>): BackdropDef? =
        ambianceTags.firstNotNullOfOrNull { tag ->
            backdrops.firstOrNull { tag in it.tags }
        }
}
