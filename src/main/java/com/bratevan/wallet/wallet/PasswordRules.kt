/*
 * Scores password strength from 0 to 4 and reports, as a localized message, the first rule a new
 * password and its confirmation break.
 */
package com.bratevan.wallet.wallet

import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt

/** Password strength scoring and validation checks. */
object PasswordRules {
    /**
     * Each of four checks adds a point, but under 8 characters the score is capped at 1;
     * "abc12345" scores 2.
     */
    fun strength(pw: String): Int {
        var s = 0
        if (pw.length >= 8) s++
        if (pw.length >= 12) s++
        if (pw.any { it.isDigit() } && pw.any { it.isLetter() }) s++
        if (pw.any { !it.isLetterOrDigit() } || (pw.any { it.isUpperCase() } && pw.any { it.isLowerCase() })) s++
        return if (pw.length < 8) minOf(s, 1) else s
    }

    /**
     * Checks run in order, so a mismatch is reported only once the password passes; null means no
     * problem.
     */
    fun problem(pw: String, confirm: String): String? = when {
        pw.length < 8 -> Txt.t(R.string.pw_too_short, 8)
        !pw.any { it.isDigit() } || !pw.any { it.isLetter() } -> Txt.t(R.string.pw_need_mix)
        pw != confirm -> Txt.t(R.string.pw_mismatch)
        else -> null
    }
}
