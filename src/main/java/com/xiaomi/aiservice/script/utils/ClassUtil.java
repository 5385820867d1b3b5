/*
 * Builds objects from a class name by reflection, returning null instead of throwing when the
 * class, constructor or enum constant cannot be found or invoked.
 */
package com.xiaomi.aiservice.script.utils;

import com.xiaomi.common.Optional;

import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassUtil {
	private static final Logger log = LoggerFactory.getLogger(ClassUtil.class);

	public static Object create(String className) {
		try {
			Class cCreate = Class.forName(className);
			Constructor<?> ctor = cCreate.getDeclaredConstructor(new Class[0]);
			// Lets a non-public no-argument constructor be used; on any failure the class name is
			// logged with the exception and null is returned.
			ctor.setAccessible(true);
			return ctor.newInstance(new Object[0]);
		} catch (Exception e) {
			log.error("create fail,  class name:{}", className, e);
		}
		return null;
	}

	public static Object createEnum(String className, String enumData) {
		try {
			Class enumClass = Class.forName(className);
			// The constant name must match exactly, case included; an unknown name or a class that
			// is not an enum ends in the catch and yields null, with nothing logged.
			return Enum.valueOf(enumClass, enumData);
		} catch (Exception e) {
		}
		return null;
	}

	public static Object create(String className, String name, Optional<String> paramName) {
		try {
			Class cCreate = Class.forName(className);
			Constructor c;
			// Only a public constructor taking exactly (String, Optional) is found here, unlike
			// the declared-constructor lookup in the one-argument create.
			c = cCreate.getConstructor(new Class[]{String.class, Optional.class});
			Class cApi2 = Class.forName(className);

			return c.newInstance(new Object[]{name, paramName});
		} catch (Exception e) {
			return null;
		}
	}

}
