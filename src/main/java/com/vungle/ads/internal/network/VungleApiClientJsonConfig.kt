/*
 * Works as a one-argument function that sets three boolean options on the builder it receives: two
 * true, one false.
 */
package com.vungle.ads.internal.network

import kotlinx.serialization.json.d_2

/** Builder setup for the Json instance used by the API client. */
internal object VungleApiClientJsonConfig : Function1<d_2, Unit> {

    override fun invoke(builder: d_2) {
        builder.f(true)
        builder.d(true)
        builder.e(false)
    }
}
