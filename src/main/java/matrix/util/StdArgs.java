/*
 * Parses command-line style arguments against a registry of named option prototypes and hands back
 * typed values. Callers register options through the add* methods, tune each returned prototype by
 * chaining calls such as setCategory, setDefault, setDelim and setDefaultList, and then call
 * process with the arguments. After that they read values with getValue, getValueList or
 * getEnumTypeList. process first appends tokens from the MX_STDARGS_CMDLINE variable and clears
 * earlier values. It then matches each "-name" token case-insensitively and converts any value
 * through a String constructor or an enumerated lookup, collecting errors along the way. Broken
 * rules print usage to stderr, which can end the JVM. Defaults are stored per category, and
 * -defaultCategory chooses which category each option reads from.
 */
package matrix.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.JPOSupport;

/**
 * Commnand line Arguments framework
 */
@SuppressWarnings("unchecked")
public class StdArgs {

    boolean _errorOccured = false;
    /**
     * Option name without the leading dash, mapped to its prototype. Iteration order is
     * unspecified, so usage sorts by name itself.
     */
    private Map<String, ArgPrototype<?>> _args = new HashMap<String, ArgPrototype<?>>();
    /**
     * Filled by process and by findValue conversions, emptied at the start of each process, and
     * printed by usage.
     */
    private ArrayList<String> _errors = new ArrayList<>();
    private String _progName;
    /**
     * When set, usage ends the JVM with status 1 unless it runs on a JPO thread.
     */
    private boolean _exitWhenDone = false;
    /**
     * When true, unknown dash options are kept in _extraArgs instead of being reported, and
     * leftover bare tokens are not an error.
     */
    private boolean _expectExtraArgs = false;

    public void setExpectExtraArgs(boolean b) {
        _expectExtraArgs = b;
    }

    /**
     * Printed after " <args>" on the generated usage line.
     */
    private String _extraArgsDesc = "";

    public void setExpectExtraArgs(String desc) {
        setExpectExtraArgs(true, desc);
    }

    public void setExpectExtraArgs(boolean b, String desc) {
        _expectExtraArgs = b;
        _extraArgsDesc = desc;
    }

    /**
     * Receives every token that does not start with "-". When extra args are expected, it also
     * receives unknown options.
     */
    private StringList _extraArgs = StringList.create();

    /**
     * Create a StdArgs object
     * @param progName Name of the program that will use this builder (for usage method)
     * @param exitWhenDone Exit when a mandatory argument isnt present.
     * @param expectExtraArgs Do not throw an error if there are extra args
     * at the end of the argument list
     * @param showHelp If TRUE, then print '-? or -help' which triggers Usage content
     */
    public StdArgs(String progName, boolean exitWhenDone, boolean expectExtraArgs, boolean showHelp) {
        // Delegates to the three-argument constructor and then overrides the help flag, which
        // defaults to true.
        this(progName, exitWhenDone, expectExtraArgs);
        _showHelp = showHelp;
    }

