package com.elriren.app

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.elriren.ai.AiLayer
import com.elriren.ai.HttpLlmTransport
import com.elriren.ai.LlmConfig
import com.elriren.app.ui.PlatformBack
import com.elriren.db.ElrirenDb
import com.elriren.network.HttpRelayTransport
import com.elriren.network.RelayConfig
import com.elriren.save.SessionStore
import com.elriren.stubs.ConsoleSpeaker
import com.elriren.world.ContentLoader
import java.io.File
import java.util.Properties

/**
 * The desktop start. Settings come from the environment: ELRIREN_DATA (the folder of elriren.db,
 * the home folder by default), ELRIREN_RELAY_URL (controllers through a relay), ELRIREN_LLM_URL,
 * ELRIREN_LLM_KEY and ELRIREN_LLM_MODEL (narration by a language model).
 */
fun main() {
    val pack = ContentLoader.load({ path -> resource("content/$path") })
    val db = File(System.getenv("ELRIREN_DATA") ?: System.getProperty("user.home"), "elriren.db")
    SaveRuntime.store = SessionStore(
        ElrirenDb(JdbcSqliteDriver("jdbc:sqlite:${db.path}", Properties(), ElrirenDb.Schema)),
        System::currentTimeMillis,
    )
    System.getenv("ELRIREN_RELAY_URL")?.let { RelayRuntime.transport = HttpRelayTransport(RelayConfig(it)) }
    System.getenv("ELRIREN_LLM_URL")?.let { url ->
        val config = LlmConfig(url, System.getenv("ELRIREN_LLM_KEY").orEmpty(), System.getenv("ELRIREN_LLM_MODEL") ?: "elriren")
        AiRuntime.layer = AiLayer(HttpLlmTransport(config), config, resource("ai/charter.txt"))
    }
    val speaker = ConsoleSpeaker()
    application {
        // Tall enough for a wave's whole panel beside the stage.
        val windowState = rememberWindowState(size = DpSize(1200.dp, 900.dp))
        Window(::exitApplication, windowState, title = "Elriren", onPreviewKeyEvent = PlatformBack::onKeyEvent) {
            App(pack, speaker)
        }
    }
}

private fun resource(path: String): String =
    SaveRuntime::class.java.getResource("/$path")!!.readText()
