/*
 * The app's Application. onCreate sets up what the other classes read without a Context: the
 * preferences, the app's own AppConstants values and the app's one push SDK instance. The client
 * repository is built on first use, against the API base URL that ApiConfig reads then.
 */
package app

import android.app.Application
import app.common.ApiConfig
import app.repository.ClientRepository
import app.repository.ClientRepositoryImpl
import com.vajro.model.AppConstants
import com.vajro.robin.R
import com.vajro.robin.kotlin.data.manager.PreferenceManager
import sdk.Environment
import sdk.InstanceMeta
import sdk.SdkInstance

class App : Application() {
    val clientRepository: ClientRepository by lazy {
        ClientRepositoryImpl(this, ApiConfig.createClientApi(this))
    }

    override fun onCreate() {
        super.onCreate()
        PreferenceManager.init(this)
        AppConstants.APP_NAME = getString(R.string.app_name)
        AppConstants.PACKAGE_NAME = packageName
        AppConstants.APP_ID = getString(R.string.app_id)
        SdkInstance.register(SdkInstance(this, InstanceMeta(getString(R.string.push_app_id), Environment.LIVE)))
    }
}
