package org.tengxin;

import java.lang.reflect.Field;

/**
 * Stand-in for apkplug's internal reflection helper org.tengxin.ReflectField: reads and writes
 * one named field (of any access, declared in the target's class or a superclass) of one object.
 */
public class ReflectField<T> {

	private final Object target;
	private final Field field;

	public ReflectField(Object target, String name) throws NoSuchFieldException {
		this.target = target;
		this.field = find(target.getClass(), name);
		this.field.setAccessible(true);
	}

	private static Field find(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	@SuppressWarnings("unchecked")
	public T get() throws IllegalAccessException {
		return (T) field.get(target);
	}

	public void set(T value) throws IllegalAccessException {
		field.set(target, value);
	}
}
