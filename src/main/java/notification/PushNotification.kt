/*
 * A push notification that the app sends through the store API for an app id.
 */
package notification

data class PushNotification(val appId: String, val title: String, val message: String)
