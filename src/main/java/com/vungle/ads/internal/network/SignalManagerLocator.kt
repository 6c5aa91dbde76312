/*
 * Holds a Context and waits until the function is called to look up the SignalManager through the
 * ServiceLocator.
 */
package com.vungle.ads.internal.network

import android.content.Context
import com.vungle.ads.ServiceLocator
import com.vungle.ads.internal.signals.SignalManager

/** Resolves the SignalManager service lazily through the ServiceLocator. */
class SignalManagerLocator(private val context: Context) : Function0<SignalManager> {
    override fun invoke(): SignalManager {
        // Nothing is stored here, so each call asks the ServiceLocator again.
        return ServiceLocator.getInstance(context).getService(SignalManager::class.java)
    }
}
