/*
 * Feeds push payloads through the notification handler of a freshly registered SdkInstance and
 * checks the results in Robolectric's NotificationManager. It checks the stored inbox and shown-id
 * preferences, and the order-free set of listener methods that were called. handle() waits for the
 * SDK's background work, so each assertion sees the payload fully handled. Notifications are
 * looked up by their campaign tag under a shared id, and tap() follows a content intent through
 * PushTracker to whatever it starts.
 */
package com.moengage.pushbase.internal

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import app.MainActivity
import com.moengage.pushbase.activities.PushTracker
import com.moengage.pushbase.push.PushMessageListener
import coreutils.Utils
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pushcore.PayloadParser
import pushmodel.MessagePayload
import pushstorage.LocalStorageProvider
import sdk.Environment
import sdk.InstanceMeta
import sdk.SdkInstance

@RunWith(RobolectricTestRunner::class)
class NotificationHandlerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val prefs = Utils.getPreferences(context)
    private val calls = CopyOnWriteArrayList<String>()
    /**
     * Sets what g returns. The rejection test sets it to false to show that this blocks posting.
     */
    private var show = true
    /**
     * Sets what j returns. When true, tapping a notification starts nothing beyond PushTracker.
     */
    private var appHandlesClick = false
    private lateinit var sdkInstance: SdkInstance

    /**
     * Each override records its letter in calls, so the tests can check which methods the handler
     * invoked.
     */
    private val listener = object : PushMessageListener() {
        override fun g(context: Context, payload: Bundle) = show.also { calls += "g" }
        override fun c(builder: NotificationCompat.Builder, context: Context, payload: MessagePayload) { calls += "c" }
        override fun b(notification: Notification, context: Context, payload: Bundle) { calls += "b" }
        override fun j(activity: Activity, payload: Bundle) = appHandlesClick
        override fun k(context: Context, payload: Bundle) { calls += "k" }
        override fun l(context: Context, payload: Bundle) { calls += "l" }
        override fun i(context: Context, payload: Bundle) {
            // Records the campaign id and whether it ran on the main looper, so the dismiss test
            // can expect "i c1false".
            calls += "i " + payload.getString(PayloadParser.CAMPAIGN_ID) + (Looper.myLooper() == Looper.getMainLooper())
        }
    }

    @Before
    fun setUp() = use(true)

    /** A fresh SDK instance, registered as the app's Application registers its own. */
    private fun use(multipleNotifications: Boolean, environment: Environment = Environment.LIVE) {
        // A random instance id keeps instances apart. payload() puts this id in APP_ID, so
        // payloads match whichever instance is current.
        sdkInstance = SdkInstance(context, InstanceMeta(UUID.randomUUID().toString(), environment), multipleNotifications)
        SdkInstance.register(sdkInstance)
        PushBaseInstanceManager.getPushController(sdkInstance).listener = listener
    }

    /**
     * Builds a payload that passes every check by default: a marker, the current instance's app
     * id, a campaign id, a title and a text. Extra fields are added last and can override these.
     */
    private fun payload(campaignId: String = "c1", vararg fields: Pair<String, String>) = Bundle().apply {
        putString(PayloadParser.MARKER, "1")
        putString(PayloadParser.APP_ID, sdkInstance.instanceMeta.instanceId)
        putString(PayloadParser.CAMPAIGN_ID, campaignId)
        putString(PayloadParser.TITLE, "Sale")
        putString(PayloadParser.TEXT, "50% off")
        fields.forEach { putString(it.first, it.second) }
    }

    /** Handles the payload as the app's push receiver would, then awaits the SDK's background work. */
    private fun handle(payload: Bundle) {
        PushBaseInstanceManager.getNotificationHandler(sdkInstance).handleNotification(context, payload)
        awaitBackground()
    }

    private fun awaitBackground() {
        // Queues one task on the SDK's task manager and one through Utils.runOnBackground. The
        // test relies on these running after the work already queued there, and fails if both
        // haven't run within ten seconds.
        val done = CountDownLatch(2)
        sdkInstance.taskManager.execute { done.countDown() }
        Utils.runOnBackground { done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    /**
     * Each notification is tagged with its campaign id, and all of them share
     * PushUtils.NOTIFICATION_ID.
     */
    private fun posted(tag: String) = manager.getNotification(tag, PushUtils.NOTIFICATION_ID)

    private fun tap(notification: Notification): Intent? {
        notification.contentIntent.send()
        // The content intent starts PushTracker; building it from the started intent runs its
        // routing, after which it must finish.
        val tracker = Robolectric.buildActivity(PushTracker::class.java, shadowOf(context).nextStartedActivity).setup().get()
        assertTrue(tracker.isFinishing)
        // Null when PushTracker started nothing.
        return shadowOf(tracker).nextStartedActivity
    }

    @Test
    fun aValidPayloadIsPostedStoredAndReported() {
        handle(payload())
        val notification = posted("c1")
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("50% off", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(PushTracker::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertEquals(setOf("c1"), prefs.getStringSet(LocalStorageProvider.SHOWN_IDS, null))
        assertTrue(prefs.contains(LocalStorageProvider.INBOX + "c1"))
        // A set, so the test checks which callbacks ran but not how often or in what order.
        assertEquals(setOf("k", "g", "c", "b", "l"), calls.toSet())
    }

    @Test
    fun inboxOnlyAndDataOnlyPayloadsAreNotPosted() {
        handle(payload("c1", PayloadParser.INBOX_ONLY to "true"))
        handle(payload("c2", PayloadParser.DATA_ONLY to "true"))
        assertEquals(0, manager.size())
        assertTrue(prefs.contains(LocalStorageProvider.INBOX + "c1"))
        // An inbox-only payload is kept in the inbox; a data-only one records the last silent push
        // time.
        assertTrue(prefs.contains(LocalStorageProvider.LAST_SILENT_PUSH_TIME))
    }

    @Test
    fun rejectedPayloadsAreLoggedAndNotPosted() {
        // The server config that disables push is stored, so the next valid payload, c2, is
        // rejected.
        handle(payload("c1", PayloadParser.SERVER_CONFIG to """{"push_enabled":false}"""))
        assertRejected(payload("c2"))
        prefs.edit().clear().commit()
        // Clearing the preferences drops that config, and c2 is then posted. Sending it again is
        // rejected as a duplicate campaign.
        handle(payload("c2"))
        assertRejected(payload("c2"))
        assertRejected(payload("c3").apply { remove(PayloadParser.MARKER) })
        assertRejected(payload("c3").apply { remove(PayloadParser.TITLE); remove(PayloadParser.TEXT) })
        // An app id with the test suffix is rejected under the LIVE environment and accepted under
        // TEST.
        assertRejected(payload("c3", PayloadParser.APP_ID to "shop" + NotificationValidator.TEST_APP_ID_SUFFIX))
        show = false
        assertRejected(payload("c3"))
        show = true
        manager.setNotificationsEnabled(false)
        assertRejected(payload("c3"))
        manager.setNotificationsEnabled(true)
        use(true, Environment.TEST)
        handle(payload("c3", PayloadParser.APP_ID to "shop" + NotificationValidator.TEST_APP_ID_SUFFIX))
        // Three notifications: c1, which carried the config and was posted, c2 and c3. Every
        // rejected payload left the drawer unchanged.
        assertEquals(3, manager.size())
    }

    private fun assertRejected(payload: Bundle) {
        ShadowLog.clear()
        val posts = calls.count { it == "b" }
        val drawer = manager.size()
        handle(payload)
        assertEquals(posts, calls.count { it == "b" })
        assertEquals(drawer, manager.size())
        // Each rejection is logged as an error under SdkInstance.TAG, with an
        // IllegalStateException.
        assertTrue(ShadowLog.getLogsForTag(SdkInstance.TAG).any { it.type == Log.ERROR && it.throwable is IllegalStateException })
    }

    @Test
    fun aReNotificationIsPostedAgainWithItsFirstReceivedTime() {
        handle(payload())
        // A re-notification of an already shown campaign is posted again. The received time it
        // carries stays at 42.
        val again = payload("c1", PayloadParser.RE_NOTIFICATION to "true").apply { putLong("MOE_MSG_RECEIVED_TIME", 42) }
        handle(again)
        assertEquals(2, calls.count { it == "b" })
        assertEquals(42, again.getLong("MOE_MSG_RECEIVED_TIME"))
    }

    @Test
    fun templateAndImageArePostedAgainSilentlyUnderTheSameTag() {
        handle(payload("c1", PayloadParser.TEMPLATE to "All shoes, all week.", PayloadParser.ONGOING to "true"))
        handle(payload("c2", PayloadParser.IMAGE_URL to File("src/main/res/drawable/ic_launcher.png").toURI().toString()))
        assertEquals("All shoes, all week.", posted("c1").extras.getString(Notification.EXTRA_BIG_TEXT))
        assertTrue(posted("c1").flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(Notification.BigPictureStyle::class.java.name, posted("c2").extras.getString(Notification.EXTRA_TEMPLATE))
        // Both the template and the image are re-posted under the same tag with
        // GROUP_ALERT_SUMMARY, so the drawer still holds only two notifications.
        for (tag in listOf("c1", "c2")) assertEquals(Notification.GROUP_ALERT_SUMMARY, posted(tag).groupAlertBehavior)
        assertEquals(2, manager.size())
    }

    @Test
    fun withOneNotificationAtATimeANewCampaignWithdrawsThePreviousOne() {
        // With multiple notifications off, each new campaign withdraws the one posted before it.
        use(false)
        handle(payload("c1"))
        handle(payload("c2"))
        assertNull(posted("c1"))
        // With the rule disabled and NOTIFICATION_TAG "c2", c3 takes c2's place, so c3 is the only
        // notification left.
        handle(payload("c3", PayloadParser.MULTIPLE_RULE_DISABLED to "true", PayloadParser.NOTIFICATION_TAG to "c2"))
        assertEquals(listOf(posted("c3")), manager.allNotifications)
        handle(payload("c4", PayloadParser.MULTIPLE_RULE_DISABLED to "true", PayloadParser.NOTIFICATION_TAG to "c4"))
        assertNotNull(posted("c4"))
    }

    @Test
    fun tappingOpensThePayloadsUrlOrTheAppUnlessTheAppHandlesIt() {
        handle(payload("c1", PayloadParser.NAVIGATION_URL to "https://shop.example/sale"))
        handle(payload("c2"))
        val opened = tap(posted("c1"))!!
        // A navigation URL opens as ACTION_VIEW and passes the campaign id along as an extra.
        assertEquals(Intent.ACTION_VIEW to "https://shop.example/sale", opened.action to opened.dataString)
        assertEquals("c1", opened.getStringExtra(PayloadParser.CAMPAIGN_ID))
        assertEquals(MainActivity::class.java.name, tap(posted("c2"))!!.component!!.className)
        appHandlesClick = true
        // Once j returns true, PushTracker finishes without starting anything.
        assertNull(tap(posted("c2")))
    }

    @Test
    fun dismissingTellsTheListenerOnABackgroundThread() {
        handle(payload())
        posted("c1").deleteIntent.send()
        // Idling delivers the delete intent. awaitBackground then waits for the work that reports
        // the dismissal to i off the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        awaitBackground()
        assertNotNull(calls.find { it == "i c1false" })
    }
}
