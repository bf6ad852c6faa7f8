/*
 * Drives the app's launch-time rating prompt through MainActivity under Robolectric, checking it
 * against values stored through PreferenceManager. The first launch only counts itself; the second
 * shows an AlertDialog whose title, message and buttons come from stored translations or English
 * defaults. Each button's answer is stored, and later launches must not ask again. The helpers
 * find the newest dialog, click its buttons and read stored values.
 */
package app

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import app.common.RatingPrompt
import com.vajro.model.AppConstants
import com.vajro.robin.kotlin.data.manager.PreferenceManager
import com.vajro.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * setup() takes the activity through create, start and resume, so a call to launch() counts as
     * one app launch.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()

    private fun click(button: Int) {
        dialog().getButton(button).performClick()
        // Idles the main looper so that work posted by the click handler has run before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The "absent" default lets an assertion tell a key that was never written from any stored
     * value.
     */
    private fun stored(key: String) = PreferenceManager.get(key, "absent")

    @Test
    fun startRunsTheApplicationAndCountsTheLaunch() {
        val activity = launch()
        println("Started ${activity.application.javaClass.name} and ${activity.javaClass.name} for " +
            "${AppConstants.APP_NAME} (${AppConstants.PACKAGE_NAME}); launches counted: ${stored("launch_count")}")
        assertEquals("My Shop", AppConstants.APP_NAME)
        assertEquals("com.vajro.robin", AppConstants.PACKAGE_NAME)
        assertEquals(1L, stored("launch_count"))
        // One launch is not enough to ask, so no dialog exists yet.
        assertNull(dialog())
    }

    @Test
    fun secondLaunchAsksForARatingAndYesOpensTheStoreListing() {
        launch()
        val activity = launch()
        val shadow = shadowOf(dialog())
        assertEquals("Rate My Shop", shadow.title)
        assertEquals("If you enjoy using My Shop please take a moment to rate it. Thanks for your support!", shadow.message)
        assertEquals("Remind me later", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).text)
        // Back must not dismiss the prompt; it stays until a button is chosen.
        dialog().onBackPressed()
        assertTrue(dialog().isShowing)

        click(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.vajro.robin", shadowOf(activity).nextStartedActivity.dataString)
        // Yes stores both flags and the current version, "165", the same appVersionCode that
        // DeviceInfoTest expects.
        assertEquals(listOf(true, true, "165"), listOf(stored("dontshowagain"), stored("rating_completed"), stored("APP VERSION")))
        launch()
        // The third launch adds no dialog, so the one shown stays the only one.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun noAndRemindLaterStoreTheirAnswers() {
        // No marks the rating as completed; Remind me later leaves rating_completed unset but
        // still sets dontshowagain.
        for ((button, completed) in listOf(AlertDialog.BUTTON_NEGATIVE to true, AlertDialog.BUTTON_NEUTRAL to "absent")) {
            // Clears app_preferences before each pass, so that each pass's second launch asks
            // again.
            RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().clear().commit()
            launch()
            launch()
            click(button)
            assertEquals(listOf(true, completed, "165"), listOf(stored("dontshowagain"), stored("rating_completed"), stored("APP VERSION")))
        }
    }

    @Test
    fun storedTranslationsOfTheSelectedLanguageReplaceTheStrings() {
        PreferenceManager.put(AppUtils.SELECTED_LANGUAGE, "fr")
        PreferenceManager.put("translation_fr_rate_app_message", "Vous aimez {{APP_NAME}} ?")
        PreferenceManager.put("translation_fr_rate_app_title", "Notez-nous")
        // An entry for another language is ignored, so the negative button keeps its English
        // default.
        PreferenceManager.put("translation_en_rate_app_no", "Never")
        launch()
        launch()
        assertEquals("Notez-nous", shadowOf(dialog()).title)
        // The {{APP_NAME}} placeholder in a stored translation is replaced with the app name.
        assertEquals("Vous aimez My Shop ?", shadowOf(dialog()).message)
        assertEquals("No, thanks", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).text)
    }

    @Test
    fun untrackedPromptShowsOnEveryCallUntilAnsweredForThisVersion() {
        val activity = launch()
        PreferenceManager.put("dontshowagain", true)
        // The stored version "164" differs from the current "165", so the earlier dontshowagain
        // does not stop the prompt.
        PreferenceManager.put("APP VERSION", "164")
        // With false, trackLaunch shows the prompt on each call, without needing a second launch.
        RatingPrompt().trackLaunch(false, activity)
        RatingPrompt().trackLaunch(false, activity)
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        click(AlertDialog.BUTTON_NEUTRAL)
        RatingPrompt().trackLaunch(false, activity)
        // After the answer stores the current version, a third call shows nothing, and the count
        // stays at 2.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        assertFalse(dialog().isShowing)
    }
}
