package matrix.db;

import com.calnera.jdl.bosMQLCommand;
import com.calnera.jdl.bosMQLResultSt;

import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import matrix.util.MQLExecWithBindParams;
import matrix.util.MatrixException;
import matrix.util.Pair;
import matrix.util.StringList;

/**
 * The MQLCommand class is a representation of the MQL command interface.
 * The executeCommand methods are used to invoke the mql command engine and the results are
 * obtained using the getResult and getError methods.
 */
public final class MQLCommand {
    static final String NEWLINE;
    
    /** String denoting the separator for data retrieved using execWithBind. */
    public static final String BIND_SEP = "\007";

    /** A placeholder for the where clause, filled in from a separate where clause parameter. */
    public static final String WHERE_CLAUSE = "where <bound>";
    
    /** Determines the platform line separator, falling back to "\n". */
    static
    {
        String s = null;
        try {
            s = System.getProperty("line.separator");
        } catch (Throwable t) {}
        NEWLINE = (s == null) ? "\n" : s;
    }

    /** For method executeCommand. */
    private String _result = "";
    /** For method executeCommand. */
    private String _error = "";
    /** For method executeCommand. */
    private bosMQLCommand _object;
    /** Date pattern to format using the kernel format. */
    static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd@HH:mm:ss:z");

    /**
     * Execute the MQL command passed in the string using the given MQLCommand.
     * @param app the MQLCommand to execute with
     * @param context the eMatrix Context object
     * @param commandString the MQL command to execute
     * @return the result string
     * @exception MatrixException if there is an error resulting from the mql command
     */
    public static String executeCommand(MQLCommand app, Context context, String commandString) throws MatrixException {
      return app._exec(context, commandString, false, false, StringList.EMPTY);
    }
    
    /**
     * Execute the MQL command using the method with the same signature.
     * @param context the eMatrix <code>Context</code> object
     * @param commandString the MQL command to execute
     * @exception MatrixException if the operation fails
     * @return a <code>boolean</code> value
     * @deprecated
     */
    @Deprecated
    public boolean executeCommand(Context context, String commandString) throws MatrixException {
        return executeCommand(context, commandString, false, false, false);
    }

    /** Executes the MQL command using the method with the same signature, adding the 
     *  setTrigger and setDBPasswordPrompt parameters.
     *
     *  @param context the eMatrix <code>Context</code> object.
     *  @param commandString the MQL command to execute
     *  @param setTrigger a <code>boolean</code> value indicating whether or not Triggers should be set.
     *  @param setDBPasswordPrompt a <code>boolean</code> value indicating whether or not Database Passwords
     *                             should be prompted for. 
     *  @exception MatrixException if the operation fails
     *  @return a <code>boolean</code> value
     */
    public boolean executeCommand(Context context, String commandString, boolean setTrigger, boolean setDBPasswordPrompt)
                throws MatrixException {
      return executeCommand(context, commandString, false, setTrigger, setDBPasswordPrompt);
    }

    /** Executes the MQL command using the method with the same signature, adding the 
     *  setTermination parameter.
     *
     *  @param context the eMatrix <code>Context</code> object.
     *  @param commandString the MQL command to execute
     *  @param setTermination a <code>boolean</code> value indicating whether or not Terminations should be set.
     *  @exception MatrixException if the operation fails
     *  @return a <code>boolean</code> value
     */
    public boolean executeCommand(Context context, String commandString, boolean setTermination)
    throws MatrixException
    {
      return executeCommand(context,commandString,setTermination,false,false);
    }

    /*
     * Executes the command and collects its results and errors without splitting them into multiple strings.
     */
    public boolean executeCommand(Context context, String commandString, 
                                  boolean setTermination, boolean setTrigger, boolean setDBPasswordPrompt)
    throws MatrixException
    {
      try {
        bosMQLCommand mqlcmd = getMQLCommand(context);
        return processResults(context, commandString, mqlcmd.executeCmd(context.getSession(), commandString, 
                                               setTermination, setTrigger, setDBPasswordPrompt));
      } catch (Exception e) {
        context.postClientTasksUpdate();
        throw new MatrixException(e);
      }
    }

    /**
     * Execute the MQL command using the method with the same signature.
     * @param context the eMatrix <code>Context</code> object
     * @param format a <code>String</code> value
     * @param strArray a <code>String</code> value
     * @exception MatrixException if the operation fails
     * @return a <code>boolean</code> value
     */
    public boolean executeCommand(Context context, String format, String... strArray) throws MatrixException {
      return executeCommand(context, false, false, false, format, strArray);
    }
    
    /**
     * Execute the MQL command using the method with the same signature.
     * @param context the eMatrix <code>Context</code> object
     * @param format a <code>String</code> value
     * @param args a <code>List</code> of <code>String</code>s for the command arguments
     * @exception MatrixException if the operation fails
     * @return a <code>boolean</code> value
     */
    public boolean executeCommand(Context context, String format, List<String> args) throws MatrixException {
      return executeCommand(context, false, false, false, format, args.toArray(new String[0]));
    }
    
