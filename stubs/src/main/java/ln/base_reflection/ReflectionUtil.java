package ln.base_reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/** Stands in for the framework type {@code ln.base_reflection.ReflectionUtil}: creating objects by reflection. */
public final class ReflectionUtil {

	private ReflectionUtil() {
	}

	/**
	 * A new instance of the named class (loaded by the thread's context class loader, else this class's loader), made by
	 * the constructor that takes {@code arguments}.
	 *
	 * @throws IllegalArgumentException if there is no such class or constructor
	 */
	public static Object newInstanceForClassName(String className, Object... arguments) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Class<?> type;
		try {
			type = Class.forName(className, true, loader != null ? loader : ReflectionUtil.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			try {
				type = Class.forName(className);
			} catch (ClassNotFoundException e2) {
				throw new IllegalArgumentException("class not found: " + className, e2);
			}
		}
		return newInstanceForClass(type, arguments);
	}

	/**
	 * A new instance of {@code type}, made by its constructor (of any visibility) whose parameters take {@code arguments}
	 * (null fits every non-primitive parameter). An exception the constructor throws is passed on unchecked.
	 *
	 * @throws IllegalArgumentException if there is no such constructor
	 */
	@SuppressWarnings("unchecked")
	public static <T> T newInstanceForClass(Class<?> type, Object... arguments) {
		Object[] args = arguments == null ? new Object[0] : arguments;
		for (Constructor<?> constructor : type.getDeclaredConstructors()) {
			if (fits(constructor.getParameterTypes(), args)) {
				try {
					constructor.setAccessible(true);
					return (T) constructor.newInstance(args);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new IllegalStateException("constructor of " + type.getName() + " failed", cause);
				} catch (ReflectiveOperationException | RuntimeException e) {
					throw new IllegalArgumentException("can't create " + type.getName(), e);
				}
			}
		}
		throw new IllegalArgumentException("no constructor of " + type.getName() + " takes " + args.length + " such arguments");
	}

	private static boolean fits(Class<?>[] parameters, Object[] args) {
		if (parameters.length != args.length) {
			return false;
		}
		for (int i = 0; i < parameters.length; i++) {
			Class<?> parameter = parameters[i].isPrimitive() ? boxed(parameters[i]) : parameters[i];
			if (args[i] == null ? parameters[i].isPrimitive() : !parameter.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> boxed(Class<?> primitive) {
		return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(primitive, 1), 0).getClass();
	}
}
