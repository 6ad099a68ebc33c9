package com.elriren.engine

/**
 * La part de sa bourse, en pour cent, qui se rapporte à un personnage en fuite.
 */
const val DISPATCH_FLED_PURSE_PERCENT = 50

/**
 * La part de la bourse, en pour cent, prise lors d'une perte partielle.
 */
const val DISPATCH_PARTIAL_PURSE_PERCENT = 50
