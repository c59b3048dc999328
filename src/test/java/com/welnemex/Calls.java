package com.welnemex;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the calls made on listeners of any interface: each call is its method name followed by
 * its arguments.
 */
public final class Calls {

    /**
     * A copy-on-write list, because proxies record calls from framework threads while the test
     * thread iterates in of().
     */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                // Object methods are answered here and not recorded, so a listener can be
                // compared, hashed and printed like an ordinary object.
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "listener of " + type.getSimpleName();
                default:
                    // args is null for a method with no parameters; slot 0 holds the name and slot
                    // i the i-th argument.
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    calls.add(call);
                    // A null cannot be unboxed to a primitive boolean, so boolean methods get
                    // false and every other method gets null.
                    return method.getReturnType() == boolean.class ? false : null;
            }
        });
    }

    /** The calls of this method so far. */
    public List<Object[]> of(String method) {
        // A snapshot: calls recorded after this returns do not show up in it.
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(method)) {
                found.add(call);
            }
        }
        return found;
    }

    /** Waits for the first call of this method and returns it. */
    public Object[] first(String method) {
        Await.until(method, () -> !of(method).isEmpty());
        return of(method).get(0);
    }

    /** Waits until this method was called count times and returns the last call. */
    public Object[] nth(String method, int count) {
        Await.until(count + " x " + method, () -> of(method).size() >= count);
        // count is 1-based, and this returns the call at that position even if more calls have
        // arrived since.
        return of(method).get(count - 1);
    }
}
