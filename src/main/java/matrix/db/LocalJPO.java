package matrix.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import matrix.util.JPOInvocationParams;

/**
 * Runs a program (JPO) in this JVM, on the calling thread: a static method(Context, String[])
 * of its class, or that method on an instance made with the constructor (Context, String[]).
 * While it runs, the thread is a JPO thread with the given context (JPOSupport.getContext);
 * its result is kept for JPOSupport.getResult.
 */
public final class LocalJPO {

    private LocalJPO() {
    }

    /**
     * @param context         the program's context
     * @param className       the program's class
     * @param constructorArgs the arguments of the constructor
     * @param methodName      the method to run
     * @param methodArgs      the arguments of the method
     * @return the method's result as an int; 0 when it returns no number
     * @throws Exception what the program throws, or why it cannot be run
     */
    public static int invokeLocal(Context context, String className, String[] constructorArgs,
                                  String methodName, String[] methodArgs) throws Exception {
        Object result = run(context, className, constructorArgs, methodName, methodArgs);
        return (result instanceof Number) ? ((Number) result).intValue() : 0;
    }

    /**
     * @param context the program's context
     * @param p       class, constructor arguments, method and method arguments
     * @return the method's result
     * @throws Exception what the program throws, or why it cannot be run
     */
    public static Object invokeLocal(Context context, JPOInvocationParams p) throws Exception {
        return run(context, p.getClassName(), p.getConstructArgs(), p.getMethodName(), p.getMethodArgs());
    }

    private static Object run(Context context, String className, String[] constructorArgs,
                              String methodName, String[] methodArgs) throws Exception {
        Class<?> clazz = Class.forName(className);
        Method method = clazz.getMethod(methodName, Context.class, String[].class);
        JPOSupport.setResult(null);
        Context previous = JPOSupport.setContext(context);
        try {
            Object target = null;
            if (!Modifier.isStatic(method.getModifiers())) {
                target = clazz.getConstructor(Context.class, String[].class)
                        .newInstance(context, constructorArgs);
            }
            Object result = method.invoke(target, context, methodArgs);
            JPOSupport.setResult(result);
            return result;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw e;
        } finally {
            JPOSupport.setContext(previous);
        }
    }
}
