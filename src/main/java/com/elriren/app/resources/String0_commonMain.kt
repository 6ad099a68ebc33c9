/*
 * Declares one lazily built StringResource per string key, each pointing at a byte range inside
 * the single file composeResources/com.elriren.app.resources/values/strings.commonMain.cvr. It
 * also supplies a function that registers every one of these resources in a caller-supplied map
 * under its bare key. Each resource is an extension property on Res.string, so callers reach an
 * entry as Res.string followed by the key. Nothing is read from the file here: each ResourceItem
 * only records a path, an offset and a length for the resource library to load later. The objects
 * come into being on first access through Kotlin's lazy delegate, so reading a property or calling
 * _collectCommonMainString0Resources is what builds them. The offsets and lengths must match the
 * file's contents byte for byte, and the map key, the key argument and the part after "string:" in
 * each id are kept identical.
 */
package com.elriren.app.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Path prefix shared by every ResourceItem below. Because it is a private const, it is usable only
 * inside this file, and changing it redirects all 100 entries at once to another location.
 */
private const val MD = "composeResources/com.elriren.app.resources/"

/**
 * This declaration is laid out over several lines and uses setOf() instead of emptySet(), but its
 * effect equals every other entry. Both produce an empty qualifier set, so this single item is the
 * only candidate the library can pick for the key. The lazy delegate runs in Kotlin's default
 * synchronized mode, so two threads reading the property for the first time still share one
 * instance. Its entry occupies 70 bytes starting at offset 10, ending just before offset 80.
 */
internal val Res.string.ai_writing: StringResource by lazy {
      // The first argument is the id, which is the key with "string:" in front. The second
      // argument is the bare key. Both must stay in step with the map key used for this resource
      // in _collectCommonMainString0Resources.
      StringResource("string:ai_writing", "ai_writing", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10, 70),
      ))
    }

/**
 * In file order, entries leave a one-byte gap between them. ai_writing ends before 10 + 70 = 80,
 * and app_title starts at 81 and covers 29 bytes, from 81 to 109. That puts the next entry,
 * banner_catastrophe, at 111.
 */
internal val Res.string.app_title: StringResource by
    lazy { StringResource("string:app_title", "app_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 81, 29))) }

internal val Res.string.banner_catastrophe: StringResource by
    lazy { StringResource("string:banner_catastrophe", "banner_catastrophe", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 111, 46))) }

/**
 * The same chain continues here: banner_catastrophe ends before 111 + 46 = 157, and banner_combat
 * starts one byte later at 158. Its 33 bytes then end before 191, and banner_defeat picks up at
 * 192.
 */
internal val Res.string.banner_combat: StringResource by
    lazy { StringResource("string:banner_combat", "banner_combat", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 158, 33))) }

internal val Res.string.banner_defeat: StringResource by
    lazy { StringResource("string:banner_defeat", "banner_defeat", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 192, 33))) }

internal val Res.string.banner_exploit: StringResource by
    lazy { StringResource("string:banner_exploit", "banner_exploit", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 226, 34))) }

internal val Res.string.banner_levelup: StringResource by
    lazy { StringResource("string:banner_levelup", "banner_levelup", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 261, 42))) }

internal val Res.string.banner_title: StringResource by
    lazy { StringResource("string:banner_title", "banner_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 304, 36))) }

internal val Res.string.banner_victory: StringResource by
    lazy { StringResource("string:banner_victory", "banner_victory", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 341, 34))) }

internal val Res.string.caption_announce: StringResource by
    lazy { StringResource("string:caption_announce", "caption_announce", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 376, 88))) }

internal val Res.string.caption_auto: StringResource by
    lazy { StringResource("string:caption_auto", "caption_auto", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 465, 84))) }

internal val Res.string.caption_gain: StringResource by
    lazy { StringResource("string:caption_gain", "caption_gain", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 550, 32))) }

internal val Res.string.caption_verb: StringResource by
    lazy { StringResource("string:caption_verb", "caption_verb", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 583, 52))) }

