package com.elriren.app.ui

import androidx.compose.runtime.Composable

internal object ElrirenTheme {
    /**
     * Readable only during composition; yields the nearest provided LocalElrirenColors value.
     */
    val colors: ElrirenColors
        @Composable get() = LocalElrirenColors.current
}
