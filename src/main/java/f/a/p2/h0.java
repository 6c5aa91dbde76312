package f.a.p2;

/**
 * Each method passes its arguments unchanged to i0 or j0 and returns the result. The class holds
 * no state and adds no checks of its own.
 */
public final class h0 {
    public static final int a() {
        return i0.a();
    }

    public static final int b(String value, int min, int max, int fallback) {
        return j0.a(value, min, max, fallback);
    }

    public static final long c(String value, long min, long max, long fallback) {
        return j0.b(value, min, max, fallback);
    }

    public static final String d(String value) {
        return i0.b(value);
    }

    public static final String e(String left, String right) {
        return j0.c(left, right);
    }

    public static final boolean f(String value, boolean fallback) {
        return j0.d(value, fallback);
    }

    public static int g(String value, int min, int max, int fallback, int flags, Object extra) {
        return j0.e(value, min, max, fallback, flags, extra);
    }

    public static long h(String value, long min, long max, long fallback, int flags, Object extra) {
        return j0.f(value, min, max, fallback, flags, extra);
    }
}