    /**
     * When true, process treats -? and -help as a request for usage, and usage lists that option.
     */
    private boolean _showHelp = true;

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Joins the list given to the last process call, including any tokens appended from the
        // environment variable. It has no value to join until process has run.
        return _processedArgs.join(" ");
    }

    private StringList _processedArgs;

    public ArgPrototype<String> addString(String name, boolean mandatory) {
        return addString(name, null, mandatory);
    }

    public ArgPrototype<String> addString(String name, String desc, boolean mandatory) {
        // Takes a value, so process consumes the following token. The "" default is stored under
        // DEFAULT_CATEGORY because a new prototype has no other current category.
        ArgPrototype<String> p = new ArgPrototype<>(name, desc, String.class, true, mandatory);
        return addArg(name, p).setDefault("");
    }

    /**
     * Create a named list of arg 
     * @param <R> The type of the arguments in the list
     * @param name The name of the option <namme> [<value1> <value2>...]
     * @param desc Used in usage
     * @param mandatory If Arg is present then its mandatory
     * @param type This is the the Java datatype this list represents. If a simple data type (ones
     * listed in the TYPES enum) then just pass in the - ie String typeName = new
     * String()
     * @return
     */
    public <R> ArgPrototype<R> addList(String name, String desc, boolean mandatory, Object type) {
        // type must equal one of the TYPES sentinels, for example StdArgs.STRING or
        // StdArgs.INTEGER. Any other string or number is rejected here.
        if (!TYPES.exists(type)) {
            throw new RuntimeException("Invalid type specified for arg type: " + type.getClass());
        }
        // r is a plain Object, so asSubclass always succeeds and the prototype's type is simply
        // the sentinel's runtime class. For example, STRING gives String and INTEGER gives the
        // boxed Integer. No default is set, so reading the option when it is absent depends on
        // getValue(key, default) or getValueList.
        R r = (R) new Object();
        ArgPrototype<R> p = new ArgPrototype<R>(name, desc, (Class<R>) type.getClass().asSubclass(r.getClass()),
                true, mandatory);
        _args.put(name, p);
        return p;
    }

    public ArgPrototype<String> addStringList(String name, String desc, boolean mandatory) {
        // Splitting on commas happens in setValue whenever the delimiter is present, so no extra
        // list flag is needed.
        return addList(name, desc, mandatory, STRING);
    }

    public ArgPrototype<Boolean> addBoolean(String name, boolean mandatory) {
        return addBoolean(name, null, mandatory);
    }

    public ArgPrototype<Boolean> addBoolean(String name, String desc, boolean mandatory) {
        // Takes no value: the option's presence records TRUE through setBooleanValue, and false is
        // the default.
        ArgPrototype<Boolean> p = new ArgPrototype<>(name, desc, Boolean.class, false, mandatory);
        return addArg(name, p).setDefault(false);
    }

    /**
     * A later registration under the same name replaces the earlier prototype.
     */
    private <S> ArgPrototype<S> addArg(String name, ArgPrototype<S> arg) {
        _args.put(name, arg);
        return arg;
    }

    public void clearArgs() {
        _args.clear();
    }

    public ArgPrototype<Date> addDate(String name, String desc, boolean mandatory) {
        ArgPrototype<Date> p = new ArgPrototype<>(name, desc, Date.class, true, mandatory);
        return addArg(name, p);
    }

    /**
     * Sentinel path ".", used as the file default. printDefault hides it and TYPES maps it to
     * File::new.
     */
    static public final File FILE = new File(".");

    public ArgPrototypeFile addDir(String name, String desc, boolean mandatory, boolean allowEmpty) {
        // No default is set for directories. allowEmpty only silences the missing-directory error
        // that findValue raises for mandatory options.
        ArgPrototypeFile arg = new ArgPrototypeFile(name, desc, true, mandatory);
        arg._allowEmpty = allowEmpty;
        return (ArgPrototypeFile) addArg(name, arg);
    }

    public ArgPrototypeFile addFile(String name, String desc, boolean mandatory) {
        ArgPrototypeFile  p = new ArgPrototypeFile(name, desc, false, mandatory);
        // With "." as the default, a file option that was not given still returns a File, and
        // usage prints no default for it.
        p.setDefault(FILE);
        return (ArgPrototypeFile) addArg(name, p);
    }

    /**
     * File option that checks on disk whether the path exists while each value is converted.
     */
    public class ArgPrototypeFile extends ArgPrototype<File> {

        private boolean _isDir=false;
        private boolean _allowEmpty = false;
        private boolean _mustExist = false;

        public ArgPrototypeFile(String name, String desc, boolean isDir, boolean mandatory) {
            super(name, desc, File.class, true, mandatory);
            _isDir = isDir;
        }
        
        /**
         * A missing path adds an error only for mandatory options. A mandatory file returns null,
         * while a mandatory directory still returns its File unless allowEmpty is set. Example: a
         * mandatory file "x.txt" that does not exist gives an error and null, or "." when
         * mustExist is on.
         */
        public File findValue(String value) {
            File f = new File(value);
            if (!f.exists()) {
                if (_mandatory) {
                    if (!_isDir) {
                        _errors.add("Error processing value for '" + _name + "' file: " + value + " does not exists");
                        f = null;
                    } else if (!_allowEmpty) {
                        _errors.add("Error processing value for '" + _name + "' directory '" + value
                                + "' does not exist");
                    }
                }
                // Runs after the mandatory checks, so any missing path, mandatory or not, becomes
                // ".".
                if (_mustExist) {
                    f=FILE;
                }
            }
            return f;
        }

        public ArgPrototypeFile mustExist(boolean value) {
            _mustExist=value; return this;
        }
    }

    /**
     * Uses the base prototype, so there are no existence checks, and without a default
     * getValue(key) throws when the option is absent.
     */
    public ArgPrototype<File> addFileList(String name, String desc, boolean mandatory) {
        ArgPrototype<File> p = new ArgPrototype<>(name, desc, File.class, true, mandatory);
        return addArg(name, p);
    }

    public ArgPrototype<Integer> addInteger(String name, String desc, boolean mandatory) {
        // Values go through the Integer(String) constructor. A non-numeric value adds a "bad
        // value" error, and 0 is the default.
        ArgPrototype<Integer> p = new ArgPrototype<>(name, desc, Integer.class, true, mandatory);
        return addArg(name, p).setDefault(0);
    }

    /**
     * Sentinels that identify TYPES entries. Passed as the first element to getValueList, they
     * mean "use the string default list, converted". Because they are compared by equals, a real
     * value of false or Integer.MIN_VALUE also counts as a sentinel.
     */
    static public final String STRING = "____DEFAULT___STRING____!!!!@@@";
    static public final int INTEGER = Integer.MIN_VALUE;
    static public final double DOUBLE = Double.MIN_VALUE;
    static public final boolean BOOLEAN = false;
    /**
     * Category key used when no category was chosen. In usage it is printed as "default".
     */
    static public final String DEFAULT_CATEGORY = "___DEFAULT___CATEGORY";

    /**
     * Pairs each sentinel with a String converter, which getValue(List) uses to turn default-list
     * strings into typed values.
     */
    public enum TYPES {
        STRING(StdArgs.STRING, String::new), INTEGER(StdArgs.INTEGER, Integer::valueOf), DOUBLE(StdArgs.DOUBLE,
                Double::valueOf), FILE(StdArgs.FILE, File::new), BOOLEAN(StdArgs.BOOLEAN, Boolean::valueOf);

        protected final Object _deflt;
        private Function<String, ?> _converter;

        TYPES(Object deflt, Function<String, ?> converter) {
            _deflt = deflt;
            _converter = converter;
        }

        static boolean exists(Object deflt) {
            return lookup(deflt)!=null;
        }

        /**
         * Returns the first constant whose sentinel equals the argument, or null. The comparison
         * is by equals, so a boxed Integer.MIN_VALUE matches INTEGER but a Long of the same value
         * does not.
         */
        static TYPES lookup(Object deflt) {
            return  Arrays.asList(TYPES.class.getEnumConstants()).stream().filter(p -> p._deflt.equals(deflt))
                    .findFirst().orElse(null);
        }

        Function<String, ?> getConverter() {
            return _converter;
        }
    }

    public boolean hasExtraArgs() {
        return _extraArgs.size() > 0;
    }

    /**
     * Tokens from this variable are appended after the real arguments in process, and usage shows
     * its content.
     */
    public static final String CMD_ENV_VAR = "MX_STDARGS_CMDLINE";
    /**
     * When non-null, this replaces the generated option listing in usage. Collected errors are
     * still printed afterwards.
     */
    private String _usageText = null;

    /**
     * this sets the hard coded usage text
     *
     * @param value
     *            Full instance text to display
     */
    public void setUsageText(String value) {
        _usageText = value;
    }

    /**
     * Returns "" when the option was not given. The registered default is bypassed because
     * getValue(key, default) asks for no default.
     */
    public String getStringValue(String key) {
        return getValue(key, "");
    }

    /**
     * Definition and parsed values of one option. It is an inner class so that conversion errors
     * go to the enclosing _errors and default lookups use the enclosing category choice.
     */
    public class ArgPrototype<T> {
        boolean _present;
        String _desc;
        boolean _mandatory;
        Class<T> _type;

        /**
         * Returns the Class itself, cast to T, when built with a class; otherwise it returns the
         * stored value.
         */
        public class DefaultHolder {
            private Class<T> _defEnum;
            private T _defValue;

            public DefaultHolder(Class<T> defEnum)
            {
                this._defEnum = defEnum;
            }

            public DefaultHolder(T defValue)
            {
                this._defValue = defValue;
            }

            public T getValue()
            {
                return (_defEnum != null) ? (T) _defEnum : _defValue;
            }
        }

        String _name;
        boolean _isTrue;
        private boolean _hasValue;
        /**
         * When set, findValue resolves values through this lookup instead of a String constructor.
         */
        protected EnumeratedArgs<T> _enumInst = null;

        public ArgPrototype(String name, String desc, Class<T> type, EnumeratedArgs<T> enumInst, boolean mandatory) {
            this(name, desc, type, true, mandatory);
            _enumInst = enumInst;
        }

        public ArgPrototype(String name, String desc, Class<T> type, boolean takesValue, boolean mandatory) {
            this(name, desc, type, takesValue, false, mandatory);
        }

        public ArgPrototype(String name, String desc, Class<T> type, boolean takesValue, boolean isTrue,
                boolean mandatory) {
            _name = name;
            // An empty or null description falls back to the option name, so usage always has some
            // text to show.
            _desc = (desc != null && !desc.isEmpty()) ? desc : name;
            _hasValue = takesValue;
            _mandatory = mandatory;
            _type = type;
        }

        public boolean isEnum() { return _enumInst!=null; }

        /**
         * Lists the enumerated display names, for example " [ALPHA|BETA] ". Without an enumeration
         * the result is " [] ".
         */
        public String getUsage() {
            String tmp = "";
            if (_enumInst!=null)  {
                tmp += String.join("|", _enumInst.getDisplayNames());
            }
            return String.format(" [%s] ", tmp.trim());
        }

        public boolean isMandatory() {
            return _mandatory;
        }

        public String getName() {
            return _name;
        }

        /**
         * Stores "true" as the original string, so a later getValue converts it back to TRUE
         * through the Boolean(String) constructor.
         */
        public void setBooleanValue() {
            _data.add((T) Boolean.TRUE);
            _orignalStr="true";
        }

        public String getDescription() {
            return _desc;
        }

        /**
         * Strips one pair of enclosing single or double quotes, then splits on the literal
         * delimiter. For example, '1,2' on an Integer option stores 1 and 2. Each call appends to
         * _data, so a repeated option accumulates values, while _orignalStr keeps only the last
         * one.
         */
        public void setValue(String value) {
            if (value.startsWith("'") && value.endsWith("'"))
                value = value.substring(1,value.length()-1);
            if (value.startsWith("\"") && value.endsWith("\""))
                value = value.substring(1,value.length()-1);
            _orignalStr = value;
            if (!value.contains(_delim) && !_asList) {
                _data.add(findValue(value));
            } else {
                for (String s : value.split(Pattern.quote(_delim))) {
                    _data.add(findValue(s));
                }
            }
        }

        /**
         * Converts the whole original string again rather than reading _data. For a String option
         * given "a,b", the result is "a,b"; the separate items are available from getValue(int) or
         * getValueList.
         */
        public T getValue(boolean useDefault) {
            if (_data.size() > 0)
                return findValue(_orignalStr);
            if (!useDefault)
                return null;
            return getDefault();
        }

        public boolean hasValue() {
            return _hasValue;
        }

        /**
         * Constructor for generic object - using reflection to find out
         * constructor
         * 
         * @param value
         *            string to make into object
         * @return
         */
        protected T findValue(String value) {
            // Without an enumeration, this calls the type's public single-String constructor by
            // reflection. On failure it records an error naming the simple class name, taken as
            // the last dot segment, and returns null.
            T retval = null;
            if (_enumInst != null) {
               try {
                    // lookup throws when nothing matches. That is turned into an "Unknown value"
                    // error, and null is returned.
                    retval = (T) _enumInst.lookup(value);
               } catch (RuntimeException ex) {
                   _errors.add(String.format("Unknown value '%s' for argument '%s'", value,_name));
                   return null;
               }
            } else {
                try {
                    retval = (T) _type.getConstructor(String.class).newInstance(value);
                } catch (Exception e) {
                    String[] temp = _type.getCanonicalName().split("\\.");
                    _errors.add("Error processing value for '" + _name + "' arguement - bad value: " + value
                            + " for type: " + temp[temp.length - 1]);
                }
            }
            return retval;
        }

        /**
         * Get the enumInst or Null
         *
         * @return Value stored in this.
         */
        public EnumeratedArgs<T> getEnum()
        {
            return _enumInst;
        }

        /**
         * Default value keyed by category name.
         */
        private Map<String, T> _defaults = new HashMap<>();

        /**
         * Stores the value under the current category, so setCategory("test").setDefault(v) gives
         * a default that applies only when "test" is chosen.
         */
        public ArgPrototype<T> setDefault(T value) {
            _defaults.put(_currentCategory, value);
            return this;
        }

        /**
         * The category comes from the enclosing per-option or global choice, falling back to
         * DEFAULT_CATEGORY. For example, after "-defaultCategory prod", an option with defaults
         * for default and prod returns the prod one. If neither category has a default, this
         * throws.
         */
        public T getDefault() {
            String key = StdArgs.this.getDefaultCategory(_name);
            if (!_defaults.containsKey(key)) {
                key = DEFAULT_CATEGORY;
            }
            if (!_defaults.containsKey(key)) {
                throw new RuntimeException(
                        String.format("Default for '%s' is asked, but none is set for category '%s'", _name, key));
            }
            return _defaults.get(key);
        }

        /**
         * Registers the category globally, which makes usage list it, and makes it current for
         * later setDefault and setDefaultList calls on this prototype. Call clearCategory to
         * return to the default category.
         */
        public ArgPrototype<T> setCategory(String category) {
            if (!_defaultCategories.contains(category)) {
                _defaultCategories.add(category);
            }
            _currentCategory = category;
            return this;
        }

        /**
         * Values parsed during the current process call. They are emptied at its start.
         */
        java.util.List<T> _data = new ArrayList<>();
        private String _orignalStr = "";
        /**
         * With the comma delimiter, any value containing a comma is split, even without setAsList.
         */
        private String _delim = ",";
        private Map<String, StringList> _listDefault = new HashMap<>();

        private String _currentCategory = DEFAULT_CATEGORY;
        private boolean _asList = false;

        /**
         * Parsed data wins. Otherwise the caller's list is used, and it must not be empty. If its
         * first element is a TYPES sentinel, the resolved default-list strings are converted
         * instead. Example: setDefaultList("1","2") read with StdArgs.INTEGER gives [1, 2].
         */
        private java.util.List<T> getValue(java.util.List<T> list) {
            if (_data != null && _data.size() > 0) {
                return _data;
            }
            if (list.size() == 0) {
                throw new RuntimeException("List must have a default value specified");
            }
            if (!isDefault(list.get(0)))
                return list;
            Function<String, T> converter = (Function<String, T>) TYPES.lookup(list.get(0)).getConverter();
            return getDefaultList().stream().map(converter).collect(Collectors.toList());
        }

        /**
         * Returns the i-th parsed value, in the order that setValue split and added them.
         */
        public T getValue(int i) {
            return _data.get(i);
        }

        public boolean isSet() {
            return !_data.isEmpty();
        }

        public void clear() {
            _data.clear();
        }

        public ArgPrototype<T> setDelim(String delim) {
            _delim = delim;
            return this;
        }

        public ArgPrototype<T> setDefaultList(StringList list) {
            _listDefault.put(_currentCategory, list);
            return this;
        }

        /**
         * Each default is turned into a string by concatenation and converted back with the TYPES
         * converter when read.
         */
        public ArgPrototype<T> setDefaultList(T... list) {
            return setDefaultList(
                    Arrays.asList(list).stream().map(t -> t + "").collect(Collectors.toCollection(StringList::new)));
        }

        /**
         * Resolves the category the same way as getDefault, but does not throw when no list is
         * registered for it.
         */
        public StringList getDefaultList() {
            String key = StdArgs.this.getDefaultCategory(_name);
            if (!_listDefault.containsKey(key)) {
                key = DEFAULT_CATEGORY;
            }
            return StringList.checkForNull(_listDefault.get(key));
        }

        public ArgPrototype<T> clearCategory() {
            _currentCategory = DEFAULT_CATEGORY;
            return this;
        }

        /**
         * Forces setValue down the splitting path even when the value contains no delimiter.
         */
        public ArgPrototype<T> setAsList() {
            _asList = true;
            return this;
        }
    }

    /**
     * The return type is chosen by the caller. When first is a String, or its class is a supertype
     * of String, the values are turned into a StringList through toString. For example,
     * getValueList("names", StdArgs.STRING) returns the parsed names or the default list.
     */
    public <T, R> R getValueList(String key, T first, T... others) {
        ArgPrototype<T> p = (ArgPrototype<T>) get(key);
        java.util.List<T> rest = new ArrayList();
        rest.add(first);
        rest.addAll(Arrays.asList(others));
        java.util.List<T> values = p.getValue(rest);
        java.util.List<R> retval= (java.util.List<R>) values;
        if (first.getClass().isAssignableFrom(String.class)) {
            retval = (java.util.List<R>) values.stream().map(T::toString).collect(Collectors.toCollection(StringList::new));
        }
        return (R) retval;
    }

    /**
     * Same resolution as getValueList, but without any String conversion, so the enumeration
     * constants come back directly.
     */
    public <T> java.util.List<T> getEnumTypeList(String key, T first, T... others) {
        ArgPrototype<T> p = (ArgPrototype<T>) get(key);
        java.util.List<T> rest = new ArrayList();
        rest.add(first);
        rest.addAll(Arrays.asList(others));
        return p.getValue(rest);
    }

    private boolean isDefault(Object obj) {
        return TYPES.exists(obj);
    }

    /**
     * Returns the parsed value or the registered default. It throws when the option is absent and
     * has no default, as with addDate, addDir or addList options.
     */
    public <T> T getValue(String key) {
        return (T) get(key).getValue(true);
    }

    /**
     * Ignores any registered default and returns the caller's fallback when the option was not
     * given.
     */
    public <T> T getValue(String key, T defaultValue) {
        T retval = (T) get(key).getValue(false);
        if (retval == null)
            retval = defaultValue;
        return retval;
    }

    /**
     * The lookup here is case-sensitive, even though process matches option tokens
     * case-insensitively.
     */
    public ArgPrototype<?> get(String key) {
        if (!_args.containsKey(key)) {
            throw new RuntimeException("Unknown arguement name:" + key);
        }
        return  _args.get(key);
    }

    public StringList getExtraArgs() {
        return _extraArgs;
    }

    /**
     * Lists the leftover tokens on stderr and then prints usage, which may end the JVM.
     */
    private void extraArgsError() {
        System.err.println("\nUnexpected args:");
        for (String a : _extraArgs) {
            System.err.print(a + " ");
        }
        usage();
    }

    /**
     * Returns usage's result, which is false whenever the JVM is not ended.
     */
    private boolean missingValue(ArgPrototype<?> p) {
        _errors.add("Missing argument value: " + p.getName());
        return usage();
    }

    /**
     * Writes everything to stderr. Mandatory options come first, then optional ones, each group
     * sorted by name, and the collected errors follow. It always returns false, so callers can
     * write "return usage()".
     */
    public boolean usage() {
        String envVar = getArgsEnvVar();
        if (!envVar.isEmpty()) {
            System.err.println(String.format("NOTE: the %s variable is set to:%s", CMD_ENV_VAR, envVar));
        }

        System.err.print("\nUsage: " + _progName);
        if (_usageText != null) {
            System.err.println("\n" + _usageText);
        } else {
            if (_args.values().size() > 0)
                System.err.print(" <args>");
            if (!_extraArgsDesc.isEmpty()) {
                System.err.print(" " + _extraArgsDesc);
            }
            System.err.println();
            if (_showHelp || _args.values().size() > 0) {
                System.err.println("\nArgs: ");
            }
            if (_showHelp) {
                System.err.println("\t[ -?] || [ -help]\t Show Usage");
            }
            // The first entry is always DEFAULT_CATEGORY, so only categories added by setCategory
            // are listed.
            if (_defaultCategories.size() > 1) {
                System.err.println("\t[ -defaultCategory "
                        + StringList.create(_defaultCategories.subList(1, _defaultCategories.size())).join("|") + "]");
            }
            _args.values().stream().filter(p -> p.isMandatory()).sorted(Comparator.comparing(ArgPrototype::getName))
                    .forEach(p -> {
                        System.err.print("\t");
                        System.err.print("-" + p.getName());
                        if (p.isEnum()) {
                            System.err.print(p.getUsage());
                        } else if (p.hasValue()) {
                            System.err.print(" value");
                        }
                        System.err.println("\t" + p.getDescription());
                    });
            _args.values().stream().filter(p -> !p.isMandatory()).sorted(Comparator.comparing(ArgPrototype::getName))
                    .forEach(p -> {
                        System.err.print("\t");
                        if (!p.isMandatory())
                            System.err.print("[ ");
                        System.err.print("-" + p.getName());
                        if (p.isEnum()) {
                            System.err.print(p.getUsage());
                        } else if (p.hasValue()) {
                            System.err.print(" value");
                        }

                        // Optional defaults appear as, for example, "{default:0,test:5}". Entries
                        // that printDefault turns into "", such as the "." file default, are
                        // dropped.
                        if (p._defaults.size() > 0) {
                            StringList list = p._defaults.entrySet().stream().map(entry -> printDefault(entry, p))
                                    .filter(StdArgs.<String>predicate(s -> s.isEmpty()).negate()).collect(Collectors.toCollection(StringList::new));

                            if (!list.isEmpty()) {
                                System.err.print(String.format("\t {%s}", list.join(",")));
                            }
                        }
                        System.err.print(" ]");
                        System.err.println("  " + p.getDescription());
                    });
        }
        if (_errors.size() > 0) {
            System.out.println("\n");
            for (String s : _errors) {
                System.err.println("Error: " + s);
            }
        }
        if (_exitWhenDone && !JPOSupport.isJPOThread()) {
            System.exit(1);
        }
        return false;
    }

    /**
     * Gives the lambda a declared type so that negate() can be called on it.
     */
    private static <T> Predicate<T> predicate(Predicate<T> p) {
        return p;
    }

    /**
     * Integer.MAX_VALUE is shown as "infinity", the FILE sentinel yields "" so it is hidden, and
     * DEFAULT_CATEGORY is shown as "default".
     */
    private String printDefault(Map.Entry<String, ?> entry, ArgPrototype<?> p) {
        Object value = entry.getValue();
        String text = value.toString();
        if (p._type.isAssignableFrom(Integer.class) && ((Integer) value).equals(Integer.MAX_VALUE)) {
            text = "infinity";
        } else if (p._type.isAssignableFrom(File.class) && value.equals(FILE)) {
            return "";
        }
        String key = entry.getKey();
        if (key.equals(DEFAULT_CATEGORY)) {
            key = "default";
        }
        return String.format("%s:%s", key, text);
    }

    /**
     * Option name mapped to a category name. The DEFAULT_CATEGORY key holds the global choice, and
     * process resets the map each run.
     */
    private Map<String, String> _defaults = new HashMap<>();

    /**
     * Uses a per-option choice when one exists, otherwise the global one. Before process has run,
     * the map is empty and null is returned, which the prototypes then treat as DEFAULT_CATEGORY.
     */
    public String getDefaultCategory(String p) {
        if (_defaults.containsKey(p)) {
            return _defaults.get(p);
        } else {
            return _defaults.get(DEFAULT_CATEGORY);
        }
    }

    /**
     * Takes space-separated records. "name:cat" applies to one option and a bare "cat" sets the
     * global choice, so "prod depth:test" sends depth to test and everything else to prod. A
     * record such as "a:b:c" throws.
     */
    public void setDefaultCategory(String optList) {
        String[] records = optList.split(" ");
        for (String rec : records) {
            if (rec.contains(":")) {
                String[] keys = rec.split(":");
                if (keys.length != 2) {
                    throw new RuntimeException("Default value: " + rec + " is not in the optName:defltName");
                }
                _defaults.put(keys[0], keys[1]);
            } else {
                _defaults.put(DEFAULT_CATEGORY, rec);
            }
        }
    }

    /**
     * Categories registered through setCategory, always starting with DEFAULT_CATEGORY.
     */
    private StringList _defaultCategories = StringList.create(DEFAULT_CATEGORY);

    public StdArgs(Object o) {
        // Names the program after the object's class, with no exit and no extra args allowed.
        this(o.getClass());
    }

    public StdArgs(Class<?> cls) {
        this(cls.getName(), false, false);
    }

    /**
     * Create an object to use standard arguments
     * 
     * @param progName
     *            Name of the programs using this
     * @param exitWhenDone
     *            Should this always quit with usage or leave it up to the
     *            calling program
     * @param expectExtraArgs
     *            Is it ok to pass in list of arguments.
     */
    public StdArgs(String progName, boolean exitWhenDone, boolean expectExtraArgs) {
        _progName = progName;
        _exitWhenDone = exitWhenDone;
        _expectExtraArgs = expectExtraArgs;
    }

    /**
     * Create a StdArgs object from another StdArgs
     *
     * @param progName
     *            Name of the program that will use this builder (for usage
     *            method)
     * @param other
     *            the source of the arguments (to pull prototypes from)
     */
    public StdArgs(String progName, StdArgs other) {
        // putAll copies references, so both instances share the same prototypes, and processing
        // either one changes the values the other reads.
        _progName = progName;
        _args.putAll(other._args);
    }

    /**
     * Create a Simple Argument handler where its assumed extra arguments are
     * invalid
     */
    public StdArgs() {
        // Uses the class of the stack frame two levels up, which is normally the code that calls
        // this constructor.
        _progName = Thread.currentThread().getStackTrace()[2].getClassName();
    }

    public void setProgramName(String progName) {
        _progName = progName;
    }

    /**
     * Set the list of command line args and do a first pass at processing.
     * 
     * @param args
     *            String array as its passed in from main(String[] args)
     * @return return code cannot exit based on mandatory rules being broken
     *         unless the exitWhenDone boolean is set in constructor
     */
    public boolean process(String... args) {
        return process(StringList.create(args));
    }

    public void setExitWhenDone() {
        _exitWhenDone = true;
    }

    /**
     * Set the list of command line args and do a first pass at processing.
     *
     * @param list
     *            Arg stringlist
     * @return return code cannot exit based on mandatory rules being broken
     *         unless the exitWhenDone boolean is set in constructor
     */
    public boolean process(StringList list) {
        // Resets the errors, extra args and per-run category choices, so each call parses from
        // scratch.
        _errors.clear();
        _extraArgs.clear();
        _processedArgs = list;
        // Without this reset, a -defaultCategory from an earlier run would keep affecting later
        // runs.
        _defaults.clear();
        _defaults.put(DEFAULT_CATEGORY, DEFAULT_CATEGORY);

        String env = getArgsEnvVar();
        if (!env.isEmpty()) {
            // Each match is either a double-quoted run or a word up to the next whitespace. The
            // quotes are then dropped and the group is added as one token. Tokens are
            // added after the real arguments, and this is the same list stored for toString.
            Matcher m = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(env);
            while (m.find()) {
                list.add(m.group(1).replace("\"", ""));
            }
        }

        // Empties the parsed values so that repeated process calls do not accumulate them.
        for (ArgPrototype<?> arg : _args.values()) {
            arg.clear();
        }
        for (int index = 0; index < list.size(); index++) {
            if (!list.get(index).startsWith("-")) {
                _extraArgs.add(list.get(index));
                continue;
            }

            // help me please - print out this arrgh!
            if (_showHelp && (list.get(index).equals("-?") || list.get(index).equals("-help"))) {
                return usage();
            }
            // Matched exactly and case-sensitively. It consumes the next token, and if that token
            // is missing an error is recorded and scanning stops.
            if (list.get(index).equals("-defaultCategory")) {
                if (list.size() <= ++index) {
                    _errors.add("Argument value for key: defaultCategory is missing");
                    break;
                }
                setDefaultCategory(list.get(index));
                continue;
            }
            boolean foundArg = false;
            for (String key : _args.keySet()) {
                // Case-insensitive, so "-DEPTH" matches the option "depth". If two names differ
                // only in case, whichever the HashMap yields first wins.
                if (("-" + key).equalsIgnoreCase(list.get(index))) {
                    foundArg = true;
                    ArgPrototype<?> arg = _args.get(key);
                    if (arg.hasValue()) {
                        // This break leaves only the key loop. The index is already on the last
                        // token, so scanning ends anyway.
                        if (list.size() <= (index + 1)) {
                            _errors.add("Argument value for key: " + key + " is missing");
                            break;
                        }
                        // The next token is taken even if it starts with "-": "-name -x" sets name
                        // to "-x".
                        arg.setValue(list.get(index + 1));
                        index++;
                    } else {
                        arg.setBooleanValue();
                    }
                    break; // munch the key + value
                }
            }
            if (!foundArg) {
                if (_expectExtraArgs)
                    _extraArgs.add(list.get(index));
                else
                    _errors.add("Option " + list.get(index) + " is unexpected");
            }
        }
        // Errors, including conversion failures from findValue, stop processing here, before the
        // mandatory checks.
        if (_errors.size() > 0) {
            return usage();
        }
        // Only the first missing mandatory option, in map order, is reported.
        for (ArgPrototype<?> arg : _args.values()) {
            if (arg.isMandatory() && !arg.isSet()) {
                return missingValue(arg);
            }
        }
        // Leftover bare tokens are reported only after every other check has passed.
        if (!_expectExtraArgs && _extraArgs.size() > 0) {
            extraArgsError();
            return false;
        }
        return true;
    }

    private String getArgsEnvVar() {
        // The process environment comes first. The matrix environment, read through an anonymous
        // context, is consulted only on a JPO thread when the variable is unset. The result is ""
        // rather than null when neither provides it.
        String values = System.getenv().get(CMD_ENV_VAR);
        try {
            if (values == null  && JPOSupport.isJPOThread()) {
                // fall back to the matrix environment when running inside a JPO
                Context ctx = Context.getAnonymousContext();
                values = Environment.getValue(ctx, CMD_ENV_VAR);
            }
        } catch (MatrixException e) {
            throw new RuntimeException("bad env variable setting: " + values);
        }
        if (values == null)
            values = "";
        return values;
    }

    @FunctionalInterface
    public interface Converter<T> {
        public T convert(String s);
    }

    /**
     * Implemented by an enum. lookup and getValues read the constants through
     * getClass().getEnumConstants().
     */
    public interface EnumeratedArgs<T> {
        /**
         * Display names come from getValues, so constants whose name starts with "__" are hidden
         * from usage.
         */
        default StringList getDisplayNames() {
            return getValues(EnumeratedArgs.class).stream().map(e -> e.toString())
                    .collect(Collectors.toCollection(StringList::new));
        }

        default T lookup(String name) {
            return lookup(name,1);
        }
        /**
         * A negative start compares whole names case-insensitively; otherwise only the first start
         * characters are compared. With ALPHA and BETA, "b" and "bogus" both give BETA. With no
         * match, or a name shorter than start, the resulting exception is wrapped in a
         * RuntimeException.
         */
        default T lookup(String name, int start) {
            try {
                return (T) Arrays.asList(getClass().getEnumConstants())
                        .stream()
                        .filter(t -> {
                            String tt = t.toString();
                            if (start<0)
                                return tt.equalsIgnoreCase(name);
                            else {
                                String token = name.substring(0,start);
                                return tt.substring(0, start)
                                        .equalsIgnoreCase(token);
                            }
                        })
                        .collect(Collectors.toList())
                        .get(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The class argument is ignored. Constants whose toString starts with "__" are left out.
         */
        default <R> java.util.List<R> getValues(Class<R> c) {
            return (java.util.List<R>) Arrays.asList(getClass().getEnumConstants()).stream()
                    .filter(t -> !t.toString().startsWith("__"))
                    .collect(Collectors.toList());
        }
    }

    public <R> ArgPrototype<R> addEnumType(String key, String desc, Class<R> cls, EnumeratedArgs<R> inst,
            boolean mandatory) {
        // The prototype takes a value, resolves it through inst.lookup, and has no default.
        ArgPrototype<R> p = new ArgPrototype<R>(key,desc,cls,inst,mandatory);
        return addArg(key, p);
    }

    public <R> ArgPrototype<R> addEnumTypeList(String key, String desc, Class<R> cls, EnumeratedArgs<R> inst,
            boolean mandatory) {
        // Builds the same prototype as addEnumType. Multiple values come from delimiter splitting
        // in setValue and are read with getEnumTypeList.
        ArgPrototype<R> p = new ArgPrototype<R>(key,desc,cls,inst,mandatory);
        return addArg(key, p);
    }
}
