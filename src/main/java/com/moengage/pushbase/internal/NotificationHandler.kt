/*
 * Takes an incoming push payload through a fixed chain of checks and then either posts it as a
 * notification or saves it only to the inbox; it also passes notification clicks to the app's
 * listener before falling back to ClickHandler. handleNotification runs under one lock. It
 * validates and parses the payload, queues server config processing, lets the message listener
 * decline the notification, builds and posts it, and may post it again silently once a rich
 * template or image has been applied. Each failed check throws IllegalStateException, which is
 * caught and logged inside the method and never reaches the caller. buildNotification sets
 * isCustomBuilderUsed, and handleNotification reads and clears it later in the same call.
 */
package com.moengage.pushbase.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import click.ClickHandler
import com.moengage.pushbase.activities.PushTracker
import com.moengage.pushbase.push.PushMessageListener
import coreutils.DateUtils
import coreutils.Utils
import pushcore.PayloadParser
import pushmodel.MessagePayload
import pushpayload.PayloadHelper
import sdk.SdkInstance
import silentpush.SilentPushProcessor
import templatemodel.TemplateInput
import templatemodel.TemplateResult
import templating.TemplateHelper

/**
 * PushBaseInstanceManager.getNotificationHandler hands out one instance of this class for each SDK
 * instance id, so its lock and fields are shared by every payload for that id.
 */
class NotificationHandler(private val sdkInstance: SdkInstance) {

    /**
     * Serializes handleNotification calls on this instance, so two payloads never interleave their
     * use of isCustomBuilderUsed or of the messageListener field.
     */
    private val lock = Any()
    private val tag = "PushBase_8.3.0_NotificationHandler"
    private var messageListener: PushMessageListener =
        PushBaseInstanceManager.getPushController(sdkInstance).getMessageListener()
    private val notificationValidator = NotificationValidator(sdkInstance)
    private var isCustomBuilderUsed = false

