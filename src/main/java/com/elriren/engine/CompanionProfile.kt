package com.elriren.engine

/**
 * A companion and its class:
 *  - [disobeyTags]: tags that make this companion disobey.
 *  - [classFlawTags]: tags its class can't handle.
 */
data class CompanionProfile(
    val companionId: String,
    val classId: String,
    val disobeyTags: Set<String> = emptySet(),
    val classFlawTags: Set<String> = emptySet(),
)
