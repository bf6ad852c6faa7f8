/*
 * Stand-in for the store API server, which can't be had here: a MockWebServer on this machine whose
 * dispatcher serves ClientApi's six endpoints from the apps, stores and force-update statuses in
 * store-data.json, and keeps the push notifications sent to it for the in-app endpoint.
 */
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StoreApiServer : Dispatcher() {
    private val data = JsonParser.parseString(File("stubs/store-data.json").readText()).asJsonObject
    private val apps = data.getAsJsonArray("apps").map { it.asJsonObject }
    private val pushed = mutableListOf<JsonObject>()
    val server = MockWebServer().also { it.dispatcher = this }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.pathSegments.joinToString("/")
        val language = url.queryParameter("language")
        return when {
            path == "clients" -> ok(JsonObject().apply {
                add("apps", JsonArray().apply {
                    apps.filter { it["name"].asString.contains(url.queryParameter("query")!!, true) }.forEach(::add)
                })
            })
            path.startsWith("stores/") && url.queryParameter("version") != null ->
                store(url.pathSegments[1], language)
            path.startsWith("dev/stores/") && url.queryParameter("dev") == "true" ->
                store(url.pathSegments[2], language)
            path == "push_notifications" && request.method == "POST" -> {
                pushed += JsonParser.parseString(request.body.readUtf8()).asJsonObject
                ok(JsonObject().apply { addProperty("id", pushed.size); addProperty("status", "sent") })
            }
            path == "in_app_push_notifications" -> ok(JsonObject().apply {
                add("notifications", JsonArray().apply {
                    pushed.filter { it["appId"].asString == url.queryParameter("app_id") }.forEach(::add)
                })
            })
            path == "force_update_status" ->
                data.getAsJsonObject("forceUpdate")[url.queryParameter("device_type")]?.let(::ok) ?: notFound()
            else -> notFound()
        }
    }

    /** The store of that app in that language; not found for an unknown app or language. */
    private fun store(appId: String, language: String?): MockResponse {
        val app = apps.firstOrNull { it["id"].asString == appId } ?: return notFound()
        return app.getAsJsonObject("stores")[language]?.let(::ok) ?: notFound()
    }

    private fun ok(body: Any) = MockResponse().setBody(body.toString())

    private fun notFound() = MockResponse().setResponseCode(404)
}