    fun handleNotification(context: Context, payload: Bundle) {
        synchronized(lock) {
            var campaignTag: String? = null
            try {
                sdkInstance.logger.log {
                    "$tag handleNotification() : Will process notification payload."
                }

                // Checks run in a fixed order: payload source, SDK state, silent push, payload
                // validity, duplicate, environment, listener consent. The first failure throws and
                // ends processing.
                if (PayloadHelper.getInstance().isMoEngagePayload(payload).not()) {
                    throw IllegalStateException("Not a MoEngage payload, will not process.")
                }

                if (!notificationValidator.isSdkStateValid(context)) {
                    throw IllegalStateException("Cannot show notification in current SDK state.")
                }

                val campaignPayload = PayloadParser(sdkInstance).parse(payload)

                campaignTag = campaignPayload.campaignConfig.getNotificationTag()

                // Queued before the silent-push and validity checks, so server config is saved and
                // processed even for payloads that are rejected later.
                processPayloadAsync(context, campaignPayload)
                if (SilentPushChecker().isSilent(campaignPayload)) {
                    SilentPushProcessor(sdkInstance).process(context, true)
                    // Throwing is how processing stops here; the catch below only logs it, so the
                    // silent processor's work still stands.
                    throw IllegalStateException("Cannot show campaign, silent push")
                }

                if (!notificationValidator.isPayloadValid(campaignPayload)) {
                    throw IllegalStateException(
                        "Cannot show notification, " +
                            "either payload is invalid or not enough meta data to show campaign."
                    )
                }
                if (notificationValidator.isAlreadyShown(context, campaignPayload)) {
                    throw IllegalStateException("Campaign already shown, cannot show campaign again.")
                }

                // If the key is missing, null is passed to isEnvironmentValid.
                val appIdFromPayload = payload.getString("moe_app_id", null)
                if (!notificationValidator.isEnvironmentValid(
                        appIdFromPayload, sdkInstance.instanceMeta.environment
                    )
                ) {
                    throw IllegalStateException("Campaign not suitable for currently set environment.")
                }
                messageListener = PushBaseInstanceManager.getPushController(sdkInstance)
                    .getMessageListener()
                // Called before the listener's g, so the background callback fires even when the
                // app then declines to display the notification.
                notifyNotificationReceived(context, campaignPayload)

                if (!messageListener.g(context, payload)) {
                    throw IllegalStateException(
                        "Application does not want to display the notification, ignoring."
                    )
                }

                val isReNotification = PushUtils.isReNotification(payload)

                sdkInstance.logger.log {
                    "$tag handleNotification() : isReNotification: $isReNotification"
                }

                // The received time is stamped only on first delivery, so a re-notification keeps
                // the time of its first arrival.
                if (!isReNotification) {
                    payload.putLong("MOE_MSG_RECEIVED_TIME", DateUtils.currentTimeMillis())
                }

                // For example, isInboxOnly=false shows the notification, isInboxOnly=true with
                // isReNotification=true also shows it, and isInboxOnly=true with
                // isReNotification=false only saves it to the inbox.
                if (!campaignPayload.campaignConfig.isInboxOnly || isReNotification) {
                    // Runs before the new notification is built and posted, so with multiple
                    // notifications disabled the earlier drawer entry is cancelled first.
                    handleShowMultipleNotification(context, campaignPayload)
                    val notificationTag = PushUtils.getNotificationTag(campaignPayload.campaignId)
                    if (campaignTag == notificationTag) campaignTag = null
                    storeCampaignId(context, campaignPayload)
                    val intent = getNotificationIntent(context, campaignPayload)
                    val builderHelper = PushNotificationBuilder(context, sdkInstance, campaignPayload)
                    val builder = buildNotification(context, campaignPayload, builderHelper, intent)
                    // The listener's c receives the builder before build() and its b receives the
                    // built notification, in that order.
                    messageListener.c(builder, context, campaignPayload)
                    val notification = builder.build()
                    messageListener.b(notification, context, payload)
                    // The notification is skipped only when update-only and re-notification are
                    // both true; for example, update-only with a first delivery is still posted.
                    if (!campaignPayload.campaignConfig.isUpdateOnly || isReNotification.not()) {
                        PushUtils.notify(context, notification, notificationTag)
                    }
                    // Runs whether or not the notify call above was skipped.
                    postNotificationProcessing(context, campaignPayload)
                    if (isCustomBuilderUsed) {
                        isCustomBuilderUsed = false
                        // Returning inside try still runs the finally block; because the flag is
                        // reset first, the next payload starts with false.
                        return
                    }

                    var shouldUsePlatformTemplate = false
                    if (notificationValidator.isTemplateRequired(context, campaignPayload)) {
                        val templateState = buildTemplate(context, campaignPayload, builder, intent)
                        sdkInstance.logger.log {
                            "$tag handleNotification() : Template State: $templateState"
                        }
                        shouldUsePlatformTemplate = notificationValidator.shouldRepost(
                            templateState
                        )
                        if (isReNotification && templateState.isBackupRequired.not()) {
                            sdkInstance.logger.log {
                                "$tag handleNotification() : Re-Rendering backup not required"
                            }
                            return
                        }
                    }

                    // The image style is applied only when the template step did not already call
                    // for a re-post, so the two never stack.
                    if (!shouldUsePlatformTemplate && !campaignPayload.imageUrl.isNullOrBlank()) {
                        sdkInstance.logger.log {
                            "$tag handleNotification() : Build image notification."
                        }
                        builderHelper.buildImageNotification(builder)
                        shouldUsePlatformTemplate = true
                    }

                    if (!shouldUsePlatformTemplate) {
                        sdkInstance.logger.log {
                            "$tag handleNotification() : re-posting not required."
                        }
                        return
                    }

                    // Posts again under the same notificationTag with setSilent(true), so the
                    // second post carries the template or image without alerting a second time.
                    builder.setSilent(true)
                    val template = builder.build()
                    PushUtils.notify(context, template, notificationTag)
                } else {
                    sdkInstance.logger.log {
                        "$tag handleNotification() : " +
                            "Campaign should only be saved in inbox, will save and return."
                    }
                    processInboxOnlyCampaign(context, campaignPayload)
                }
            } catch (e: Throwable) {
                sdkInstance.logger.log(1, e) {
                    "$tag handleNotification() : "
                }
            } finally {
                // Runs after success, after every early return and after failure, whenever a tag
                // was parsed and does not name the notification posted here.
                campaignTag?.let {
                    NotificationCanceller(sdkInstance).cancel(it)
                }
            }
        }
    }

    /**
     * Notifies the [PushMessageListener] on a background thread that the notification was
     * cleared or dismissed.
     */
    fun notifyNotificationCleared(context: Context, payload: Bundle) {
        sdkInstance.logger.log {
            "$tag notifyNotificationCleared() : Notifying notification Clear/dismiss"
        }

        // The listener is looked up inside the background block rather than taken from the
        // messageListener field.
        Utils.runOnBackground {
            PushBaseInstanceManager.getPushController(sdkInstance)
                .getMessageListener()
                .i(context, payload)
        }
    }

