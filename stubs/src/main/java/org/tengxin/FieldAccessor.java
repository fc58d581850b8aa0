package org.tengxin;

/**
 * Stand-in for apkplug's internal org.tengxin.FieldAccessor: the same named-field access as
 * ReflectField, under the name the notification proxy uses.
 */
public class FieldAccessor<T> extends ReflectField<T> {

	public FieldAccessor(Object target, String name) throws NoSuchFieldException {
		super(target, name);
	}
}
