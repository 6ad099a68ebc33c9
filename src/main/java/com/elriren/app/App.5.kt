package com.elriren.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.elriren.app.resources.Res
import com.elriren.app.resources.creation_company_default
import org.jetbrains.compose.resources.stringResource

// The creation screen: asks for the table size, collects one player draft per seat, then
// hands the drafts to the game controller to build a table.
@Composable
private fun CreationScreen(controller: GameController) {
    /** 0 while we're still asking for the table size. */
    var count by remember { mutableStateOf(0) }
    /** The company name; falls back to the default when left blank. */
    var company by remember { mutableStateOf("") }
    // A snapshot list, so each appended draft recomposes the screen and advances the step.
    val drafts = remember { mutableStateListOf<GameController.PlayerDraft>() }
    // Resolved here because stringResource is composable and cannot be called inside the onDone or
    // onElect callbacks.
    val companyDefault = stringResource(Res.string.creation_company_default)

    // Order matters: with count still 0, drafts.size < count is false, so without the first branch
    // an empty vote would show.
    when {
        count == 0 -> TableSizeStep(
            company = company,
            onCompany = { company = it },
            companyPlaceholder = companyDefault,
            onCount = { count = it },
        )
        // drafts.size doubles as the zero-based seat being filled.
        drafts.size < count -> PlayerSheetStep(
            controller = controller,
            index = drafts.size,
            total = count,
            onDone = { draft ->
                drafts += draft
                // A one-player table goes straight to creation, no hat vote.
                if (drafts.size == count && count == 1) {
                    controller.createTable(
                        drafts.toList(),
                        0,
                        company.ifBlank { companyDefault },
                    )
                }
            },
        )
        else -> HatVoteStep(
            drafts = drafts,
            onElect = { leaderIndex ->
                controller.createTable(
                    drafts.toList(),
                    leaderIndex,
                    company.ifBlank { companyDefault },
                )
            },
        )
    }
}
