/*
 * Sealed set of media-type filters, where Custom carries an explicit set of accepted type strings.
 */
package io.intercom.android.sdk.ui.common

sealed interface MediaType {
    object All : MediaType
    object ImageOnly : MediaType
    object VideOnly : MediaType

    object ImageAndVideo : MediaType
    object DocumentOnly: MediaType

    data class Custom(val supportedType: Set<String>) : MediaType
}
