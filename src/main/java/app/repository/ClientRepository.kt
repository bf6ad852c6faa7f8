/*
 * The store API's requests, each wrapped in an ApiCall that runs it when executed.
 */
package app.repository

import androidx.lifecycle.LiveData
import app.common.ApiCall
import com.vajro.robin.kotlin.data.model.response.App
import com.vajro.robin.kotlin.data.model.response.ForceUpdateStatus
import com.vajro.robin.kotlin.data.model.response.InAppPushNotificationsDetails
import com.vajro.robin.kotlin.data.model.response.PushNotificationResponse
import notification.PushNotification
import okhttp3.ResponseBody

/**
 * Each returned ApiCall runs its request only when execute is called, which does the work on the
 * IO dispatcher and hands the result or its error to the callbacks on the main thread by default.
 * App.clientRepository gives the one instance, built on first use.
 */
interface ClientRepository {
    fun clientList(query: String): ApiCall<LiveData<List<App>>>
    fun getStoreDetails(appId: String): ApiCall<ResponseBody>
    fun sendPushNotification(pushNotification: PushNotification): ApiCall<PushNotificationResponse>
    fun getForceUpdateStatus2(): ApiCall<ForceUpdateStatus>
    fun getInAppPushNotifications(): ApiCall<InAppPushNotificationsDetails>
}
