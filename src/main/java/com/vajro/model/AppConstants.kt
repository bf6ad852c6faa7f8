/*
 * App-wide values. The Application sets the app's name, package and store id at start; the version
 * is the one that the production store-details request sends.
 */
package com.vajro.model

object AppConstants {
    var APP_NAME = ""
    var PACKAGE_NAME = ""
    var APP_ID = ""
    const val VAJRO_VERSION = "165"
}
