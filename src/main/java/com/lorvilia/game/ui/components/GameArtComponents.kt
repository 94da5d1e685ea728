package com.lorvilia.game.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.appSky
import com.lorvilia.game.ui.theme.isDarkScheme

/** An image resource drawn at a fixed square size. */
@Composable
fun ArtIcon(
    art: Int,
    modifier: Modifier = Modifier,
    size: Dp = 28.dp,
    contentDescription: String? = null,
) {
    Image(
        painter = painterResource(art),
        contentDescription = contentDescription,
        modifier = modifier.size(size),
        contentScale = ContentScale.Fit,
    )
}

/**
 * A badge: the icon centred on a shape tinted and outlined with the [glow] colour.
 */
@Composable
fun ArtBadge(
    art: Int,
    glow: Color,
    modifier: Modifier = Modifier,
    size: Dp = 52.dp,
    shape: Shape = CircleShape,
    contentDescription: String? = null,
) {
    // The clip comes before the background so the fill follows the shape. The border is given the
    // same shape to match.
    Box(
        modifier = modifier
            .size(size)
            .clip(shape)
            .background(glow.copy(alpha = 0.16f))
            .border(1.dp, glow.copy(alpha = 0.32f), shape),
        contentAlignment = Alignment.Center,
    ) {
        // The icon takes 68% of the badge, so it stays inside a circular clip. At the default 52
        // dp it is about 35 dp.
        ArtIcon(art, size = size * 0.68f, contentDescription = contentDescription)
    }
}

/** A small filled pill with an icon and a bold label. */
@Composable
fun ArtChip(
    art: Int,
    label: String,
    color: Color,
    modifier: Modifier = Modifier,
    brush: Brush? = null,
    artSize: Dp = 18.dp,
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50)) // fully rounded pill
            .background(brush ?: SolidColor(color.copy(alpha = 0.15f)))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        ArtIcon(art, size = artSize)
        Text(
            text = label,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            color = if (brush != null) Color.White else color,
        )
    }
}

/** A full-width banner shown at its own aspect ratio. */
@Composable
fun ArtBanner(
    art: Int,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    val painter = painterResource(art)
    val intrinsic = painter.intrinsicSize
    // A painter with no intrinsic size (Size.Unspecified) or zero height would make the ratio NaN
    // or infinite, which aspectRatio rejects, so the banner falls back to a square. A 1200x400
    // image gives a ratio of 3, so a 300 dp width yields a 100 dp tall banner.
    val ratio =
        if (intrinsic != Size.Unspecified && intrinsic.height > 0f) intrinsic.width / intrinsic.height else 1f
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier.fillMaxWidth().aspectRatio(ratio),
        contentScale = ContentScale.FillWidth,
    )
}

/**
 * A player's avatar inside the supplied [ring] image, or inside a tinted ring derived from the
 * name when no ring is given. [crowned] adds a tilted crown at the top start corner.
 */
@Composable
fun RingedAvatar(
    name: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    size: Dp = 64.dp,
    ring: Int? = null,
    crowned: Boolean = false,
) {
    val ringColor = GameArt.avatarRingColor(name)
    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        // When a ring image is given, the name-derived colour is computed but not used.
        if (ring != null) {
            Image(
                painter = painterResource(ring),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        } else {
            // Tinted circular ring in the colour derived from the player's name.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(ringColor.copy(alpha = 0.14f))
                    .border(size * 0.045f, ringColor.copy(alpha = 0.85f), CircleShape),
            )
        }
        // Avatar takes a whole-number size, so the scaled dp value is truncated. With the default
        // 64 dp this gives 46, leaving room inside the ring border of about 2.9 dp.
        Avatar(name, url, (size.value * 0.72f).toInt())
        // Drawn after the avatar so the crown paints on top of it. The negative y offset lifts it
        // partly outside the box, and the box does not clip, so the crown can overflow the top
        // edge.
        if (crowned) {
            ArtIcon(
                art = GameArt.crown,
                size = size * 0.4f,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(x = size * 0.1f, y = -size * 0.12f)
                    .rotate(-18f),
            )
        }
    }
}

/**
 * An avatar inside the laurel wreath frame.
 */
@Composable
fun LaurelAvatar(
    name: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    width: Dp = 132.dp,
) {
    Box(modifier = modifier.width(width), contentAlignment = Alignment.Center) {
        // The wreath sets the box height through its aspect ratio; the avatar has no size of its
        // own to add.
        ArtBanner(art = GameArt.laurelFrame)
        // The avatar is sized at 46% of the frame width, for example 60 from the default 132 dp.
        // It is centred over the wreath, whose height follows the frame image's own aspect ratio.
        Avatar(name, url, (width.value * 0.46f).toInt())
    }
}

/**
 * The scene behind a whole screen: the space image in dark theme, a faded day sky in light
 * theme, over the app sky background.
 */
@Composable
fun ScreenBackdrop(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val dark = isDarkScheme()
    // appSky shows through wherever the image is transparent. In light theme it also shows through
    // the 0.38 alpha that fades the day sky.
    Box(modifier = modifier.fillMaxSize().background(appSky)) {
        Image(
            painter = painterResource(if (dark) GameArt.bgSpace else GameArt.bgSkyDay),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
            alpha = if (dark) 1f else 0.38f,
        )
        // Content is added after the image so it draws above the backdrop.
        content()
    }
}

/**
 * The path map backdrop: the path art cropped from the top, under a vertical gradient of the
 * theme background colour that grows more opaque downward.
 */
@Composable
fun PathBackdrop(modifier: Modifier = Modifier) {
    val pale = MaterialTheme.colorScheme.background
    Box(modifier = modifier.fillMaxSize()) {
        Image(
            painter = painterResource(GameArt.bgPath),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alignment = Alignment.TopCenter,
        )
        // The overlay is drawn after the art so it covers it. Its alpha rises from 0.40 to 0.68
        // toward the bottom, which fades the lower part of the path art the most.
        Box(
            modifier = Modifier.matchParentSize().background(
                Brush.verticalGradient(
                    listOf(
                        pale.copy(alpha = 0.40f),
                        pale.copy(alpha = 0.54f),
                        pale.copy(alpha = 0.68f),
                    ),
                ),
            ),
        )
    }
}