    /**
     * Execute a command with passed in arguments.
     * @param context the eMatrix <code>Context</code> object
     * @param setTermination controls whether terminations are set
     * @param setTrigger controls whether to perform triggers
     * @param format Command with formatting embedded in it.
     * @param args a <code>List</code> of <code>String</code>s for the command arguments
     * @exception MatrixException if the operation fails
     * @return a <code>boolean</code> value
     */
    public boolean executeCommand(Context context, boolean setTermination, boolean setTrigger,
                                  String format, List<String> args) throws MatrixException {
    	return executeCommand(context, setTermination, setTrigger, false, format, args.toArray(new String[0]));
    }

    /**
     * Execute a command with passed in arguments.
     * @param context the eMatrix <code>Context</code> object
     * @param setTermination controls whether terminations are set
     * @param setTrigger controls whether to perform triggers
     * @param format Command with formatting embedded in it.
     * @param strArray the command arguments, which will replace any format arguments
     * @exception MatrixException if the operation fails
     * @return a <code>boolean</code> value
     */
    public boolean executeCommand(Context context, boolean setTermination, boolean setTrigger, String format, String... strArray) throws MatrixException {
    	return executeCommand(context, setTermination, setTrigger, false, format, strArray);
    }

    /**
     * Execute a command with passed in arguments.
     * @param context the eMatrix <code>Context</code> object
     * @param setTermination controls whether terminations are set
     * @param setTrigger controls whether to perform triggers
     * @param setDBPasswordPrompt controls whether database passwords are prompted for
     * @param format Command with formatting embedded in it.
     * @param args a <code>List</code> of <code>String</code>s for the command arguments
     * @exception MatrixException if the operation fails
     * @return a <code>boolean</code> value
     */
    public boolean executeCommand(Context context, boolean setTermination, boolean setTrigger, boolean setDBPasswordPrompt,
                                  String format, List<String> args) throws MatrixException {
        return executeCommand(context, setTermination, setTrigger, setDBPasswordPrompt, format, args.toArray(new String[0]));
    }
    
    /**
     * Execute a command with passed in arguments.
     * @param context the eMatrix <code>Context</code> object
     * @param setTermination controls whether terminations are set
     * @param setTrigger controls whether to perform triggers
     * @param setDBPasswordPrompt controls whether database passwords are prompted for
     * @param commandString Command with formatting embedded in it.
     * @param strArray the command arguments, which will replace any format arguments
     * @exception MatrixException if the operation fails
     * @return a <code>boolean</code> value
     */
    public boolean executeCommand(Context context, boolean setTermination, boolean setTrigger, boolean setDBPasswordPrompt,
                                  String commandString, String... strArray) throws MatrixException {
        try {
            return processResults(context, commandString, getMQLCommand(context).executeCmdWithFormat(context.getSession(), setTermination, setTrigger, setDBPasswordPrompt, commandString, strArray));
        } catch (Exception e) {
            context.postClientTasksUpdate();
            throw new MatrixException(e);
        }
    }

    private boolean processResults(Context context, String commandString, bosMQLResultSt res) {
      StringBuilder sb = new StringBuilder();
      for (String s : res.results) {
        sb.append(s);
      }
      _result = sb.toString();
      sb.setLength(0);
      sb.ensureCapacity(50 * res.errors.length);
      for (String s : res.errors) {
        sb.append(s);
      }
      _error = sb.toString();

      context.addClientTasks(new ClientTaskList(res.tasks));
      // check if we have a trace or a listener to set
      if (commandString!=null) {
        commandString = commandString.trim();
        if (commandString.startsWith("trace ") && !commandString.contains(" text ")) { // only check again if this is not the only trace param
          Context.checkTrace(context, "check", true);
        } else if (commandString.startsWith("set ") && 
                   commandString.contains(" system ") && 
                   commandString.contains(" MX_CONTEXT_LISTENER_LIST ")) {
          Context.contextListenerChange(); // the list was set: make checkListener read it again
          Context.checkListener(context);
        }
      }

      return res.status == 1;
    }

    /**
     * Passes the given string to the caller of the MQL command engine.
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param sql the string to pass
     * @exception Exception if the operation fails
     */
    public void stringToMyCaller(Context context, String sql) throws Exception {
        getMQLCommand(context).stringToMyCaller(context.getSession(), sql);
    }

    /**
     * Returns the result from the MQL command engine. The result is a composite of all the results obtained from
     * the executeCommand methods.
     * 
     * @return result from the MQL command
     */
    public String getResult() {
        return _result;
    }

    /**
     * Returns the error from the MQL command engine. The error is a composite of all the errors obtained from
     * the executeCommand methods.
     * 
     * @return error from the MQL command
     */
    public String getError() {
        return _error;
    }

    /**
     * Sets the result that subsequently will be obtained by getResult().
     * 
     * @param result from the MQL command
     */
    public void setResult(String result) {
        _result = result;
    }

    /**
     * Sets the error that subsequently will be obtained by getError().
     * 
     * @param error error from the MQL command
     */
    public void setError(String error) {
        _error = error;
    }

