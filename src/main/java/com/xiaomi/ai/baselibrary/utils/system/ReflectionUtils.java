/*
 * Helpers for reflective method calls and class loading. callObjectMethod and
 * callStaticObjectMethod take explicit parameter types and let reflection exceptions propagate.
 * callStaticMethod infers the types from the argument values via getParameterTypes, then catches
 * and logs failures. findClass, findMethodExact and isWeixinAppInXSpace forward to MIUI framework
 * classes that are also looked up reflectively, and return null or false when those classes are
 * absent or throw. loadClassNoThrow only absorbs ClassNotFoundException.
 */
package com.xiaomi.ai.baselibrary.utils.system;

import android.content.Context;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射相关的工具函数
 */
public class ReflectionUtils {
    private static final String TAG = SmartLog.TAG_AI_SMARTLOG_PRE + "ReflectionUtils";

    /**
     * 使用反射来调用实例方法
     *
     * @param instance       需要反射方法的实例
     * @param methodName     方法名称
     * @param argsType       参数类型
     * @param parameterTypes 参数
     * @return 返回执行实例的执行方法后返回的值
     * @throws NoSuchMethodException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public static Object callObjectMethod(Object instance, String methodName, Class<?>[] argsType,
                                          Object... parameterTypes) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Class<?> instanceClass = instance.getClass();
        // getDeclaredMethod sees only methods declared on the runtime class itself, so an
        // inherited method gives NoSuchMethodException. Because accessibility is not changed, a
        // private method gives IllegalAccessException.
        Method method = instanceClass.getDeclaredMethod(methodName, argsType);
        return method.invoke(instance, parameterTypes);
    }

    /**
     * 使用反射调用类的静态方法
     *
     * @param c              反射的类
     * @param method         方法名称
     * @param argsTypeObject 参数
     * @return 返回执行方法后返回的值
     */
    public static Object callStaticMethod(Class c, String method, Object... argsTypeObject) {
        try {

            // Types come from the runtime values, so a method declared as foo(Object) is not found
            // when called with a String. A null argument makes getParameterTypes throw, and the
            // catch turns that into a null result.
            Class<?>[] argsType = getParameterTypes(argsTypeObject);
            // getMethod matches only public methods, inherited ones included. When nothing matches
            // it throws NoSuchMethodException, which ends in the catch below and returns null.
            Method methodClass = c.getMethod(method, argsType);
            if (methodClass == null) {
                return null;
            }
            methodClass.setAccessible(true);
            return methodClass.invoke(null, argsTypeObject);
        } catch (Exception e) {
            SmartLog.e(TAG, "failed to callStaticMethod " + c + "." + method, e);
            return null;
        }
    }

    /**
     * 使用反射来调用类的静态方法
     *
     * @param clazz          反射的类
     * @param methodName     方法名称
     * @param argsType       参数类型
     * @param parameterTypes 参数
     * @return 返回执行方法后返回的值
     * @throws NoSuchMethodException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public static Object callStaticObjectMethod(Class<?> clazz, String methodName, Class<?>[] argsType,
                                                Object... parameterTypes) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Unlike callStaticMethod, the parameter types are explicit. getDeclaredMethod with
        // setAccessible reaches non-public methods, but only those declared on clazz itself.
        Method method = clazz.getDeclaredMethod(methodName, argsType);
        method.setAccessible(true);
        return method.invoke(null, parameterTypes);
    }

    /**
     * 加载类
     *
     * @param classLoader ClassLoader
     * @param className   类名
     * @return 返回类, 如果找不到等异常, 则为空
     */
    public static Class<?> findClass(String className, ClassLoader classLoader) {
        Class result = null;
        try {
            // Any reflective failure, including an exception thrown by the delegate and wrapped by
            // invoke, yields null.
            Class cls = Class.forName("miui.util.ReflectionUtils");
            Method method = cls.getMethod("findClass", String.class,ClassLoader.class);
            result = (Class) method.invoke(null,className, classLoader);
        } catch (Exception e) {
            SmartLog.e(TAG, "findClass e", e);
            result = null;
        }
        return result;
    }

    /**
     * 获取类的一个方法，
     *
     * @param clazz          类
     * @param name           方法名
     * @param parameterTypes 方法参数类型
     * @return 类的方法, 如果找不到此方法, 则返回空
     */
    public static Method findMethodExact(Class<?> clazz, String name, Class<?>... parameterTypes) {
        Method  result = null;
        try {
            Class cls = Class.forName("miui.util.ReflectionUtils");
            // parameterTypes.getClass() is Class[].class, so the lookup matches a delegate whose
            // third parameter is a Class array or Class varargs.
            Method method = cls.getMethod("findMethodExact", Class.class,String.class,parameterTypes.getClass());
            result = (Method) method.invoke(null,clazz, name,parameterTypes);
        } catch (Exception e) {
            SmartLog.e(TAG, "findMethodExact e", e);
            result = null;
        }
        return result;
    }

    /**
     * 获取传入参数的参数类型列表
     *
     * @param parameters 参数列表
     * @return 返回参数类型列表
     * @throws Exception
     */
    private static Class[] getParameterTypes(Object... parameters) throws Exception {
        // A null array yields null, which getMethod treats the same as an empty parameter list, so
        // a no-argument method is looked up.
        if (parameters == null) {
            return null;
        }

        Class[] parameterTypes = new Class[parameters.length];
        for (int i = 0, length = parameters.length; i < length; i++) {
            // Boxed primitives map to their primitive classes, so an argument of 5 (an Integer)
            // looks up a method declared with int, never one declared with Integer. Any other
            // value uses its own runtime class, and a null element throws NullPointerException.
            if (parameters[i] instanceof Integer) {
                parameterTypes[i] = int.class;
            } else if (parameters[i] instanceof Byte) {
                parameterTypes[i] = byte.class;
            } else if (parameters[i] instanceof Short) {
                parameterTypes[i] = short.class;
            } else if (parameters[i] instanceof Float) {
                parameterTypes[i] = float.class;
            } else if (parameters[i] instanceof Double) {
                parameterTypes[i] = double.class;
            } else if (parameters[i] instanceof Character) {
                parameterTypes[i] = char.class;
            } else if (parameters[i] instanceof Long) {
                parameterTypes[i] = long.class;
            } else if (parameters[i] instanceof Boolean) {
                parameterTypes[i] = boolean.class;
            } else {
                parameterTypes[i] = parameters[i].getClass();
            }
        }

        return parameterTypes;
    }

    public static Boolean isWeixinAppInXSpace(Context context, String weixinpackageName) {
        // Falls back to false when the MIUI class or method is missing or throws. The log line
        // carries only the exception text, with no stack trace.
        Boolean result = false;
        try {
            Class cls = Class.forName("miui.securityspace.XSpaceUserHandle");
            Method method = cls.getMethod("isAppInXSpace", Context.class,String.class);
            result = (Boolean) method.invoke(null,context, weixinpackageName);
        } catch (Exception e) {
            SmartLog.e(TAG, "isWeixinAppInXSpace e:"+e.toString());
            result = false;
        }
        return result;
    }

    public static Class<?> loadClassNoThrow(ClassLoader classLoader, String clsName) {
        try {
            // Only ClassNotFoundException is caught here; a null classLoader throws
            // NullPointerException straight to the caller.
            return classLoader.loadClass(clsName);
        } catch (ClassNotFoundException e) {
            SmartLog.e(TAG, "failed to loadClass " + clsName, e);
            return null;
        }
    }
}