    private fun handleShowMultipleNotification(
        context: Context, messagePayload: MessagePayload
    ) {
        // A disabled campaign config skips the multiple-notification check entirely.
        if (messagePayload.campaignConfig.isDisabled) {
            return
        }

        if (notificationValidator.isMultipleNotificationDisabled(context, messagePayload)) {
            sdkInstance.logger.log {
                "$tag handleShowMultipleNotification() : showMultipleNotification " +
                    "is disabled, cancelling notification update."
            }
            removeExistingNotificationFromDrawer(context)
        }
    }

    private fun notifyNotificationReceived(context: Context, messagePayload: MessagePayload) {
        sdkInstance.logger.log {
            "$tag notifyNotificationReceived() : Notifying notification received if required."
        }
        // Skipped for re-notifications, so the listener's k runs once for each original delivery.
        if (!PushUtils.isReNotification(messagePayload.bundle)) {
            Utils.runOnBackground {
                messageListener.k(context, messagePayload.bundle)
            }
        }
    }

    private fun processInboxOnlyCampaign(context: Context, messagePayload: MessagePayload) {
        sdkInstance.logger.log {
            "$tag processInboxOnlyCampaign() : " +
                "Campaign need not be shown in notification drawer. Will be saved in inbox."
        }
        CampaignStorage.saveCampaignAttributes(context, sdkInstance, messagePayload.bundle)
        PushUtils.saveToInbox(context, sdkInstance, messagePayload)
        // isInboxOnlyCampaign=true skips storeCampaignIdForNotification, so only the general
        // campaign id is recorded, and only when the push is not silent.
        storeCampaignId(context, messagePayload, isInboxOnlyCampaign = true)
    }

    private fun processPayloadAsync(context: Context, messagePayload: MessagePayload) {
        // Runs on the task manager. saveConfig is called before processConfig within the same
        // task.
        sdkInstance.taskManager.execute {
            sdkInstance.logger.log {
                "$tag processServerDrivenConfig() : Processing server driven config"
            }
            val handler = ServerConfigProcessor(sdkInstance)
            handler.saveConfig(context, messagePayload.bundle)
            handler.processConfig(context, messagePayload)
        }
    }

    private fun buildNotification(
        context: Context,
        messagePayload: MessagePayload,
        notificationBuilder: PushNotificationBuilder,
        clickIntent: Intent
    ): NotificationCompat.Builder {
        sdkInstance.logger.log { "$tag buildNotification() : " }
        val isSilentPush = PushUtils.isSilentPush(messagePayload)
        // A silent push never consults the listener's h, so it always gets the default builder.
        val customBuilder = if (isSilentPush) null else messageListener.h(context, messagePayload)
        if (customBuilder != null) {
            isCustomBuilderUsed = true
        }

        val builder = customBuilder ?: notificationBuilder.createDefaultBuilder()

        notificationBuilder.setDefaults(builder)
        notificationBuilder.setContentIntent(builder, clickIntent)

        // Only non-silent pushes get a fresh posted time. A silent push reads any earlier stored
        // value, or 0 when the key is absent, because Bundle.getLong defaults to 0.
        if (!isSilentPush) {
            messagePayload.bundle.putLong(
                "moe_notification_posted_time",
                DateUtils.currentTimeMillis()
            )
        }
        builder.setWhen(messagePayload.bundle.getLong("moe_notification_posted_time"))
        builder.setSilent(isSilentPush)
        return builder
    }

    /**
     * Builds a rich notification for the payload on the already created
     * [NotificationCompat.Builder] and returns the resulting template state.
     */
    private fun buildTemplate(
        context: Context,
        messagePayload: MessagePayload,
        builder: NotificationCompat.Builder,
        clickIntent: Intent
    ): TemplateResult {
        sdkInstance.logger.log {
            "$tag buildTemplate() : Will try to build rich notification."
        }
        val state = TemplateHelper.buildTemplate(
            context,
            TemplateInput(messagePayload, builder, clickIntent),
            sdkInstance
        )
        sdkInstance.logger.log { "$tag buildTemplate() : Template State: $state" }
        if (notificationValidator.shouldSetOngoing(messagePayload, state)) {
            builder.setOngoing(true)
        }

        // Template state is stored only when a re-post will happen and the push is not silent.
        if (notificationValidator.shouldRepost(state) && !PushUtils.isSilentPush(messagePayload)) {
            CampaignStorage.saveTemplateState(context, sdkInstance, messagePayload)
        }
        return state
    }

