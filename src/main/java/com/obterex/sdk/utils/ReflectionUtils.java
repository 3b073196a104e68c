/*
 * Makes reflective calls by method name. getMethod finds only public methods, inherited ones
 * included, and any exception the called method throws arrives wrapped in
 * InvocationTargetException.
 */
package com.obterex.sdk.utils;

import java.lang.reflect.InvocationTargetException;

/**
 * Calls public methods by name. Null parameter types stand for a method without parameters.
 */
public class ReflectionUtils {

  public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes,
      Object... args) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    return Class.forName(className).getMethod(methodName, parameterTypes).invoke(null, args);
  }

  public static Object invokeInstanceMethod(Object target, String methodName, Class<?>[] parameterTypes,
      Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    // The method is looked up on the runtime class of target, so a null target throws
    // NullPointerException.
    return target.getClass().getMethod(methodName, parameterTypes).invoke(target, args);
  }
}