    /**
     * Open the MQL command engine. Does nothing.
     * @param context the eMatrix <code>Context</code> object
     * @exception MatrixException if the operation fails
     */
    public void open(Context context) throws MatrixException {
    }

    /**
     * Close the MQL command engine, freeing the engine command allocated for it.
     * 
     * @param context the eMatrix <code>Context</code> object
     * @exception MatrixException if the operation fails
     */
    public void close(Context context) throws MatrixException {
        if (_object != null) {
          try {
            context.getInterface().freeMQLCommand(context.getSession(), _object);
          } catch (Exception e) { throw new MatrixException(e); }
          _object = null;
        }
    }

    /**
     * Get a MQL Command object. 
     * 
     * @param context a <code>Context</code> value
     * @return a <code>bosMQLCommand</code> value
     * @exception Exception if the operation fails
     */
    private bosMQLCommand getMQLCommand(Context context) throws Exception {
        if (_object == null) {
        	_object = context.getInterface().allocMQLCommand(context.getSession());
        }
        return _object;
    }
    
    private final static class ResultStreamReader extends java.io.Reader {
      /** contents of the results, needs to match the contents of the MQL cmds */
      private String[] results;
      /** offset to the current array in the array of results */
      private int offset;
      /** relative position in the current array of results */
      private int relPos;
      /** relative size of the current array in the results */
      private int relCount;
      /** absolute position in the results, as if the array of results is really an array */
      private int absPos;
      /** size of the entire result array, all elements of the results contained */
      private final int absCount;
      
      ResultStreamReader(String[] results) {
        this.results = results;
        offset = 0;
        relPos = 0;
        absPos = 0;
        int count = 0;
        for (int i=0; i<results.length; i++) {
          count += results[i].length();
        }
        absCount = count;
        if (results.length == 0) relCount = 0;
        else relCount = results[0].length();
      }
      
      private void ensureOpen() throws IOException {
        if (results==null) throw new IOException("Stream closed");
      }
      
      @Override
      public int read() throws IOException {
        synchronized(lock) {
          ensureOpen();
          if (absPos >= absCount) return -1;
          if (relPos >= relCount) {
            offset++; relPos=0;
            relCount = results[offset].length();
          }
          absPos++;
          return results[offset].charAt(relPos++);
        }
      }
      
      @Override
      public int read(char[] cbuf, int off, int len) throws IOException {
        synchronized(lock) {
          ensureOpen();
          if ((off < 0) || (off > cbuf.length) || (len < 0) ||
                  ((off + len) > cbuf.length) || ((off + len) < 0)) {
              throw new IndexOutOfBoundsException();
          } else if (len == 0) {
              return 0;
          }

          if (absPos >= absCount) return -1;
          
          int req = Math.min(absCount-absPos, len); // how many are required
          int retVal = req; //what is eventually returned
          int partialLen;
          while (req>0) {
            partialLen = Math.min(req, relCount-relPos);
            results[offset].getChars(relPos, relPos+partialLen, cbuf, off);
            relPos+=partialLen; absPos+=partialLen; off+=partialLen; req-=partialLen;
            if (relPos == relCount && absPos < absCount) {
              offset++; relPos=0;
              relCount = results[offset].length();
            }
          }
          return retVal;
        }
      }
      
      @Override
      public long skip(long n) throws IOException {
        // skipping is not supported; the whole buffer has to be read
        throw new RuntimeException("you are expected to actually parse the whole contents of the mql buffer!!");
      }
      
      @Override
      public boolean ready() throws IOException {
        synchronized(lock) {
          ensureOpen();
        }
        return true;
      }
      
      @Override
      public boolean markSupported() { return false; }
      
      @Override
      public void mark(int readAheadLimit) throws IOException {
        throw new RuntimeException("not implemented");
      }
      
      @Override
      public void reset() throws IOException { }
      
      @Override
      public void close() {
        results = null;
      }
    }

    public static java.io.Reader runCommandStream(Context context, String commandString ) throws MatrixException {
        bosMQLCommand mqlcmd = null;
        ResultStreamReader ret;
        try {
          mqlcmd = context.getInterface().allocMQLCommand(context.getSession());
          bosMQLResultSt res = mqlcmd.executeCmd(context.getSession(), commandString, false, false, false);
          StringBuffer sb = new StringBuffer(50 * res.errors.length);
          for (int i = 0; i < res.errors.length; i++) {
              sb.append(res.errors[i]);
          }
          String errors = sb.toString();
          if (errors.length()!=0) {
            throw new MatrixException(errors);
          }
          ret = new ResultStreamReader(res.results);
        } catch (Exception e) {
            context.postClientTasksUpdate();
            throw new MatrixException(e);
        } finally {
          try {
            context.getInterface().freeMQLCommand(context.getSession(), mqlcmd);
          } catch (Exception e) { throw new MatrixException(e); }
        }
        return ret;
    }

