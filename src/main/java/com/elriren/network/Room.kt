package com.elriren.network

import com.elriren.engine.Rng

/** Le code de salle : court, à taper sur chaque poste. */
object Room {

    /** Nombre de caractères d'un code. */
    const val LENGTH = 4

    /** 24 lettres : ni « I » ni « Q », trop proches de « L » et « O ». */
    const val ALPHABET = "ABCDEFGHJKLMNOPRSTUVWXYZ"

    /** Un code au hasard tiré avec [rng]. */
    fun newCode(rng: Rng): String =
        (1..LENGTH).map { ALPHABET[rng.roll(ALPHABET.length) - 1] }.joinToString("")

    /** Caractères faciles à confondre, ramenés à leur lettre de l'alphabet. */
    private val CONFUSIONS = mapOf(
        '0' to 'O', '1' to 'L', '2' to 'Z', '5' to 'S', '6' to 'G', '8' to 'B',
        'I' to 'L', 'Q' to 'O',
    )

    /** Nettoie une saisie libre : majuscules, sans espaces, tirets ni soulignés, confusions corrigées. */
    fun normalize(raw: String): String = raw
        .uppercase()
        .filter { !it.isWhitespace() && it != '-' && it != '_' }
        .map { CONFUSIONS[it] ?: it }
        .joinToString("")

    /** Vrai si [code] a la bonne longueur et n'utilise que des lettres de l'[ALPHABET]. */
    fun isValid(code: String): Boolean =
        code.length == LENGTH && code.all { it in ALPHABET }
}
