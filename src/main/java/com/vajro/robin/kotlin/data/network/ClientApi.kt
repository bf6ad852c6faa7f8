/*
 * The store API's endpoints as Retrofit calls them; ApiConfig.createClientApi builds it.
 */
package com.vajro.robin.kotlin.data.network

import com.vajro.robin.kotlin.data.model.response.ClientListResponse
import com.vajro.robin.kotlin.data.model.response.ForceUpdateStatus
import com.vajro.robin.kotlin.data.model.response.InAppPushNotificationsDetails
import com.vajro.robin.kotlin.data.model.response.PushNotificationResponse
import kotlinx.coroutines.Deferred
import notification.PushNotification
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Through CoroutineCallAdapterFactory, each method starts its HTTP call when invoked and returns a
 * Deferred. Its await gives the body as Gson parsed it, or throws, with an HttpException for a
 * non-2xx status. The paths are relative, so they resolve under the base URL's path.
 */
interface ClientApi {
    @GET("clients")
    fun getClientListAsync(@Query("query") query: String): Deferred<ClientListResponse>

    /**
     * Production store details: the version query carries the app's release number, and both store
     * params are sent even when they are empty strings.
     */
    @GET("stores/{appId}")
    fun getStoreDetailsAsync(
        @Path("appId") appId: String,
        @Query("version") version: String,
        @Query("language") language: String,
        @Query("primary_store") primaryStore: String,
        @Query("secondary_store") secondaryStore: String
    ): Deferred<ResponseBody>

    /**
     * The dev path takes a dev flag in place of version. The rest of its query matches the
     * production call.
     */
    @GET("dev/stores/{appId}")
    fun getDevStoreDetailsAsync(
        @Path("appId") appId: String,
        @Query("language") language: String,
        @Query("dev") dev: Boolean,
        @Query("primary_store") primaryStore: String,
        @Query("secondary_store") secondaryStore: String
    ): Deferred<ResponseBody>

    @POST("push_notifications")
    fun sendPushNotificationAsync(@Body pushNotification: PushNotification): Deferred<PushNotificationResponse>

    /**
     * Has no Async suffix, yet returns a Deferred and runs as asynchronously as the other calls.
     */
    @GET("force_update_status")
    fun getForceUpdateStatus(@Query("device_type") deviceType: String): Deferred<ForceUpdateStatus>

    @GET("in_app_push_notifications")
    fun getInAppPushNotificationsDetails(@Query("app_id") appId: String): Deferred<InAppPushNotificationsDetails>
}
