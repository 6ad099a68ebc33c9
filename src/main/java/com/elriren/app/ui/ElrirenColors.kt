/*
 * Defines a fixed palette of named Compose colors, each with a default value, so callers can build
 * one with no arguments. Composable code reads whichever instance is currently provided through
 * ElrirenTheme.colors, which returns LocalElrirenColors.current.
 */
package com.elriren.app.ui

import androidx.compose.ui.graphics.Color

/**
 * Each default is a 0xAARRGGBB literal with alpha FF, so every color is fully opaque. Because this
 * is a data class, copy() can produce a variant palette that overrides chosen entries and keeps
 * the rest. Some names share a value, such as wood and dungeonLight, or stoneDark and
 * leatherLight.
 */
internal data class ElrirenColors(
    val dungeon: Color = Color(0xFF12100D),
    val dungeonLight: Color = Color(0xFF1C1611),
    val wood: Color = Color(0xFF1C1611),
    val leather: Color = Color(0xFF26201A),
    val leatherLight: Color = Color(0xFF3A2F25),
    val plankLight: Color = Color(0xFF5C3A21),
    val plankDark: Color = Color(0xFF3B2415),
    val binding: Color = Color(0xFF7A4B2A),
    val bindingRed: Color = Color(0xFF5A1F1F),
    val parchment: Color = Color(0xFFE9DCC0),
    val parchmentDark: Color = Color(0xFFD9C8A3),
    val parchmentShadow: Color = Color(0xFFC4AE83),
    val ink: Color = Color(0xFF2B1D12),
    val inkSoft: Color = Color(0xFF5A3E2B),
    val inkBlack: Color = Color(0xFF1B1410),
    val rule: Color = Color(0xFF8A6F4E),
    val ember: Color = Color(0xFFE8912D),
    val emberDeep: Color = Color(0xFF9C5A14),
    val gold: Color = Color(0xFFC9A24A),
    val goldHi: Color = Color(0xFFE3C578),
    val goldInk: Color = Color(0xFF6B4E14),
    val goldDim: Color = Color(0xFF5E4A33),
    val blood: Color = Color(0xFFE25A48),
    val bloodInk: Color = Color(0xFF8C1C1C),
    val verdigris: Color = Color(0xFF7FB59A),
    val verdigrisInk: Color = Color(0xFF2F5E4B),
    val arcane: Color = Color(0xFF5E7D9A),
    val stone: Color = Color(0xFF7A6B57),
    val stoneDark: Color = Color(0xFF3A2F25),
    val stoneBg: Color = Color(0xFF221C17),
    val bone: Color = Color(0xFFE8D9B5),
    val boneDim: Color = Color(0xFFB9A98A),
)
