/*
 * Wraps each ClientApi request in an anonymous ApiCall whose executeOnBackground awaits the
 * deferred network result and returns it. The request is issued only when executeOnBackground is
 * invoked, not when the repository method is called. clientList, getStoreDetails and
 * sendPushNotification pass Dispatchers.Default and Dispatchers.Main to ApiCall, while the last
 * two methods use its no-argument constructor. The repository holds only the injected context and
 * api, so separate calls share no mutable state.
 */
package app.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.common.ApiCall
import app.common.ApiConfig
import com.vajro.model.AppConstants
import com.vajro.model.AppSettings
import com.vajro.robin.kotlin.data.model.response.App
import com.vajro.robin.kotlin.data.model.response.ClientListResponse
import com.vajro.robin.kotlin.data.model.response.ForceUpdateStatus
import com.vajro.robin.kotlin.data.model.response.InAppPushNotificationsDetails
import com.vajro.robin.kotlin.data.model.response.PushNotificationResponse
import com.vajro.robin.kotlin.data.network.ClientApi
import com.vajro.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import notification.PushNotification
import okhttp3.ResponseBody

internal class ClientRepositoryImpl(
    private val context: Context, private val clientApi: ClientApi
) : ClientRepository {
    override fun clientList(query: String): ApiCall<LiveData<List<App>>> {
        return object : ApiCall<LiveData<List<App>>>(Dispatchers.Default, Dispatchers.Main) {
            /**
             * Each returned ApiCall owns its own LiveData, so two clientList calls never post into
             * the same holder.
             */
            private val clientListLiveData = MutableLiveData<List<App>>()
            override suspend fun executeOnBackground(): LiveData<List<App>> {
                val response: ClientListResponse = clientApi.getClientListAsync(query).await()
                // postValue can be called from a background thread, but it hands the value to
                // observers later on the main thread. The returned LiveData may therefore still be
                // empty when observers first receive it.
                clientListLiveData.postValue(response.apps)
                return clientListLiveData
            }
        }
    }

    override fun getStoreDetails(appId: String): ApiCall<ResponseBody> {
        return object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody {
                // Developer mode selects the dev endpoint with a fixed true flag and no version
                // constant. Otherwise the production endpoint gets VAJRO_VERSION. Both pass the
                // selected language and the primary and secondary store params, which are read at
                // call time.
                return if (AppSettings.developerModeEnabled) {
                    clientApi.getDevStoreDetailsAsync(appId, AppUtils.getselectedLanguage(), true, ApiConfig.primaryStoreParam(), ApiConfig.secondaryStoreParam()).await()
                } else {
                    clientApi.getStoreDetailsAsync(appId, AppConstants.VAJRO_VERSION, AppUtils.getselectedLanguage(), ApiConfig.primaryStoreParam(), ApiConfig.secondaryStoreParam()).await()
                }
            }
        }
    }

    override fun sendPushNotification(pushNotification: PushNotification): ApiCall<PushNotificationResponse> {
        return object : ApiCall<PushNotificationResponse>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): PushNotificationResponse {
                return  clientApi.sendPushNotificationAsync(pushNotification).await()
            }
        }
    }

    override fun getForceUpdateStatus2(): ApiCall<ForceUpdateStatus>  {
        return object : ApiCall<ForceUpdateStatus>() {
            override suspend fun executeOnBackground(): ForceUpdateStatus {
                return clientApi.getForceUpdateStatus("3").await()
            }
        }
    }

    override fun getInAppPushNotifications(): ApiCall<InAppPushNotificationsDetails> {
        return object : ApiCall<InAppPushNotificationsDetails>() {
            override suspend fun executeOnBackground(): InAppPushNotificationsDetails {
                // AppConstants.APP_ID is read when the request runs, not when the ApiCall is
                // created.
                return clientApi.getInAppPushNotificationsDetails(AppConstants.APP_ID).await()
            }
        }
    }

}
