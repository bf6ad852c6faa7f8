/*
 * Switches of the app; developer mode sends store-details requests to the dev endpoint.
 */
package com.vajro.model

object AppSettings {
    var developerModeEnabled = false
}