    private fun postNotificationProcessing(context: Context, messagePayload: MessagePayload) {
        sdkInstance.logger.log { "$tag postNotificationProcessing() : " }
        // For a silent push this method does nothing but log.
        if (!PushUtils.isSilentPush(messagePayload)) {
            sdkInstance.logger.log {
                "$tag postNotificationProcessing() : " +
                    "Will add campaign to inbox if needed"
            }
            // The inbox save is queued on the task manager, while campaign attributes are saved
            // right away on the calling thread.
            sdkInstance.taskManager.execute {
                PushUtils.saveToInbox(context, sdkInstance, messagePayload)
            }

            CampaignStorage.saveCampaignAttributes(context, sdkInstance, messagePayload.bundle)

            sdkInstance.logger.log {
                "$tag postNotificationProcessing() : " +
                    "Passing onPostNotificationReceived() callback"
            }

            Utils.runOnBackground {
                messageListener.l(context, messagePayload.bundle)
            }
        }
        sdkInstance.logger.log {
            "$tag postNotificationProcessing() : completed postNotificationProcessing()"
        }
    }

    private fun getNotificationIntent(context: Context, messagePayload: MessagePayload): Intent {
        sdkInstance.logger.log { "$tag getNotificationIntent() : Fetching notification intent." }
        val intent = Intent(context, PushTracker::class.java)
        // Sets the action to the current milliseconds, for example "123456", so
        // Intent.filterEquals treats intents built at different times as different.
        intent.action = "" + DateUtils.currentTimeMillis()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Copies every payload key into the extras so PushTracker receives the full campaign
        // bundle.
        intent.putExtras(messagePayload.bundle)
        return intent
    }

    private fun storeCampaignId(
        context: Context,
        messagePayload: MessagePayload,
        isInboxOnlyCampaign: Boolean = false
    ) {
        sdkInstance.logger.log {
            "$tag storeCampaignId() : Storing campaign id: ${messagePayload.campaignId}"
        }
        val localRepository = PushBaseInstanceManager.getStorageController(context, sdkInstance)
        // Outcomes: a normal push stores both ids, a silent push stores only the notification id,
        // and an inbox-only push stores only the campaign id.
        if (!PushUtils.isSilentPush(messagePayload)) {
            localRepository.storeCampaignId(messagePayload.campaignId)
        }

        if (!isInboxOnlyCampaign) {
            localRepository.storeCampaignIdForNotification(messagePayload.campaignId)
        }
    }

    private fun removeExistingNotificationFromDrawer(context: Context) {
        sdkInstance.logger.log {
            "$tag removeExistingNotificationFromDrawerIfAny() : "
        }
        val localRepository = PushBaseInstanceManager.getStorageController(context, sdkInstance)

        val campaignTag = localRepository.getLastNotificationTag()

        // With no stored tag, nothing is cancelled and no template is removed.
        if (campaignTag.isBlank()) {
            return
        }
        PushUtils.cancelNotification(context, PushUtils.NOTIFICATION_ID, campaignTag)

        val campaignId = localRepository.getLastCampaignId()

        // Template cleanup needs both the last campaign id and its stored payload; if either is
        // null, cleanup is skipped.
        if (campaignId != null) {
            val payload = localRepository.getCampaignPayload(campaignId)
            if (payload != null) {
                TemplateHelper.removeTemplate(context, payload.bundle, sdkInstance)
            }
        }
    }

    fun onNotificationClick(activity: Activity, payload: Bundle) {
        try {
            sdkInstance.logger.log { "$tag onNotificationClick() : Will process notification click." }
            // If the listener's j returns true, ClickHandler is never called.
            if (PushBaseInstanceManager.getPushController(sdkInstance)
                .getMessageListener()
                .j(activity, payload)
            ) {
                sdkInstance.logger.log {
                    "$tag onNotificationClick() : " +
                        "Application handled redirection, will not process further."
                }
                return
            }
            sdkInstance.logger.log { "$tag onNotificationClick() : SDK processing notification click" }
            ClickHandler(sdkInstance).handleClick(activity, payload)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag onNotificationClick() : "
            }
        }
    }
}
