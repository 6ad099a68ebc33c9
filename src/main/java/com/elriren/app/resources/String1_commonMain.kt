/*
 * Declares one lazily built Compose resource descriptor per string key, each pointing at a byte
 * range inside a single packed strings file, and exposes them as internal extension properties on
 * Res.string. A caller reads, for example, Res.string.menu_home, and the getter returns the
 * private lazy value. The first access to that value constructs the StringResource, and later
 * reads get the cached object. The function at the end copies every descriptor of this file into a
 * map supplied by the caller, which forces all of the lazy values to be created. No text is loaded
 * here: the descriptors only record where the text lives, and the resource library reads the
 * bytes.
 */
package com.elriren.app.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Shared path prefix for every item below; with the suffix used in each item, the full path
 * becomes composeResources/com.elriren.app.resources/values/strings.commonMain.cvr. Changing it
 * moves all items at once, so it has to match where the packed file actually sits among the app's
 * resources.
 */
@OptIn(ExperimentalResourceApi::class)
private const val MD: String = "composeResources/com.elriren.app.resources/"

/**
 * Kotlin's lazy uses synchronized initialisation by default, so concurrent first reads still build
 * one instance and every later read returns that same object. The block runs only when the value
 * is first read, either through the Res.string getter or through the collecting function at the
 * end.
 */
@OptIn(ExperimentalResourceApi::class)
private val menu_confirm_no: StringResource by lazy {
      // Arguments are the full id with its string: prefix, the bare key, and the set of candidate
      // items. The key has to equal the name used in the getter and in the map below, because the
      // map entry is stored under that literal text while the resource carries its own copy. The
      // single ResourceItem has an empty qualifier set, so there is no alternative to choose
      // between and every environment resolves to this one range: 31 bytes starting at offset
      // 6705, with the last byte at 6735.
      StringResource("string:menu_confirm_no", "menu_confirm_no", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6705, 31)
      ))
    }

/**
 * This internal getter only forwards to the private lazy value. Callers go through Res.string, and
 * the instance stays the one created by the lazy block.
 */
@OptIn(ExperimentalResourceApi::class)
internal val Res.string.menu_confirm_no: StringResource
  get() = com.elriren.app.resources.menu_confirm_no

@OptIn(ExperimentalResourceApi::class)
private val menu_confirm_yes: StringResource by lazy {
      // Ranges in the packed file sit back to back with a one-byte gap. The previous entry covers
      // 6705 plus 31 and ends before 6736, and this one starts at 6737 and runs 40 bytes to 6776,
      // with menu_home following at 6778. Editing an offset or a size alone would make the read
      // spill into a neighbour's bytes, so both numbers change together with the file.
      StringResource("string:menu_confirm_yes", "menu_confirm_yes", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6737, 40)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.menu_confirm_yes: StringResource
  get() = com.elriren.app.resources.menu_confirm_yes

@OptIn(ExperimentalResourceApi::class)
private val menu_home: StringResource by lazy {
      StringResource("string:menu_home", "menu_home", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6778, 45)
      ))
    }

/**
 * Repeated reads return the identical object built by the lazy block, so reference comparisons
 * between two reads hold.
 */
@OptIn(ExperimentalResourceApi::class)
internal val Res.string.menu_home: StringResource
  get() = com.elriren.app.resources.menu_home

