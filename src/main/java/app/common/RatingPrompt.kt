/*
 * Decides when to show an app-rating dialog and records the user's answer through
 * PreferenceManager. trackLaunch is the entry point: it returns early once both the dismiss flag
 * and the stored version marker "165" are set. Otherwise, when launch tracking is enabled, it
 * counts launches and shows the dialog from the second counted launch on. Every button handler
 * writes the dismiss flag and the "165" marker, so any answer stops later prompts. Yes and No also
 * set RATING_COMPLETED, and Yes opens the store listing. Exceptions are caught and printed rather
 * than propagated.
 */
package app.common

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.vajro.model.AppConstants
import com.vajro.robin.R
import com.vajro.robin.kotlin.data.manager.PreferenceManager
import com.vajro.utils.AppUtils
import translation.TranslationKeys

class RatingPrompt {
    /**
     * Rebuilt on every showRatingDialog call; it holds the message text of the most recent dialog.
     */
    private var translation = ""

    private fun showRatingDialog(mContext: Context) {
        try {
            val builder = AlertDialog.Builder(mContext)
            translation = AppUtils.fetchTranslation(TranslationKeys.messageKey)
            // With no translation, two string resources are joined around the app title. Otherwise
            // the {{APP_NAME}} placeholder is substituted; for example, "Rate {{APP_NAME}}" with
            // title "Shop" becomes "Rate Shop".
            if (translation.isEmpty()) {
                translation = mContext.getString(R.string.label_rate_msg_1) + " " + APP_TITLE + " " + mContext.getString(R.string.label_rate_msg_2)
            } else {
                translation = translation.replace("{{APP_NAME}}", APP_TITLE)
            }
            builder.setTitle(AppUtils.getTranslationOr(TranslationKeys.titleKey, mContext.getString(R.string.label_rate) + " " + APP_TITLE))
            builder.setMessage(translation)
            builder.setIcon(R.drawable.ic_launcher)
            builder.setPositiveButton(AppUtils.getTranslationOr(TranslationKeys.positiveKey, mContext.getString(R.string.alert_positive_yes))) { di: DialogInterface, i: Int -> onPositiveClick(mContext, di, i) }
            builder.setNegativeButton(AppUtils.getTranslationOr(TranslationKeys.negativeKey, mContext.getString(R.string.alert_no_thanks))) { di: DialogInterface, i: Int -> onNegativeClick(di, i) }
            builder.setNeutralButton(AppUtils.getTranslationOr(TranslationKeys.neutralKey, mContext.getString(R.string.alert_remind_later))) { di: DialogInterface, i: Int -> onNeutralClick(di, i) }
            val dialog: Dialog = builder.create()
            // A non-cancelable dialog cannot be dismissed with back or an outside tap, so the user
            // must press a button and one of the handlers records the answer.
            dialog.setCancelable(false)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun trackLaunch(islaunchEnabled: Boolean, mContext: Context) {
        try {
            // Both conditions must hold; a dismiss flag stored alongside a different version
            // marker keeps the prompt eligible.
            if (PreferenceManager.get(DONT_SHOW_AGAIN, false).toString().toBoolean() && hasRatedCurrentVersion()) {
                return
            }
            if (islaunchEnabled) {
                // For example, a stored count of 1 becomes 2 here and the dialog shows. A
                // first-ever launch stores 1 and shows nothing.
                var launch_count = PreferenceManager.get(LAUNCH_COUNT, 0).toString().toLong()
                launch_count++
                PreferenceManager.put(LAUNCH_COUNT, launch_count)
                // The first-launch time is written only while it is still 0; this class never
                // reads it back.
                if (PreferenceManager.get(DATE_FIRST_LAUNCH, 0).toString().toLong() == 0L) {
                    PreferenceManager.put(DATE_FIRST_LAUNCH, System.currentTimeMillis())
                }
                if (launch_count >= 2) {
                    showRatingDialog(mContext)
                }
            } else {
                // With tracking disabled, the dialog shows on every call that passes the early
                // return.
                showRatingDialog(mContext)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hasRatedCurrentVersion(): Boolean {
        // The literal must match the "165" that the click handlers write;
        // DeviceInfo.appVersionCode reports the same number.
        return PreferenceManager.get(APP_VERSION, "").toString() == "165"
    }

    companion object {
        /**
         * Captured from AppConstants when the companion object initializes, not on each dialog.
         */
        private var APP_TITLE = AppConstants.APP_NAME
        private var packageName = AppConstants.PACKAGE_NAME
        private fun onPositiveClick(mContext: Context, di: DialogInterface, i: Int) {
            PreferenceManager.put(DONT_SHOW_AGAIN, true)
            PreferenceManager.put(RATING_COMPLETED, true)
            PreferenceManager.put(APP_VERSION, "165")
            try {
                mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConstants.PACKAGE_NAME)))
            } catch (e: ActivityNotFoundException) {
                mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppConstants.PACKAGE_NAME)))
            }
        }

        private fun onNegativeClick(di: DialogInterface, i: Int) {
            PreferenceManager.put(RATING_COMPLETED, true)
            PreferenceManager.put(DONT_SHOW_AGAIN, true)
            PreferenceManager.put(APP_VERSION, "165")
        }

        /**
         * Writes the same two values that make trackLaunch return early, but leaves
         * RATING_COMPLETED unset.
         */
        private fun onNeutralClick(di: DialogInterface, i: Int) {
            PreferenceManager.put(DONT_SHOW_AGAIN, true)
            PreferenceManager.put(APP_VERSION, "165")
        }
        private const val LAUNCH_COUNT = "launch_count"
        private const val DATE_FIRST_LAUNCH = "date_firstlaunch"
        private const val RATING_COMPLETED = "rating_completed"
        private const val DONT_SHOW_AGAIN = "dontshowagain"
        private const val APP_VERSION = "APP VERSION"
    }
}