internal val Res.string.ceremony_dismiss: StringResource by
    lazy { StringResource("string:ceremony_dismiss", "ceremony_dismiss", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 636, 36))) }

/**
 * At 174 bytes, ceremony_empty is among the longest entries here. Changing the length alone,
 * without shifting the offsets of every entry stored after it, would make the later ranges cut
 * into the wrong bytes.
 */
internal val Res.string.ceremony_empty: StringResource by
    lazy { StringResource("string:ceremony_empty", "ceremony_empty", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 673, 174))) }

internal val Res.string.ceremony_skill: StringResource by
    lazy { StringResource("string:ceremony_skill", "ceremony_skill", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 848, 42))) }

internal val Res.string.ceremony_stat: StringResource by
    lazy { StringResource("string:ceremony_stat", "ceremony_stat", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 891, 33))) }

internal val Res.string.ceremony_subtitle: StringResource by
    lazy { StringResource("string:ceremony_subtitle", "ceremony_subtitle", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 925, 97))) }

internal val Res.string.ceremony_title: StringResource by
    lazy { StringResource("string:ceremony_title", "ceremony_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1023, 42))) }

internal val Res.string.chronicle_ending_clean: StringResource by
    lazy { StringResource("string:chronicle_ending_clean", "chronicle_ending_clean", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1066, 50))) }

internal val Res.string.chronicle_ending_costly: StringResource by
    lazy { StringResource("string:chronicle_ending_costly", "chronicle_ending_costly", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1117, 55))) }

internal val Res.string.chronicle_ending_forward: StringResource by
    lazy { StringResource("string:chronicle_ending_forward", "chronicle_ending_forward", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1173, 60))) }

internal val Res.string.chronicle_facts: StringResource by
    lazy { StringResource("string:chronicle_facts", "chronicle_facts", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1234, 39))) }

internal val Res.string.chronicle_new_game: StringResource by
    lazy { StringResource("string:chronicle_new_game", "chronicle_new_game", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1274, 50))) }

internal val Res.string.chronicle_reread: StringResource by
    lazy { StringResource("string:chronicle_reread", "chronicle_reread", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1325, 72))) }

internal val Res.string.chronicle_shame: StringResource by
    lazy { StringResource("string:chronicle_shame", "chronicle_shame", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1398, 43))) }

internal val Res.string.chronicle_stamp: StringResource by
    lazy { StringResource("string:chronicle_stamp", "chronicle_stamp", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1442, 35))) }

internal val Res.string.chronicle_title: StringResource by
    lazy { StringResource("string:chronicle_title", "chronicle_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1478, 55))) }

internal val Res.string.creation_class: StringResource by
    lazy { StringResource("string:creation_class", "creation_class", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1534, 30))) }

internal val Res.string.creation_company_default: StringResource by
    lazy { StringResource("string:creation_company_default", "creation_company_default", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1565, 56))) }

internal val Res.string.creation_company_label: StringResource by
    lazy { StringResource("string:creation_company_label", "creation_company_label", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1622, 58))) }

/**
 * creation_count_n ends before 1681 + 40 = 1721, but the entry declared next does not follow it in
 * the file. Declaration order and byte order can differ, so each offset has to be taken from the
 * file itself and not from the neighbouring declaration.
 */
internal val Res.string.creation_count_n: StringResource by
    lazy { StringResource("string:creation_count_n", "creation_count_n", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1681, 40))) }

/**
 * creation_count_solo is declared before its hint but stored after it, at 1835. This is one byte
 * past the end of creation_count_solo_hint, since 1722 + 112 = 1834.
 */
internal val Res.string.creation_count_solo: StringResource by
    lazy { StringResource("string:creation_count_solo", "creation_count_solo", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1835, 35))) }

/**
 * This hint fills bytes 1722 to 1833, directly after creation_count_n's one-byte gap at 1721. The
 * hint's range therefore sits between the two entries declared around it.
 */