@OptIn(ExperimentalResourceApi::class)
private val menu_join: StringResource by lazy {
      StringResource("string:menu_join", "menu_join", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6824, 45)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.menu_join: StringResource
  get() = com.elriren.app.resources.menu_join

@OptIn(ExperimentalResourceApi::class)
private val menu_journal: StringResource by lazy {
      StringResource("string:menu_journal", "menu_journal", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6870, 48)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.menu_journal: StringResource
  get() = com.elriren.app.resources.menu_journal

@OptIn(ExperimentalResourceApi::class)
private val menu_licenses: StringResource by lazy {
      StringResource("string:menu_licenses", "menu_licenses", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6919, 33)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.menu_licenses: StringResource
  get() = com.elriren.app.resources.menu_licenses

@OptIn(ExperimentalResourceApi::class)
private val menu_new_game: StringResource by lazy {
      // Offsets do not follow key order here. menu_new_game starts at 7071, after
      // menu_new_game_confirm ends at 6953 plus 117 = 7070, so the declaration order in this file
      // and the byte order in the packed file can differ. Nothing depends on the two orders
      // matching, because each item carries its own absolute offset.
      StringResource("string:menu_new_game", "menu_new_game", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7071, 45)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.menu_new_game: StringResource
  get() = com.elriren.app.resources.menu_new_game

@OptIn(ExperimentalResourceApi::class)
private val menu_new_game_confirm: StringResource by lazy {
      // At 117 bytes this is the second longest range in this file after scene_danger_hint. It
      // fills 6953 through 7069 and follows directly after menu_licenses, which ends at 6919 plus
      // 33 = 6952.
      StringResource("string:menu_new_game_confirm", "menu_new_game_confirm", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6953, 117)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.menu_new_game_confirm: StringResource
  get() = com.elriren.app.resources.menu_new_game_confirm

@OptIn(ExperimentalResourceApi::class)
private val menu_resume: StringResource by lazy {
      StringResource("string:menu_resume", "menu_resume", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7117, 31)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.menu_resume: StringResource
  get() = com.elriren.app.resources.menu_resume

@OptIn(ExperimentalResourceApi::class)
private val menu_title: StringResource by lazy {
      // The pattern offset plus size plus one gives the next offset: 7149 + 46 + 1 = 7196, where
      // menu_voice begins.
      StringResource("string:menu_title", "menu_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7149, 46)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.menu_title: StringResource
  get() = com.elriren.app.resources.menu_title

@OptIn(ExperimentalResourceApi::class)
private val menu_voice: StringResource by lazy {
      StringResource("string:menu_voice", "menu_voice", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7196, 42)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.menu_voice: StringResource
  get() = com.elriren.app.resources.menu_voice

@OptIn(ExperimentalResourceApi::class)
private val narrator_label: StringResource by lazy {
      // 7239 + 34 = 7273 is the gap byte, and overlay_close begins at 7274.
      StringResource("string:narrator_label", "narrator_label", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7239, 34)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.narrator_label: StringResource
  get() = com.elriren.app.resources.narrator_label

@OptIn(ExperimentalResourceApi::class)
private val overlay_close: StringResource by lazy {
      StringResource("string:overlay_close", "overlay_close", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7274, 29)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.overlay_close: StringResource
  get() = com.elriren.app.resources.overlay_close

@OptIn(ExperimentalResourceApi::class)
private val roll_advantage: StringResource by lazy {
      StringResource("string:roll_advantage", "roll_advantage", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7304, 82)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.roll_advantage: StringResource
  get() = com.elriren.app.resources.roll_advantage

@OptIn(ExperimentalResourceApi::class)
private val roll_button: StringResource by lazy {
      // 7387 + 39 + 1 = 7427, the start of roll_catastrophe; a size enlarged here without shifting
      // that offset would overlap the next range.
      StringResource("string:roll_button", "roll_button", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7387, 39)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.roll_button: StringResource
  get() = com.elriren.app.resources.roll_button

@OptIn(ExperimentalResourceApi::class)
private val roll_catastrophe: StringResource by lazy {
      StringResource("string:roll_catastrophe", "roll_catastrophe", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7427, 44)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.roll_catastrophe: StringResource
  get() = com.elriren.app.resources.roll_catastrophe

@OptIn(ExperimentalResourceApi::class)
private val roll_continue: StringResource by lazy {
      StringResource("string:roll_continue", "roll_continue", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7472, 33)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.roll_continue: StringResource
  get() = com.elriren.app.resources.roll_continue

@OptIn(ExperimentalResourceApi::class)
private val roll_disadvantage: StringResource by lazy {
      StringResource("string:roll_disadvantage", "roll_disadvantage", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7506, 89)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.roll_disadvantage: StringResource
  get() = com.elriren.app.resources.roll_disadvantage

@OptIn(ExperimentalResourceApi::class)
private val roll_exploit: StringResource by lazy {
      StringResource("string:roll_exploit", "roll_exploit", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7596, 44)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.roll_exploit: StringResource
  get() = com.elriren.app.resources.roll_exploit

@OptIn(ExperimentalResourceApi::class)
private val roll_failure: StringResource by lazy {
      StringResource("string:roll_failure", "roll_failure", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7641, 44)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.roll_failure: StringResource
  get() = com.elriren.app.resources.roll_failure

@OptIn(ExperimentalResourceApi::class)
private val roll_kept_label: StringResource by lazy {
      StringResource("string:roll_kept_label", "roll_kept_label", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7686, 39)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.roll_kept_label: StringResource
  get() = com.elriren.app.resources.roll_kept_label

@OptIn(ExperimentalResourceApi::class)
private val roll_success: StringResource by lazy {
      StringResource("string:roll_success", "roll_success", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7726, 48)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.roll_success: StringResource
  get() = com.elriren.app.resources.roll_success

@OptIn(ExperimentalResourceApi::class)
private val roll_threshold_prefix: StringResource by lazy {
      // The prefix and the suffix are separate resources with adjacent ranges, 49 bytes from 7775
      // and 41 bytes from 7825, so each is resolved on its own and neither needs the other to be
      // loaded.
      StringResource("string:roll_threshold_prefix", "roll_threshold_prefix", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7775, 49)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.roll_threshold_prefix: StringResource
  get() = com.elriren.app.resources.roll_threshold_prefix

@OptIn(ExperimentalResourceApi::class)
private val roll_threshold_suffix: StringResource by lazy {
      StringResource("string:roll_threshold_suffix", "roll_threshold_suffix", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7825, 41)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.roll_threshold_suffix: StringResource
  get() = com.elriren.app.resources.roll_threshold_suffix

@OptIn(ExperimentalResourceApi::class)
private val roll_title: StringResource by lazy {
      StringResource("string:roll_title", "roll_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7867, 42)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.roll_title: StringResource
  get() = com.elriren.app.resources.roll_title

@OptIn(ExperimentalResourceApi::class)
private val scene_danger_close: StringResource by lazy {
      // 7910 + 58 = 7968 is the gap byte, and scene_danger_hint starts at 7969.
      StringResource("string:scene_danger_close", "scene_danger_close", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7910, 58)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.scene_danger_close: StringResource
  get() = com.elriren.app.resources.scene_danger_close

@OptIn(ExperimentalResourceApi::class)
private val scene_danger_hint: StringResource by lazy {
      // Largest range in this file: 173 bytes from 7969, ending just before 8142, with
      // scene_skills_title starting one byte later at 8143. The size is a byte count within the
      // packed file, measured from the offset.
      StringResource("string:scene_danger_hint", "scene_danger_hint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7969, 173)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.scene_danger_hint: StringResource
  get() = com.elriren.app.resources.scene_danger_hint

@OptIn(ExperimentalResourceApi::class)
private val scene_skills_title: StringResource by lazy {
      StringResource("string:scene_skills_title", "scene_skills_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8143, 46)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.scene_skills_title: StringResource
  get() = com.elriren.app.resources.scene_skills_title

@OptIn(ExperimentalResourceApi::class)
private val scene_tts_label: StringResource by lazy {
      StringResource("string:scene_tts_label", "scene_tts_label", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8190, 47)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.scene_tts_label: StringResource
  get() = com.elriren.app.resources.scene_tts_label

@OptIn(ExperimentalResourceApi::class)
private val stage_more_hint: StringResource by lazy {
      StringResource("string:stage_more_hint", "stage_more_hint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8238, 59)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.stage_more_hint: StringResource
  get() = com.elriren.app.resources.stage_more_hint

@OptIn(ExperimentalResourceApi::class)
private val stage_speaker_grimbert: StringResource by lazy {
      StringResource("string:stage_speaker_grimbert", "stage_speaker_grimbert", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8298, 42)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.stage_speaker_grimbert: StringResource
  get() = com.elriren.app.resources.stage_speaker_grimbert

@OptIn(ExperimentalResourceApi::class)
private val stage_tap_hint: StringResource by lazy {
      StringResource("string:stage_tap_hint", "stage_tap_hint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8341, 54)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.stage_tap_hint: StringResource
  get() = com.elriren.app.resources.stage_tap_hint

@OptIn(ExperimentalResourceApi::class)
private val stat_banter: StringResource by lazy {
      // The five stat_ ranges run back to back from 8396 to 8559, one byte apart: banter 31,
      // brains 31, courage 32, dexterity 34 and muscles 32, so title_footer starts at 8561.
      StringResource("string:stat_banter", "stat_banter", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8396, 31)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.stat_banter: StringResource
  get() = com.elriren.app.resources.stat_banter

@OptIn(ExperimentalResourceApi::class)
private val stat_brains: StringResource by lazy {
      StringResource("string:stat_brains", "stat_brains", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8428, 31)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.stat_brains: StringResource
  get() = com.elriren.app.resources.stat_brains

@OptIn(ExperimentalResourceApi::class)
private val stat_courage: StringResource by lazy {
      StringResource("string:stat_courage", "stat_courage", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8460, 32)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.stat_courage: StringResource
  get() = com.elriren.app.resources.stat_courage

@OptIn(ExperimentalResourceApi::class)
private val stat_dexterity: StringResource by lazy {
      StringResource("string:stat_dexterity", "stat_dexterity", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8493, 34)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.stat_dexterity: StringResource
  get() = com.elriren.app.resources.stat_dexterity

@OptIn(ExperimentalResourceApi::class)
private val stat_muscles: StringResource by lazy {
      StringResource("string:stat_muscles", "stat_muscles", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8528, 32)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.stat_muscles: StringResource
  get() = com.elriren.app.resources.stat_muscles

@OptIn(ExperimentalResourceApi::class)
private val title_footer: StringResource by lazy {
      // 84 bytes from 8561; together with title_tagline, 57 bytes from 8646, the pair spans 8561
      // to 8702.
      StringResource("string:title_footer", "title_footer", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8561, 84)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.title_footer: StringResource
  get() = com.elriren.app.resources.title_footer

@OptIn(ExperimentalResourceApi::class)
private val title_tagline: StringResource by lazy {
      StringResource("string:title_tagline", "title_tagline", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8646, 57)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.title_tagline: StringResource
  get() = com.elriren.app.resources.title_tagline

@OptIn(ExperimentalResourceApi::class)
private val wave_back: StringResource by lazy {
      // wave_back and wave_flee have the same 25-byte size but separate offsets, 8704 and 8730, so
      // equal sizes never make two keys share text.
      StringResource("string:wave_back", "wave_back", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8704, 25)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.wave_back: StringResource
  get() = com.elriren.app.resources.wave_back

@OptIn(ExperimentalResourceApi::class)
private val wave_flee: StringResource by lazy {
      StringResource("string:wave_flee", "wave_flee", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8730, 25)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.wave_flee: StringResource
  get() = com.elriren.app.resources.wave_flee

@OptIn(ExperimentalResourceApi::class)
private val wave_no_option: StringResource by lazy {
      // The range ends at 8756 plus 94 = 8850, and the next byte range in the file belongs to
      // wave_potion_title at 8851, not to wave_potion, which is declared next but sits at 8937.
      StringResource("string:wave_no_option", "wave_no_option", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8756, 94)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.wave_no_option: StringResource
  get() = com.elriren.app.resources.wave_no_option

@OptIn(ExperimentalResourceApi::class)
private val wave_potion: StringResource by lazy {
      // Declared before its _title sibling but stored after it: wave_potion_title fills 8851 plus
      // 85, up to 8936, and then this range starts at 8937. The same swap appears for wave_skills
      // and wave_skills_title, and for menu_new_game and its _confirm variant.
      StringResource("string:wave_potion", "wave_potion", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8937, 27)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.wave_potion: StringResource
  get() = com.elriren.app.resources.wave_potion

@OptIn(ExperimentalResourceApi::class)
private val wave_potion_title: StringResource by lazy {
      StringResource("string:wave_potion_title", "wave_potion_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8851, 85)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.wave_potion_title: StringResource
  get() = com.elriren.app.resources.wave_potion_title

@OptIn(ExperimentalResourceApi::class)
private val wave_progress: StringResource by lazy {
      // 8965 is one past the gap that follows wave_potion's end at 8937 + 27 = 8964, so for this
      // entry the file order briefly matches the key order again.
      StringResource("string:wave_progress", "wave_progress", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8965, 53)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.wave_progress: StringResource
  get() = com.elriren.app.resources.wave_progress

@OptIn(ExperimentalResourceApi::class)
private val wave_skills: StringResource by lazy {
      // The range starts at 9077 because wave_skills_title, declared after it, occupies 9019 plus
      // 57 = 9076 first.
      StringResource("string:wave_skills", "wave_skills", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9077, 43)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.wave_skills: StringResource
  get() = com.elriren.app.resources.wave_skills

@OptIn(ExperimentalResourceApi::class)
private val wave_skills_title: StringResource by lazy {
      StringResource("string:wave_skills_title", "wave_skills_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9019, 57)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.wave_skills_title: StringResource
  get() = com.elriren.app.resources.wave_skills_title

@OptIn(ExperimentalResourceApi::class)
private val wave_spent: StringResource by lazy {
      StringResource("string:wave_spent", "wave_spent", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9121, 54)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.wave_spent: StringResource
  get() = com.elriren.app.resources.wave_spent

@OptIn(ExperimentalResourceApi::class)
private val wave_turn_of: StringResource by lazy {
      // Last range declared here, 44 bytes from 9176; wave_spent before it covers 9121 plus 54 =
      // 9175.
      StringResource("string:wave_turn_of", "wave_turn_of", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9176, 44)
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.string.wave_turn_of: StringResource
  get() = com.elriren.app.resources.wave_turn_of

/**
 * Registers every descriptor of this file in the given map under its bare key, 49 entries in all.
 * Each read of a Res.string property triggers that key's lazy block, so one call builds every
 * StringResource in this file. The map is only written here, never read or cleared: an entry
 * already present under one of these keys is replaced, and entries under other keys are left
 * alone. Callers must opt in to InternalResourceApi to call it.
 */
@InternalResourceApi
internal fun _collectCommonMainString1Resources(map: MutableMap<String, StringResource>) {
  // The literal key repeats the second StringResource argument; if the two ever differ, a lookup
  // in the map by name finds a resource whose own key is different.
  map.put("menu_confirm_no", Res.string.menu_confirm_no)
  map.put("menu_confirm_yes", Res.string.menu_confirm_yes)
  map.put("menu_home", Res.string.menu_home)
  map.put("menu_join", Res.string.menu_join)
  map.put("menu_journal", Res.string.menu_journal)
  map.put("menu_licenses", Res.string.menu_licenses)
  // Entries go in by alphabetical key, while the byte offsets are not always ascending:
  // menu_new_game at 7071 goes in before menu_new_game_confirm at 6953. The map ignores both
  // orders.
  map.put("menu_new_game", Res.string.menu_new_game)
  map.put("menu_new_game_confirm", Res.string.menu_new_game_confirm)
  map.put("menu_resume", Res.string.menu_resume)
  map.put("menu_title", Res.string.menu_title)
  map.put("menu_voice", Res.string.menu_voice)
  map.put("narrator_label", Res.string.narrator_label)
  map.put("overlay_close", Res.string.overlay_close)
  map.put("roll_advantage", Res.string.roll_advantage)
  map.put("roll_button", Res.string.roll_button)
  map.put("roll_catastrophe", Res.string.roll_catastrophe)
  map.put("roll_continue", Res.string.roll_continue)
  map.put("roll_disadvantage", Res.string.roll_disadvantage)
  map.put("roll_exploit", Res.string.roll_exploit)
  map.put("roll_failure", Res.string.roll_failure)
  map.put("roll_kept_label", Res.string.roll_kept_label)
  map.put("roll_success", Res.string.roll_success)
  map.put("roll_threshold_prefix", Res.string.roll_threshold_prefix)
  map.put("roll_threshold_suffix", Res.string.roll_threshold_suffix)
  map.put("roll_title", Res.string.roll_title)
  map.put("scene_danger_close", Res.string.scene_danger_close)
  map.put("scene_danger_hint", Res.string.scene_danger_hint)
  map.put("scene_skills_title", Res.string.scene_skills_title)
  map.put("scene_tts_label", Res.string.scene_tts_label)
  map.put("stage_more_hint", Res.string.stage_more_hint)
  map.put("stage_speaker_grimbert", Res.string.stage_speaker_grimbert)
  map.put("stage_tap_hint", Res.string.stage_tap_hint)
  map.put("stat_banter", Res.string.stat_banter)
  map.put("stat_brains", Res.string.stat_brains)
  map.put("stat_courage", Res.string.stat_courage)
  map.put("stat_dexterity", Res.string.stat_dexterity)
  map.put("stat_muscles", Res.string.stat_muscles)
  map.put("title_footer", Res.string.title_footer)
  map.put("title_tagline", Res.string.title_tagline)
  map.put("wave_back", Res.string.wave_back)
  map.put("wave_flee", Res.string.wave_flee)
  map.put("wave_no_option", Res.string.wave_no_option)
  // wave_potion goes in before wave_potion_title even though its offset 8937 is higher; insertion
  // order only shows if the supplied map keeps order, as a LinkedHashMap does.
  map.put("wave_potion", Res.string.wave_potion)
  map.put("wave_potion_title", Res.string.wave_potion_title)
  map.put("wave_progress", Res.string.wave_progress)
  map.put("wave_skills", Res.string.wave_skills)
  map.put("wave_skills_title", Res.string.wave_skills_title)
  map.put("wave_spent", Res.string.wave_spent)
  // Final entry. A new key declared above also needs a put here, or it stays reachable through
  // Res.string but is absent from any map this function fills.
  map.put("wave_turn_of", Res.string.wave_turn_of)
}