    /**
     * Runs the command with the given arguments and returns its results as a stream.
     * @param context the eMatrix <code>Context</code> object
     * @param format the MQL format
     * @param args the list of command arguments to be formatted
     */
    public static java.io.Reader runCommandStream(Context context, String format, StringList args) throws MatrixException {
      switch (args.size()) {
        case 0: return runCommandStream(context, format);
        case 1: return runCommandStream(context, format, args.get(0));
        default: return runCommandStream(context, format, args.get(0), args.subList(1, args.size()).toArray(new String[0]));
      }
    }

    /**
     * Runs the command with the given arguments and returns its results as a stream.
     * @param context the eMatrix <code>Context</code> object
     * @param format the MQL format
     * @param args the list of command arguments to be formatted
     */
    public static java.io.Reader runCommandStream(Context context, String format, List<String> args) throws MatrixException {
      return runCommandStream(context, format, StringList.create(args));
    }

    /**
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param commandString the MQL command
     * @param arg the command argument
     * @return the result of the MQL command stream
     * @exception MatrixException if the operation fails
     */
    public static java.io.Reader runCommandStream(Context context, String commandString, String arg ) 
    throws MatrixException {
        bosMQLCommand mqlcmd = null;
        ResultStreamReader ret;
        try {
          mqlcmd = context.getInterface().allocMQLCommand(context.getSession());
          bosMQLResultSt res = mqlcmd.executeCmdWithFormat(context.getSession(), false, false, false, 
                                                           commandString, new String[] { arg });
          StringBuffer sb = new StringBuffer(50 * res.errors.length);
          for (int i = 0; i < res.errors.length; i++) {
              sb.append(res.errors[i]);
          }
          String errors = sb.toString();
          if (errors.length()!=0) {
            throw new MatrixException(errors);
          }
          ret = new ResultStreamReader(res.results);
        } catch (Exception e) {
            context.postClientTasksUpdate();
            throw new MatrixException(e);
        } finally {
          try {
            context.getInterface().freeMQLCommand(context.getSession(), mqlcmd);
          } catch (Exception e) { throw new MatrixException(e); }
        }
        return ret;
    }

    /**
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param commandString the MQL command
     * @param arg the first command argument
     * @param otherArgs the subsequent arguments
     * @return the result of the MQL command stream
     * @exception MatrixException if the operation fails
     */
    public static Reader runCommandStream(Context context, String commandString, String arg, String... otherArgs)
    throws MatrixException {
        bosMQLCommand mqlcmd = null;
        ResultStreamReader ret;
        try {
          mqlcmd = context.getInterface().allocMQLCommand(context.getSession());
          bosMQLResultSt res;
          if (otherArgs.length==0) {
            res = mqlcmd.executeCmdWithFormat(context.getSession(), false, false, false,
                                              commandString, new String[] { arg });
          } else {
            res = mqlcmd.executeCmdWithFormat(context.getSession(), false, false, false, commandString, 
                                              insertArg(arg, otherArgs).toStringArray());
          }
          StringBuffer sb = new StringBuffer(50 * res.errors.length);
          for (int i = 0; i < res.errors.length; i++) {
              sb.append(res.errors[i]);
          }
          String errors = sb.toString();
          if (errors.length()!=0) {
            throw new MatrixException(errors);
          }
          ret = new ResultStreamReader(res.results);
        } catch (Exception e) {
            context.postClientTasksUpdate();
            throw new MatrixException(e);
        } finally {
          try {
            context.getInterface().freeMQLCommand(context.getSession(), mqlcmd);
          } catch (Exception e) { throw new MatrixException(e); }
        }
        return ret;
    }
    
    private static StringList insertArg(String first, String... rest) {
      StringList s = StringList.create(first);
      s.addAll(rest);
      return s;
    }

    /**
     * This method prevents the need for callers having to strip off the newline character returned from MQL
     * calls. If any errors happen, it wraps them in a MatrixException and throws it.
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param formatString the format string
     * @param someArgs command arguments
     * @return the result from the command
     */
    public static String exec(Context context, String formatString, String... someArgs) throws MatrixException {
        return exec(context, formatString, false, false, someArgs);
    }
    
    /**
     * This method prevents the need for callers having to strip off the newline character returned from MQL
     * calls. If any errors happen, it wraps them in a MatrixException and throws it.
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param format the format string
     * @param args the list of command arguments to be formatted
     * @return the result from the command
     */
    public static String exec(Context context, String format, List<String> args) throws MatrixException {
        return exec(context, format, StringList.create(args));
    }

    /**
     * Execute from a command whose format arguments are specified in a Map instead of a list or variable arguments.
     * 
     * Format arguments are in the form ${argname}.
     * @param context
     * @param format
     * @param map
     * @return
     * @throws MatrixException
     */
    public static String exec(Context context, String format,
                              Map<String, String> map) throws MatrixException {
      Pair<String, StringList> data = convertCmdFromMapArgs(format, map);
      return MQLCommand.exec(context, data.getKey(), data.getValue());
    }
    