internal val Res.string.creation_count_solo_hint: StringResource by
    lazy { StringResource("string:creation_count_solo_hint", "creation_count_solo_hint", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1722, 112))) }

internal val Res.string.creation_count_title: StringResource by
    lazy { StringResource("string:creation_count_title", "creation_count_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1871, 56))) }

internal val Res.string.creation_flaw_title: StringResource by
    lazy { StringResource("string:creation_flaw_title", "creation_flaw_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1928, 47))) }

internal val Res.string.creation_free_auto: StringResource by
    lazy { StringResource("string:creation_free_auto", "creation_free_auto", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 1976, 54))) }

internal val Res.string.creation_free_hint: StringResource by
    lazy { StringResource("string:creation_free_hint", "creation_free_hint", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2031, 162))) }

internal val Res.string.creation_free_title: StringResource by
    lazy { StringResource("string:creation_free_title", "creation_free_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2194, 47))) }

internal val Res.string.creation_hat_hint: StringResource by
    lazy { StringResource("string:creation_hat_hint", "creation_hat_hint", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2242, 169))) }

internal val Res.string.creation_hat_title: StringResource by
    lazy { StringResource("string:creation_hat_title", "creation_hat_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2412, 58))) }

internal val Res.string.creation_hook_title: StringResource by
    lazy { StringResource("string:creation_hook_title", "creation_hook_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2471, 47))) }

/**
 * Both creation_name_default and creation_company_default are ordinary single-item resources.
 * Their text is read from the file like every other entry, so changing a default means editing the
 * file's bytes and then adjusting the length here and the offsets after it.
 */
internal val Res.string.creation_name_default: StringResource by
    lazy { StringResource("string:creation_name_default", "creation_name_default", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2519, 41))) }

internal val Res.string.creation_name_label: StringResource by
    lazy { StringResource("string:creation_name_label", "creation_name_label", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2561, 51))) }

internal val Res.string.creation_next: StringResource by
    lazy { StringResource("string:creation_next", "creation_next", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2613, 41))) }

internal val Res.string.creation_player_step: StringResource by
    lazy { StringResource("string:creation_player_step", "creation_player_step", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2655, 56))) }

internal val Res.string.creation_start: StringResource by
    lazy { StringResource("string:creation_start", "creation_start", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2712, 50))) }

internal val Res.string.creation_stats_title: StringResource by
    lazy { StringResource("string:creation_stats_title", "creation_stats_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2763, 76))) }

internal val Res.string.creation_title: StringResource by
    lazy { StringResource("string:creation_title", "creation_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2840, 62))) }

/**
 * This entry picks up after creation_title: 2840 + 62 = 2902 is the gap byte, so
 * dispatch_discoverer starts at 2903 and covers 63 bytes. The next entry, dispatch_draw, therefore
 * starts at 2967.
 */
internal val Res.string.dispatch_discoverer: StringResource by
    lazy { StringResource("string:dispatch_discoverer", "dispatch_discoverer", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2903, 63))) }

internal val Res.string.dispatch_draw: StringResource by
    lazy { StringResource("string:dispatch_draw", "dispatch_draw", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 2967, 49))) }

internal val Res.string.dispatch_least_equipped: StringResource by
    lazy { StringResource("string:dispatch_least_equipped", "dispatch_least_equipped", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3017, 71))) }

internal val Res.string.dispatch_most_successes: StringResource by
    lazy { StringResource("string:dispatch_most_successes", "dispatch_most_successes", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3089, 79))) }

internal val Res.string.dispatch_nobody: StringResource by
    lazy { StringResource("string:dispatch_nobody", "dispatch_nobody", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3169, 51))) }

internal val Res.string.event_action_skipped: StringResource by
    lazy { StringResource("string:event_action_skipped", "event_action_skipped", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3221, 84))) }

internal val Res.string.event_announce: StringResource by
    lazy { StringResource("string:event_announce", "event_announce", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3306, 106))) }

