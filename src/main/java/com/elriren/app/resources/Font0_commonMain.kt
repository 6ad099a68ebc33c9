/*
 * Declares each bundled font as a lazily created FontResource with a single ResourceItem pointing
 * at its .ttf file under the MD directory prefix. The collector registers all three for the shared
 * font map.
 */
package com.elriren.app.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/com.elriren.app.resources/"

@OptIn(InternalResourceApi::class)
internal val Res.font.alegreya: FontResource by lazy {
      FontResource("font:alegreya", setOf(
        ResourceItem(setOf(), "${MD}font/alegreya.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.font.alegreya_italic: FontResource by lazy {
      FontResource("font:alegreya_italic", setOf(
        ResourceItem(setOf(), "${MD}font/alegreya_italic.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.font.grenze_gotisch: FontResource by lazy {
      FontResource("font:grenze_gotisch", setOf(
        ResourceItem(setOf(), "${MD}font/grenze_gotisch.ttf", -1, -1),
      ))
    }

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  // Map keys are the resource ids without their "font:" prefix, and reading each property here
  // creates the resource.
  map.put("alegreya", Res.font.alegreya)
  map.put("alegreya_italic", Res.font.alegreya_italic)
  map.put("grenze_gotisch", Res.font.grenze_gotisch)
}
