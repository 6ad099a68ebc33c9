/*
 * Two-value enum naming a side: LEFT has ordinal zero and RIGHT has ordinal one.
 */
package com.elriren.stage

enum class Side { LEFT, RIGHT }