internal val Res.string.event_auto_success: StringResource by
    lazy { StringResource("string:event_auto_success", "event_auto_success", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3413, 90))) }

internal val Res.string.event_combat_defeat: StringResource by
    lazy { StringResource("string:event_combat_defeat", "event_combat_defeat", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3504, 83))) }

internal val Res.string.event_combat_victory: StringResource by
    lazy { StringResource("string:event_combat_victory", "event_combat_victory", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3588, 96))) }

internal val Res.string.event_dice: StringResource by
    lazy { StringResource("string:event_dice", "event_dice", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3685, 70))) }

internal val Res.string.event_down: StringResource by
    lazy { StringResource("string:event_down", "event_down", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3756, 54))) }

internal val Res.string.event_gauges: StringResource by
    lazy { StringResource("string:event_gauges", "event_gauges", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3811, 84))) }

internal val Res.string.event_levelup_applied: StringResource by
    lazy { StringResource("string:event_levelup_applied", "event_levelup_applied", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3896, 65))) }

/**
 * event_loot is stored after event_loot_item even though it is declared first. The item entry
 * covers 3962 + 59 = 4021 exclusive, so event_loot begins at 4022, and its 74 bytes bring
 * event_special_move to 4097.
 */
internal val Res.string.event_loot: StringResource by
    lazy { StringResource("string:event_loot", "event_loot", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4022, 74))) }

/**
 * This range starts right after event_levelup_applied, whose 65 bytes from 3896 end before 3961.
 * The gap byte at 3961 then places this entry at 3962.
 */
internal val Res.string.event_loot_item: StringResource by
    lazy { StringResource("string:event_loot_item", "event_loot_item", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 3962, 59))) }

internal val Res.string.event_special_move: StringResource by
    lazy { StringResource("string:event_special_move", "event_special_move", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4097, 58))) }

/**
 * event_status also sits after its longer sibling. event_status_displaced spans 4156 + 62 = 4218
 * exclusive, so this entry starts at 4219. Its 36 bytes end before 4255, which puts
 * event_title_awarded at 4256.
 */
internal val Res.string.event_status: StringResource by
    lazy { StringResource("string:event_status", "event_status", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4219, 36))) }

internal val Res.string.event_status_displaced: StringResource by
    lazy { StringResource("string:event_status_displaced", "event_status_displaced", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4156, 62))) }

internal val Res.string.event_title_awarded: StringResource by
    lazy { StringResource("string:event_title_awarded", "event_title_awarded", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4256, 59))) }

internal val Res.string.event_verb_played: StringResource by
    lazy { StringResource("string:event_verb_played", "event_verb_played", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4316, 57))) }

/**
 * event_wounded follows event_wounded_none in the file. That entry spans 4374 + 74 = 4448
 * exclusive, so event_wounded starts at 4449. Its 49 bytes end before 4498, which matches event_xp
 * starting at 4499.
 */
internal val Res.string.event_wounded: StringResource by
    lazy { StringResource("string:event_wounded", "event_wounded", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4449, 49))) }

internal val Res.string.event_wounded_none: StringResource by
    lazy { StringResource("string:event_wounded_none", "event_wounded_none", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4374, 74))) }

internal val Res.string.event_xp: StringResource by
    lazy { StringResource("string:event_xp", "event_xp", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4499, 44))) }

/**
 * The two gauge entries are adjacent: gauge_monster covers 4544 to 4568, and gauge_ours starts at
 * 4544 + 25 + 1 = 4570.
 */
internal val Res.string.gauge_monster: StringResource by
    lazy { StringResource("string:gauge_monster", "gauge_monster", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4544, 25))) }

internal val Res.string.gauge_ours: StringResource by
    lazy { StringResource("string:gauge_ours", "gauge_ours", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4570, 26))) }

internal val Res.string.hero_line: StringResource by
    lazy { StringResource("string:hero_line", "hero_line", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4597, 41))) }

