package matrix.db;

import com.calnera.jdl.bosMQLResultSt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import matrix.util.JPOInvocationParams;
import matrix.util.MatrixException;
import matrix.util.Mime64;
import matrix.util.StringList;

/**
 * This utility class can create references that are passed to invoke
 */
public final class JPO {

    private static final String LOCAL_TAG = "$$MXRIP$$";
    private static final String DELIMITER = "|";
    public static final String[] NULL_ARGS = new String[0];
    private static final String LOCAL_PREFIX = LOCAL_TAG + DELIMITER;

    /**
     * Unpack arguments that were packed by packArgs(Object object) in JPO method arguments.
     *
     * @param argv arguments passed to JPO code to unpack
     * @return the object unpacked
     * @throws Exception in case of any errors
     */
    public static <T> T unpackArgs(String[] argv) throws Exception {
        if (argv.length != 2)
            throw new Exception("The argument was not properly packed, count != 2");
        T value = null;
        if (argv[0].startsWith(LOCAL_PREFIX)) {
            value = (T) JPOSupport.getReference(argv[1], true);
        } else {
            value = getObject(argv[1], Class.forName(argv[0]));
        }
        return value;
    }

    /**
     * The packed format for an object is a two element array with the tagged class name and a string reference for local code
     *
     * @param input an object to be passed
     * @return array to be used in an arg array
     */
    public static String[] packArgs(Object input) {
        return new String[]{LOCAL_PREFIX + input.getClass().getName(), JPO.getString(input)};
    }

    /**
     * Pack parameters for remote invocation in a java serialized form
     *
     * @param input object to serialize
     * @return array to be added in a arg array
     * @throws Exception in case of errors
     */
    public static String[] packArgsRemote(Object input) throws Exception {
        return new String[]{input.getClass().getName(), writeObject(input)};
    }

