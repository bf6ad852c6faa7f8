/*
 * What the API is called with: the store params that the app keeps (empty when none), read when a
 * request runs, and the base URL setting (default from a string resource), read when
 * createClientApi builds the app's one ClientApi.
 */
package app.common

import android.content.Context
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.vajro.robin.R
import com.vajro.robin.kotlin.data.manager.PreferenceManager
import com.vajro.robin.kotlin.data.network.ClientApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiConfig {
    const val BASE_URL = "api_base_url"
    const val PRIMARY_STORE_PARAM = "primary_store_param"
    const val SECONDARY_STORE_PARAM = "secondary_store_param"

    fun primaryStoreParam() = PreferenceManager.get(PRIMARY_STORE_PARAM, "").toString()

    fun secondaryStoreParam() = PreferenceManager.get(SECONDARY_STORE_PARAM, "").toString()

    fun createClientApi(context: Context): ClientApi = Retrofit.Builder()
        .baseUrl(PreferenceManager.get(BASE_URL, context.getString(R.string.api_base_url)).toString())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
        .create(ClientApi::class.java)
}
