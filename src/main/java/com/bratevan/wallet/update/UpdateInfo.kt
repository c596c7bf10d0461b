package com.bratevan.wallet.update

/** Parsed, validated manifest view. */
data class UpdateInfo(
  val versionCode: Long,
  val versionName: String,
  val url: String,
  val sha256: String,          // lowercase hex, 64 chars
  val size: Long,
  val minVersionCode: Long,
  val notes: Map<String, String>,
)
