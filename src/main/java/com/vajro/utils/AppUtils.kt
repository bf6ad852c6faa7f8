/*
 * The app's texts in the language that the user selected. Translations are kept in
 * PreferenceManager, one entry per language and key, under "translation_<language>_<key>".
 */
package com.vajro.utils

import com.vajro.robin.kotlin.data.manager.PreferenceManager
import java.util.Locale

object AppUtils {
    const val SELECTED_LANGUAGE = "selected_language"

    fun getselectedLanguage(): String =
        PreferenceManager.get(SELECTED_LANGUAGE, Locale.getDefault().language).toString()

    fun fetchTranslation(key: String): String =
        PreferenceManager.get("translation_${getselectedLanguage()}_$key", "").toString()

    fun getTranslationOr(key: String, default: String): String = fetchTranslation(key).ifEmpty { default }
}
