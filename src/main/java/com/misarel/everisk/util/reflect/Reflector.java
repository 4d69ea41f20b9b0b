package com.misarel.everisk.util.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reaches classes and members by name: Reflector.forName(c).create(args).invoke(m).get().
 */
public final class Reflector {
    private final Class<?> type;
    private final Object target;

    private Reflector(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static Reflector forName(String className) throws ClassNotFoundException {
        return new Reflector(Class.forName(className), null);
    }

    /** A new instance, made with the constructor that takes these arguments. */
    public Reflector create(Object... args) throws Exception {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (accepts(constructor.getParameterTypes(), args)) {
                constructor.setAccessible(true);
                return of(constructor.newInstance(args));
            }
        }
        throw new NoSuchMethodException(type.getName() + ".<init>");
    }

    /** The result of the target's method. */
    public Reflector invoke(String name, Object... args) throws Exception {
        return of(method(name, args).invoke(target, args));
    }

    /** The result of the class's static method. */
    public Reflector call(String name, Object... args) throws Exception {
        return of(method(name, args).invoke(null, args));
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) target;
    }

    private static Reflector of(Object value) {
        return new Reflector(value == null ? null : value.getClass(), value);
    }

    private Method method(String name, Object[] args) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(type + "." + name);
    }

    private static boolean accepts(Class<?>[] parameterTypes, Object[] args) {
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            Class<?> parameterType = parameterTypes[i].isPrimitive()
                    ? Array.get(Array.newInstance(parameterTypes[i], 1), 0).getClass() : parameterTypes[i];
            if (args[i] != null && !parameterType.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
