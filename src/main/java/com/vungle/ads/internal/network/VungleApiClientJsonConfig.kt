/*
 * Works as a one-argument function that sets three options on the Json builder it receives: unknown
 * keys are ignored, default values are encoded, and null values are left out.
 */
package com.vungle.ads.internal.network

import kotlinx.serialization.json.JsonBuilder

/** Builder setup for the Json instance used by the API client. */
internal object VungleApiClientJsonConfig : Function1<JsonBuilder, Unit> {

    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
        builder.encodeDefaults = true
        builder.explicitNulls = false
    }
}