    private static <T> T getObject(String javaBin, Class<?> expectedClass) throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(Mime64.decode(javaBin));
        ObjectInputStream ois = new ObjectInputStream(bis) {
            int _level = 0;

            {
                // Below the top level only the expected class, its superclasses and plain
                // java.lang, java.util and java.math values are read.
                if (expectedClass != null) {
                    StringBuilder allowed = new StringBuilder("java.lang.*;java.util.*;java.math.*;");
                    for (Class<?> c = expectedClass; c != null; c = c.getSuperclass())
                        allowed.append(c.getName()).append(';');
                    setObjectInputFilter(ObjectInputFilter.Config.createFilter(allowed + "!*"));
                }
            }

            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (expectedClass != null && _level == 0 && !desc.getName().equals(expectedClass.getName())) {
                    throw new ClassNotFoundException("Class: " + desc.getName() + " not expected");
                }
                _level++;
                return super.resolveClass(desc);
            }
        };

        return (T) ois.readObject();
    }

    private static String writeObject(Object input) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(input);
        oos.flush();
        return Mime64.encode(bos.toByteArray());
    }

    /**
     * Get a string representation of the object that can be passed as a JPO argument
     *
     * @param input the java object
     * @return the string representation of the object
     */
    public static String getString(Object input) {
        return JPOSupport.getString(input);
    }


    @SuppressWarnings("unchecked")
    public static <T> T invoke(Context ctx, Class<?> clazz, Class<?> returnType) throws MatrixException {
        return (T) JPOInvocationParams.getParams().setClass(clazz).exec(ctx);
    }

    /**
     * Invoke the mxMain method of the given class
     *
     * @param ctx              the Context object
     * @param clazz            the class of the method
     * @param methodPackedArgs the arguments of the method
     * @return the status of the invocation
     */
    public static int invoke(Context ctx, Class<?> clazz, String... methodPackedArgs) throws MatrixException {
        return invoke(ctx, clazz.getName(), NULL_ARGS, "mxMain", methodPackedArgs);
    }

    public static int invoke(Context ctx, String className, String[] initArgs, String methodName, String[] methodPackedArgs) throws MatrixException {
        return invokePrivate(ctx, JPOInvocationParams.getParams()
                .setClassName(className)
                .setConstructorArgs(initArgs)
                .setMethodName(methodName)
                .setMethodArgs(methodPackedArgs)).status;
    }

    public static <T> T invoke(Context ctx, String className, String[] initArgs, String methodName, String[] methodPackedArgs, Class<T> returnType) throws MatrixException {
        return JPOInvocationParams.getParams()
                .setClassName(className)
                .setMethodName(methodName)
                .setConstructorArgs(StringList.create(initArgs))
                .setMethodArgs(StringList.create(methodPackedArgs))
                .setConstructorArgs(initArgs)
                .exec(ctx);
    }

    /**
     * Execute a JPOInvocationParams.
     *
     * @param ctx context for the execution
     * @param p   parameter block
     * @return the result from the parameter block
     */
    public static <T> T invoke(Context ctx, JPOInvocationParams p) throws MatrixException {
        try {
            bosMQLResultSt result = invokePrivate(ctx, p);

            String retString = null;
            if (result.results.length == 1)
                retString = result.results[0];
            else {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < result.results.length; i++) {
                    sb.append(result.results[i]);
                }
                retString = sb.toString();
            }
            String searchFor = "$$JPORET:";
            int pos = retString.indexOf(searchFor);
            if (pos >= 0) {
                retString = retString.substring(pos + searchFor.length());
            }
            if (retString.length() == 0)
                return null;
            T retObj = null;
            if (ctx.isLocal())
                retObj = (T) JPOSupport.getResult();
            else
                retObj = getObject(retString, null);
            return retObj;
        } catch (Throwable t) {
            throw new MatrixException(t);
        }
    }

    private static bosMQLResultSt invokePrivate(Context ctx, JPOInvocationParams p) throws MatrixException {
        try {
            // For remote calls, replace packed local references with serialized objects.
            if (!ctx.isLocal()) {
                if (checkArgs(p.getMethodArgs()))
                    p.setMethodArgs(fixArgs(p.getMethodArgs()));
                if (checkArgs(p.getConstructArgs()))
                    p.setConstructorArgs(fixArgs(p.getConstructArgs()));
            }

            bosMQLResultSt result = ctx.getSession().getInterface().invokeClass(ctx.getSession(),
                    p.getClassName(), p.getConstructArgs(), p.getMethodName(), p.getMethodArgs(), ctx.isLocal());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < result.errors.length; i++) {
                sb.append(result.errors[i]);
            }
            if (sb.length() > 0) {
                ctx.addClientTasks(new ClientTaskList(result.tasks));
                throw new MatrixException(sb.toString());
            }
            ctx.addClientTasks(new ClientTaskList(result.tasks));
            return result;
        } catch (Exception t) {
            ctx.postClientTasksUpdate();
            throw new MatrixException(t);
        }
    }

    private static boolean checkArgs(String[] methodArgs) {
        if (methodArgs != null && methodArgs.length > 1 &&
                methodArgs[0] != null && methodArgs[0].startsWith(LOCAL_PREFIX))
            return true;
        return false;
    }

    private static String[] fixArgs(String[] methodArgs) throws Exception {
        methodArgs[0] = methodArgs[0].substring(LOCAL_PREFIX.length());
        methodArgs[1] = JPO.writeObject(JPOSupport.getReference(methodArgs[1], true));
        return methodArgs;
    }

    /**
     * For local code only:
     * Invoke JPO methods locally (in the same JVM).
     *
     * @param context          the context for the execution
     * @param className        the class of the method to execute
     * @param constructorArgs  the init arguments
     * @param methodName       the method name
     * @param methodPackedArgs the arguments
     * @return the status of the invocation
     * @throws Throwable in case of errors
     */
    public static int invokeLocal(Context context, String className, String[] constructorArgs,
                                  String methodName, String[] methodPackedArgs) throws Throwable {
        return LocalJPO.invokeLocal(context, className, constructorArgs, methodName, methodPackedArgs);
    }

    /**
     * For local code only:
     * Invoke JPO methods locally (in the same JVM).
     *
     * @param ctx              the context for the execution
     * @param className        the class of the method to execute
     * @param constructorArgs  the init arguments
     * @param methodName       the method name
     * @param methodPackedArgs the arguments
     * @param returnType       the return type
     * @param <T> the return type
     * @return the result of the method
     * @throws Throwable in case of errors
     */
    public static <T> T invokeLocal(Context ctx, String className, String[] constructorArgs,
                                    String methodName, String[] methodPackedArgs, Class<?> returnType) throws Throwable {
        return invokeLocal(ctx, JPOInvocationParams.getParams()
                .setClassName(className)
                .setConstructorArgs(constructorArgs)
                .setMethodName(methodName)
                .setMethodArgs(methodPackedArgs));
    }

    /**
     * For local code only:
     * Invoke JPO methods locally (in the same JVM).
     *
     * @param ctx context for the execution
     * @param p   parameter block
     * @return the result of the method
     * @throws Throwable in case of errors
     */
    public static <T> T invokeLocal(Context ctx, JPOInvocationParams p) throws Throwable {
        return (T) LocalJPO.invokeLocal(ctx, p);
    }

}
