/*
 * Keeps one PushController, NotificationHandler and StorageController per SDK instance id; each is
 * created on first request and reused afterwards. Each getter first reads its map without a lock.
 * On a miss it locks on this object's class, checks the map again and creates an instance only if
 * the entry is still absent, so threads that miss at the same time end up sharing one stored
 * instance.
 */
package com.moengage.pushbase.internal

import android.content.Context
import coreutils.Utils
import pushcore.PushController
import pushcore.StorageController
import pushstorage.LocalStorageProvider
import sdk.SdkInstance

object PushBaseInstanceManager {

    /**
     * Keyed by instanceMeta.instanceId. Nothing in this object ever removes an entry.
     */
    private val storageInstances = mutableMapOf<String, StorageController>()
    private val controllerInstances = mutableMapOf<String, PushController>()

    private val handlerInstances = mutableMapOf<String, NotificationHandler>()

    fun getPushController(sdkInstance: SdkInstance): PushController {
        return controllerInstances[sdkInstance.instanceMeta.instanceId]
            ?: synchronized(PushBaseInstanceManager::class.java) {
                (controllerInstances[sdkInstance.instanceMeta.instanceId] ?: PushController())
                    .also {
                        controllerInstances[sdkInstance.instanceMeta.instanceId] = it
                    }
            }
    }

    fun getNotificationHandler(sdkInstance: SdkInstance): NotificationHandler {
        return handlerInstances[sdkInstance.instanceMeta.instanceId]
            ?: synchronized(PushBaseInstanceManager::class.java) {
                (handlerInstances[sdkInstance.instanceMeta.instanceId] ?: NotificationHandler(
                    sdkInstance
                )).also {
                    handlerInstances[sdkInstance.instanceMeta.instanceId] = it
                }
            }
    }

    /**
     * The Context is used only when the controller is first created; later calls with another
     * Context get the existing controller, built on the first context's preferences.
     */
    fun getStorageController(context: Context, sdkInstance: SdkInstance): StorageController {
        return storageInstances[sdkInstance.instanceMeta.instanceId]
            ?: synchronized(PushBaseInstanceManager::class.java) {
                (storageInstances[sdkInstance.instanceMeta.instanceId]
                    ?: StorageController(
                        LocalStorageProvider(Utils.getPreferences(context), sdkInstance),
                        sdkInstance
                    )).also {
                    storageInstances[sdkInstance.instanceMeta.instanceId] = it
                }
            }
    }
}
