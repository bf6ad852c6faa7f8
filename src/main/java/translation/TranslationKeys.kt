/*
 * Translation keys of the rating dialog's texts.
 */
package translation

object TranslationKeys {
    const val messageKey = "rate_app_message"
    const val titleKey = "rate_app_title"
    const val positiveKey = "rate_app_yes"
    const val negativeKey = "rate_app_no"
    const val neutralKey = "rate_app_later"
}
