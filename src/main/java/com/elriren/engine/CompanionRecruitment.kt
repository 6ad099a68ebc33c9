package com.elriren.engine

/** Result of a recruitment: the roster and the ids recruited. */
data class CompanionRecruitment(
    val roster: CompanionRoster,
    val recruitedIds: List<String> = emptyList(),
)
