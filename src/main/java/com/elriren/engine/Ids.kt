/*
 * Plain String aliases, so any String passes where one is expected.
 */
package com.elriren.engine

typealias SkillId = String
typealias PotionId = String
typealias LadderId = String
typealias VerbId = String
