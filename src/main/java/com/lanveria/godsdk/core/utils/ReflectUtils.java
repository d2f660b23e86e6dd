/*
 * Reflection helpers over public methods, inherited ones included, since both use Class.getMethod.
 */
package com.lanveria.godsdk.core.utils;

import java.lang.reflect.Method;

/**
 * Finds and calls methods by name. Null parameter types and arguments mean none.
 */
public class ReflectUtils {
	/**
	 * cls is a Class or a class name.
	 */
	public static Object invokeMethod(Object cls, String methodName, Class[] parameterTypes,
			Object target, Object[] args) throws Exception {
		// A String cls is loaded with Class.forName; anything else that is not a Class fails with
		// ClassCastException.
		Class<?> c = cls instanceof Class ? (Class<?>) cls : Class.forName((String) cls);
		// Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException;
		// static methods take a null target.
		return c.getMethod(methodName, parameterTypes == null ? new Class[0] : parameterTypes)
				.invoke(target, args == null ? new Object[0] : args);
	}

	public static Method getMethod(String className, String methodName, Class[] parameterTypes)
			throws Exception {
		return Class.forName(className).getMethod(methodName,
				parameterTypes == null ? new Class[0] : parameterTypes);
	}
}
