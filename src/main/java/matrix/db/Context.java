package matrix.db;

import com.calnera.jdl.MatrixSession;
import com.calnera.jdl.MatrixSessionFactory;
import com.calnera.jdl.StackTrace;
import com.calnera.jdl.bosClientTaskEn;
import com.calnera.jdl.bosClientTaskSt;
import com.calnera.jdl.bosContext;
import com.calnera.jdl.bosContextSetSt;
import com.calnera.jdl.bosInterface;
import com.calnera.jdl.bosStatusSt;
import com.calnera.jdl.bosTransactionInfoSt;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.util.ContextLifecycleListener;
import matrix.util.MatrixException;
import matrix.util.MatrixWarning;
import matrix.util.StringList;

public class Context implements
        Serializable, AutoCloseable
{
    private static boolean kernelChecked = false;
    private static Class<?> kernelClass = null;
    private static Object lock = new Object();
    private static StringList _originTraceTenants = new StringList();
    static boolean _contextListenerChange = true;
    static boolean _tracePageOriginAll = true;

    public static void setDebug(boolean b)
    {
         _tracePageOriginAll = b;
    }
    public static void setDebugTenant(boolean b,String tenant)
    {
        synchronized (_originTraceTenants)
        {
            int i = _originTraceTenants.indexOf(tenant);
            // Adding an existing tenant or removing an absent one does nothing.
            if( i == -1 && b )
                _originTraceTenants.add( tenant );
            else if( i > -1 && !b )
                 _originTraceTenants.remove( tenant );
        }
    }
    
    private static final long serialVersionUID = 1L;

    boolean _tracePageOriginSingle = false;
    public static final int TRANSACTION_TYPE_INACTIVE = 0;
    public static final int TRANSACTION_TYPE_READ	   = 1;
    public static final int TRANSACTION_TYPE_UPDATE	  = 2;
    public static final int TRANSACTION_TYPE_ABORTING = 3;
    private static final String REQUEST_COOKIE = "requestCookie";
    /**
     * Enumeration used to express transaction type
     * when attempt is made to get transaction type,
     * these are the possible values
     * <p><dl>
     * <dt> TRANSACTION_TYPE_INACTIVE <dd> possible result from getTransactionInfo
     * <dt> TRANSACTION_TYPE_READ <dd> possible result from getTransactionInfo
     * <dt> TRANSACTION_TYPE_UPDATE <dd> possible result from getTransactionInfo
     * <dt> TRANSACTION_TYPE_ABORTING <dd> possible result from getTransactionInfo
     * </dl></p>
     */
    public enum TransactionType{
    		/**
    		 * Order matters: getTransactionType returns ordinal(), which must match the
    		 * TRANSACTION_TYPE_* int constants.
    		 */
    		TRANSACTION_TYPE_INACTIVE("INACTIVE"),
    		TRANSACTION_TYPE_READ("READ"),
    		TRANSACTION_TYPE_UPDATE("UPDATE"),
    		TRANSACTION_TYPE_ABORTING("ABORTING");

    		private String _disp;

    		TransactionType(String s)
    		{
    			_disp = s;
    		}

    		@Override
    		public String toString()
    		{
    			return _disp;
    		}
    };

    private transient bosContext _context = null;
    private transient MatrixSession _session = null;
    private String _host = null;
    private String _protocol = null;
    private static final String INDEX_BUILDER = "3DIndexKey";
    
    /** Tells whether context has been connected */
    private transient boolean _initialized = false;

    /** Tells whether the context has been assigned to the user */
    private boolean _contextSet = true;
    
    private boolean _local = true;

    public static final Context NULL_CONTEXT;
    /**
     * Name of the system property holding the current host name.
     */
    public static final String SERVER_HOST_PROP_NAME = "ematrix.server.host";
    
    /** The collection of visual data for this context */
    private Visuals _visuals = null;

    /** The collection of properties for this context */
    private Properties _properties = null;

    /** The collection of uninterpreted client tasks for this context */
    private ClientTaskList _tasks = null;

    /** Collection of custom data elements */
    private Hashtable<String, String> _customData = null;
    
    private boolean _callingShutdown = false;
    
    /** Stack where Context is created: only used for debug */
    private StackTraceElement[] _stack;

    private static String ValueDelimiter;
    private static String KeyDelimiter;
    private static String DefaultVault;

    /** Stack where shutdown() was called, reported on later use of the Context */
    private String _shutdownCaller;
    private boolean _loggedShutdownError = false;
    private static boolean _allowLegacyShutdown;

    /** Registered context lifecycle listeners, keyed by class name */
    private static Map<String,ContextLifecycleListener> s_listenerMap = new ConcurrentHashMap<String,ContextLifecycleListener>();

    // Used to check whether trace type should be hit from map or hit kernel.
    private static Map<Integer, TraceTypes> traceTypeMap = new ConcurrentHashMap<>();

    static
    {
    	Context nullContext = null;
    	boolean prev = _contextListenerChange;
    	// Listener loading is switched off while NULL_CONTEXT is built, so its constructor does
    	// not go through checkListener during class initialization. The previous flag is restored
    	// afterwards.
    	_contextListenerChange = false;
        try
        {
            // Like every Context(String), this also sets the ematrix.server.host system property,
            // here to the empty string.
            nullContext = new Context("")
            {
                @Override
                public MatrixSession getSession()
                {
                    throw new RuntimeException( "Unconnected Context" );
                }
            };
        }
        catch (Exception n)
        {
            //nothing can be done
        }
        // Null if construction failed. Any session use on NULL_CONTEXT throws "Unconnected
        // Context".
        NULL_CONTEXT = nullContext;
        _contextListenerChange = prev;
        ValueDelimiter = "";
        KeyDelimiter = "";
        DefaultVault = null;
        _allowLegacyShutdown = true;
        
        try{
	        String legacyShutdown = System.getenv("ALLOW_LEGACY_CONTEXT_SHUTDOWN");
	        // Only the exact value "false", in any case, switches to strict mode, where use after
	        // shutdown throws SecurityException.
	        if((null != legacyShutdown) && ("false".compareToIgnoreCase(legacyShutdown) == 0)){
	        	_allowLegacyShutdown = false;
	        }
		} catch (Exception vde) {
			//nothing can be done
		}
        
        try{
	        String warnMsg = System.getenv("MX_CHECK_BAD_QUERY");
	        // Matches "ERROR" in any case, or a value that starts with uppercase "WARN".
	        if((null != warnMsg) && 
	        		("ERROR".compareToIgnoreCase(warnMsg) == 0 || warnMsg.startsWith("WARN")) ){
	        	setDebug( true );
	        }
		} catch (Exception vde) {
			//nothing can be done
		}
        
        // Custom data entries are stored as key BELL value, joined by ACK. Keys and values must
        // not contain either character.
        try{
        	// 'ACKNOWLEDGE' is used to delimit key+value pairs
        	byte[]  ackBytes = {0x06};
        	ValueDelimiter = new String(ackBytes,"ISO-8859-1");
        	
        	// 'BELL' is used to delimit key and value
        	byte[]  bellBytes = {0x07};
        	KeyDelimiter = new String(bellBytes,"ISO-8859-1");
		} catch (Exception vde) {
			// nothing can be done
		}
    }
    
    /**
     * Clients needing to call methods on this context should follow
     * with a call to connect()
     */
    public Context(String host) throws MatrixException
    {
    	saveStack();
        _host = host;
        // A JVM-wide system property, read back by getAnonymousContext; a null host is stored as
        // the empty string.
        System.getProperties().setProperty( SERVER_HOST_PROP_NAME, (host!=null)?host:"" );
        _tasks = new ClientTaskList();
        // A new context always resets the kernel context on its first connect().
        _contextSet = false;
        sendContextMessageMainContext(this);
    }

    /**
     * Clients needing to call methods on this context should follow
     * with a call to connect()
     *
     * @param name name of the context
     * @param host host for the context
     */
    @Deprecated
    public Context(String name, String host) throws MatrixException
    {
    	this(host);
    }

    /**
     * Constructor
     * <br/><b>Note!</b> The ematrix.server.host property will not be set when Context(MatrixSession) is used.
     * 
     * @deprecated 
     */
    @Deprecated
    public Context(MatrixSession session) throws MatrixException
    {
        try {
            _session = MatrixSessionFactory.createJNISession(session);
            _session.setOriginTrace( _tracePageOriginSingle || _tracePageOriginAll );
        } catch (Exception ex) {
            throw new MatrixException(ex);
        }
        // The given session counts as already connected. _contextSet stays true, so connect() does
        // nothing here.
        _initialized = true;
        _tasks = new ClientTaskList();
        sendContextMessageMainContext(this);
    }

    /**
     * Constructor
     */
    public Context(String name, Context parent, bosContext bosCtx) throws MatrixException
    {
    	saveStack();
        cloneContext(parent, bosCtx, "", null);
    }

    private void saveStack()
    {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Drops the first frame, which belongs to getStackTrace itself.
		_stack = new StackTraceElement[stack.length - 1];
		System.arraycopy(stack, 1, _stack, 0, stack.length - 1);
    }
    
    // ================================================================
    /**
     * For private use only; to clone an SMatrix Context.
     */
    private Context(String context, Context ctx, bosContext bosCtx, String userName, String sTransID) throws MatrixException
    {
    	saveStack();
        cloneContext(ctx, bosCtx, userName, sTransID);
    }

    /**
     * For private use only; to clone an SMatrix Context.
     *
     * @deprecated
     */
    @Deprecated
    public Context(String context, Context ctx, bosContext bosCtx, String userName) throws MatrixException
    {
    	saveStack();
        cloneContext(ctx, bosCtx, userName, null);
    }

    /**
     * For private use only; to clone an SMatrix Context.
     *
     * @deprecated
     */
    @Deprecated
    public Context(Context ctx, bosContext bosCtx, String userName) throws MatrixException
    {
    	saveStack();
        cloneContext(ctx, bosCtx, userName, null);
    }

    /**
     * Copies the settings and the session data of the given Context into this one.
     *
     * @param ctx Context to clone
     * @param bosCtx bosContext
     * @param userName suffix appended to the session id
     * @param sTransID prefix of the session id; the parent's session id is used if this is null
     */
    private void cloneContext(Context ctx, bosContext bosCtx, String userName, String sTransID) throws MatrixException
    {
        _host = ctx._host;
        _protocol = ctx._protocol;
        _initialized = ctx._initialized;
        _contextSet = ctx._contextSet;
        _local = ctx._local;
        _visuals = ctx._visuals;
        _properties = ctx._properties;
        _tracePageOriginSingle = ctx._tracePageOriginSingle;

        _context = bosCtx;
        MatrixSession parent = ctx.getSession();
        MatrixSession sess = getSession();
        // Session id layout for a clone: with parent id "P", new session id "S" and userName "u"
        // the result is "P:S:u"; with sTransID "T" it is "T:S:u"; an empty userName drops the
        // trailing ":u".
        String sh = (sTransID!=null)?sTransID:parent.getSessionId();
        sess.setSessionId(sh+":"+sess.getSessionId()+((userName!=null && userName.length()>0)?":":"")+userName);
        sess.setUserName(parent.getUserName());
        sess.setPassword(parent.getPassword());
        sess.setCredentials(parent.getCredentials());
        sess.setClientHost(parent.getClientHost());
        sess.setIPAddress(parent.getIPAddress());
        sess.setMACAddress(parent.getMACAddress());
        sess.setCustomData(parent.getCustomData());
        sess.setOnlineInstance(parent.getOnlineInstance());
        sess.set3DIndexKey(parent.get3DIndexKey());
        parent.copyCookiesTo(sess);
        sess.setVault(parent.getVault());
        sess.setRole(parent.getRole());
        sess.setLanguage(parent.getLanguage());
        sess.setTimezone(parent.getTimezone());
        sess.setLocale(parent.getLocale());
        sess.setTenant(parent.getTenant());
        sess.setTenantId(parent.getTenantId());
        sess.setTenantUid(parent.getTenantUid());
        sess.setOriginTrace( _tracePageOriginSingle || _tracePageOriginAll || _originTraceTenants.indexOf(parent.getTenant()) > -1 );
        _session = sess;
        // The child shares the parent's client task list, visuals and properties by reference, so
        // clearing tasks in one context clears them in the other.
        _tasks = ctx._tasks;
        
        // allocate the kernel context
        try {
			getContext();
		} catch (Exception e) {
			// do nothing, invoke crashed
		}
		ctx.sendContextMessageFrameContext(this);
    }

    // ================================================================
    /**
     * Release resources needed by this connection to the server
	 *         for all databases.  After the contexts are closed,
	 *         no information can be directly accessed from the
	 *         databases until connected again.
     */
    @Override
    protected void finalize()
    {
        try
        {
        	if (_context != null)
            {
                // Locks on the kernel context object and checks again inside the lock, so two
                // threads cannot both free the same context.
                synchronized (_context)
                {
                	if (_context != null)
                    {
                        MatrixSession sess = getSession();
                        // The finalizing flag is what getSession() later uses to detect a Context
                        // used after shutdown().
                        sess.setFinalizingContext(true);
                        sess.setLogout();
                        sess.freeContext(_context);
                    	_context = null;
                    }
				}
            }
        }
        catch (Exception e)
        {
        	/* Eat the exception since the context is going away */
        }
    }

    /**
     * Frees the kernel context without logging out and without the finalizing flag. A later
     * getContext() therefore allocates a fresh context, and no shutdown error is reported.
     */
    private void deprecatedFinalize()
    {
        try
        {
        	if (_context != null)
            {
                synchronized (_context)
                {
                	if (_context != null)
                    {
                        getInterface().freeContext(getSession(), _context);
                    	_context = null;
                    }
				}
            }
        }
        catch (Exception e)
        {
        	/* Eat the exception since the context is going away */
        }
    }

    // ================================================================
    /**
     * Sets the name of the user associated with this context.
     * <br><b>Note!</b>The setUser method will not work on a context that has been connected.
     *
     * @param user String containing the user.
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public void setUser(String user)
    {
        if (_initialized)
        {
            logError();
            throw new SecurityException("Cannot set user on connected context");
        }
        getSession().setUserName(user);
        _contextSet = false;
    }
    
    public String getUser()
    {
        return getSession().getUserName();
    }

    /**
     * Specifies the vault name associated with this context.
     * The setVault method will not work on a context that has been connected.
     *
     * @param vault  a string that identifies the vault name
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public void setVault(String vault)
    {
        if (_initialized)
        {
            logError();
            throw new SecurityException("Cannot set vault on connected context");
        }
        getSession().setVault(vault);
        _contextSet = false;
    }


    /**
     * Gets the Vault context currently associated with this object
     *
     * @return Vault object representing the current vault context, or null if it cannot be created
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public Vault getVault()
    {
        Vault v = null;
        try {
            // Null when the session vault cannot be turned into a Vault.
            v = new Vault(getSession().getVault()); // may throw
        } catch (Exception e) {
            //v is null
        }
        return v;
    }


    /**
     * Sets the specified application.<br><b>Note!</b> Invoking this function does nothing.
     *
     * @param application a string which holds the application name
     * @see #addApplication
     * @see #removeApplication
     * @see #getApplication
     * @see #getUser
     * @see #getRole
     * @see #getVaults
     * @see #getVault
     * @see #getPassword
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public void setApplication(String application) throws MatrixException
    {
    }


    /**
     * Returns the application context currently associated with this
     * context object.<br><b>Note!</b> Always returns "VPLM".
     *
     * @return String containing the returned application name.
     * @see #setApplication
     * @see #addApplication
     * @see #removeApplication
     * @see #getUser
     * @see #getRole
     * @see #getVaults
     * @see #getVault
     * @see #getPassword
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public String getApplication() throws MatrixException
    {
    	return "VPLM";
    }

    /**
     * Adds an application to the list of applications associated with
     * this context.<br><b>Note!</b> Invoking this function does nothing.
     *
     * @param application a string which holds the application name.
     * @see #setApplication
     * @see #removeApplication
     * @see #getApplication
     * @see #getUser
     * @see #getRole
     * @see #getVaults
     * @see #getVault
     * @see #getPassword
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public void addApplication(String application) throws MatrixException
    {
    }


    /**
     * Removes the specified application from this context object.<br><b>Note!</b> Invoking this function does nothing.
     *
     * @param application a string which holds the specified application to remove.
     * @see #setApplication
     * @see #addApplication
     * @see #getApplication
     * @see #getUser
     * @see #getRole
     * @see #getVaults
     * @see #getVault
     * @see #getPassword
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public void removeApplication(String application) throws MatrixException
    {
    }

    /**
     * Sets the client host
     *
     * @param clientHost  a string identifying the client host
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public void setClientHost(String clientHost)
    {
        getSession().setClientHost(clientHost);
    }


    /**
     * Gets the client host associated with this context object
     *
     * @return String containing the client host name
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #setCustomData
     * @see #getCustomData
     */
    public String getClientHost()
    {
        return getSession().getClientHost();
    }



    /**
     * Sets the IP address associated with this context object
     *
     * @param ipAddress the IP addresss (TCP address).
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #setCustomData
     * @see #getCustomData
     */
    public void setIPAddress(String ipAddress)
    {
        getSession().setIPAddress(ipAddress);
    }


    /**
     * Gets the IP address associated with this context object
     *
     * @return String containing the IP address (TCP address)
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #setCustomData
     * @see #getCustomData
     */
    public String getIPAddress()
    {
        return getSession().getIPAddress();
    }


    /**
     * Sets the MAC address associated with this context object
     *
     * @param macAddress String containing the MAC address
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #setCustomData
     * @see #getCustomData
     */
    public void setMACAddress(String macAddress)
    {
        getSession().setMACAddress(macAddress);
    }


    /**
     * Gets the MAC address associated with this context object
     *
     * @return String containing the MAC address
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #setCustomData
     * @see #getCustomData
     */
    public String getMACAddress() throws MatrixException
    {
        return getSession().getMACAddress();
    }

    /**
     * Gets custom data 
     *
     * @param key String containing the key of the data item getting the value
     * @return String containing the data item's value; null if the key doesn't exist
     * @see #setCustomData(String,String)
     * @see #removeFromCustomData(String)
     * @see #clearCustomData()
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     */
    public String getCustomData(String key)
    {
      return getCustomData().get(key);
    }

    /**
     * Sets custom data, adding it if it's not already set, replacing the corresponding
     * value, otherwise
     *
     * @param key String containing the key of the data item getting the value
     * @param value the data item's new value
     * @throws MatrixException if the data item cannot be set
     * @see #getCustomData(String)
     * @see #removeFromCustomData(String)
     * @see #clearCustomData()
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     */
    public void setCustomData(String key, String value) throws MatrixException
    {
        // The 3DIndexKey entry goes to the session's 3D index key and is never stored among the
        // custom data. A null key throws NullPointerException here.
        if (key.compareTo(INDEX_BUILDER) == 0)
        {

            getSession().set3DIndexKey(value);
            return;
        }

        // Hashtable rejects a null value with NullPointerException.
        Hashtable<String, String> ht = new Hashtable<String, String>();

        ht.put(key, value);
        setCustomData(ht);
    }

    /**
     * Sets custom data, adding it if it's not already set, replacing the corresponding
     * value, otherwise
     *
     * @param map Map containing the data items
     * @throws MatrixException if the data items cannot be set
     * @see #getCustomData(String)
     * @see #setCustomData(String,String)
     * @see #removeFromCustomData(String)
     * @see #clearCustomData()
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     */
    public void setCustomData(Map<String, String> map) throws MatrixException
    {
        try{
            Map<String, String> data = getCustomData();
            for(String key : map.keySet()){
                String value = map.get(key);
                data.put(key, value);
            }
            String customData = getCustomDataAsString(data);
            // The session always gets the new string. The kernel gets it right away only when
            // connected; otherwise the next reset picks it up from the session.
            setCustomDataToSession(customData);
            if(_initialized)
                getContext().set_customData(customData);
        } catch(Exception e){
            throw new MatrixException(e);
        }
    }

    /**
     * Removes custom data entry
     *
     * @param key String containing the key of the data item to be removed
     * @see #setCustomData(String,String)
     * @see #getCustomData(String)
     * @see #clearCustomData()
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     */
    public void removeFromCustomData(String key) throws MatrixException
    {
        removeFromCustomData(new String[] { key });
    }

    /**
     * Removes custom data entries
     *
     * @param keys String[] containing the keys of the data items to be removed
     * @see #setCustomData(String,String)
     * @see #getCustomData(String)
     * @see #clearCustomData()
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     */
    public void removeFromCustomData(String[] keys) throws MatrixException
    {
        try{
            boolean removed = false;
            Map<String, String> data = getCustomData();
            for (int i = 0; i < keys.length; i++){
                if (data.containsKey(keys[i])){
                    removed = true;
                    data.remove(keys[i]);
                }
            }
            // Nothing is written back when no key was present.
            if (removed){
                String customData = getCustomDataAsString(data);
                setCustomDataToSession(customData);
                if(_initialized)
                    getContext().set_customData(customData);
            }
        } catch(Exception e){
            throw new MatrixException(e);
        }
    }

    /**
     * Clears custom data
     *
     * @see #setCustomData(String,String)
     * @see #getCustomData(String)
     * @see #removeFromCustomData(String)
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     */
    public void clearCustomData() throws MatrixException
    {
        Map<String, String> data = getCustomData();
        // An already empty map causes no session or kernel update.
        if (!data.isEmpty()){
            try{
                data.clear();
                String customData = getCustomDataAsString(data);
                setCustomDataToSession(customData);
                if(_initialized)
                    getContext().set_customData(customData);
            } catch(Exception e){
                throw new MatrixException(e);
            }
        }
    }


    /**
     * Sets the specified ematrix role.
     * <br><b>Note!</b>The setRole method will not work on a context that has been connected.
     * 
     * @param role  a string identifying the ematrix role
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public void setRole(String role)
    {
        if (_initialized)
        {
            logError();
            throw new SecurityException("Cannot set role on connected context");
        }
        getSession().setRole(role);
        _contextSet = false;
    }


    /**
     * Returns the ematrix role.
     *
     * @return String containing the role name.
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public String getRole()
    {
        return getSession().getRole();
    }

    /**
     * Sets password
     *
     * @param password String containing the password
     * @see #getPassword
     * @see #setCredentials(Map)
     * @see #getCredentials()
     * @see #getUser
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public void setPassword(String password)
    {
        if (_initialized)
        {
            logError();
            throw new SecurityException("Cannot set password on connected context");
        }
        getSession().setPassword(password);
        _contextSet = false;
    }

    /**
     * Returns the password associated with the current context
     *
     * @return String containing the password associated with the context
     * @see #setPassword
     * @see #setCredentials(Map)
     * @see #getCredentials
     * @see #getUser
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public String getPassword()
    {
        return getSession().getPassword();
    }

    /**
     * Sets the credential to the specified value.
     * The set will not take affect until this context is reset, with a reset, connect or instantiate.
     * 
     * @param credentials Map representing the credentials to uniquely identify the current user
     * @see #getCredentials
     * @see #setPassword(String)
     * @see #getPassword
     */
    public void setCredentials(Map<String, String> credentials)
    {
        // invalidate any existing, since the old credentials will no longer work
        try {
            // The kernel context is invalidated only when it exists and has been set;
            // setCredentials is not blocked on a connected context.
            if(_contextSet && _context != null)
                _context.invalidate();
        } catch (Exception e) {
            // Only the message of the cause is kept.
            throw new RuntimeException(e.toString());
        }
        getSession().setCredentials(credentials);
        // Cleared so that the next connect() applies the new credentials through setContext.
        _contextSet = false;
    }

    /**
     * Gets the current credential which was set by this Context instance.
     *
     * @return Map containing the current configuration credential settings or null
     * @see #setCredentials(Map)
     * @see #setPassword(String)
     * @see #getPassword
     */
    public Map<String, String> getCredentials()
    {
        return getSession().getCredentials();
    }

    /**
     * Returns the list of vaults assigned to the user associated with the current context.
     *
     * @return an object that contains the list of vaults
     * @see #getUser
     * @see #getPassword
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public VaultList getVaults() throws MatrixException
    {
        boolean allVaults = true;
        return Vault.getVaults(this, allVaults);
    }


    /**
     * Sets the language for this context object
     *
     * @param language String containing the language
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public void setLanguage(String language) throws MatrixException
    {
        // The session is updated first, so on a kernel failure the new language is kept locally
        // and the exception is still thrown.
        getSession().setLanguage(language);
        if(_initialized){
            try{
                getContext().set_lang(language);
            } catch(Exception e){
                throw new MatrixException(e);
            }
        }
    }

    /**
     * Sets the timezone for this context
     *
     * @param timeZone String containing the timezone value
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getTimezone
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     */
    public void setTimezone(String timeZone)
    {
        getSession().setTimezone(timeZone);
        if(_initialized){
            try{
                // A kernel failure is ignored; the session keeps the new timezone.
                getContext().set_tz(timeZone);
            } catch(Exception ex){

            }
        }
    }


    /**
     * Gets the timezone identifer
     *
     * @return String containing the time zone value or null
     * @see #getUser
     * @see #getPassword
     * @see #getVaults
     * @see #getVault
     * @see #setVault
     * @see #getRole
     * @see #getApplication
     * @see #getClientHost
     * @see #getIPAddress
     * @see #getMACAddress
     * @see #getCustomData
     * @see #setTimezone
     */
    public String getTimezone() throws MatrixException
    {
        return getSession().getTimezone();
    }

    /**
     * Sets Matrix session sessionId.
     * If the id changes, the current kernel context is released and a new one is allocated.
     * 
     * @param sessionId String containing the new session id  
     */
    public void setSessionId(String sessionId)
    {
        MatrixSession sess = getSession();
        String oldSessionId = sess.getSessionId();
        boolean connected = false;
        // A null sessionId throws NullPointerException here. An unchanged id keeps the current
        // kernel context.
        if (!sessionId.equals(oldSessionId))
        {
        	connected = _context!=null;
        	boolean finalizing = sess.getFinalizingContext();
        	// finalize() marks the session as finalizing, which getSession() treats as use after
        	// shutdown. The previous flag is restored right after so that changing the id is not
        	// reported as a shutdown.
        	finalize();
        	sess.setFinalizingContext(finalizing);
        }
        getSession().setSessionId( sessionId);
        // A context that was allocated before is allocated again under the new id; a failure here
        // is ignored and shows up on the next getContext().
        if (connected)
        	try
        	{
				getContext().isLoggedOut();
			} catch (Exception e){
			    // if this fails here the old connection is bad
			}
    	sendContextMessageSetSessionId(this, oldSessionId);
   }

    /**
     * Returns current Locale to format Strings.
     * 
     * @return Locale of the session
     * @see #setLocale
     */
    public Locale getLocale() {
        return getSession().getLocale();
    }

    /**
     * Sets Locale Context in session. This call also sets the language session
     * variable.
     * 
     * @param locale
     * @see #getLocale
     */
    public void setLocale(Locale locale) throws MatrixException
    {
        getSession().setLocale(locale);
        // A null locale throws NullPointerException after the session locale has been set.
        setLanguage(locale.getLanguage());
    }

    /**
     * Gets all the properties of the current Context.
     *
     * @return Properties object of current Context; never null
     * @see #setProperties
     */
    public Properties getProperties()
    {
        if(_properties == null)
            _properties = new Properties();
        return _properties;
    }

    /**
     * Sets all the properties of the current Context.
     *
     * @param p Properties object to set
     * @see #getProperties
     */
    public void setProperties(Properties p)
    {
        _properties = p;
    }

    /**
     * Sets the protocol for this Context. Anything from the first ':' on is dropped.
     * Null or empty values are ignored.
     *
     * @param protocol protocol used to connect to the server
     * @see #getProtocol
     */
    public void setProtocol(String protocol)
    {
        if(protocol == null || protocol.length() == 0)
            return;
        _protocol = protocol;
        int pos = _protocol.indexOf(":");
        if(pos >= 0)
            _protocol = _protocol.substring(0, pos);
    }

    /**
     * Returns the protocol associated with this Context.
     * <br/><b>Note!</b>&nbsp;If none was set, the protocol is parsed from the host,
     * which then gets the protocol prefix removed.
     *
     * @return protocol String containing the protocol
     * @see #setProtocol
     */
    public String getProtocol()
    {
        if(_protocol == null)
        {
        	try{
                _protocol = new URL(_host).getProtocol();
                if(_host.startsWith(_protocol)) {
                	String p = _protocol + "://";
                	_host = _host.substring(p.length());
                }
            } catch(Exception e){
            }
        }
        return _protocol;
    }

    /**
     * Adds an uninterpreted client task to this context
     *
     * @param type type code for this client task.
     * @param data data for this client task.
     * @see #getClientTasks
     * @see #clearClientTasks
     */
    public void addClientTask(int type, String data)
    {
        synchronized (_tasks) {
			_tasks.add(new ClientTask(type, data));
		}
    }

    /**
     * Add collection of uninterpreted client task to this context
     * @param clientTasks retrieved from loaded object
     * @see #getClientTasks
     * @see #clearClientTasks
     * @see #addClientTask
     */
    public void addClientTasks(ClientTaskList clientTasks)
    {
        if(clientTasks == null) return;
        synchronized (_tasks) {
            clientTasks.forEach(_tasks::add);
        }
    }

    /**
     * Returns the collection of uninterpreted client task for this context
     *
     * @return collection of uninterpreted client tasks for this context
     * @see #getClientTasks
     * @see #clearClientTasks
     */
    public ClientTaskList getClientTasks()
    {
        return _tasks;
    }

    /**
     * Clears collection of uninterpreted client task from this context.
     *
     * @see #getClientTasks
     * @see #addClientTask
     * @see #postClientTasksUpdate
     */
    public void clearClientTasks()
    {
        synchronized (_tasks) {
			_tasks.clear();
		}
    }

    /**
     * Resets password.
     * <br/><b>Note!</b> If successful
     * - resets password in underlying MatrixInterface
     * - resets password
     */
    public void setPassword(String user, String password, String vault)
            throws MatrixException
    {
        try
        {
            // The kernel is changed first; the local password is updated only if the kernel call
            // succeeds.
            bosStatusSt status = getContext().setPassword(user, password, vault);

            getSession().setPassword(password);

            _contextSet = false;
            addClientTasks(new ClientTaskList(status.tasks));
        } catch (Exception e){
            // Client tasks queued by the failed call are still collected before the error is
            // rethrown.
            postClientTasksUpdate(); // still get client tasks
            throw new MatrixException(e);
        }
    }
    /**
     * Returns the MatrixInterface used by the context
     *
     * @return MatrixInterface used by the context
     */
    public bosInterface getInterface() throws MatrixException
    {
        try {
			return getSession().getInterface();
		} catch (Exception e) {
			throw new MatrixException(e);
		}
    }

    /**
     * Returns the MatrixSession used by the context
     */
    public MatrixSession getSession()
    {
        if (_session == null) {
            try {
                if( _host == null || _host.equals("") || _host.equals("localhost") )
                     _session =  MatrixSessionFactory.create(null);
                else
                {
                	if( getProtocol() == null)
                		 _session = MatrixSessionFactory.create(_host);
                	else
                		_session = MatrixSessionFactory.create(getProtocol()+"://"+_host);
                }
                _session.setOriginTrace( _tracePageOriginSingle || _tracePageOriginAll || _originTraceTenants.indexOf(_session.getTenant()) > -1 );
            } catch (Exception ex) {
                throw MatrixException.makeRuntime(ex);
            }
        } else {
        	// Use after shutdown: the session is marked as finalizing and the kernel context has
        	// been freed. The report is made once per context in legacy mode.
        	if (_context==null && _session.getFinalizingContext() && !_loggedShutdownError)
        	{
        		_loggedShutdownError = true;
            	String sStack = "";
        		StackTraceElement[] callingStack = Thread.currentThread().getStackTrace();
	    		for( StackTraceElement stackElement : callingStack )
	    		{
	    			// The first frame belongs to getStackTrace itself; it is replaced by a leading
	    			// newline and tab. The == test holds only while sStack is still the initial
	    			// literal.
	    			if( sStack == "" )
	    				sStack = "\n\t";
	    			else
	    				sStack += stackElement.toString() + "\n\t";
	    		}
	    		String err = "Request to use Context that has been shutdown() by:" + sStack + "\nContext session = " +
        				_session.getSessionId() + "\nContext was shutdown() here:" + _shutdownCaller;
	    		
	    		// Legacy mode only logs and queues the error as a client task. Otherwise every
	    		// later call throws, because the once-only flag is cleared again before throwing.
	    		if (_allowLegacyShutdown)
	    		{
	    			logError("error '"+err+"'");
		    		addClientTask(ClientTask.reasonErrorMsg, err);
	    		}
	    		else
	    		{
	        		_loggedShutdownError = false;
	    			System.out.println(err);
		    		throw new SecurityException(err);
	    		}
        	}
    		else
    		{
                try
                {
                    // Origin trace is recomputed on every access from this context's flag, the
                    // global flag and the tenant list.
                    _session.setOriginTrace( _tracePageOriginSingle || _tracePageOriginAll || _originTraceTenants.indexOf(_session.getTenant()) > -1 );
                }
                catch (Exception e){ }
    		}
        }
        return _session;
    }

    /**
     * Returns the bosContext used by the context,
     * allocating it from the interface if not already done.
     *
     * @exception MatrixException thrown if unable to create a context
     * @see #connect
     * @see #disconnect
     */
    public bosContext getContext() throws MatrixException
    {
    	MatrixSession session = getSession();
        if (_context == null)
        {
            try
            {
            	_context = getInterface().allocExternalContext(session, session.getSessionId(), (session.getOriginTrace()) ? StackTrace.get() : "");
            }
            catch (Exception e)
            {
                throw new MatrixException(e);
            }
        }
        return _context;
    }

    // ================================================================
    /**
     * Flag indicating whether the Context is connected.
     *
     * @return boolean:  true once connected
     * @see #connect
     * @see #disconnect
     */
    public boolean isInitialized()
    {
        return _initialized;
    }

    // ================================================================
    /**
     * Flag insures that the Context is connected.
     * 
     * @return boolean:  true always
     * @see #connect
     * @see #disconnect
     */
    public boolean isConnected()
    {
        return true;
    }

    /**
     * Tells whether the context has been assigned to the user; false after
     * context parameters have been set and before the next connect.
     * 
     * @return boolean whether the context is set.
     */
    public boolean isContextSet(){ return _contextSet; }

    // ================================================================
    /**
     * Release resources needed by this connection to the server.
     * Same as {@link #shutdown()}.
     *
     * @see #getInterface
     * @see #getContext
     * @see #commit
     * @see #abort
     */
    public void closeContext() throws MatrixException
    {
        shutdown();
    }


    /**
     * Determines if the password for the context connection needs to be changed.
     *
     * @return int -- one of
     *      <dl>
     *      <dt> 0 <dd> Password doesn't need to be changed.
     *      <dt> 1 <dd> Password needs to be changed.
     *      <dt> 2 <dd> Any other status.
     *      </dl>
     */
    public int getPasswordStatus() throws MatrixException
    {
        try {
            int status = getContext().getPasswordStatus();
            // Any kernel code other than 0 or 1 is folded into 2.
            switch(status){
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 2;
            }
        } catch (Exception e){
            throw new MatrixException(e);
        }
    }

    /**
     * Sets the context object to the assigned user, role and vault.
     *
     * @param type String containing the type of user
     * @throws MatrixException
     * @see #setUser
     * @see #setPassword
     * @see #setRole
     * @see #setVault
     */
    private void setContext(String type) throws MatrixException
    {
    	MatrixSession session = getSession();
        _visuals = null;
        try {
            // Without credentials the kernel context is reset from user, password and vault held
            // in the session. With credentials the kernel uses its own set(type) path, and the
            // stored role is not reapplied.
            if(session.getCredentials() == null)
            {
                String tenant = session.getTenant();
                String user = session.getUserName();
                String pass = session.getPassword();
                String vault = session.getVault();
                bosContextSetSt st_cs = getContext().reset(
                        tenant,
                        user,
                        pass,
                        vault,
                        session.getClientHost(),
                        session.getIPAddress(),
                        session.getMACAddress(),
                        session.getCustomData(),
                        session.getOnlineInstance(),
                        session.get3DIndexKey(),
                        type);
                session.setUserName( st_cs.user );
                session.setTenant(st_cs.tenant);
                session.setTenantUid(st_cs.tenantUid);
                String role = session.getRole();
                // The role is reset only when one is stored; an empty role keeps whatever the
                // reset chose.
                if(role != null && !"".equals(role))
                {
                    // reset the role before we reset the vault
                    resetRole(role);
                }
            } else
            {
                bosContextSetSt st_cs = getContext().set(type);
                session.setUserName( st_cs.user );
                session.setTenant(st_cs.tenant);
                session.setTenantUid(st_cs.tenantUid);
                session.setOriginTrace( _tracePageOriginSingle || _tracePageOriginAll || _originTraceTenants.indexOf(st_cs.tenant) > -1 );
            }
            String vault = getContext().get_lattice();
            // "ADMINISTRATION" is replaced by the first vault whose server is 0. The choice is
            // cached JVM-wide in DefaultVault, so every context on that path shares one vault.
            if(vault.equals("ADMINISTRATION")) {
            	synchronized (Context.class) {
	            	// looked up once, in sync; later contexts reuse it
	            	if (Context.DefaultVault == null) {
	            		// If no vault has server 0, DefaultVault stays null, the session vault is
	            		// set to null, and the lookup runs again on the next connect.
	            		VaultList vl = Vault.getVaults(this, true);
	            		for (Iterator<Vault> itr = vl.iterator(); itr.hasNext(); ) {
	            			Vault v = itr.next();
							if (v.getServer() == 0) {
	            				DefaultVault = v.getName();
	            				break;
	            			}
	            		}
	            	}
            	}
            	vault = Context.DefaultVault; 
            }
            session.setVault(vault);
            _contextSet = true;
        } catch (Exception e){
            // A failed set leaves _contextSet false, so the next connect() tries setContext again.
            _contextSet = false;
            throw new MatrixException(e);
        }
    }

    /**
     * Resets the role for the current user.
     *
     * @param role String Specifies the new role
     * @throws MatrixException
     * @see #setRole
     * @see #getRole
     */
    public void resetRole(String role) throws MatrixException
    {
        MatrixSession session = getSession();
        try {
            String vaultAtReset = getContext().resetRole(role);
            
            session.setRole(role);
            session.setVault(vaultAtReset);
        } catch (Exception e){
            throw new MatrixException(e);
        }
    }

    /**
     * Resets the vault for the current user.
     *
     * @param vault String name of the vault being reset
     * @throws MatrixException
     * @see #getVaults()
     * @see #setVault
     * @see #getVault
     */
    public void resetVault(String vault) throws MatrixException
    {
        MatrixSession session = getSession();
        try {
            getContext().set_lattice(vault);
            session.setVault(vault);
        } catch (Exception e){
            throw new MatrixException(e);
        }
    }

    /**
     * Resets the user, password, and/or role on the current context object.
     *
	 * @param user String containing the user.
	 * @param password String containing the password.
	 * @param role String Specifies the new role.
     * @exception MatrixException thrown if an error occurred resetting the context object.
     */
    public void resetContext(String user, String password, String role) throws MatrixException
    {
        resetContext(user,password,role,null);
    }

    /**
     * Resets the user, password, and/or role on the current context object.
     * 
     * @param user String containing the user.
     * @param password String containing the password.
     * @param role String containing the role.
     * @param lang String containing the spoken language used to set error messages.
     * @exception MatrixException thrown if an error occurred resetting the context object.
     */
    public void resetContext(String user, String password, String role, String lang) throws MatrixException
    {
        resetContext(user,password,role,lang,null);
    }
    
    /**
     * Resets the user, password, and/or role on the current context object.
     *
	 * @param user String containing the user.
	 * @param password String containing the password.
	 * @param role String containing the role.
     * @param lang String containing the spoken language used to set error messages.
     * @param orgName String containing the organization used to create the new context.
     * @exception MatrixException thrown if an error occurred resetting the context object.
    */
    public void resetContext(String user, String password, String role, String lang, String orgName) throws MatrixException
    {
    	resetContext(null, user, password, role, lang, orgName);
    }
    
    /**
     * Resets the user, password, and/or role on the current context object.
     * 
     * @param tenant String containin the tenant used for new login.
     * @param user String containing the user.
     * @param password String containing the password.
     * @param role String containing the role.
     * @param lang String containing the spoken language used to set error messages.
     * @param orgName String containing the organization used to create the new context.
     * @exception MatrixException thrown if an error occurred resetting the context object.
     */
    public void resetContext(String tenant, String user, String password, String role, String lang, String orgName) throws MatrixException
    {
    	MatrixSession session = getSession();
        _visuals = null;
        try
        {
            bosContextSetSt st_cs = getContext().reset(
                    tenant,
                    user,
                    password,
                    role,
                    session.getClientHost(),
                    session.getIPAddress(),
                    session.getMACAddress(),
                    session.getCustomData(),
                    session.getOnlineInstance(),
                    session.get3DIndexKey(),
                    orgName);
            session.setUserName( st_cs.user );
            session.setTenant(st_cs.tenant);
            session.setTenantUid(st_cs.tenantUid);
            session.setPassword( password );
            session.setOriginTrace( _tracePageOriginSingle || _tracePageOriginAll || _originTraceTenants.indexOf(st_cs.tenant) > -1 );            
            // The vault list is always fetched, even when the kernel did not report
            // "ADMINISTRATION". Unlike setContext, the substitute vault is not cached.
            VaultList vaultList = getVaults();
            String vault = getContext().get_lattice();
            if(vault.equals("ADMINISTRATION"))
            {
                Iterator<Vault> vaults = vaultList.iterator();
                while(vaults.hasNext())
                {
                    Vault v = vaults.next();
                    if(v.getServer() == 0)
                    {
                        vault = v.getName();
                        break;
                    }
                }
            }
            session.setVault( vault );
            _contextSet = true;
            // A successful reset also counts as connected, so setters guarded by _initialized
            // refuse from here on.
            _initialized = true;
        } catch (Exception e){
            _contextSet = false;
            throw new MatrixException(e);
        }
    }

    // ================================================================
    public void connect(String purpose) throws MatrixException{
        connect(!_contextSet,purpose);
    }

    public void connect() throws MatrixException{
        connect(!_contextSet,null);
    }

    /**
     * Returns the license warnings for connecting with the current setup.
     * 
     * @param isRaw true to return the warnings as sent by the kernel, false to format them
     * @return One or either multiple warnings or an empty array
     * @throws MatrixException
     */
    public String[] getConnectLicWarning(boolean isRaw) throws MatrixException
    {
        String[] warnings = new String[0];
        // Returns an empty array when no session has been created yet.
        if(_session != null)
            try {
                String str = getContext().getConnectLicWarning();
                if(str.trim().length() > 0)
                {
                    // Raw form is "code|arg|arg;code|arg". For example, "1|X|Y;2|Z" gives two
                    // messages. Unknown codes are kept raw.
                    warnings = str.trim().split(";");
                    if(!isRaw)
                        for (int i = 0; i < warnings.length; i++) {
                            String[] tokens = warnings[i].split("\\|");
                            // A non-numeric code, or code 1 with fewer than three fields, throws,
                            // and this surfaces as MatrixException.
                            switch (Integer.valueOf(tokens[0])) {
                            case 1: // code w/ inactive pre-requisite
                                warnings[i] = String.format("'%s' cannot be used because of unauthorized prerequisite '%s'", tokens[1], tokens[2]);
                                break;
                            case 2: // pre-requisite w/ ratio higher than threshold
                                warnings[i] = String.format("'%s' license consumption ratio higher than the threshold", tokens[1]);
                                break;
                            }
                        }
                }
            } catch (Exception ex) {
                throw new MatrixException(ex);
            }
        return warnings;
    }

    /**
     * setContext is true whenever a setter cleared _contextSet. In that case the kernel context is
     * reset with the new values; otherwise an unconnected context is only instantiated.
     */
    private void connect(boolean setContext, String purpose) throws MatrixException{
        try{
            // purpose is passed to the kernel as the type argument of set or reset; connect()
            // passes null.
            if(setContext){
                setContext(purpose);
            }else{
                if(!_initialized)
                    instantiateContext();
            }
            _initialized = true;
        } catch(Exception e){
            throw new MatrixException(e);
        }
    }

    // ================================================================
    /**
     * Release resources needed by this connection to the server
     *
     * @see #getInterface
     * @see #getContext
     * @see #commit
     * @see #abort
     */
    public void disconnect() throws MatrixException
    {
        // Frees the kernel context without logout, so the context can still be used and allocates
        // a new kernel context on demand.
        deprecatedFinalize();
    }
    
    // ================================================================
    /**
     * close down the context object
     * log out and release the kernel context
     */
    public void shutdown() throws MatrixException
    {
        _callingShutdown = true;
        // Pending iterators are reported and forgotten before the context goes away.
        checkPendingIterators();
        // Only an allocated kernel context needs logout; otherwise shutdown() only clears
        // _contextSet.
        if (_context != null)
        {
            // remember where shutdown was called, for later error reports
    		_shutdownCaller = "";
    		StackTraceElement[] callingStack = Thread.currentThread().getStackTrace();
    		for( StackTraceElement stackElement : callingStack )
    		{
    			if( _shutdownCaller == "" )
    				_shutdownCaller = "\n\t";
    			else
    				_shutdownCaller += stackElement.toString() + "\n\t";
    		}
        	// One try block: if deleteWorkspace fails, logout and the listener notice are skipped
        	// silently, but finalize() still runs.
        	try
        	{
        		deleteWorkspace();
            	_context.logout();
            	sendContextMessageShutdown();
            }
        	catch (Exception e){ }
        	finalize();
        	
        }
        // Always cleared, so any later connect() resets the kernel context again.
        _contextSet = false;
    }

    // ================================================================
    public void start(boolean update) throws MatrixException
    {
        start( TransactionParameters.getParams().setUpdate( update ) );
    }
    
    // ================================================================
    /**
     * start up a transaction in the context object
     */
    public void start(boolean update,
                      boolean history,
                      boolean trigger) throws MatrixException
    {
        // history and trigger are "off" flags: passing true disables history or triggers.
        start( TransactionParameters.getParams().setUpdate( update ).setHistoryOff( history ).setTriggerOff( trigger ) );
    }
    
    // ================================================================
    /**
     * start up a transaction in the context object
     */
    public void start(boolean update,
                      boolean history,
                      boolean trigger,
                      String ceStamp) throws MatrixException
    {
        start( TransactionParameters.getParams().setUpdate( update ).setHistoryOff( history ).setTriggerOff( trigger ).setCeStamp( ceStamp ) );
    }

    /**
     * start up a transaction in the context object
     */
    public void start(TransactionParameters params) throws MatrixException
    {
        if (_session != null)
        {
            try
            {
                getContext().start(params.getBosTransactionInfoSt());
                // Nothing happens when no session has been created yet; no transaction is started
                // and no event fires.
                new TransactionListenerManager().fireTransactionEvent( this, TransactionListenerManager.TransactionEvents.START );
            } catch (Exception e)
            {
                throw new MatrixException(e);
            }
        }
    }
    
    // ================================================================
    /**
     * get the ceStamp
     */
    public String getCEStamp() throws MatrixException
    {
        try
        {
            return getContext().getCEStamp();
        } catch (Exception e)
        {
            throw new MatrixException(e);
        }
    }

    // ================================================================
    /**
     * commit the transaction
     */
    public void commit() throws MatrixException
    {
        checkPendingIterators();
        if (_session != null)
        {
            try {
                // Listeners run before the kernel commit. A listener exception lands in the catch
                // below and goes through the same commit check.
                new TransactionListenerManager().fireTransactionEvent( this, TransactionListenerManager.TransactionEvents.COMMIT );
                getContext().commit();
            } catch (Exception e) {
                boolean actuallyCommited;
                try {
                    // After a failed commit the kernel is asked whether the transaction was in
                    // fact committed. MatrixWarning tells the caller the data is saved despite the
                    // error.
                    actuallyCommited = getContext().checkCommit();
                } catch(Exception checkFail){
                    throw new MatrixException(checkFail);
                }
                if (actuallyCommited)
                    throw new MatrixWarning("TRANSACTION OK\n",e);
                else
                    throw new MatrixException(e);
            }
        }
    }

    // ================================================================
    /**
     * commit the transaction, if active
     */
    public boolean commitWithCheck() throws MatrixException
    {
        boolean commitOccured = true;
        if (_session != null)
        {
            TransactionType trans = getTransactionInfo();
            switch ( trans )
            {
            	case TRANSACTION_TYPE_READ:
            	case TRANSACTION_TYPE_UPDATE:
                        commit();
                        break;
            	// An aborting transaction is still closed through commit(), but reports false
            	// because nothing was saved.
            	case TRANSACTION_TYPE_ABORTING:
                    commitOccured = false;
                    commit();
                    break;
            	case TRANSACTION_TYPE_INACTIVE:
                    commitOccured = false;
                    break;
            }
        }   
        return commitOccured;
    }
    
    // ================================================================
    /**
     * abort the transaction
     */
    public void abort() throws MatrixException
    {
        checkPendingIterators();
        if (_session != null)
        {
            try
            {
                // Abort listeners run before the kernel abort; START listeners run after the
                // kernel start.
                new TransactionListenerManager().fireTransactionEvent( this, TransactionListenerManager.TransactionEvents.ABORT );
                getContext().abort();
            } catch (Exception e)
            {
                throw new MatrixException(e);
            }
        }
    }

    // ================================================================
    /**
     * return false if no active transaction
     */
    public boolean isTransactionActive() throws MatrixException
    {
      boolean b = false;
      TransactionType trans = getTransactionInfo();
      if( trans != TransactionType.TRANSACTION_TYPE_INACTIVE)
      {
    	  b = true;
      }
        return b;
    }
    
    /**
     * retrieves the int corresponding to the current transaction type
     * 
     * @return int
	   0 Finished - no transaction was running
	   1 Read-only protection
	   2 Update protection
	   3	System aborted a database operation
     * @throws MatrixException
     * @see #getTransactionInfo()
     */
    public int getTransactionType() throws MatrixException
    {
        TransactionType trans = getTransactionInfo();
        // Relies on the enum order matching the int constants 0 to 3; reordering TransactionType
        // changes the returned numbers.
        return trans.ordinal();
    }

    // ================================================================
    /**
     * retrieves the TransactionType corresponding to the current transaction type
     *
     * @return TransactionType of the current transaction
     * @throws MatrixException
     */
    public TransactionType getTransactionInfo() throws MatrixException
    {
    	TransactionType trans = TransactionType.TRANSACTION_TYPE_INACTIVE;
        try {
            String info = MQLCommand.exec(this,"print transaction");

            // First match wins in this order: inactive, aborting, read, update. Output containing
            // none of these words counts as INACTIVE.
            if( info.indexOf( "inactive" ) >= 0 )
            {
                 trans = TransactionType.TRANSACTION_TYPE_INACTIVE;
            }
            else if( info.indexOf( "aborting" ) >= 0 )
            {
                trans = TransactionType.TRANSACTION_TYPE_ABORTING;
            }
            else if( info.indexOf( "read" ) >= 0 )
            {
                trans = TransactionType.TRANSACTION_TYPE_READ;
            }
            else if( info.indexOf( "update" ) >= 0 )
            {
                trans = TransactionType.TRANSACTION_TYPE_UPDATE;
            }
        } catch (MatrixException ex) {
            // Only the message of the MQL failure is kept in the new exception.
            throw new MatrixException("print transaction failed - "+ex.getMessage());
        }
    	return trans;
    }
    
    // ================================================================
    /**
     * Branch the transaction
     */
    public void branch() throws MatrixException
    {
        if (_session != null)
        {
            try
            {
                getContext().branch();
            } catch (Exception e)
            {
                throw new MatrixException(e);
            }
        }
    }

    // ================================================================
    /**
     * Resume the transaction
     */
    public void resume() throws MatrixException
    {
        if (_session != null)
        {
            try
            {
                getContext().resume();
            } catch (Exception e)
            {
                throw new MatrixException(e);
            }
        }
    }

    // ================================================================

    /**
     * create the workspace for this context object
     */
    public synchronized String createWorkspace() throws MatrixException
    {
       String path = "";
       if (_session != null)
        {
            try {
				path = getContext().createWorkspace();
            } catch (Exception e)
            {
                throw new MatrixException(e);
            }
        }
       return path;
    }
    
    // ================================================================

    /**
     * Returns the workspace path of this context object
     */
    public String getWorkspacePath() throws MatrixException
    {
        String fileName = "";
        if (_session != null)
        {
            try {
                fileName = getContext().getWorkspace();
            } catch (Exception e)
            {
                throw new MatrixException(e);
            }
        }

        return fileName;
    }
    
    public static boolean isKernelAvailable(){
        try{
            // Also runs the one-time kernel probe, which fails when the kernel is missing or not initialized.
            return checkTrace(getAnonymousContext(), "", true);
        }catch (MatrixException e){
            return false;
        }
 
    }
    
    public String getWorkspaceURL() throws MatrixException
    {
        return ("//"+_host+"/"+getWorkspacePath()).replace('\\', '/');
    }

    public String buildWorkspaceURL( String relPath ) throws MatrixException
    {
        return ("//"+_host+"/"+relPath).replace('\\', '/');
    }

    // ================================================================
    /**
     * This function will purge the workspace created previously for the given user.
     *
     */
    public void purgeWorkspace() throws MatrixException
    {
        try{
            getContext().purgeWorkspace();
        }catch(Exception e){
            throw new MatrixException(e);
        }
    }

    // ================================================================
    /**
     * delete the workspace for this context object
     */
    public void deleteWorkspace() throws MatrixException
    {
        try{
            getContext().deleteWorkspace();
        }catch(Exception e){
            throw new MatrixException(e);
        }
    }

    // ================================================================
    /**
     * delete a file in workspace for this context object
     */
    public void deleteWorkspaceFile(String relPath) throws MatrixException
    {
        try{
            getContext().deleteWorkspaceFile(relPath);
        }catch(Exception e){
            throw new MatrixException(e);
        }
    }

    // ================================================================
    /**
     * This function retrieves the URL-encoded workspace URL for the specified filename.
     *
     * @throws MatrixException
     */
    public String getDocumentURL(String filename, boolean defaultWorkspace)
    throws MatrixException
    {
        String protocol = getProtocol();
        if(protocol == null)
            protocol = "http";
        String docUrl;
        if(defaultWorkspace)
            docUrl = protocol+":"+getWorkspaceURL()+"/"+filename;
        else
            docUrl = protocol+":"+buildWorkspaceURL(filename);

        try{
            return URLEncoder.encode(docUrl,  "UTF-8");
        }
        catch(UnsupportedEncodingException e){
            throw new MatrixException(e);
        }
  }


    // ================================================================
    /**
     * This function will clear DefaultVisuals object (Visuals) for current Context.
     *
     */
    public void clearDefaultVisuals()
    {
      _visuals = null;
    }
    
    // ================================================================
    /**
     * This function will return a copy of the default Visuals for the current user.
     */
    public Visuals getDefaultVisuals() throws MatrixException
    {
      try{
		if( _visuals == null )
		{
			_visuals = new Visuals(new Role(), getContext().getDefaultVisuals(false));
		}
		// A copy is returned so callers cannot alter the cache; the cache is cleared by
		// setContext, resetContext and clearDefaultVisuals.
		return new Visuals(_visuals);
      }catch(Exception e){
        throw new MatrixException(e);
      }
    }

    public static void run() throws Exception
    {
        throw new Exception("not implemented");
    }

    /**
     * Update the current collection of client tasks from the kernel
     * @exception MatrixException thrown if client tasks cannot be retrieved
     */
    public void updateClientTasks() throws MatrixException 
    {
        try
        {
            bosClientTaskSt[] serverTasks = getContext().getClientTask();
            addClientTasks(new ClientTaskList(serverTasks));
        } catch (Exception e) {
            throw new MatrixException(e);
        }
    }

    /**
     * Updates the current collection of client tasks.
     * This method will not throw an exception; if the update fails
     * an update client task is added instead.
     * @see #updateClientTasks()
     */
    public void postClientTasksUpdate()
    {
        try{
            updateClientTasks();
        } catch(Exception ex){
            ClientTaskList postList = new ClientTaskList();
            // this will force an update later
            postList.add(new ClientTask(bosClientTaskEn.UPDATECLIENTTASK.value(), null));
            addClientTasks(postList);
        }
    }

    /**
     * @return the server type of the session, 0 when no session
     */
    public short getServerType()
    {
        // MatrixSession.getServerType is static; this instance only decides whether 0 is returned
        // before a session exists.
        if(_session != null)
            return MatrixSession.getServerType();
        return 0;
    }

    /**
     * This function determines if a user or role is assigned to this user.
     */
    public boolean isAssigned(String name) throws MatrixException
    {
        try
        {
            return getContext().isAssigned(name);
        } catch (Exception e)
        {
            throw new MatrixException(e);
        }
    }

    /**
     * Instantiate underlying context
     * @exception MatrixException thrown if invoke crashed
     */
    public void instantiateContext() throws MatrixException
    {
        try{
            getContext().get_user();
        } catch(Exception ex){
            throw new MatrixException(ex);
        }
    }

    /**
     * try to connect context
     * @return false on error
     */
    public boolean checkContext()
    {
        try{
            instantiateContext();
        } catch(MatrixException ex){
            return false;
        }
        return true;
    }

    /**
     * Sets the mql trace flag in the kernel
     * @param traceName the name of the mql trace flag
     * @param sValue Value to set tracing to
     * @param bEnable true to enable this trace flag
     * @param bPersist true to write the updated trace to disk
     * @exception MatrixException thrown if trace is unknown to kernel
     */
    public void setTrace(String traceName, String sValue, boolean bEnable, boolean bPersist) throws MatrixException
    {
        try{
            getContext().setTrace(traceName, sValue, bEnable, bPersist);
        }catch(Exception ex){
            throw new MatrixException(ex);
        }
    }

    /**
     * The ordinal, cast to short, is the code sent by mxtraceLog, so the order of these values is
     * fixed: NO_ERROR is 0 and FATAL_ERROR_PUSH is 9.
     */
    public static enum ErrorLevel { NO_ERROR, WARNING, USER_ERROR, SYSTEM_ERROR, FATAL_ERROR,
        NO_ERROR_PUSH, WARNING_PUSH, USER_ERROR_PUSH, SYSTEM_ERROR_PUSH, FATAL_ERROR_PUSH };
    /**
     * Local code emit a trace msg
     * eg. context.mxtraceLog(ErrorLevel.NO_ERROR,message );
     */
    public void mxtraceLog(Context.ErrorLevel code, String traceMsg) throws MatrixException
    {
        try{
            getContext().mxtraceLog((short)code.ordinal(), traceMsg);
        }catch(Exception ex){
            throw new MatrixException(ex);
        }
    }

    /**
     * Send trace msg to be traced under a certain trace group.
     * Check if there's a need to trace, and only call remote method if 
     * trace group exists.
     * 
     * @param traceGroup
     * @param traceMsg
     * @exception MatrixException
     */
    public void printTrace( String traceGroup, String traceMsg) throws MatrixException
    {
        try {
            if(checkTrace(traceGroup))
                getContext().printTrace( traceGroup,  traceMsg);
        }catch(Exception e){
            throw new MatrixException(e);
        }
    }

    /**
     * Send trace msg to be traced for starting a process.
     * Check if there's a need to trace, and only call remote method if
     * trace group exists.
     * 
     * @param traceGroup
     * @param traceMsg
     * @exception MatrixException
     */
    public void printTraceStart( String traceGroup, String traceMsg) throws MatrixException
    {
        try {
            if(checkTrace(traceGroup))
                getContext().printTraceStart( traceGroup,  traceMsg);
        }catch(Exception e){
            throw new MatrixException(e);
        }
    }

    /**
     * Send trace msg to be traced for ending a process.
     * Check if there's a need to trace, and only call remote method if
     * trace group exists.
     * 
     * @param traceGroup
     * @param traceMsg
     * @exception MatrixException
     */
    public void printTraceEnd( String traceGroup, String traceMsg) throws MatrixException
    {
        try {
            if(checkTrace(traceGroup))
                getContext().printTraceEnd( traceGroup,  traceMsg);
        }catch(Exception e){
            throw new MatrixException(e);
        }
    }

    /**
     * Parses the given cookies into the session; errors are ignored.
     */
    public void setCookies(String s)
    {
        try{
            getSession().parseCookies(s, false);
        }catch(Exception ex){

        }
    }
    
    public void setCookieManagement(boolean b)
    {
        try{
            getSession().setCookieManagement(b);
        }catch(Exception e){
            
        }
    }


    /**
     * 
     * @return current server time
     */
    public long getServerTime() throws MatrixException
    {
        try{
			return  getContext().getServerTime();
        }catch(Exception e){
            throw new MatrixException(e);
        }
    }

    /**
     * Returns the Context of the calling JPO thread.
     * 
     * @return existing Context
     */
    public static Context getExistingContext()
    {
        return JPOSupport.getContext();
    }
    
    /**
     * If {@code true} local and distributed applications can
     * push/pop origin trace: person/program that created the
     * Context. 
     */
    public static void setOriginTraceAll( boolean value )
    {
        _tracePageOriginAll = value;
    }
    /**
     * Returns the flag used for <code>Context</code> creation 
     * when connection to server is established:
     * default is {@code true}
     */
    public static boolean getOriginTraceAll() {
        return _tracePageOriginAll;
    }

    /**
     * Fine tunes origin trace for this Context object
     */
    public void setOriginTrace( boolean value )
    {
        _tracePageOriginSingle = value;
        // Only this context's flag is pushed; the next getSession() call adds the global flag and
        // the tenant list.
        if( _session != null )
            _session.setOriginTrace( _tracePageOriginSingle );
    }

    /**
     * Returns the single Context flag used
     * for origin trace.
     */
    public boolean getOriginTrace() {
        return _tracePageOriginSingle;
    }

    /**
     * Check to see if this context is on the local machine 
     * 
     * @return true if running on the same machine as the server
     */
    public boolean isLocal()
    {
    	// Both the local flag and a local host are required; a remote host is never local.
    	return _local && (_host==null || _host.equals("") || _host.equals("localhost") );
    }
    
    /**
     * Sets whether this is a local context
     * 
     * @param isLocal whether context should be local
     * @see #isLocal()
     */
    public void setLocal(boolean isLocal)
    {
    	_local = isLocal;
    }
    
    /**
     * Server-side debugging that can be turned on in a run-time worker Context
     * 
     * @param on <code>true</code> to enable server-side debug.
     * @throws Exception on error.
     */
    public void setServerDebug(boolean on) throws Exception
    {
        getSession().setDebug(on);
    }

    /**
     * Initializes Child context for current Context for various operations to run under
     * 
     * @param transactionID -- suffix for the session id of the child context
     * @return Context ~ Child Context
     * @throws MatrixException
     */
    public Context getFrameContext(String transactionID) throws MatrixException
    {
        return getFrameContext(transactionID, null);
    }
    
    /**
     * Initializes Child context for current Context for various operations to run under
     * 
     * @param transactionID -- suffix for the session id of the child context
     * @param sessionID -- prefix for the session id of the child context
     * @return Context ~ Child Context
     * @throws MatrixException
     */
    public Context getFrameContext(String transactionID, String sessionID) throws MatrixException
    {
        synchronized( this )
        {
            // The child gets a new session whose id is built from this context's id, sessionID and
            // transactionID, as in cloneContext.
            Context ctx = new Context(null, this, null, transactionID, sessionID);
            try
            {
                // A null type gives the regular connect on the child's kernel context.
                ctx.getContext().set(null); //regular connect
            }
            catch ( Exception e )
            {
                throw new MatrixException( e );
            }
            return ctx;
        }
    }

    /**
     * Returns the custom data, parsed from the session on first use.
     */
    private Map<String, String> getCustomData()
    {
        // Parsed from the session once per Context; later changes go through this map and are
        // written back to the session.
        if (_customData == null)
        {
            _customData = new Hashtable<String, String>();
            String sessionData = getSession().getCustomData();
            if (sessionData != null && !sessionData.isEmpty())
                fillCustomDataHashtable(sessionData, _customData);
        }
        return _customData;
    }

    private void fillCustomDataHashtable(String data, Hashtable<String, String> table)
    {
        // StringTokenizer skips empty tokens, and pairs that do not split into exactly two parts
        // are dropped. An entry with an empty key or value is therefore lost on reparse; for
        // example "a" BELL "" gives only one token.
        StringTokenizer pairs = new StringTokenizer(data, ValueDelimiter);
        while (pairs.hasMoreTokens())
        {
            String pair = pairs.nextToken();
            StringTokenizer keyValue = new StringTokenizer(pair, KeyDelimiter);
            if (keyValue.countTokens() == 2)
                table.put(keyValue.nextToken(), keyValue.nextToken());
        }
    }

    private String getCustomDataAsString(Map<String, String> map)
    {
        String result = "";
        for (String key : map.keySet())
        {
            String value = map.get(key);
            if (!result.isEmpty())
                result += ValueDelimiter;
            // For example, {a=1, b=2} gives "a" BELL "1" ACK "b" BELL "2". Pair order follows
            // Hashtable iteration and is unspecified.
            result += key + KeyDelimiter + value;
        }
        return result;
    }

    private void setCustomDataToSession(String data)
    {
        getSession().setCustomData(data);
    }
    
    /**
     * Gets the current time in milliseconds with the zone and DST offsets removed
     *
     * @return time in milliseconds
     */
    private static long getCurrTime()
    {
        // Zone and DST offsets are removed. For the 5 second age check only differences matter,
        // and these cancel unless the DST offset changes in between.
        GregorianCalendar calendar = new GregorianCalendar();
        int offset = calendar.get(GregorianCalendar.ZONE_OFFSET) + calendar.get(GregorianCalendar.DST_OFFSET);
        return calendar.getTime().getTime() - offset;
    }
    
    /**
     * Checks if the application should continue with this specific trace level
     * @param traceLvl
     */
    public boolean checkTrace(String traceLvl)
    {
    	return checkTrace(this, traceLvl);
    }
    
    public boolean checkTrace(String traceLvl, boolean forceRefresh)
    {
        return checkTrace(this, traceLvl, forceRefresh);
    }
    
    /**
     * Checks if the application should continue with this specific trace level
     * @param contextLocal
     * @param traceLvl
     */
    public static boolean checkTrace(Context contextLocal, String traceLvl)
    {
        return checkTrace(contextLocal, traceLvl, false);
    }
    
    public static boolean checkTrace(Context contextLocal, String traceLvl, boolean forceRefresh)
    {
        // The kernel probe runs once per JVM. If the class is missing or not initialized,
        // kernelClass stays null and every later check returns false without probing again.
        if (!kernelChecked)
        {
            synchronized (lock)
            {
                if (!kernelChecked)
                {
                    try
                    {
                        // Check by reflection whether the kernel library
                        // has been initialized
                        kernelClass = Class.forName("com.calnera.jni.MatrixKernel");
                        java.lang.reflect.Method initialized = kernelClass.getMethod("isInitialized");
                        if (!(Boolean)initialized.invoke(null))
                        {
                            kernelClass = null;
                        }
                    }
                    catch (Exception error)
                    {
                        // ignored
                    }

                    kernelChecked = true;
                }
            }
        }

        if( kernelClass == null )
            return false;

        boolean traceIt = false;
        long currTime = getCurrTime();
        String traceTypes = "";
        synchronized (lock)
        {
            try
            {
                MatrixSession session = contextLocal.getSession();
                // A null tenant id makes ConcurrentHashMap.get throw NullPointerException. This is
                // caught below, and the trace is then treated as off.
                Integer tenantId = session.getTenantId();
                TraceTypes tt = traceTypeMap.get(tenantId);
                // Keep the trace types in memory for 5 seconds
                if ((tt == null) || ((currTime - tt.getLastCheckTime()) > 5000L) || forceRefresh)
                {
                    traceTypes = session.getInterface().getTraceTypes(session).toLowerCase();
                    // The time is taken again after the remote call, so the 5 second window starts
                    // when the fetch ends.
                    currTime = getCurrTime();
                    if (tt != null)
                    {
                        tt.setTraceTypes(traceTypes);
                        tt.setLastCheckTime(currTime);
                    }
                    else
                    {
                        tt = new TraceTypes(traceTypes, currTime);
                        traceTypeMap.put(tenantId, tt);
                    }
                }
                else
                {
                    traceTypes = tt.getTraceTypes();
                }
            }
            catch (Exception ve )
            {
            	// On failure traceTypes stays empty, so nothing is traced.
            	ve.printStackTrace();
            }
        }

        // Case-insensitive substring match: "ver" matches a type list containing "verbose". An
        // empty traceLvl always matches.
        if (traceTypes.indexOf(traceLvl.toLowerCase()) > -1)
            traceIt = true;

        return traceIt;
    }

    /**
     * Holds a Record per open iterator. Records compare by identity, so every registration adds an
     * entry.
     */
    private transient java.util.Set<Record> pendingIterators = new LinkedHashSet<Record>();

    private final static class Record
    {
        public final Object object;
        public final Throwable throwable;

        Record( Object object, Throwable throwable )
        {
            this.object = object;
            this.throwable = throwable;
        }
    }

    String getAllocStackTrace( Throwable throwable )
    {
        return matrix.util.StackTrace.getStackTrace( throwable );
    }

    /**
     * Reports and then clears; called from commit, abort and shutdown, so each leak is printed
     * once.
     */
    synchronized void checkPendingIterators()
    {
        if( !pendingIterators.isEmpty() )
        {
            System.out.println( "-------------------------------------------------------------" );
            System.out.println( "there are pending Iterators that should have been closed." );
            System.out.println( "this was detected here:" );
            System.out.println( getAllocStackTrace( new Throwable() ) );
            System.out.println( "and here are the call stacks where those Iterators were created:");
            for( Record record : pendingIterators )
                System.out.println( getAllocStackTrace( record.throwable ) );
            System.out.println( "-------------------------------------------------------------" );
            pendingIterators.clear();
        }
    }

    /**
     * The Throwable records the creation stack, which is printed if the iterator is still open
     * later.
     */
    synchronized void registerIterator( Object object )
    {
        //
        // keep track of opened iterators so pending ones can be reported.
        //
        pendingIterators.add( new Record( object, new Throwable() ) );
    }

    synchronized boolean findIterator( Object object )
    {
        for( Record record : pendingIterators )
            if( record.object == object )
                return true;
        return false;
    }

    synchronized void unregisterIterator( Object object )
    {
        for( Record record : pendingIterators )
            if( record.object == object )
            {
                // Breaking right after the removal keeps the loop from touching the iterator
                // again, which would throw ConcurrentModificationException.
                pendingIterators.remove( record );
                break;
            }
    }
    
    /** 
     * Get requestCookie transaction information
     * 
     * @return requestCookie
     */
    public String getRequestCookie()
    {
        return getCustomData(REQUEST_COOKIE);
    }
    
    /** 
     * Set requestCookie transaction information
     * 
     * @param value value of requestCookie
     */    
    public void setRequestCookie( String value ) throws MatrixException
    {
        // A null value is ignored rather than passed to Hashtable, which would throw.
        if(value != null)
            setCustomData(REQUEST_COOKIE, value);
    }
    
    /**
     * Checks whether the user of this context belongs to a tenant
     * @return true if the user belongs to a tenant, false otherwise
     */
    public boolean isTenant() throws MatrixException
    {
    	// A null tenant also counts as a tenant here; only the empty string means none.
    	return !"".equals(getTenant());
    }
    
    /**
     * Gets the name of the organization associated with this Context
     * @return a string containing the name of the organization associated with
     * the user of this context
     */
    public String getTenant()
    {
    	return getSession().getTenant();
    }
    
    /**
     * Gets the Uid of the organization associated with this Context
     * @return a string containing the Uid of the organization associated with
     * the user of this context
     */
    public String getTenantUid()
    {
    	return getSession().getTenantUid();
    }
    
    /**
     * Sets the UWA client Online instance Id for this Context object
     * This method will only work if the context has not already been connected.
     * 
     * @param onlineInstanceId String containing the online instance Id sent by UWA client
     */
    public void setOnlineInstanceId(String onlineInstanceId) throws MatrixException
    {
        if (_initialized)
        {
            logError();
            throw new SecurityException("Cannot set online instance on connected context");
        }
        getSession().setOnlineInstance(onlineInstanceId);
        _contextSet = false;
    }
    
    /**
     * Gets the UWA client Online instance Id for this Context object
     * 
     * @return String containing the UWA client Online instance Id for this Context object
     * null if no UWA client Online instance
     */
    public String getOnlineInstanceId() throws MatrixException
    {
        return getSession().getOnlineInstance();
    }

    public static boolean checkCredentials( String user, String password ) throws MatrixException
    {
    	boolean ok = false;
    	
    	try
    	{
        	// The user and password are passed as PAM credentials on a throwaway context. Any
        	// failure, including a failed connect, yields false.
        	Map<String,String> pamCredentials = new HashMap<String,String>();
            pamCredentials.put( "MX_PAM_USERNAME", user );
            pamCredentials.put( "MX_PAM_PASSWORD", password );
            // try-with-resources calls close(), which shuts the context down. Creating it also
            // sets the ematrix.server.host property to the empty string.
            try (Context ctx = new Context( "" ))
            {
                ctx.setCredentials( pamCredentials );
                ctx.connect();
                ok = true;
            }
    	}
    	catch ( Exception ex )
    	{
    	}
    	
    	return ok;
    }

    /**
     * Sends message to listeners if main context created
     */
    private void sendContextMessageMainContext(Context context)
    {
        checkListener( this ); // ensure we have the latest loaded
        s_listenerMap.values().forEach( ls -> ls.createMainContext( this ) );
    }

    /**
     * Sends message to listeners if frame context created
     */
    private void sendContextMessageFrameContext(Context context)
    {
        checkListener( this ); // ensure we have the latest loaded
        s_listenerMap.values().forEach( ls -> ls.createFrameContext( context, this ) );
    }

    /**
     * Sends message to listeners if context session id set
     */
    private void sendContextMessageSetSessionId(Context context, String oldSessionId)
    {
        checkListener( this ); // ensure we have the latest loaded
        s_listenerMap.values().forEach( ls -> ls.setSessionId( context, oldSessionId ) );
    }

    /**
     * Sends message to listeners if context is being shutdown
     */
    private void sendContextMessageShutdown()
    {
        checkListener( this ); // ensure we have the latest loaded
        s_listenerMap.values().forEach( ls -> ls.shutdownContext( this ) );
    }
    
    /**
     * Notification that a context listener change has been detected.
     * Subsequent use of a context will detect a change in registered listeners
     * and call the corresponding register and deregister methods.
     */
    static public void contextListenerChange() 
    {
        _contextListenerChange = true;
    }

    /**
     * Returns Context string.
     */
    @Override
    public String toString()
    {
        return _session.getSessionId();
    }

    public static final String CONTEXT_LISTENER_LIST = "MX_CONTEXT_LISTENER_LIST";
    protected static void checkListener(Context ctx)
    {
        // The flag is checked again inside the lock, so one thread reloads listeners while others
        // skip. It is cleared even when some classes fail to load, so those are retried only after
        // contextListenerChange().
        if (_contextListenerChange) {
            synchronized(lock) {
                if (_contextListenerChange) {
                    
                    // The variable holds a colon-separated list of listener class names. An empty
                    // value deregisters every listener.
                    String lsList = Environment.getEnv(ctx, CONTEXT_LISTENER_LIST);
                    java.util.Set<String> keep = new HashSet<String>();
                    java.util.Set<String> add = new HashSet<String>();
                    if (!lsList.isEmpty()) {
                        String[] lists = lsList.split(":");
                        for (String l : lists) {
                            // "keep" collects already registered names and newly loaded ones.
                            if (!s_listenerMap.containsKey(l)) {
                                add.add(l);
                            } else {
                                keep.add(l);
                            }
                        }
                    }
                    
                    // Each listener needs a no-argument constructor and must implement
                    // ContextLifecycleListener. A class that fails to load is skipped silently.
                    for (String l : add) {
                        try {
                            Class<?> lsClass = Class.forName(l);
                            Class<? extends ContextLifecycleListener> cls = lsClass.asSubclass(ContextLifecycleListener.class);
                            java.lang.reflect.Constructor<? extends ContextLifecycleListener> cons = cls.getDeclaredConstructor();
                            ContextLifecycleListener listener = cons.newInstance();
                            listener.register();
                            s_listenerMap.put(l, listener);
                            keep.add(l);
                        } catch (Exception e) {
                            // error trying to load registered listener
                        }
                    }
                    
                    // Removing while iterating is allowed, because the keySet of a
                    // ConcurrentHashMap does not throw ConcurrentModificationException.
                    for (String l : s_listenerMap.keySet()) {
                        if (keep.contains(l)) {
                            continue;
                        }
                        
                        s_listenerMap.get(l).deregister();
                        s_listenerMap.remove(l);
                    }
                }
                _contextListenerChange = false;
            }
        }
    }
    
    /* frame context named after the current thread */
    public Context getFrameContext() throws MatrixException {
        // The thread name becomes the last part of the child's session id.
        return getFrameContext(Thread.currentThread().getName());
    }
    
    /* same as connect(); the argument is ignored */
    public void connect(boolean disconnect) throws MatrixException 
    {
        connect();
    }
    
    public static Context getAnonymousContext() throws MatrixException
    {
        String host = System.getProperty(SERVER_HOST_PROP_NAME);
        // A fresh context is created when a server host is set or the caller is not on a JPO
        // thread; on the local kernel (null or empty host) a JPO thread uses the JPO context.
        if ((host != null && !host.isEmpty()) || !JPOSupport.isJPOThread())
        {
            return new Context(System.getProperty(SERVER_HOST_PROP_NAME));
        }

        return JPOSupport.getContext();
    }
    
    /**
     * Registers a TransactionListener with this context. It will
     * be called on transaction events such as start, commit,
     * and abort.
     * 
     * @param transactionListener listener to be notified of transaction events
     * @throws MatrixException on error attempting to add listener
     */
    public void registerTransactionListener( TransactionListener transactionListener ) throws MatrixException
    {
        TransactionListenerManager.alterList(this, transactionListener, TransactionListenerManager.TransactionListAction.ADD);
    }
    
    /**
     * Removes the TransactionListener from this context. No more
     * notifications will be sent to this listener.
     * @param transactionListener listener to remove
     * @throws MatrixException on error attempting to remove listener
     */
    public void unregisterTransactionListener( TransactionListener transactionListener ) throws MatrixException
    {
        TransactionListenerManager.alterList(this, transactionListener, TransactionListenerManager.TransactionListAction.REMOVE);
    }
    
    /**
     * Removes all TransactionListener notifications for this
     * context.
     * @throws MatrixException on error attempting to clear listeners
     */
    public void clearTransactionListeners() throws MatrixException
    {
        TransactionListenerManager.alterList(this, null, TransactionListenerManager.TransactionListAction.CLEAR);
    }
    
    /**
     * gets the current transaction parameters. If not applicable gives back a default set. 
     * 
     */
    public TransactionParameters getTransactionParams() {
        TransactionParameters ret = null;
        try {
            // Only a set context is asked. A failure, including duplicate or null names in the
            // data, which Collectors.toMap rejects, falls back to default parameters.
            if ( isContextSet() ) {
                bosTransactionInfoSt bosRet = getContext().getTransactionParameters();
                Map<?,?> dataMap = Stream.of(bosRet.data).collect(Collectors.toMap(record -> record.name, record -> record.value));
                ret = TransactionParameters.getParams()
                        .setUpdate(bosRet.update)
                        .setHistoryOff(bosRet.historyOff)
                        .setTriggerOff(bosRet.triggerOff)
                        .setCeStamp(bosRet.ceStamp)
                        .setData(dataMap);
            }
        } catch (Exception e) {
        }
        
        if ( ret == null ) {
            ret = TransactionParameters.getParams();
        }
            
        return ret;
    }
    
    private void logError() 
    {
        String errOut = "";
        try{
            StackTraceElement[] callingStack = Thread.currentThread().getStackTrace();
    
            for( StackTraceElement stackElement : callingStack )
            {
                if( errOut == "" )
                    errOut = "\n\t";
                else
                    errOut += stackElement.toString() + "\n\t";
            }
    
            // Index 0 is getStackTrace and 1 is logError, so index 2 is the public setter that
            // refused. For example, setUser gives "Cannot setUser on connected Context".
            String methodName = callingStack[2].getMethodName();
            
            errOut = "error 'Cannot " + methodName + " on connected Context" + errOut +"'";
    
            logError(errOut);
        } catch (Exception ec){
        }
    }
    
    private void logError(String errOut) 
    {
        try {
            System.out.println(errOut);
            // The message is also sent as an MQL command; any failure is ignored.
            MQLCommand.exec(this, errOut);
        } catch (Exception e){
        }
    }
    
    /**
     * Auto Closeable interface.
     */
    @Override
    public void close()
    {
    	try
    	{
    		// clear transaction parameters if the context was set
			if(_contextSet && _context != null)
				getContext().clearAllTransactionParameters();
			// Transaction parameters are cleared only when a kernel context exists and is set; any
			// failure is rethrown unchecked, since close() cannot throw MatrixException.
			shutdown();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
    
    
    /**
     * Release resources needed by this connection to the server.
     *
     * @throws MatrixException thrown if closing context fails.
     * @see #close()
     */
    @Deprecated
    public void destroy() throws MatrixException
    {
        shutdown();
    }
    
}