    /**
     * Execute from a command whose format arguments are specified in a Map instead of a list or variable arguments.
     * 
     * Format arguments are in the form ${argname}.
     * As well the where clause is specified using <code>where <bound></code> and is populated using
     * <code>${__bound__} builtin common argument.</code>
     */
    public static String exec(Context context, String format,
                              Map<String, String> cmdMap,
                              String whereClause, Map<String, String> bindingMap) throws MatrixException {
        return exec(context, processWhereMap(format, cmdMap, whereClause, bindingMap), cmdMap);
    }
    
    private static String processWhereMap(String format, Map<String, String> cmdMap, String whereClause, Map<String, String> bindingMap) throws MatrixException {
        if (!format.contains(WHERE_CLAUSE)) {
            throw new MatrixException("Command can not contain 'where' clause without <bound>, must be a separate parameter");
        }
        format = format.replace(WHERE_CLAUSE, "where ${__bound__}");
        cmdMap.put("__bound__", convertWhereClause(whereClause, bindingMap));
        return format;
    }

    /**
     * This method prevents the need for callers having to strip off the newline character returned from MQL
     * calls. If any errors happen, it wraps them in a MatrixException and throws it.
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param formatString a <code>String</code> value
     * @param setTrigger a <code>boolean</code> value
     * @param setDBPasswordPrompt a <code>boolean</code> value
     * @param strs a <code>String</code> value
     * @return the result from the command
     */
    public static String exec(Context context, String formatString, boolean setTrigger, boolean setDBPasswordPrompt,
                              String... strs) throws MatrixException {
    	return exec(context, formatString, setTrigger, setDBPasswordPrompt, StringList.create(strs));
    }
    
    /**
     * This method prevents the need for callers having to strip off the newline character returned from MQL
     * calls. If any errors happen, it wraps them in a MatrixException and throws it.
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param formatString a <code>String</code> value
     * @param setTrigger a <code>boolean</code> value
     * @param setDBPasswordPrompt a <code>boolean</code> value
     * @param strs a <code>String</code> value
     * @return the result from the command
     */
    public static String exec(Context context, String formatString, boolean setTrigger, boolean setDBPasswordPrompt,
                              StringList strs) throws MatrixException {
        MQLCommand mql = new MQLCommand();
        try {
            return mql._exec(context, formatString, setTrigger, setDBPasswordPrompt, strs);
        } finally {
            mql.close(context);
        }
    }
    
    public String _exec(Context context, String formatString, boolean setTrigger, boolean setDBPasswordPrompt,
                              StringList strs) throws MatrixException {
        boolean status = 0 == strs.size() ? executeCommand(context, formatString, setTrigger, setDBPasswordPrompt) :
                                           executeCommand(context, false, setTrigger, setDBPasswordPrompt, formatString, strs);
        String returner;
        if (status) {
            returner = this.getResult();
        } else {
            returner = this.getError();
            int len = returner.length();
            if (len > 0) {
                len--;
                returner = returner.substring(0, len);
            }
            throw new MatrixException(returner);
        }

        int len = returner.length();
        if (len >= NEWLINE.length() && returner.endsWith(NEWLINE)) {
            len -= NEWLINE.length();
        } else if (len > 0 && returner.endsWith("\n")) {
            len--;
        } 
        if (len != returner.length()) {
            returner = returner.substring(0, len);        
        }
        return returner;
    }

    /**
     * This method prevents the need for callers having to strip off the newline character returned from MQL
     * calls. If any errors happen, it wraps them in a MatrixException and throws it.
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param formatString a <code>String</code> value
     * @param formatArgs a <code>Map<String, String></code> argument map
     * @param selectables a <code>StringList</code> of selectables
     * @return the raw bind data
     */
    public static Map<String, String> execWithBind(Context context, String formatString, 
                                                   Map<String, String> formatArgs, StringList selectables)
            throws MatrixException {
        Pair<String, StringList> data = convertCmdFromMapArgs(formatString, formatArgs);
        return MQLCommand.execWithBind(context, data.getKey(), data.getValue(), selectables);
    }

    /**
     * This method prevents the need for callers having to strip off the newline character returned from MQL
     * calls. If any errors happen, it wraps them in a MatrixException and throws it.
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param formatString a <code>String</code> value
     * @param formatArgs a <code>Map<String, String></code> argument map
     * @param whereClause The where clause for this statement
     * @param bindingMap Map of binding for the where clause
     * @param selectables a <code>StringList</code> of selectables
     * @return the raw bind data
     */
    public static Map<String, String> execWithBind(Context context, String formatString, 
                                                   Map<String, String> formatArgs, String whereClause, Map<String,
                                                   String> bindingMap, StringList selectables)
            throws MatrixException {
        return execWithBind(context, processWhereMap(formatString, formatArgs, whereClause, bindingMap), formatArgs, selectables);
    }

