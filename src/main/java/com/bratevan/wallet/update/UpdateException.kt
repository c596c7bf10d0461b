package com.bratevan.wallet.update

/**
 * The message is just the reason's name, so the Reason enum carries the whole failure category.
 */
class UpdateException(val reason: Reason) : Exception(reason.name) {
  enum class Reason {
    /** Couldn't reach the manifest or APK host. */
    NETWORK,
    /** Manifest JSON malformed or a field failed validation. */
    BAD_MANIFEST,
    /** Downloaded bytes don't match the manifest SHA-256. */
    HASH_MISMATCH,
    /** APK signers aren't trusted by the installed app's signers. */
    SIGNER_MISMATCH,
    /** APK archive package doesn't match this app's package. */
    WRONG_PACKAGE,
    /** Manifest versionCode isn't newer than the installed app. */
    NOT_NEWER,
    /** Local storage problem. */
    STORAGE,
  }
}
