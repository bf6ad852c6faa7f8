/*
 * Runs ClientRepository's calls against a local StoreApiServer and checks the decoded results and
 * the request paths they send. setUp stores the stub's URL as the base URL before any call is
 * made. The run helper starts a call with success and failure callbacks, then pumps the main
 * looper until one of them fires.
 */
package app.repository

import android.os.Looper
import app.App
import app.common.ApiCall
import app.common.ApiConfig
import com.vajro.model.AppConstants
import com.vajro.model.AppSettings
import com.vajro.robin.kotlin.data.manager.PreferenceManager
import com.vajro.robin.kotlin.data.model.response.ForceUpdateStatus
import com.vajro.utils.AppUtils
import notification.PushNotification
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPausedLooper
import retrofit2.HttpException
import stubs.StoreApiServer

@RunWith(RobolectricTestRunner::class)
class ClientRepositoryTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own stub with an empty
     * list of sent notifications.
     */
    private val stub = StoreApiServer()
    private lateinit var repository: ClientRepository

    @Before
    fun setUp() {
        PreferenceManager.put(ApiConfig.BASE_URL, stub.server.url("/").toString())
        repository = (RuntimeEnvironment.getApplication() as App).clientRepository
    }

    @After
    fun tearDown() {
        // developerModeEnabled is a global flag that one test turns on; resetting it keeps it from
        // reaching later tests.
        AppSettings.developerModeEnabled = false
        stub.server.shutdown()
    }

    /** Runs the call as the app would and lets the main looper hand over its result. */
    private fun <T> run(call: ApiCall<T>): Result<T> {
        var result: Result<T>? = null
        call.execute({ result = Result.success(it) }, { result = Result.failure(it) })
        val looper: ShadowPausedLooper = Shadow.extract(Looper.getMainLooper())
        while (result == null) {
            looper.idle()
            if (result == null) looper.poll(1000)
        }
        return result!!
    }

    @Test
    fun clientListGivesTheMatchingApps() {
        val apps = run(repository.clientList("GRO")).getOrThrow()
        // Idles once more before reading value, so that anything posted to the main looper after
        // the callback has run.
        shadowOf(Looper.getMainLooper()).idle()
        // The stub matches the query against app names ignoring case, so "GRO" matches only "Green
        // Grocer".
        assertEquals(listOf("1002" to "Green Grocer"), apps.value!!.map { it.id to it.name })
        val none = run(repository.clientList("nothing")).getOrThrow()
        shadowOf(Looper.getMainLooper()).idle()
        // A query that matches nothing gives an empty list, not null.
        assertEquals(emptyList<Any>(), none.value)
    }

    @Test
    fun storeDetailsComeFromTheProductionOrTheDevEndpoint() {
        PreferenceManager.put(AppUtils.SELECTED_LANGUAGE, "fr")
        PreferenceManager.put(ApiConfig.PRIMARY_STORE_PARAM, "main")
        PreferenceManager.put(ApiConfig.SECONDARY_STORE_PARAM, "outlet")
        assertTrue(run(repository.getStoreDetails("1001")).getOrThrow().string().contains("Ma Boutique"))
        // The production path carries the SDK version and the language, plus both stored store
        // parameters.
        assertEquals("/stores/1001?version=${AppConstants.VAJRO_VERSION}&language=fr&primary_store=main&secondary_store=outlet",
            stub.server.takeRequest().path)

        AppSettings.developerModeEnabled = true
        assertTrue(run(repository.getStoreDetails("1001")).getOrThrow().string().contains("Ma Boutique"))
        // Developer mode moves the call to dev/stores, drops the version parameter and adds
        // dev=true.
        assertEquals("/dev/stores/1001?language=fr&dev=true&primary_store=main&secondary_store=outlet",
            stub.server.takeRequest().path)

        // An unknown app gets a 404 from the stub, and the failure is an HttpException carrying
        // that code.
        assertEquals(404, (run(repository.getStoreDetails("9999")).exceptionOrNull() as HttpException).code())
    }

    @Test
    fun aSentNotificationIsListedForTheAppIdReadWhenTheRequestRuns() {
        assertEquals("sent", run(repository.sendPushNotification(PushNotification("1001", "Sale", "50% off"))).getOrThrow().status)
        run(repository.sendPushNotification(PushNotification("1002", "New", "Fresh stock")))
        // The call is built before APP_ID is set to "1002". Getting only 1002's notification back
        // shows that the id is read when the request runs.
        val call = repository.getInAppPushNotifications()
        AppConstants.APP_ID = "1002"
        assertEquals(listOf(PushNotification("1002", "New", "Fresh stock")), run(call).getOrThrow().notifications)
    }

    @Test
    fun forceUpdateStatusIsTheOneOfDeviceType3() {
        assertEquals(ForceUpdateStatus("3", true, "1.6.6"), run(repository.getForceUpdateStatus2()).getOrThrow())
    }
}