    /**
     * This method prevents the need for callers having to strip off the newline character returned from MQL
     * calls. If any errors happen, it wraps them in a MatrixException and throws it.
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param formatString a <code>String</code> value
     * @param formatArgs a <code>StringList</code> of format arguments
     * @param selectables a <code>StringList</code> of selectables
     * @return the raw bind data
     */
    public static Map<String, String> execWithBind(Context context, String formatString, StringList formatArgs,
                                         StringList selectables) throws MatrixException {
    	MQLExecWithBindParams params = MQLExecWithBindParams.getParams().setCmd(formatString).setArgs(formatArgs).setSelects(selectables);
    	return execWithBind(context, params);
    }

    /**
     * This method prevents the need for callers having to strip off the newline character returned from MQL
     * calls. If any errors happen, it wraps them in a MatrixException and throws it.
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param params a <code>MQLExecWithBindParams</code> value
     * @return the raw bind data
     */
    public static Map<String, String> execWithBind(Context context, MQLExecWithBindParams params)
    throws MatrixException {
    	StringList formatArgs = params.getArgs();
    	StringList selectables = params.getSelects();
        StringList formatArgsTextCopy = new StringList(formatArgs);
        formatArgsTextCopy.addAll(selectables);
        formatArgsTextCopy.add(BIND_SEP);
        String selectClause = buildSpec(formatArgs.size(), selectables);
        String result = MQLCommand.exec(context, String.format("%s select %s dump $%d", params.getCmd(), selectClause, 
                                                                formatArgsTextCopy.size()), formatArgsTextCopy);
        return bindData(result, params);
    }

    /**
     * This method prevents the need for callers having to strip off the newline character returned from MQL
     * calls. If any errors happen, it wraps them in a MatrixException and throws it.
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param formatString a <code>String</code> value
     * @param formatArgs a <code>String[]</code> of format arguments
     * @param selectables a <code>StringList</code> of selectables
     * @return the raw bind data
     */
    public static Map<String, String> execWithBind(Context context, String formatString, String[] formatArgs,
                                            String... selectables) throws MatrixException {
        return execWithBind(context, formatString, StringList.create(formatArgs),
                            StringList.create(selectables));
    }

    /**
     * This method prevents the need for callers having to strip off the newline character returned from MQL
     * calls. If any errors happen, it wraps them in a MatrixException and throws it.
     *
     * Allows you to get back a list of bindings from the database. List<Map<String, String>> represents List of row, 
     * that each row being map containing keys and values.
     *
     * The following example of execWithBindList function demonstrates exec both with numerically indexed arguments
     * and the example of executing a where statement involving bind arguments:
     *
     * <pre>
     * {@code
     * private String flEnc(String id) throws MatrixException
     * {
     *  List<Map<String, String>> _lst = MQLCommand.execWithBindList(context, 
     *                                               "print bus $1 ${query} ${select}", 
     *                                               new String[] {id}, new String[]{"id", "type", "name"});
     *  Map<String, String> _ret = _lst.get(0);
     *  return _ret.get("id");
     * }
     *
     * private String flEnc(String id) throws MatrixException {
     *  List<Map<String, String>> _lst = MQLCommand.execWithBindList(context,
     *                                          "query bus ${types} ${name} where ${value}",
     *                                          new HashMap<String, String>() {{ 
     *                                                              put("types", BUS_TYPE);
     *                                                              put("name", name);
     *                                                              put("value", "${ATTRIBUTE[Value]}" == value); 
     *                                                      }},
     *                                          new StringList("id"));
     * return _lst.get(0)
     * }
     * }
     * </pre>
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param formatString a <code>String</code> value
     * @param formatArgs a <code>String[]</code> of format arguments
     * @param selectables a <code>StringList</code> of selectables
     * @return bind data as list of rows, with each row represented by Map
     */
    public static List<Map<String, String>> execWithBindList(Context context, String formatString, String[] formatArgs,
            String... selectables) throws MatrixException {
    	return execWithBindList(context, formatString, StringList.create(formatArgs),StringList.create(selectables));
    }

    
    /**
     * This method does a lookup in a map and replaces all parameter in a string of form "${key}" 
     */
    public static List<Map<String, String>> execWithBindList(Context context, String formatString, Map<String, String> replacementArgs,
                                                             StringList selectables) throws MatrixException {
        Pair<String, StringList> data = convertCmdFromMapArgs(formatString, replacementArgs);
        return execWithBindList(context, data.getKey(), data.getValue(), selectables);
    }

    public static List<Map<String, String>> execWithBindList(Context context, String formatString, Map<String, String> replacementArgs, 
                                                             String whereClause, Map<String, String> whereArgs,
                                                             StringList selectables) throws MatrixException {
        return execWithBindList(context, processWhereMap(formatString, replacementArgs, whereClause, whereArgs), replacementArgs , selectables);
    }

    public static List<Map<String, String>> execWithBindList(Context context, String format, StringList args,
    		StringList selects) throws MatrixException {
        return execWithBindList(context, MQLExecWithBindParams.getParams().setCmd(format).setArgs(args).setSelects(selects));
    }
    
