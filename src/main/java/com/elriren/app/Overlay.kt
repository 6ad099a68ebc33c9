package com.elriren.app

/** Information overlays above every screen. */
enum class Overlay { NONE, MENU, JOURNAL, LICENSES, CONFIRM_NEW_GAME }
