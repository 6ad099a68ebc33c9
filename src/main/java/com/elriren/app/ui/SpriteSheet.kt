package com.elriren.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import com.elriren.app.resources.Res
import com.elriren.stage.SpriteAnimation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.decodeToImageBitmap
import java.util.concurrent.ConcurrentHashMap

private val sheetCache = ConcurrentHashMap<String, ImageBitmap>()
private val cacheLock = Mutex()

/** Signale un asset introuvable sans faire échouer l'affichage : la
 *  figure est simplement absente. */
private fun reportMissingAsset(path: String, cause: Throwable) {
    println("elriren-stage: asset introuvable $path (${cause::class.simpleName}) — figure absente")
}

/** Lit et décode l'image sous verrou ; seul un succès est mis en cache. */
private suspend fun loadImage(
    cache: MutableMap<String, ImageBitmap>,
    key: String,
    path: String,
): ImageBitmap? = withContext(Dispatchers.Default) {
    // The lock is held through reading and decoding, so concurrent requests for one key decode it
    // only once. It is shared by both caches, so every load is serialized.
    cacheLock.withLock {
        // Re-checked under the lock: another coroutine may have stored this key while this one
        // waited.
        cache[key]?.let { return@withLock it }
        runCatching { Res.readBytes(path).decodeToImageBitmap() }
            .onFailure { reportMissingAsset(path, it) }
            .getOrNull()
            ?.also { cache[key] = it }
    }
}

/** Décodage par asset via un cache partagé, chargé en Default.
 *  `null` tant que le chargement n'a pas abouti — l'appelant doit
 *  prévoir l'absence. */
@Composable
fun rememberSpriteSheet(assetName: String): ImageBitmap? {
    // Seeded from the cache, so an already-decoded image shows on the first composition without a
    // null frame.
    var image by remember(assetName) { mutableStateOf(sheetCache[assetName]) }
    LaunchedEffect(assetName) {
        if (image == null) {
            image = loadImage(sheetCache, assetName, "files/sprites/$assetName.png")
        }
    }
    return image
}

private val backdropCache = ConcurrentHashMap<String, ImageBitmap>()

/** Ne garde dans le cache des panneaux de fond que les clés de [assets]. */
suspend fun keepOnlyBackdropLayers(assets: Set<String>) {
    // Same lock as loadImage, so pruning never races with an insertion.
    cacheLock.withLock {
        backdropCache.keys.retainAll(assets::contains)
    }
}

/** Panneau de fond (scène d'exploration). Mêmes garanties d'échec
 *  qu'un sprite : `null` = chargement en cours ou asset absent. */
@Composable
fun rememberBackdropLayer(assetName: String): ImageBitmap? {
    var image by remember(assetName) { mutableStateOf(backdropCache[assetName]) }
    LaunchedEffect(assetName) {
        if (image == null) {
            image = loadImage(backdropCache, assetName, "files/backdrops/$assetName.png")
        }
    }
    return image
}

@Composable
fun SpriteSheetView(
    animation: SpriteAnimation,
    mirrored: Boolean,
    modifier: Modifier = Modifier,
    /**
     * Sous-rectangle du cadre source à afficher (coordonnées internes à
     * la frame, origine = bord gauche du cadre) : null = cadre entier.
     */
    crop: IntRect? = null,
) {
    val sheet = rememberSpriteSheet(animation.asset) ?: return

    var index by remember(animation) { mutableStateOf(0) }
    LaunchedEffect(animation) {
        index = 0
        val loop = animation.loop
        // Example: 12 fps gives 83 ms; 100 fps gives 10 ms, raised to 16.
        val periodMs = ((1000.0 / animation.fps).toLong()).coerceAtLeast(16)
        delay(periodMs)
        while (true) {
            val next = index + 1
            index = if (next >= animation.frames) {
                if (loop) 0 else animation.frames - 1
            } else {
                next
            }
            // A non-looping animation stops on its last frame and ends the coroutine, leaving that
            // frame displayed.
            if (!loop && index == animation.frames - 1) break
            delay(periodMs)
        }
    }

    val region = crop ?: IntRect(0, 0, animation.frameWidth, animation.frameHeight)
    Canvas(modifier) {
        // Scaling by -1 around the centre flips the drawing horizontally within the same bounds.
        scale(scaleX = if (mirrored) -1f else 1f, scaleY = 1f) {
            // Frames sit side by side. Example: index 3, frameWidth 32, crop left 4 gives x = 100.
            // coerceIn keeps the index in range if frames shrinks.
            val frame = index.coerceIn(0, animation.frames - 1) * animation.frameWidth + region.left
            drawImage(
                image = sheet,
                srcOffset = IntOffset(frame, region.top),
                srcSize = IntSize(region.width, region.height),
                dstOffset = IntOffset(0, 0),
                dstSize = IntSize(size.width.toInt(), size.height.toInt()),
                filterQuality = FilterQuality.None,
            )
        }
    }
}

/**
 * Icône dessinée en carré centré, à la taille du plus petit côté de la
 * boîte disponible, sans lissage.
 */
@Composable
fun IconArt(assetName: String, modifier: Modifier = Modifier) {
    // The prefix keeps icons from colliding with a sprite of the same name in the shared
    // sheetCache.
    val cacheKey = "icon:$assetName"
    var bitmap by remember(assetName) { mutableStateOf(sheetCache[cacheKey]) }
    LaunchedEffect(assetName) {
        if (bitmap == null) {
            bitmap = loadImage(sheetCache, cacheKey, "files/icons/$assetName.png")
        }
    }
    val art = bitmap ?: return
    Canvas(modifier) {
        val side = minOf(size.width, size.height)
        drawImage(
            image = art,
            srcOffset = IntOffset(0, 0),
            srcSize = IntSize(art.width, art.height),
            dstOffset = IntOffset(((size.width - side) / 2f).toInt(), ((size.height - side) / 2f).toInt()),
            dstSize = IntSize(side.toInt(), side.toInt()),
            filterQuality = FilterQuality.None,
        )
    }
}
