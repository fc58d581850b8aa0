package org.tengxin;

import java.lang.reflect.Method;

/**
 * Stand-in for apkplug's internal org.tengxin.ReflectUtil: method lookup by name and exact
 * parameter types on an object's class and its superclasses.
 */
public class ReflectUtil {

	/** The method, or null when neither the class nor a superclass declares it. */
	public static Method findMethod(Object target, String name, Class<?>... parameterTypes) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
