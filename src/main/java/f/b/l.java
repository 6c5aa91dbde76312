package f.b;

import java.util.List;

/**
 * Each method forwards its arguments unchanged to m and returns its result. l itself holds no
 * state and adds no checks.
 */
public final class l {
    public static final b_2<? extends Object> a(e.t0.c_2<Object> type, List<? extends e.t0.j> parameters,
            List<? extends b_2<Object>> elementAdapters) {
        return m.d(type, parameters, elementAdapters);
    }

    public static final b_2<Object> b(f.b.u.c_2 type, e.t0.j qualifiers) {
        return m.e(type, qualifiers);
    }

    public static final <T> b_2<T> c(e.t0.c_2<T> type) {
        return m.g(type);
    }

    public static final b_2<Object> d(f.b.u.c_2 type, e.t0.j qualifiers) {
        return m.h(type, qualifiers);
    }

    public static final List<b_2<Object>> e(f.b.u.c_2 type, List<? extends e.t0.j> parameters, boolean ignoreNull) {
        return m.i(type, parameters, ignoreNull);
    }
}
