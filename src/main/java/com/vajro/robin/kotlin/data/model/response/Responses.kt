/*
 * Bodies that the store API returns, as Gson reads them.
 */
package com.vajro.robin.kotlin.data.model.response

import notification.PushNotification

data class App(val id: String, val name: String)

data class ClientListResponse(val apps: List<App>)

data class ForceUpdateStatus(val deviceType: String, val forceUpdate: Boolean, val version: String)

data class InAppPushNotificationsDetails(val notifications: List<PushNotification>)

data class PushNotificationResponse(val id: Int, val status: String)
