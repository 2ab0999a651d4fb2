/*
 * One Fake can back proxies of any set of interfaces. Each call is logged by name together with
 * its latest arguments. It is answered from a map keyed by method name, or else by the interface's
 * default method, or else by a zero, false or null that fits the return type. Object's equals,
 * hashCode and toString are handled by proxy identity and are not logged. The lists and maps are
 * thread-safe, so threads started by the code under test can record calls while a test reads them.
 */
package com.dalvelia.renderer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A caller's side of an interface: answers by method name, records the calls. */
public class Fake implements InvocationHandler {
	public final Map<String, Object> answers = Collections.synchronizedMap(new HashMap<String, Object>());
	public final List<String> calls = new CopyOnWriteArrayList<String>();
	/**
	 * Holds only the latest arguments per method name; each later call overwrites the earlier one.
	 */
	public final Map<String, Object[]> args = Collections.synchronizedMap(new HashMap<String, Object[]>());

	public Fake answer(String method, Object value) {
		answers.put(method, value);
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T> T as(Class<?>... types) {
		// The single proxy implements every listed interface, and all of its calls come to this
		// Fake.
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), types, this);
	}

	public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
		String name = m.getName();
		if (name.equals("equals")) return proxy == a[0];
		if (name.equals("hashCode")) return System.identityHashCode(proxy);
		// Not logged, so printing a proxy leaves calls unchanged.
		if (name.equals("toString")) return "Fake" + calls;
		calls.add(name);
		if (a != null) args.put(name, a);
		if (answers.containsKey(name)) return answers.get(name);
		// A default method runs its own body unless an answer was set for it.
		if (m.isDefault()) return InvocationHandler.invokeDefault(proxy, m, a);
		Class<?> r = m.getReturnType();
		// Returning null for a primitive return type would make the proxy throw on unboxing, so
		// boolean, int, double and long get false or zero.
		if (r == boolean.class) return false;
		if (r == int.class) return 0;
		if (r == double.class) return 0.0;
		if (r == long.class) return 0L;
		return null;
	}
}
