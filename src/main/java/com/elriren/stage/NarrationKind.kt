/*
 * Enumerates five narration categories; their ordinals follow declaration order, starting with
 * STORY at zero.
 */
package com.elriren.stage

enum class NarrationKind { STORY, CATASTROPHE, EXPLOIT, MAGIC, COMPLICATION }
