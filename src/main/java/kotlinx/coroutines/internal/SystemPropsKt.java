/*
 * Static entry points for kotlinx.coroutines' system-property lookups by name, in int, long,
 * String and boolean forms. Each form takes a default, and the int and long forms also take a
 * minimum and a maximum.
 */
package kotlinx.coroutines.internal;

/**
 * Each method passes its arguments unchanged to SystemPropsKt__SystemPropsKt or
 * SystemPropsKt__SystemProps_commonKt and returns the result. The class holds no state and adds no
 * checks of its own.
 */
public final class SystemPropsKt {
    /**
     * Getter form of the AVAILABLE_PROCESSORS property. Like the one-argument systemProp, it goes
     * to SystemPropsKt__SystemPropsKt, while every other method goes to
     * SystemPropsKt__SystemProps_commonKt.
     */
    public static final int getAVAILABLE_PROCESSORS() {
        return SystemPropsKt__SystemPropsKt.getAVAILABLE_PROCESSORS();
    }

    public static final int systemProp(String propertyName, int defaultValue, int minValue, int maxValue) {
        return SystemPropsKt__SystemProps_commonKt.systemProp(propertyName, defaultValue, minValue, maxValue);
    }

    public static final long systemProp(String propertyName, long defaultValue, long minValue, long maxValue) {
        return SystemPropsKt__SystemProps_commonKt.systemProp(propertyName, defaultValue, minValue, maxValue);
    }

    public static final String systemProp(String propertyName) {
        return SystemPropsKt__SystemPropsKt.systemProp(propertyName);
    }

    public static final String systemProp(String propertyName, String defaultValue) {
        return SystemPropsKt__SystemProps_commonKt.systemProp(propertyName, defaultValue);
    }

    public static final boolean systemProp(String propertyName, boolean defaultValue) {
        return SystemPropsKt__SystemProps_commonKt.systemProp(propertyName, defaultValue);
    }

    /**
     * Kotlin's default-argument form: set bits in mask mark the arguments the callee replaces with
     * their declared defaults, and marker is passed through unchanged.
     */
    public static int systemProp$default(String propertyName, int defaultValue, int minValue, int maxValue, int mask, Object marker) {
        return SystemPropsKt__SystemProps_commonKt.systemProp$default(propertyName, defaultValue, minValue, maxValue, mask, marker);
    }

    /**
     * Same default-argument form for the long overload.
     */
    public static long systemProp$default(String propertyName, long defaultValue, long minValue, long maxValue, int mask, Object marker) {
        return SystemPropsKt__SystemProps_commonKt.systemProp$default(propertyName, defaultValue, minValue, maxValue, mask, marker);
    }
}
