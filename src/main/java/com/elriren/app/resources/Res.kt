/*
 * Resolves resource paths relative to the same package directory that the MD prefix in the font
 * file names. The empty nested objects are receivers for extension properties such as
 * Res.font.alegreya.
 */
package com.elriren.app.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/com.elriren.app.resources/" + path)

  fun getUri(path: String): String =
    getResourceUri("composeResources/com.elriren.app.resources/" + path)

  object array
  object drawable
  object string
  object plurals
  object font
}
