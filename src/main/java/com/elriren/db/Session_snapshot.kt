/*
 * One session_snapshot row, as built by SessionQueries.lastSnapshot().
 */
package com.elriren.db

data class Session_snapshot(
  val id: Long,
  val saved_at: Long,
  val state_json: String
)