internal val Res.string.hero_unharmed: StringResource by
    lazy { StringResource("string:hero_unharmed", "hero_unharmed", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4639, 33))) }

internal val Res.string.host_room_close: StringResource by
    lazy { StringResource("string:host_room_close", "host_room_close", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4673, 43))) }

internal val Res.string.host_room_free: StringResource by
    lazy { StringResource("string:host_room_free", "host_room_free", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4717, 42))) }

internal val Res.string.host_room_open: StringResource by
    lazy { StringResource("string:host_room_open", "host_room_open", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4760, 46))) }

internal val Res.string.host_room_seated: StringResource by
    lazy { StringResource("string:host_room_seated", "host_room_seated", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4807, 56))) }

internal val Res.string.host_room_title: StringResource by
    lazy { StringResource("string:host_room_title", "host_room_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4864, 47))) }

internal val Res.string.join_code_label: StringResource by
    lazy { StringResource("string:join_code_label", "join_code_label", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4912, 47))) }

/**
 * At 23 bytes, join_go is the shortest range here. The length covers only the bytes of its entry
 * in the file, so it can be compared with other entries only as a byte count.
 */
internal val Res.string.join_go: StringResource by
    lazy { StringResource("string:join_go", "join_go", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4960, 23))) }

internal val Res.string.join_hint: StringResource by
    lazy { StringResource("string:join_hint", "join_hint", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 4984, 101))) }

internal val Res.string.join_leave: StringResource by
    lazy { StringResource("string:join_leave", "join_leave", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5086, 42))) }

internal val Res.string.join_lost: StringResource by
    lazy { StringResource("string:join_lost", "join_lost", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5129, 61))) }

internal val Res.string.join_name_label: StringResource by
    lazy { StringResource("string:join_name_label", "join_name_label", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5191, 43))) }

internal val Res.string.join_nobody_else: StringResource by
    lazy { StringResource("string:join_nobody_else", "join_nobody_else", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5235, 64))) }

internal val Res.string.join_not_your_turn: StringResource by
    lazy { StringResource("string:join_not_your_turn", "join_not_your_turn", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5300, 78))) }

internal val Res.string.join_refused_not_awaited: StringResource by
    lazy { StringResource("string:join_refused_not_awaited", "join_refused_not_awaited", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5379, 104))) }

internal val Res.string.join_refused_potion_spent: StringResource by
    lazy { StringResource("string:join_refused_potion_spent", "join_refused_potion_spent", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5484, 77))) }

internal val Res.string.join_refused_protocol: StringResource by
    lazy { StringResource("string:join_refused_protocol", "join_refused_protocol", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5562, 101))) }

internal val Res.string.join_refused_unknown_mold: StringResource by
    lazy { StringResource("string:join_refused_unknown_mold", "join_refused_unknown_mold", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5664, 89))) }

internal val Res.string.join_refused_wave_closed: StringResource by
    lazy { StringResource("string:join_refused_wave_closed", "join_refused_wave_closed", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5754, 80))) }

internal val Res.string.join_title: StringResource by
    lazy { StringResource("string:join_title", "join_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5835, 46))) }

/**
 * join_waiting ends before 5882 + 52 = 5934. journal_close then starts at 5935, which keeps the
 * one-byte spacing running through the join and journal entries.
 */
internal val Res.string.join_waiting: StringResource by
    lazy { StringResource("string:join_waiting", "join_waiting", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5882, 52))) }

internal val Res.string.journal_close: StringResource by
    lazy { StringResource("string:journal_close", "journal_close", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5935, 45))) }

internal val Res.string.journal_title: StringResource by
    lazy { StringResource("string:journal_title", "journal_title", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 5981, 33))) }

/**
 * licenses_text has the highest offset and the largest size, 689 bytes, so its range ends before
 * 6015 + 689 = 6704. Any entry added after it in the file would start at 6705 if the one-byte
 * spacing holds.
 */
