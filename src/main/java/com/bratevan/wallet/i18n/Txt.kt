package com.bratevan.wallet.i18n

import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes

/** Strings in the chosen language for code outside composables, from any thread. */
object Txt {
    @Volatile
    private lateinit var res: Resources

    /** (Re)loads the string tables for the saved language. */
    fun init(ctx: Context) {
        res = Lang.wrap(ctx.applicationContext ?: ctx).resources
    }

    fun t(@StringRes id: Int, vararg args: Any?): String =
        if (args.isEmpty()) res.getString(id) else res.getString(id, *args)
}
