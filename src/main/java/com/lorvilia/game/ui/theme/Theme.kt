/*
 * Builds the app's Material 3 theme from fixed dark and light colour schemes and a typography that
 * is the Material default with every style moved to the IranSans family. LorviliaTheme picks one
 * scheme from its darkTheme flag and installs the scheme and the typography into MaterialTheme.
 * isDarkScheme, appSky and TextPrimary then work from whatever scheme is current, not from the
 * flag, so they give the theme's values only when read inside LorviliaTheme's content.
 */
package com.lorvilia.game.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.lorvilia.game.R

/**
 * Each role maps to a named colour of this package; any role not listed keeps darkColorScheme's
 * default.
 */
private val DarkColors = darkColorScheme(
    primary = DarkPrimary, onPrimary = DarkOnPrimary,
    primaryContainer = DarkPrimaryContainer, onPrimaryContainer = DarkOnPrimaryContainer,
    secondary = DarkSecondary, onSecondary = DarkOnSecondary,
    secondaryContainer = DarkSecondaryContainer, onSecondaryContainer = DarkOnSecondaryContainer,
    tertiary = DarkTertiary, onTertiary = DarkOnTertiary,
    tertiaryContainer = DarkTertiaryContainer, onTertiaryContainer = DarkOnTertiaryContainer,
    background = DarkBackground, onBackground = DarkOnBackground,
    surface = DarkSurface, onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant, onSurfaceVariant = DarkOnSurfaceVariant,
    outline = DarkOutline, error = DarkError,
)

/**
 * Lists the same roles as DarkColors, so switching the flag changes every listed role at once.
 */
private val LightColors = lightColorScheme(
    primary = LightPrimary, onPrimary = LightOnPrimary,
    primaryContainer = LightPrimaryContainer, onPrimaryContainer = LightOnPrimaryContainer,
    secondary = LightSecondary, onSecondary = LightOnSecondary,
    secondaryContainer = LightSecondaryContainer, onSecondaryContainer = LightOnSecondaryContainer,
    tertiary = LightTertiary, onTertiary = LightOnTertiary,
    tertiaryContainer = LightTertiaryContainer, onTertiaryContainer = LightOnTertiaryContainer,
    background = LightBackground, onBackground = LightOnBackground,
    surface = LightSurface, onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceVariant, onSurfaceVariant = LightOnSurfaceVariant,
    outline = LightOutline, error = LightError,
)

/** The app's Persian typeface in its six weights. */
val IranSans = FontFamily(
    Font(R.font.iran_sans_mobile_ultralight, FontWeight.ExtraLight),
    Font(R.font.iran_sans_mobile_light, FontWeight.Light),
    Font(R.font.iran_sans_mobile, FontWeight.Normal),
    Font(R.font.iran_sans_mobile_medium, FontWeight.Medium),
    Font(R.font.iran_sans_mobile_bold, FontWeight.Bold),
    Font(R.font.iran_sans_mobile_black, FontWeight.Black),
)

/**
 * Starts from Material's default Typography and reads its styles inside run, so each style keeps
 * its size, weight and spacing and only the font family changes.
 */
private val AppTypography = Typography().run {
    fun TextStyle.iran() = copy(fontFamily = IranSans)
    // The arguments are positional, so their order must follow the Typography constructor:
    // display, headline, title, body and label, each from large to small.
    Typography(
        displayLarge.iran(), displayMedium.iran(), displaySmall.iran(),
        headlineLarge.iran(), headlineMedium.iran(), headlineSmall.iran(),
        titleLarge.iran(), titleMedium.iran(), titleSmall.iran(),
        bodyLarge.iran(), bodyMedium.iran(), bodySmall.iran(),
        labelLarge.iran(), labelMedium.iran(), labelSmall.iran(),
    )
}

@Composable
fun LorviliaTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    val colors = if (darkTheme) DarkColors else LightColors
    MaterialTheme(colorScheme = colors, typography = AppTypography) {
        // Text and icons with no explicit colour take the chosen scheme's onBackground.
        CompositionLocalProvider(LocalContentColor provides colors.onBackground, content = content)
    }
}

/** Whether the dark colour scheme is in use. */
@Composable
fun isDarkScheme(): Boolean = MaterialTheme.colorScheme.background.luminance() < 0.5f

/** The sky behind every screen: night in the dark scheme, day in the light one. */
val appSky: Brush
    /**
     * A background luminance below 0.5 counts as dark, so the sky follows the installed scheme
     * rather than any flag.
     */
    @Composable get() = if (isDarkScheme()) NightSky else DaySky

/** Body text colour of the current scheme. */
val TextPrimary: Color
    /**
     * This is onSurface, while the default content colour above is onBackground, so the two differ
     * wherever a scheme gives them different values.
     */
    @Composable get() = MaterialTheme.colorScheme.onSurface
