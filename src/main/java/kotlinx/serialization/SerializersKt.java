/*
 * Static serializer lookups in kotlinx.serialization: by KClass alone, by KType within a
 * SerializersModule (with and without OrNull), for a parameterized class from its type arguments
 * plus element serializers, and for a whole list of type parameters at once, all answered by
 * SerializersKt__SerializersKt.
 */
package kotlinx.serialization;

import java.util.List;

import kotlin.reflect.KClass;
import kotlin.reflect.KType;
import kotlinx.serialization.modules.SerializersModule;

/**
 * Each method forwards its arguments unchanged to SerializersKt__SerializersKt and returns its
 * result. SerializersKt itself holds no state and adds no checks.
 */
public final class SerializersKt {
    /**
     * Both lists reach the delegate as given; nothing here checks that parameters and
     * elementAdapters line up in length or order.
     */
    public static final KSerializer<? extends Object> parametrizedSerializerOrNull(KClass<Object> type, List<? extends KType> parameters,
            List<? extends KSerializer<Object>> elementAdapters) {
        return SerializersKt__SerializersKt.parametrizedSerializerOrNull(type, parameters, elementAdapters);
    }

    public static final KSerializer<Object> serializer(SerializersModule module, KType type) {
        return SerializersKt__SerializersKt.serializer(module, type);
    }

    public static final <T> KSerializer<T> serializer(KClass<T> type) {
        return SerializersKt__SerializersKt.serializer(type);
    }

    public static final KSerializer<Object> serializerOrNull(SerializersModule module, KType type) {
        return SerializersKt__SerializersKt.serializerOrNull(module, type);
    }

    /**
     * The flag passes through unchanged, so what happens to a parameter without a serializer is
     * settled by the delegate.
     */
    public static final List<KSerializer<Object>> serializersForParameters(SerializersModule module, List<? extends KType> parameters, boolean failOnMissingTypeArgSerializer) {
        return SerializersKt__SerializersKt.serializersForParameters(module, parameters, failOnMissingTypeArgSerializer);
    }
}
