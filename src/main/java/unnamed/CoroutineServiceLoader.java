/*
 * Each call builds a new one-element iterator around a freshly created Android implementation: one
 * method covers coroutine exception pre-handlers and the other covers main dispatcher factories.
 * The two methods share no state and can be called in any order.
 */
package unnamed;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

/*
 * Supplies the fixed service implementations in place of a ServiceLoader lookup;
 * any failure while creating them is reported as a ServiceConfigurationError.
 */
public final class CoroutineServiceLoader {

    /**
     * The raw Iterator yields exactly one AndroidExceptionPreHandler, typed as
     * CoroutineExceptionHandler.
     */
    public static Iterator exceptionPreHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{
                new AndroidExceptionPreHandler()
            }).iterator();
        } catch (Throwable e) {
            // ServiceConfigurationError is the error type a ServiceLoader-based caller already
            // handles, and the original cause stays attached.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }


    /**
     * Same shape as above, yielding one new AndroidDispatcherFactory as a MainDispatcherFactory.
     */
    public static Iterator dispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{
                new AndroidDispatcherFactory()
            }).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
