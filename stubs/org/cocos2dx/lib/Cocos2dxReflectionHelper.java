package org.cocos2dx.lib;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the engine's JavaScript-to-Java reflection bridge: the game names a class, a static
 * method and its arguments, all given as text, and the bridge converts each argument to the
 * method's parameter type (String, int, long, float, double, boolean) and calls it.
 */
public class Cocos2dxReflectionHelper {

    public static Object callStaticMethod(String className, String methodName, String... args) throws Exception {
        Class<?> cls = Class.forName(className.replace('/', '.'));
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(types[i], args[i]);
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String value) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(value);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(value);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(value);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(value);
        }
        return value;
    }
}
