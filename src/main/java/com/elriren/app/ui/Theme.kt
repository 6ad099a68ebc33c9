package com.elriren.app.ui

import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elriren.app.resources.Res
import com.elriren.app.resources.alegreya
import com.elriren.app.resources.alegreya_italic
import com.elriren.app.resources.grenze_gotisch

import org.jetbrains.compose.resources.Font

/** App color palette, provided alongside the Material theme. */
internal val LocalElrirenColors = staticCompositionLocalOf { ElrirenColors() }

/**
 * Display face: Grenze Gotisch, used for the display, headline and large title styles.
 */
@Composable
fun elrirenDisplayFamily() = FontFamily(
    Font(Res.font.grenze_gotisch, FontWeight.Normal),
    Font(Res.font.grenze_gotisch, FontWeight.Bold),
)

/**
 * Body/UI text face: Alegreya, used for the remaining title, body and label styles.
 */
@Composable
fun elrirenBodyFamily() = FontFamily(
    Font(Res.font.alegreya, FontWeight.Normal),
    Font(Res.font.alegreya, FontWeight.Medium),
    Font(Res.font.alegreya, FontWeight.Bold),
    Font(Res.font.alegreya_italic, FontWeight.Normal, FontStyle.Italic),
)

/**
 * App theme: ember on charcoal, Grenze Gotisch for the display moments and
 * Alegreya for everything else. Uses a dark color scheme everywhere.
 */
@Composable
fun ElrirenAppTheme(content: @Composable () -> Unit) {
    // One palette instance feeds both the Material color scheme and LocalElrirenColors, so
    // app-specific colors read through the local always match the Material roles built from it.
    val c = ElrirenColors()
    // Compose resource Font calls are composable, so both families are built here inside
    // composition rather than at top level.
    val displayFamily = elrirenDisplayFamily()
    val bodyFamily = elrirenBodyFamily()
    // Display family styles use only Normal and Bold, and body family styles only Normal, Medium
    // and Bold, matching the faces each family declares; a new weight here needs a matching Font
    // entry.
    val typography = Typography(
        displayLarge = TextStyle(
            fontFamily = displayFamily, fontWeight = FontWeight.Bold, fontSize = 96.sp, lineHeight = 100.sp,
        ),
        displayMedium = TextStyle(
            fontFamily = displayFamily, fontWeight = FontWeight.Bold, fontSize = 56.sp, lineHeight = 60.sp,
        ),
        displaySmall = TextStyle(
            fontFamily = displayFamily, fontWeight = FontWeight.Bold, fontSize = 40.sp, lineHeight = 44.sp,
        ),
        headlineLarge = TextStyle(
            fontFamily = displayFamily, fontWeight = FontWeight.Bold, fontSize = 34.sp, lineHeight = 38.sp,
        ),
        headlineMedium = TextStyle(
            fontFamily = displayFamily, fontWeight = FontWeight.Bold, fontSize = 28.sp, lineHeight = 32.sp,
        ),
        headlineSmall = TextStyle(
            fontFamily = displayFamily, fontWeight = FontWeight.Normal, fontSize = 24.sp, lineHeight = 28.sp,
        ),
        titleLarge = TextStyle(
            fontFamily = displayFamily, fontWeight = FontWeight.Normal, fontSize = 22.sp, lineHeight = 26.sp,
        ),
        titleMedium = TextStyle(
            fontFamily = bodyFamily, fontWeight = FontWeight.Bold, fontSize = 18.sp, lineHeight = 24.sp,
        ),
        titleSmall = TextStyle(
            fontFamily = bodyFamily, fontWeight = FontWeight.Bold, fontSize = 15.sp, lineHeight = 20.sp,
        ),
        bodyLarge = TextStyle(
            fontFamily = bodyFamily, fontWeight = FontWeight.Normal, fontSize = 18.sp, lineHeight = 26.sp,
        ),
        bodyMedium = TextStyle(
            fontFamily = bodyFamily, fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 22.sp,
        ),
        bodySmall = TextStyle(
            fontFamily = bodyFamily, fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 18.sp,
        ),
        labelLarge = TextStyle(
            fontFamily = bodyFamily, fontWeight = FontWeight.Bold, fontSize = 16.sp, lineHeight = 20.sp,
            letterSpacing = 0.3.sp,
        ),
        labelMedium = TextStyle(
            fontFamily = bodyFamily, fontWeight = FontWeight.Medium, fontSize = 14.sp, lineHeight = 18.sp,
        ),
        labelSmall = TextStyle(
            fontFamily = bodyFamily, fontWeight = FontWeight.Medium, fontSize = 12.sp, lineHeight = 16.sp,
            letterSpacing = 0.4.sp,
        ),
    )
    // Roles not set here, such as tertiary and the surface container tones, keep the
    // darkColorScheme defaults. Light fills (ember, gold) take ink for their on-colors, and darker
    // fills take bone.
    val colors = darkColorScheme(
        primary = c.ember,
        onPrimary = c.ink,
        primaryContainer = c.emberDeep,
        onPrimaryContainer = c.bone,
        secondary = c.gold,
        onSecondary = c.ink,
        secondaryContainer = c.leather,
        onSecondaryContainer = c.bone,
        background = c.dungeon,
        onBackground = c.bone,
        surface = c.wood,
        onSurface = c.bone,
        surfaceVariant = c.leather,
        onSurfaceVariant = c.boneDim,
        error = c.blood,
        onError = c.bone,
        outline = c.goldDim,
        outlineVariant = c.stoneDark,
    )
    // Small shapes use cut corners; the larger ones are rounded.
    val shapes = Shapes(
        extraSmall = CutCornerShape(3.dp),
        small = CutCornerShape(6.dp),
        medium = RoundedCornerShape(4.dp),
        large = RoundedCornerShape(6.dp),
        extraLarge = RoundedCornerShape(8.dp),
    )
    // staticCompositionLocalOf recomposes everything below on a change instead of tracking
    // readers. Code outside this theme gets a default ElrirenColors().
    CompositionLocalProvider(LocalElrirenColors provides c) {
        // Arguments are positional in the order colorScheme, shapes, typography.
        MaterialTheme(colors, shapes, typography, content = content)
    }
}