internal val Res.string.licenses_text: StringResource by
    lazy { StringResource("string:licenses_text", "licenses_text", setOf(ResourceItem(emptySet(), "${MD}values/strings.commonMain.cvr", 6015, 689))) }

/**
 * Fills the given map with every entry of this file, keyed by the same bare key passed as the
 * second StringResource argument. Reading each Res.string property here goes through lazy, so one
 * call builds all 100 objects. Because put replaces any value already stored under a key, a caller
 * that feeds several such functions into one map keeps whichever was written last for a shared
 * key. Within this function, all 100 keys are distinct. The library's InternalResourceApi marker
 * requires code calling this function to opt in first.
 */
@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // The puts follow the declaration order above, not the byte order of the file. Whether that
  // order shows up when iterating depends only on the kind of map the caller passes.
  map.put("ai_writing", Res.string.ai_writing)
  map.put("app_title", Res.string.app_title)
  map.put("banner_catastrophe", Res.string.banner_catastrophe)
  map.put("banner_combat", Res.string.banner_combat)
  map.put("banner_defeat", Res.string.banner_defeat)
  map.put("banner_exploit", Res.string.banner_exploit)
  map.put("banner_levelup", Res.string.banner_levelup)
  map.put("banner_title", Res.string.banner_title)
  map.put("banner_victory", Res.string.banner_victory)
  map.put("caption_announce", Res.string.caption_announce)
  map.put("caption_auto", Res.string.caption_auto)
  map.put("caption_gain", Res.string.caption_gain)
  map.put("caption_verb", Res.string.caption_verb)
  map.put("ceremony_dismiss", Res.string.ceremony_dismiss)
  map.put("ceremony_empty", Res.string.ceremony_empty)
  map.put("ceremony_skill", Res.string.ceremony_skill)
  map.put("ceremony_stat", Res.string.ceremony_stat)
  map.put("ceremony_subtitle", Res.string.ceremony_subtitle)
  map.put("ceremony_title", Res.string.ceremony_title)
  map.put("chronicle_ending_clean", Res.string.chronicle_ending_clean)
  map.put("chronicle_ending_costly", Res.string.chronicle_ending_costly)
  map.put("chronicle_ending_forward", Res.string.chronicle_ending_forward)
  map.put("chronicle_facts", Res.string.chronicle_facts)
  map.put("chronicle_new_game", Res.string.chronicle_new_game)
  map.put("chronicle_reread", Res.string.chronicle_reread)
  map.put("chronicle_shame", Res.string.chronicle_shame)
  map.put("chronicle_stamp", Res.string.chronicle_stamp)
  map.put("chronicle_title", Res.string.chronicle_title)
  map.put("creation_class", Res.string.creation_class)
  map.put("creation_company_default", Res.string.creation_company_default)
  map.put("creation_company_label", Res.string.creation_company_label)
  map.put("creation_count_n", Res.string.creation_count_n)
  // creation_count_solo is inserted before creation_count_solo_hint even though its bytes come
  // later in the file. Map order and file order are independent of each other.
  map.put("creation_count_solo", Res.string.creation_count_solo)
  map.put("creation_count_solo_hint", Res.string.creation_count_solo_hint)
  map.put("creation_count_title", Res.string.creation_count_title)
  map.put("creation_flaw_title", Res.string.creation_flaw_title)
  map.put("creation_free_auto", Res.string.creation_free_auto)
  map.put("creation_free_hint", Res.string.creation_free_hint)
  map.put("creation_free_title", Res.string.creation_free_title)
  map.put("creation_hat_hint", Res.string.creation_hat_hint)
  map.put("creation_hat_title", Res.string.creation_hat_title)
  map.put("creation_hook_title", Res.string.creation_hook_title)
  map.put("creation_name_default", Res.string.creation_name_default)
  map.put("creation_name_label", Res.string.creation_name_label)
  map.put("creation_next", Res.string.creation_next)
  map.put("creation_player_step", Res.string.creation_player_step)
  map.put("creation_start", Res.string.creation_start)
  map.put("creation_stats_title", Res.string.creation_stats_title)
  map.put("creation_title", Res.string.creation_title)
  map.put("dispatch_discoverer", Res.string.dispatch_discoverer)
  map.put("dispatch_draw", Res.string.dispatch_draw)
  map.put("dispatch_least_equipped", Res.string.dispatch_least_equipped)
  map.put("dispatch_most_successes", Res.string.dispatch_most_successes)
  map.put("dispatch_nobody", Res.string.dispatch_nobody)
  map.put("event_action_skipped", Res.string.event_action_skipped)
  map.put("event_announce", Res.string.event_announce)
  map.put("event_auto_success", Res.string.event_auto_success)
  map.put("event_combat_defeat", Res.string.event_combat_defeat)
  map.put("event_combat_victory", Res.string.event_combat_victory)
  map.put("event_dice", Res.string.event_dice)
  map.put("event_down", Res.string.event_down)
  map.put("event_gauges", Res.string.event_gauges)
  map.put("event_levelup_applied", Res.string.event_levelup_applied)
  // event_loot likewise goes in ahead of event_loot_item, while the file holds them the other way
  // round.
  map.put("event_loot", Res.string.event_loot)
  map.put("event_loot_item", Res.string.event_loot_item)
  map.put("event_special_move", Res.string.event_special_move)
  map.put("event_status", Res.string.event_status)
  map.put("event_status_displaced", Res.string.event_status_displaced)
  map.put("event_title_awarded", Res.string.event_title_awarded)
  map.put("event_verb_played", Res.string.event_verb_played)
  map.put("event_wounded", Res.string.event_wounded)
  map.put("event_wounded_none", Res.string.event_wounded_none)
  map.put("event_xp", Res.string.event_xp)
  map.put("gauge_monster", Res.string.gauge_monster)
  map.put("gauge_ours", Res.string.gauge_ours)
  map.put("hero_line", Res.string.hero_line)
  map.put("hero_unharmed", Res.string.hero_unharmed)
  map.put("host_room_close", Res.string.host_room_close)
  map.put("host_room_free", Res.string.host_room_free)
  map.put("host_room_open", Res.string.host_room_open)
  map.put("host_room_seated", Res.string.host_room_seated)
  map.put("host_room_title", Res.string.host_room_title)
  map.put("join_code_label", Res.string.join_code_label)
  map.put("join_go", Res.string.join_go)
  map.put("join_hint", Res.string.join_hint)
  map.put("join_leave", Res.string.join_leave)
  map.put("join_lost", Res.string.join_lost)
  map.put("join_name_label", Res.string.join_name_label)
  map.put("join_nobody_else", Res.string.join_nobody_else)
  map.put("join_not_your_turn", Res.string.join_not_your_turn)
  // Each refusal text is a separate key. A lookup by string works only while this map key, the
  // property name and the id agree. Renaming one of them without the others leaves the lookup
  // finding nothing or finding the wrong resource.
  map.put("join_refused_not_awaited", Res.string.join_refused_not_awaited)
  map.put("join_refused_potion_spent", Res.string.join_refused_potion_spent)
  map.put("join_refused_protocol", Res.string.join_refused_protocol)
  map.put("join_refused_unknown_mold", Res.string.join_refused_unknown_mold)
  map.put("join_refused_wave_closed", Res.string.join_refused_wave_closed)
  map.put("join_title", Res.string.join_title)
  map.put("join_waiting", Res.string.join_waiting)
  map.put("journal_close", Res.string.journal_close)
  map.put("journal_title", Res.string.journal_title)
  // This is the hundredth and last put. On a map holding none of these keys beforehand, the call
  // adds exactly 100 entries. If some keys were already present, it adds fewer and overwrites the
  // existing values for those keys.
  map.put("licenses_text", Res.string.licenses_text)
}