    /**
     * This method prevents the need for callers having to strip off the newline character returned from MQL
     * calls. If any errors happen, it wraps them in a MatrixException and throws it.
     *
     * Allows you to get back a list of bindings from the database. List<Map<String, String>> represents List of row, 
     * that each row being map containing keys and values.
     *
     * The following example of execWithBindList function demonstrates exec both with numerically indexed arguments
     * and the example of executing a where statement involving bind arguments:
     *
     * <pre>
     * {@code
     * private String flEnc(String id) throws MatrixException
     * {
     *  List<Map<String, String>> _lst = MQLCommand.execWithBindList(context, 
     *                                               "print bus $1 ${query} ${select}", 
     *                                               new String[] {id}, new String[]{"id", "type", "name"});
     *  Map<String, String> _ret = _lst.get(0);
     *  return _ret.get("id");
     * }
     *
     * private String flEnc(String id) throws MatrixException {
     *  List<Map<String, String>> _lst = MQLCommand.execWithBindList(context,
     *                                          "query bus ${types} ${name} where ${value}",
     *                                          new HashMap<String, String>() {{ 
     *                                                              put("types", BUS_TYPE);
     *                                                              put("name", name);
     *                                                              put("value", "${ATTRIBUTE[Value]}" == value); 
     *                                                      }},
     *                                          new StringList("id"));
     * return _lst.get(0)
     * }
     * }
     * </pre>
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param params a <code>MQLExecWithBindParams</code> value
     * @return bind data as list of rows, with each row represented by Map
     */
    public static List<Map<String, String>> execWithBindList(Context context, MQLExecWithBindParams params)
            throws MatrixException {

        List<Map<String, String>> result = new ArrayList<>();
        StringList formatArgsTextCopy = new StringList(params.getArgs());
        StringList args = params.getArgs();
        StringList selects = params.getSelects();
        formatArgsTextCopy.addAll(selects);
        formatArgsTextCopy.add(BIND_SEP);

        String pattern = "";
        for (int i = 0; i < selects.size(); i++) {
        	pattern = pattern + " $" + (args.size() + i + 1) + " ";
        }

        String cmd = exec(context, String.format("%s select %s dump $%d", params.getCmd(), pattern, formatArgsTextCopy.size()), formatArgsTextCopy.toArray(new String[0]));

        for (String line : cmd.split("\n")) {
            if (!line.isEmpty()) {
          	  result.add(bindData(line, params));
            }
        }
        
        return result;
    }

    /**
     * Allows you to bind the data of the form referred by selectables and separated by BIND_SEP. Note the
     * selectable names rely on those able to be split, i.e. attribute names cannot be used, rather their physical names. 
     * @param line a <code>String</code> containing the binding data
     * @param selectables a <code>String []</code> selectables
     * @return the parsed bind data
     */
    public static Map<String, String> bindData(String line, String... selectables) {   	
    	return bindData(line, MQLExecWithBindParams.getParams().setSelects(StringList.create(selectables)));
    }
    
    public static Map<String, String> bindData(String line, String sep, String... selects) {   	
    	return bindData(line, MQLExecWithBindParams.getParams().setSep(sep).setSelects(StringList.create(selects)));
    }
    
    /**
     * Allows you to bind the data of the form referred by selectables and separated by the separator of the params.
     * Note the selectable names rely on those able to be split, i.e. attribute names cannot be used, rather their
     * physical names. 
     * @param line a <code>String</code> containing the binding data
     * @param params a <code>MQLExecWithBindParams</code> with the selectables, separator and offset
     * @return the parsed bind data
     */
    public static Map<String, String> bindData(String line, MQLExecWithBindParams params) {
        List<String> asList = Arrays.asList(line.split(Pattern.quote(params.getSep())));
        Map<String, String> returner = new HashMap<>();
        int offset = params.getOffset();
        StringList selects = params.getSelects().copyOf();
        if (offset > 0) {
        	for (int i = 0; i < offset; i++) {
        		selects.add(i, "dummy_" + i);
        	}
        }
        Iterator<String> i = selects.iterator();
        int items = 0;
        String currentItem = "";
        for (String s : asList) {
            if (i.hasNext()) {
                items++;
                currentItem = i.next();
                returner.put(currentItem, s);
            }
        }
        if (offset > 0) {
        	for (int iOff = 0 ; iOff < offset; iOff++) {
        		returner.remove("dummy_" + iOff);
        	}
        }

        // surplus values belong to the last select
        if (items < asList.size())
        	returner.put(currentItem, String.join(params.getSep(), asList.subList(items - 1, asList.size())));

        while (i.hasNext()) {
        	returner.put(i.next(), "");
        }

        return returner;
    }

    /**
     * Return a kernel date string, given a Date to format using the
     * kernel format.
     * 
     * @param date Date to format
     * @return formatted Date
     */
    public static String getKernelDateString(Date date) {
        synchronized (formatter) {
            return formatter.format(date);
        }
    }

    /**
     * This method prevents the need for callers having to strip off the newline character returned from MQL
     * calls. If any errors happen, it wraps them in a MatrixException and throws it.
     *
     * The following example of exec function demonstrates exec both with numerically indexed arguments
     * and the example of executing a where statement involving arguments:
     *
     * <pre>
     * {@code
     * private String flEnc(String id) throws MatrixException
     * {
     *  return MQLCommand.exec(context, "print bus $1", new String[] {id});
     * }
     *
     * private String flEnc(String id) throws MatrixException {
     *  return MQLCommand.exec(context, "query bus 'typeDef47' * where 'id == "+id+"'" 
     *                         , StringList.create(new String[] {id}));
     * }
     * }
     * </pre>
     * 
     * @param context the eMatrix <code>Context</code> object
     * @param formatString a <code>String</code> value
     * @param strs the command arguments
     * @return the result from the command
     */
    public static String exec(Context context, String formatString, StringList strs) throws MatrixException {
        return exec(context, formatString, strs.toArray(new String[0]));
    }
    
    /**
     * Parse the given command an its arguments from the map, converting the parameters in to numerically indexed
     * parameters according to the order they are encountered in and substitute them with actual values
     * 
     * @param formatString
     * @param args
     * @return
     * @throws MatrixException
     */
    private static Pair<String, StringList> 
            convertCmdFromMapArgs(String formatString, Map<String, String> args) throws MatrixException
    {
      StringList outValues = new StringList();
      int argIndex = 1;
      String returner = "";
      while (true) {
        int i = formatString.indexOf("${");
        if (i < 0) {
          returner += formatString;
          break;
        } else {
          // we have a parameter in formatString
          int j = formatString.indexOf("}", i);
          if (j < 0 || i >= j) {
            throw new MatrixException("Bad expression: '" + formatString + "'");
          } else {
            String key = formatString.substring(i+2, j);
            if (args.containsKey(key)) {
              outValues.add(args.get(key));
              returner += formatString.substring(0, i) + "$" + argIndex++;
              formatString = formatString.substring(j+1);
            } else {
              throw new MatrixException("Passed in map does not contain key '" + key + "' specified in: " + formatString);
            }
          }
        }
      }
      return Pair.make(returner, outValues);
    }
    
    private static String convertWhereClause(String whereClause, Map<String, String> args) throws MatrixException
    {
      String returner = "";
      while (true) {
        int i = whereClause.indexOf("${");
        if (i < 0) {
          returner += whereClause;
          break;
        } else {
          // we have a parameter in whereClause
          int j = whereClause.indexOf("}", i);
          if (j < 0 || i >= j) {
            throw new MatrixException("Bad expression: '" + whereClause + "'");
          } else {
            String key = whereClause.substring(i+2, j);
            if (args.containsKey(key)) {
              // the value is passed as one quoted constant, never as part of the expression
              String value = args.get(key), quote = value.contains("\"") ? "'" : "\"";
              if (value.contains(quote)) {
                throw new MatrixException("Value for key '" + key + "' can not be quoted: " + value);
              }
              returner += whereClause.substring(0, i) + quote + value + quote;
              whereClause = whereClause.substring(j+1);
            } else {
              throw new MatrixException("Passed in map does not contain key '" + key + "' specified in: " + whereClause);
            }
          }
        }
      }
      return returner;
    }
    
    public static String execWithArgs(Context context, String formatString, StringList strs) throws MatrixException {
      return exec(context, buildCmd(formatString, strs), strs.toStringArray());
    }
    
    /** Appends a numbered placeholder for each argument after the last $n in the command, numbered from it on. */
    private static String buildCmd(String formatString, StringList strs) {
      AtomicInteger i = new AtomicInteger(0);
      Matcher in = Pattern.compile("\\$(\\d+)").matcher(formatString);
      while (in.find()) {
        i.set(Integer.parseInt(in.group(1)));
      }
      
      String s = strs.stream().skip(i.get()).map(j -> "$" + i.incrementAndGet()).collect(Collectors.toCollection(StringList::new)).join(" ");
      
      formatString = String.format("%s %s", formatString, s);
      
      return formatString;
    }
    
    /**
     * Appends the argument placeholders for the given list to the command and passes the arguments with it.
     * @param context
     * @param formatString
     * @param strs
     * @return
     * @throws MatrixException
     */
    public static String execWithArgsExpanded(Context context, String formatString, StringList strs) throws MatrixException {
        return exec(context, buildCmd(formatString, strs), strs.toStringArray());
      }
    
    /**
     * Like exec, but rethrows a MatrixException as a runtime exception, for use in lambdas.
     * @param context
     * @param format
     * @param args
     * @return
     */
    public static String lExec(Context context, String format, String... args) {
        return lExec(context, format, StringList.create(args));
    }
    
    public static String lExec(Context context, String format, StringList sl) {
        try {
            return exec(context, format, sl);
        } catch (MatrixException e) {
            throw e.getRuntime();
        }
    }

  /**
   * 
   * @param position the number of arguments that precede the selects
   * @param selects the list of strings that represent select values for an mql statement
   * @return the numbered placeholders for the selects
   */
  public static String buildSpec(int position, StringList selects) {
    String pattern = "";
    for (int i = 0; i < selects.size(); i++) {
    	pattern = pattern + " $" + (position + i + 1) + " ";
    }
    return pattern;
  }

}
