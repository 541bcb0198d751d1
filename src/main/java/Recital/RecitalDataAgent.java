package Recital;
import java.io.PrintStream;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Recital data agent object.
 * <p>
 * RecitalDataAgent is an abstract class designed to be extended by a client
 * that accesses a RecordSet on a Recital server. Subclasses implement the
 * event methods that are triggered on the client-server operations.
 * <p>
 * A RecitalDataAgent talks to a Recital server. It keeps local copies of bound
 * variables, which can be read as they are or converted to a specific data type,
 * and it allows an application to create, set, read and release memory variables
 * on the server, and to create, query and release remote objects, set and get
 * their properties and call their methods.
 * <p>
 * The getBoundVariable method returns a copy of a bound variable. There are also
 * methods to retrieve copies of the bound variable using a specific data type.
 * <p>
 * To create a remote object, read one of its properties and release it again:
 * <pre><CODE>
 *  int objid = rda.createObject("button");
 *  if (objid>=0) {
 *      String caption = rda.getPropertyString(objid, "caption");
 *      rda.releaseObject(objid);
 *  }
 * </CODE></pre>
 * <p>
 * createMemoryVariable("TEXTVALUE") issues the command &amp;STORE .F. TO TEXTVALUE
 * on the server, and releaseMemoryVariable("TEXTVALUE") issues &amp;RELEASE TEXTVALUE.
 * The setMemoryVariable methods set a memory variable to a string, date, datetime,
 * numeric or logical value, or to a RecitalVariable value. The getMemoryVariable
 * methods evaluate <CODE>M-&gt;name</CODE> on the server and return the result,
 * converted to the requested data type.
 */
public abstract class RecitalDataAgent {

    private final String ERR_INCOMPATIBLE_VERSION = "Incompatible remote server version ";
    private final String ERR_NOT_CONNECTED = "Not connected to a server";
    private final String ERR_SERVER_DOWN = "Server not responding";
    private final String ERR_ILLEGAL_ARG = "Argument out of bounds";
    private final String ERR_EXECUTE_FAILED = "Remote 4GL command execution failed";
    private final String ERR_SQLEXEC_FAILED = "Remote SQL command execution failed";
    private final String ERR_EVALUATE_FAILED = "Remote expression evaluation failed";
    private final String ERR_NO_RECORDSET = "No RecordSet selected";
    private final String ERR_OPEN_TEXTFILE = "Couldn't open the file: ";
    private final String ERR_WRITE_TEXTFILE = "Failed to write to the file";
    private final String ERR_READ_TEXTFILE = "Failed to read from the file";

    private final String ERR_ALIAS_NOT_FOUND = "Table alias not found: ";
    private final String ERR_ONLY_TABLES = "Only valid with 'dbOpenTable' RecordSets";
    private final String ERR_LOCK_FAILED = "Couldn't lock() record";
    private final String ERR_LOCK_CANCELLED = "lock() cancelled";
    private final String ERR_LOCKED_BY_ANOTHER_USER = "Record is locked by another user";
    private final String ERR_FETCH_FAILED = "Couldn't fetch current record";
    private final String ERR_BOUNDVARIABLE_NOT_FOUND = "Bound variable not found: ";
    private final String ERR_CREATEOBJECT_FAILED = "Couldn't create remote object for class: ";
    private final String ERR_RELEASEOBJECT_FAILED = "Couldn't release remote object";
    private final String ERR_SETPROPERTY_FAILED =  "Couldn't set property on remote object: ";
    private final String ERR_GETPROPERTY_FAILED =  "Couldn't get property on remote object: ";
    private final String ERR_CALLMETHOD_FAILED =  "Couldn't invoke method on remote object: ";
    private final String ERR_NOT_AUTHORIZED = "You do not have Authorization to perform this operation";
    private final String ERR_READONLY = "Cannot perform this operation as Table is read-only";
    private final String ERR_NOT_LOCKED = "Cannot perform this operation as Record is not locked";
    private final String ERR_NO_CURRENT_RECORD = "Cannot perform this operation as there is no current record";
    private final String ERR_MODIFIED = "Record has been modified by another user";
    private final String ERR_BOF_OR_EOF = "Cannot perform this operation at EOF or BOF";
    private final String ERR_FORWARD_ONLY = "You can only move fowards in this recordSet";
    private final String ERR_INVALID_DATATYPE = "Invalid data type";

    private final String ERR_OPEN_FIELD = "Couldn't open the field: ";
    private final String ERR_READ_FIELD = "Couldn't read the field: ";
    private final String ERR_WRITE_FIELD = "Couldn't write the field: ";

    private final int VERMAJOR = 1;
    private final int VERMINOR = 0;

    private final boolean FALSE = false;

    private final int MAX_BOUND_VARIABLES = 1024;

    private final int RECORDSET_TABLE = 0;
    private final int RECORDSET_DYNASET = 1;
    private final int RECORDSET_SNAPSHOT = 2;

    private RecitalVariable[] boundVariables;

    private Vector<Object> dataBoundVariable = new Vector<Object>();
    private Vector<Object> dataBoundVariableTarget = new Vector<Object>();
    private Vector<String> dataMemoryVariable = new Vector<String>();
    private Vector<RecitalDataBoundInterface> dataMemoryVariableTarget = new Vector<RecitalDataBoundInterface>();

    private RecitalWorkarea[] workarea;
    public RecitalServerInterface rsi;

    private int port;
    private int numBoundVariables;
    private int boundfieldpos;
    private boolean reportError;
    protected boolean err;
    private RecitalDataBoundInterface[] boundComponents;
    private String errMessage;
    private String table;
    private String field;
    private RecitalVariable value;
    private int current;
    private boolean logging;
    private String logfile;
    private boolean autorefresh;
    private boolean autobind;
    private boolean lockwait;
    private boolean autolock;
    private boolean lockedits;
    private boolean cancel;
    private int cachesize;
    private int cachestart;
    private int rowcount;
    private int columncount;
    private String servername;
    private String directory;
    private String username;
    private String password;
    private boolean timerenabled;
    private int timerinterval;
    private java.util.Timer timer;
    private boolean disablestatus;
    private boolean transactionInProgress = false;
    private String nodeName = "";
    /**
     * A shared marker for removed binding slots. compactVector removes it through equals, so any
     * element equal to Boolean false would be removed as well. The bound vectors are expected to
     * hold only expression strings and components.
     */
    static Boolean NULL = new Boolean(false);
    static byte[] tmp_byte_buffer = new byte[80];
    private String typebuf;

    abstract void onReposition();

    abstract void onLockwait(boolean lockwait);

    abstract void onValidate();

    abstract void onDelete();

    abstract void onError();

    abstract void onStatusChanged();

    abstract void onAddNew();

    abstract void onConnecting(String nodename);

    abstract void onConnected(String nodename);

    abstract void onDeleteError();

    abstract void onUpdateError();

    abstract void onConnectError();

    abstract void onValidationError();

    abstract void onAddNewError();

    abstract void onTimer();

    abstract void onDisconnecting(String nodename);

    abstract void onDisconnected(String nodename);

    abstract void onUpdate();

    abstract void onTransmit();

    abstract void onReceive();

    abstract void onIdle();

    public RecitalDataAgent() {
        rsi = new RecitalServerInterface();
        cachesize = 0;
        cachestart = 0;
        port = -1;
        boundComponents = null;
        numBoundVariables = 0;
        table = "";
        field = "";
        value = null;
        logging = FALSE;
        setErr(FALSE);
        autolock = FALSE;
        lockwait = true;
        autorefresh = true;
        autobind = true;
        current = 0;
        logfile = "c:\\client_rsi.log";
        reportError = true;
        servername = "";
        directory = "";
        username = "";
        password = "";
        timerenabled = FALSE;
        timerinterval = 0;
        disablestatus = FALSE;
        errMessage = "";
        lockedits = true;
        init_boundvariables();
        init_workarea();
    }

    public final void setEncryption(boolean b) {
        rsi.setEncryption(b);
    }

    private final void init_boundvariables() {
        boundVariables = new RecitalVariable[MAX_BOUND_VARIABLES + 1];
        // Only slots 0..MAX_BOUND_VARIABLES-1 are filled; the extra last slot stays null, so index
        // numBoundVariables must never reach MAX_BOUND_VARIABLES, which createBoundVariable
        // enforces.
        for (int i = 0; i < MAX_BOUND_VARIABLES; i++) {
            boundVariables[i] = new RecitalVariable();
        }
    }

    private final void init_workarea() {
        // 100 work areas, as the server interface allows.
        workarea = new RecitalWorkarea[100 + 1];
        // Only indexes 0..99 hold a work area; the extra slot at 100 stays null, so current must
        // stay below 100 or eof(), bof(), found() and deleted() will dereference null.
        for (int i = 0; i < 100; i++) {
            workarea[i] = new RecitalWorkarea();
        }
    }

    public void connect(String nodename, String username, String password, String database) {
        String errmsg = "";
        // err starts true and is cleared only once the connection succeeds, so any early return
        // leaves the agent flagged as failed.
        setErr(true);
        errmsg = "";
        // Obtain local IP address?
        if (nodename.equalsIgnoreCase("?")) {
            nodename = getLocalHost();
        }
        // Set the internal recital server address.
        nodeName = nodename;
        // Event.
        onConnecting(nodename);
        // Fire transmit event.
        onTransmit();
        // Connect.
        int rc = rsi.connect(nodename, username, password, database);
        // Fire idle event.
        onIdle();
        // A negative result is a failure code; a non-negative one is the port used for every later
        // call.
        if (rc < 0) {
            errmsg = rsi.getErrMessage();
            setErr(true);
            errMessage = errmsg;
            onConnectError();
            return;
        }
        // Event.
        onConnected(nodename);
        // Success
        setErr(false);
        port = rc;
        // A new connection never carries over an open transaction from an earlier one.
        transactionInProgress = false;
        // Enable deleted() functionality.
        onTransmit();
        // These session settings are sent without checking their results, so a failure here leaves
        // err false.
        rsi.execute(port, "&SET DELETED ON");
        rsi.execute(port, "&SET MEMOFORMAT OFF");
        onIdle();
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Returns true when the server is too old or the version can't be read, false when it is
     * compatible; the inverted sense is easy to misread.
     */
    public boolean checkMinimumVersion(String ver) {
        RecitalVariable uas_ver = evaluate("VERSION(2)");
        // A failed evaluation (not connected, or evaluate error) is reported as incompatible,
        // returning true.
        if (null == uas_ver) {
            return true;
        }
        // A server version that contains the requested text anywhere counts as compatible at once.
        if (uas_ver.toString().indexOf(ver)>=0)
            return false;
        String uver = uas_ver.toString().trim();
        int pos = uver.indexOf(' ');
        if (pos > 0)
            uver = uver.substring(0, pos).trim();
        // The versions are compared number by number, as far as ver goes: server "10.0" is newer
        // than "9.0", and "4.1.2" meets "4.1"; a part the server lacks counts as 0.
        String[] have = uver.split("\\."), need = ver.split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < need.length; i++)
            cmp = ((i < have.length) ? RecitalMinLibrary.atoi(have[i]) : 0) - RecitalMinLibrary.atoi(need[i]);
        if (cmp >= 0)
            return false;
        setErr(true);
        errMessage = ERR_INCOMPATIBLE_VERSION + uver + " - requires " + ver;
        return true;
    }

    static String localHost = "";
    /* Get the host address of the client.
     */
    public static String getLocalHost() {
        // The address is cached in a static field after the first success, so later network
        // changes are not seen; failures are not cached and are retried.
        if (localHost.length() > 0)
            return localHost;
        InetAddress addr;
        try {
            addr = InetAddress.getLocalHost();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        String s = addr.toString();
        int pos = s.indexOf("/");
        if (pos<0)
            return "";
        localHost = new String(s.substring(pos+1));
        return localHost;
    }

    /**
     * Disconnect this agent from any current recital server.
     */
    public void disconnect() {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }
        onDisconnecting(nodeName);
        // Work areas are closed while the port is still valid, before the server disconnect.
        closeAll();
        // Fire transmit event.
        onTransmit();
        // Disconnect.
        int rc = rsi.disconnect(port);
        // Fire idle event.
        onIdle();
        // Event.
        onDisconnected(nodeName);
        // Reset port.
        port = -1;
        setErr(rc != 0);
        transactionInProgress = false;
    }

    /**
     * Returns a string containing the last connect error message.
     * @return String containing previous connect error.
     */
    public final String getConnectErrorMessage() {
        return rsi.connectErrorMessage();
    }

    public final boolean connectGateway(String servertype, String nodename, String username, String password, String database) {
        setErr(true);
        // Obtain local IP address?
        if (nodename.equalsIgnoreCase("?")) {
            // Unlike connect(), "?" maps to the loopback address here, not to the client's own IP.
            nodename = "127.0.0.1";
        }
        // The gateway is set through an existing server connection, so connect() must come first.
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return true;
        }
        onTransmit();
        String strbuf;
        // Connection-string style types (odbc:, jdbc:, ado:, oledb:) pass through unchanged; any
        // other type is built as type@node:user/password, plus -database when one is given.
        if (servertype.toLowerCase().startsWith("odbc:")) {
            strbuf = servertype;
        } else if (servertype.toLowerCase().startsWith("jdbc:")) {
            strbuf = servertype;
        } else if (servertype.toLowerCase().startsWith("ado:")) {
            strbuf = servertype;
        } else if (servertype.toLowerCase().startsWith("oledb:")) {
            strbuf = servertype;
        } else {
            strbuf = servertype;
            strbuf += "@";
            strbuf += nodename;
            strbuf += ":";
            strbuf += username;
            strbuf += "/";
            strbuf += password;
            if (database.length() != 0) {
                strbuf += "-";
                strbuf += database;
            }
        }
        // Select.
        rsi.execute(port, "&SELECT 0");
        // Set gateway.
        int rc;
        // A value already starting with a quote is passed as is; otherwise it is wrapped in double
        // quotes.
        if (strbuf.startsWith("\"")) {
            rc = rsi.execute(port, "&SET GATEWAY TO " + strbuf);
        } else {
            rc = rsi.execute(port, "&SET GATEWAY TO \"" + strbuf + "\"");
        }
        // Fire idle event.
        onIdle();
        setErr(rc != 0);
        if (err) {
            errMessage = message();
            reportError();
        }
        // Returns true on failure, matching err.
        return err;
    }

    public final void connectGateway(String gateway) {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }
        // Fire transmit event.
        onTransmit();
        // Select.
        rsi.execute(port, "&SELECT 0");
        // Set gateway.
        int rc;
        if (gateway.startsWith("\"")) {
            // A double-quoted value has its first and last characters replaced by square brackets;
            // others are wrapped in single quotes.
            rc = rsi.execute(port, "&SET GATEWAY TO [" + gateway.substring(1, gateway.length() - 1) + "]");
        } else {
            rc = rsi.execute(port, "&SET GATEWAY TO '" + gateway + "'");
        }
        // Fire idle event.
        onIdle();
        setErr(rc != 0);
        if (err) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
        }
    }

    public final void disconnectGateway() {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }
        // Fire transmit event.
        onTransmit();
        // Set gateway.
        int rc = rsi.execute(port, "&SET GATEWAY TO ");
        // Fire idle event.
        onIdle();
        setErr(rc != 0);
        if (err) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
        }
    }

    public final void execute(String command) {
        // "&" is the default prefix placed in front of every command sent to the server.
        execute(command, "&");
System.out.println("recitalDatAgent.execute() command="+command+", err="+getErr()+", message="+getErrMessage());
    }

    public final void execute(String command, String prefix) {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }
        // Fire transmit event.
        onTransmit();
        // Execute command.
        int rc = rsi.execute(port, prefix + command);
        // Fire idle event.
        onIdle();
        // A successful command refreshes the agent's state when autorefresh is on; the refresh
        // runs before err is set from rc, so it does not decide this call's result.
        if (rc == 0 && autorefresh) {
            refresh();
        }
        setErr(rc != 0);
        if (err) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
        }
    }

    public final RecitalVariable evaluate(String expression) {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return null;
        }
        RecitalVariable rv = new RecitalVariable();
        // Fire receive event.
        onReceive();
        // On failure the typed evaluate* variants return a neutral value (null, false, "", 0, or
        // the current time for dates) with err set, so callers must check getErr() to tell it from
        // a real result.
        int rc = rsi.evaluate(port, expression, rv);
        // Fire idle event.
        onIdle();
        if (rc != 0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return null;
        }
        setErr(false);
        return rv;
    }

    public final boolean evaluateLogical(String expression) {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return false;
        }
        RecitalVariable rv = new RecitalVariable();
        // Fire receive event.
        onReceive();
        int rc = rsi.evaluate(port, expression, rv);
        // Fire idle event.
        onIdle();
        if (rc != 0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return false;
        }
        setErr(false);
        return convertVariableToLogical(rv);
    }

    public final String evaluateCharacter(String expression) {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return "";
        }
        RecitalVariable rv = new RecitalVariable();
        // Fire receive event.
        onReceive();
        int rc = rsi.evaluate(port, expression, rv);
        // Fire idle event.
        onIdle();
        if (rc != 0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return "";
        }
        setErr(false);
        return convertVariableToCharacter(rv);
    }

    public final double evaluateNumeric(String expression) {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return 0.0;
        }
        RecitalVariable rv = new RecitalVariable();
        // Fire receive event.
        onReceive();
        int rc = rsi.evaluate(port, expression, rv);
        // Fire idle event.
        onIdle();
        if (rc != 0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return 0.0;
        }
        setErr(false);
        return convertVariableToNumeric(rv);
    }

    public final int evaluateInt(String expression) {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return 0;
        }
        RecitalVariable rv = new RecitalVariable();
        // Fire receive event.
        onReceive();
        int rc = rsi.evaluate(port, expression, rv);
        // Fire idle event.
        onIdle();
        if (rc != 0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return 0;
        }
        setErr(false);
        // The numeric result is cast to int, which truncates toward zero, e.g. 3.9 gives 3 and
        // -3.9 gives -3.
        return (int)convertVariableToNumeric(rv);
    }

    public final Date evaluateDate(String expression) {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return new Date();
        }
        RecitalVariable rv = new RecitalVariable();
        // Fire receive event.
        onReceive();
        int rc = rsi.evaluate(port, expression, rv);
        // Fire idle event.
        onIdle();
        if (rc != 0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return new Date();
        }
        setErr(false);
        return convertVariableToDate(rv);
    }

    public final void beginTrans() {
        // A second beginTrans while one is open does nothing and leaves err and errMessage
        // unchanged.
        if (transactionInProgress) {
            return;
        }
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }
        // Fire transmit event.
        onTransmit();
        // Execute our command.
        int rc = rsi.beginTrans(port, current);
        // Fire idle event.
        onIdle();
        setErr(rc != 0);
        if (err) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
        }
        // The flag is set even when the server call failed, so a failed begin still counts as an
        // open transaction.
        transactionInProgress = true;
    }

    public final void endTrans() {
        if (!transactionInProgress) {
            return;
        }
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }
        // Fire transmit event.
        onTransmit();
        // Execute our command.
        int rc = rsi.endTrans(port, current);
        // Fire idle event.
        onIdle();
        setErr(rc != 0);
        if (err) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
        }
        // The flag is cleared even when the server call failed.
        transactionInProgress = false;
    }

    public final void commitTrans() {
        // Commit and rollback do not clear transactionInProgress; only endTrans, connect and
        // disconnect do.
        if (transactionInProgress == false) {
            return;
        }
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }
        // Fire transmit event.
        onTransmit();
        // Execute our command.
        int rc = rsi.commitTrans(port, current);
        // Fire idle event.
        onIdle();
        setErr(rc != 0);
        if (err) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
        }
    }

    public final void rollbackTrans() {
        if (transactionInProgress == false) {
            return;
        }
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }
        // Fire transmit event.
        onTransmit();
        // Execute our command.
        int rc = rsi.rollbackTrans(port, current);
        // Fire idle event.
        onIdle();
        setErr(rc != 0);
        if (err) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
        }
    }

    public final void SQLexecute(String command) {
        SQLexecute(command, "&");
    }

    public final void SQLexecute(String command, String prefix) {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }
        // Fire transmit event.
        onTransmit();
        // Execute our command.
        int rc = rsi.execute(port, prefix + "SQL " + command);
        // Fire idle event.
        onIdle();
        setErr(rc != 0);
        if (err) {
            errMessage = ERR_SQLEXEC_FAILED;
            reportError();
        }
    }

    public final boolean eof() {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return false;
        }
        setErr(false);
        // These flags come from the client-side work area state and make no server round trip.
        return workarea[current].eof;
    }

    public final boolean bof() {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return false;
        }
        setErr(false);
        return workarea[current].bof;
    }

    public final boolean found() {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return false;
        }
        setErr(false);
        return !workarea[current].nomatch;
    }

    public final boolean deleted() {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return false;
        }
        setErr(false);
        // A work area with no fields counts as not deleted; otherwise the flag is read from the
        // first field.
        if (workarea[current].fields == null) {
            return false;
        }
        return workarea[current].fields[0].deleted;
    }

    public final int error() {
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }
        RecitalVariable rv = new RecitalVariable();
        // Fire receive event.
        onReceive();
        int rc = rsi.evaluate(port, "ERROR()", rv);
        // Fire idle event.
        onIdle();
        if (rc != 0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return -1;
        }
        setErr(false);
        // A server error number is returned as an int; -1 means the query itself failed.
        return (int)rv.numericValue;
    }

    public final String message() {
        // Unlike most methods, err is left untouched on success, so a prior error flag survives.
        if (port < 0) {
            setErr(true);
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return "";
        }
        RecitalVariable rv = new RecitalVariable();
        onReceive();
        int rc = rsi.evaluate(port, "MESSAGE()", rv);
        onIdle();
        if (rc != 0) {
            setErr(true);
            // A failed MESSAGE() evaluation is reported as the server not responding.
            errMessage = ERR_SERVER_DOWN;
            reportError();
            return "";
        }
        return rv.characterValue;
    }

    public final void createBoundVariable(String name, String expression) {
        int i, j;
        setErr(true);
        // At the limit the call fails with err set and errMessage left as it was, so callers see a
        // stale message.
        if (numBoundVariables == MAX_BOUND_VARIABLES) {
            reportError();
            return;
        }
        setErr(false);
        // Replace if already exists.
        j = -1;
        // Names match case-insensitively, so "Total" and "TOTAL" are one bound variable; a match
        // only replaces the expression and keeps the existing value and field pointer.
        for (i = 0; i < numBoundVariables; i++) {
            if (boundVariables[i].name.equalsIgnoreCase(name)) {
                j=i;
                break;
            }
        }
        if (j >= 0) {
            boundVariables[j].expression = new String(expression);
            return;
        }
        // Create the variable.
        RecitalVariable rv = boundVariables[numBoundVariables];
        // Fields are reset here because the slot may hold leftovers from an earlier, released
        // variable.
        rv.name = new String(name);
        rv.expression = new String(expression);
        rv.value = null;
        rv.fieldptr = null;
        numBoundVariables++;
    }

    public final void releaseBoundVariable(String name) {
        int i;
        int j;
        setErr(true);
        // Releasing with no variables is an error; releasing an unknown name with some defined is
        // not, and leaves err false.
        if (numBoundVariables == 0) {
            reportError();
            return;
        }
        setErr(false);
        // Find it.
        j = -1;
        for (i = 0; i < numBoundVariables; i++) {
            if (boundVariables[i].name.equalsIgnoreCase(name)) {
                j=i;
                break;
            }
        }
        if (j >= 0) {
            // Removal shifts every later entry down one slot field by field, keeping the live
            // entries packed in 0..numBoundVariables-1; e.g. with 5 entries and j=1, slots 2..4
            // move to 1..3 and slot 4 is reset.
            for (i = j; i < numBoundVariables - 1; i++) {
                boundVariables[i].dataType = boundVariables[i + 1].dataType;
                boundVariables[i].logicalValue = boundVariables[i + 1].logicalValue;
                boundVariables[i].numericValue = boundVariables[i + 1].numericValue;
                boundVariables[i].dateValue = boundVariables[i + 1].dateValue;
                boundVariables[i].characterValue = boundVariables[i + 1].characterValue;
                boundVariables[i].name = boundVariables[i + 1].name;
                boundVariables[i].expression = boundVariables[i + 1].expression;
                boundVariables[i].width = boundVariables[i + 1].width;
                boundVariables[i].decimals = boundVariables[i + 1].decimals;
                boundVariables[i].value = boundVariables[i + 1].value;
                boundVariables[i].fieldptr = boundVariables[i + 1].fieldptr;
            }
            // The vacated last slot is reset rather than dropped, so the preallocated object can
            // be reused by the next createBoundVariable.
            boundVariables[numBoundVariables - 1].init();
            numBoundVariables--;
            return;
        }
    }

    public final void setBoundVariable(String name) {
        // Replaces the current value with the named bound variable's result.
        value = getBoundVariable(name);
    }

        
     /**
     * Get a copy of bound variable
     *
     * @param name variable name to retrieve a copy for.
     *
     * @return a copy of a bound variable
     */

    public final RecitalVariable getBoundVariable(String name) {

        int i;
        int j=-1;

        // The error flag is raised before any work so that every early return leaves this agent in
        // the error state. It is cleared only once the lookup has succeeded.
        setErr(true);

        for (i=0; i<numBoundVariables; i++) {
            // Names are matched without regard to case, and only the first numBoundVariables
            // entries are searched. If two entries share a name, the first one wins.
            if (boundVariables[i].name.equalsIgnoreCase(name)) {
                j=i; // match
                break;
            }
        }
        if (j<0) {
            errMessage = ERR_BOUNDVARIABLE_NOT_FOUND + name;
            reportError();
            return null;
        }

        /* make a copy */

        setErr(false);

        // A copy is returned, so callers (and the typed getters below, which convert in place)
        // never alter the stored bound variable.
        return new RecitalVariable(boundVariables[j]);
        
     }


     /**
     * Get a copy of bound variable, converted to a string
     *
     * @param name variable name to retrieve a copy for
     *
     * @return a copy of a bound variable value, converted to a string
     */

    public final String getBoundVariableString(String name) {

        RecitalVariable rv;
        
        setErr(true);

        // On a miss, getBoundVariable sets errMessage and reports the error itself. The
        // reportError below therefore reports the same failure a second time.
        rv = getBoundVariable(name);
        if (rv==null) {
            reportError();
            return null;
        }
        
        // The conversion works on the copy returned above, so the bound variable keeps its
        // original type.
        if (rv.dataType!='C')          /* need a string to return */
            convertVariableToCharacter(rv);

        setErr(false);

        return rv.characterValue;
     }

     /**
     * Get a copy of bound variable, converted to a date
     *
     * @param name variable name to retrieve a copy for
     *
     * @return a copy of a bound variable value, converted to a date
     */

    public final Date getBoundVariableDate(String name) {
        RecitalVariable rv;
        
        // getBoundVariable raises the error flag itself when the name is not found, so clearing it
        // here still ends in the error state on a miss.
        setErr(false);

        rv = getBoundVariable(name);
        if (rv==null) {
            reportError();
            return null;
        }
        
        if (rv.dataType!='D')          /* need a date to return */
            convertVariableToDate(rv);
        
        setErr(false);

        return rv.dateValue;
     }

     /**
     * Get a copy of bound variable, converted to datetime
     *
     * @param name variable name to retrieve a copy for,
     *
     * @return a copy of a bound variable value, converted to a datetime 
     */

 public final Date getBoundVariableDatetime(String name) {
        RecitalVariable rv;
        
        setErr(false);

        rv = getBoundVariable(name);
        if (rv==null) {
            reportError();
            return null;
        }
        
        if (rv.dataType!='T')          /* need a datetime to return */
            convertVariableToDatetime(rv);

        setErr(false);
        
        return rv.datetimeValue;
     }


    /**
     * Get a copy of bound variable, converted to a numeric value
     *
     * @param name the variable name to retrieve a copy for,
     *
     * @return a copy of a bound variable value, converted to a numeric value
     */

    public final double getBoundVariableNumeric(String name) {
    
        RecitalVariable rv;

        setErr(true);
        
        rv = getBoundVariable(name);
        if (rv==null) {
            reportError();
            // A missing variable yields 0, which cannot be told apart from a real zero. Check err
            // to distinguish them.
            return 0;
        }
        
        if (rv.dataType!='N') {  /* need a numeric to return */
            convertVariableToNumeric(rv);
        }

        setErr(false);
        
        return rv.numericValue;
     }

    /**
     * Get a copy of bound variable, converted to a boolean value
     *
     * @param name variable name to retrieve a copy for
     *
     * @return a copy of a bound variable, converted to a boolean value
     */

    public final boolean getBoundVariableLogical(String name) {
        RecitalVariable rv;

        setErr(true);

        rv = getBoundVariable(name);
        if (rv==null) {
            reportError();
            // A missing variable yields false, which cannot be told apart from a real .F. value.
            return false;
        }
        
        if (rv.dataType!='L') {          /* need a logical to return */
            convertVariableToLogical(rv);
        }
        
        return rv.logicalValue;
    }


    /**
     * Create a memory variable on the server, initialised to .F.
     *
     * @param name variable name to create.
     */

    public final void createMemoryVariable(String name) {

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }

        onTransmit();
        // The name is concatenated into 4GL command text, so it must be a valid variable name. For
        // example, "X" sends "&STORE .F. to X".
        int rc=rsi.execute(port, "&STORE .F. to " + name);
        onIdle();

        // Here any non-negative result counts as success, whereas the setMemoryVariable methods
        // accept only exactly 0.
        if (rc>=0)
            setErr(false);
        
        // err is still true from the start of the method when rc was negative.
        if (err) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
        }
    }

    /**
     * Release a memory variable on the server.
     *
     * @param name Variable name to release.
     */
         
    public final void releaseMemoryVariable(String name) {

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }
        
        onTransmit();
        // As with createMemoryVariable, the name is sent as raw command text.
        int rc=rsi.execute(port, "&RELEASE " + name);
        onIdle();

        if (rc>=0)
            setErr(false);
        
        if (err) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
        }
    }
    
    /**
     * Fetch a copy of a memory variable from the server and keep it in this agent
     *
     * @param memvarname variable name to fetch from the server
     */

    public final void setMemoryVariable(String memvarname) {
        // The fetched value replaces the one kept in this agent. It becomes null when the fetch
        // fails.
        value = getMemoryVariable(memvarname);
    }


    /**
     * Send a copy of a RecitalVariable to the server
     *
     * <pre><CODE>
     *  ...
     *  RecitalVariable v = new RecitalVariable();
     *  // populate the object v (see 'RecitalVariable' documentation)
     *  rda.setMemoryVariable("columnname", v);
     * </CODE></pre>
     *
     * @param memvarname variable name to send to,
     * @param newValue RecitalVariable to send
     *
     * @return 0 if successful, -1 if not
     */
    
    public final int setMemoryVariable(String memvarname, RecitalVariable newValue) {

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }

        onTransmit();
        // Every server call is bracketed by onTransmit or onReceive and then onIdle. onIdle runs
        // whatever rc turns out to be.
        int rc=rsi.setMemoryVariable(port, memvarname, newValue);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
            return -1;
        }
        setErr(false);
        return rc;
    }

       
    /**
     * Create a memory variable and assign to it (generic method).
     *
     * @param memvarname variable name to modify on the server,
     * @param newValue new value to set
     *
     * @return 0 if successful, -1 if not
     */

    public final int setMemoryVariable(String memvarname, Object newValue) {

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }

        // Dispatch is by runtime type. A Timestamp is a Date, so it falls through to the Date
        // branch. Short is widened to int. Null, Long, Float and any other type reach the "Invalid
        // data type" branch.
        if (newValue instanceof String) {
            return setMemoryVariable(memvarname, new RecitalVariable((String) newValue)); 
        }
        else if (newValue instanceof Double) {
            return setMemoryVariable(memvarname, new RecitalVariable(((Double)(newValue)).doubleValue()));
        }
        else if (newValue instanceof Integer) {
            return setMemoryVariable(memvarname, new RecitalVariable(((Integer)(newValue)).intValue()));
        }
        else if (newValue instanceof Short) {
            return setMemoryVariable(memvarname, new RecitalVariable(((Short)(newValue)).intValue()));
        }
        else if (newValue instanceof Boolean) {
            return setMemoryVariable(memvarname, new RecitalVariable(((Boolean)(newValue)).booleanValue()));
        }
        else if (newValue instanceof Date) {
            return setMemoryVariable(memvarname, new RecitalVariable((Date)(newValue)));
        } 
        else {
            errMessage = ERR_INVALID_DATATYPE;
            reportError();
            return -1;
        }
    }


    /**
     * Create or update a memory variable with a string value
     *
     * @param memvarname variable name to modify on server,
     * @param newValue new value to send.
     *
     * @return 0 if successful, -1 if not
     */
     
    public final int setMemoryVariable(String memvarname, String newValue) {

        RecitalVariable rv;

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }

        rv = new RecitalVariable();
        rv.dataType = 'C';
        rv.characterValue = newValue;

        onTransmit();
        int rc=rsi.setMemoryVariable(port, memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
            return -1;
        }
        setErr(false);
        return rc;
    }

    /**
     * Create or update a memory variable with a numeric value
     *
     * @param memvarname variable name to modify on server,
     * @param newValue new value to send,
     * @param width number of characters total to use to format the value,
     * @param decimals number of decimals to use to format the value.
     *
     * @return 0 if successful, -1 if not
     */
           
    public final int setMemoryVariable(String memvarname, double newValue, int width, int decimals) {

        RecitalVariable rv;
        
        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }

        // The name argument is left empty and width and decimals control formatting. For example,
        // width 8 with 2 decimals fits 12345.67, which is 8 characters including the point.
        rv = new RecitalVariable("", newValue, width, decimals);

        onTransmit();
        int rc=rsi.setMemoryVariable(port, memvarname, rv);
        onIdle();
        
        if (rc!=0) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
            return -1;
        }
        setErr(false);
        return rc;
    }


    /**
     * Create or update a memory variable with a date value
     *
     * @param memvarname variable name to modify on server,
     * @param newValue new value as date to send 
     *
     * @return 0 if successful, -1 if not
     */
     
    public final int setMemoryVariable(String memvarname, Date newValue) {

        RecitalVariable rv;
        
        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }

        rv = new RecitalVariable();
        rv.dataType = 'D';
        rv.dateValue = newValue;


        onTransmit();
        int rc=rsi.setMemoryVariable(port, memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
            return -1;
        }
        setErr(false);
        return rc;
    }

    /**
     * Create or update a memory variable with a datetime value
     *
     * @param memvarname variable name to modify on server,
     * @param newValue new value as datetime to send 
     *
     * @return 0 if successful, -1 if not
     */
    
    public final int setMemoryVariable(String memvarname, Timestamp newValue) {
        RecitalVariable rv;

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }
        
        rv = new RecitalVariable();
        rv.dataType = 'T';
        rv.datetimeValue = newValue;
        
        onTransmit();
        int rc=rsi.setMemoryVariable(port, memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
            return -1;
        }
        setErr(false);
        return rc;
    }

    /**
     * Create or update a memory variable with a logical value
     *
     * @param memvarname variable name to modify on server,
     * @param newValue new value to send.
     *
     * @return 0 if successful, -1 if not
     */
     
    public final int setMemoryVariable(String memvarname, boolean newValue) {

        RecitalVariable rv;
        
        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }

        rv = new RecitalVariable();
        rv.dataType = 'L';
        rv.logicalValue = newValue;

        onTransmit();
        int rc=rsi.setMemoryVariable(port, memvarname, rv);
        onIdle();
        
        if (rc!=0) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
            return -1;
        }
        setErr(false);
        return rc;
    }



    /**
     * Get a copy of the content of a remote memory variable
     *
     * @param memvarname name of the variable 
     *
     * @return a copy of a remote variable (in a RecitalVariable object)
     */

    public final RecitalVariable getMemoryVariable(String memvarname) {

        RecitalVariable rv; 

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return null;
        }
        
        rv = new RecitalVariable();

        onReceive();
        // The "M->" prefix makes the server resolve the name as a memory variable. For example,
        // "TOTAL" is evaluated as "M->TOTAL".
        int rc=rsi.evaluate(port, "M->"+memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_EXECUTE_FAILED;
            reportError();
            return null;
        }
        setErr(false);
        // A null return means the evaluation failed or there was no connection.
        return rv;
    }      


    /**
     * Get a copy of a remote memory variable, return a string.
     *
     * @param memvarname name of the variable 
     *
     * @return a copy of a remote variable, converted to a string
     */

    public final String getMemoryVariableString(String memvarname) {

        RecitalVariable rv; 
        
        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            // When there is no connection, an empty string is returned rather than null.
            return "";
        }
       
        rv = new RecitalVariable();

        onReceive();
        int rc=rsi.evaluate(port, "M->"+memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return "";
        }
        setErr(false);
        
        // Any non-character result is converted in place on the freshly received copy.
        if (rv.dataType!='C')          /* need a string to return */
            convertVariableToCharacter(rv);

        return rv.characterValue;
    }	
     

    /**
     * Get a copy of a remote memory variable, return a number.
     *
     * @param memvarname name of the variable 
     *
     * @return a copy of a remote variable, converted to a number
     */

    public final double getMemoryVariableNumeric(String memvarname) {

        RecitalVariable rv;
        
        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return 0;
        }
        
        rv = new RecitalVariable();

        onReceive();
        int rc=rsi.evaluate(port, "M->"+memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return 0;
        }
        setErr(false);
        
        if (rv.dataType!='N')          /* need a number to return */
            convertVariableToNumeric(rv);
        
        return rv.numericValue;
    }
       



    /**
     * Get a copy of a remote memory variable, return a date.
     *
     * @param memvarname name of the variable 
     *
     * @return a copy of a remote variable, converted to a date
     */

    public final Date getMemoryVariableDate(String memvarname) {

        RecitalVariable rv;

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return null;
        }
        
        rv = new RecitalVariable();

        onReceive();
        int rc=rsi.evaluate(port, "M->"+memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return null;
        }
        setErr(false);
        
        if (rv.dataType!='D')          /* need a date to return */
            convertVariableToDate(rv);
        
        return rv.dateValue;
    }
       

    /**
     * Get a copy of a remote memory variable, return a datetime.
     *
     * @param memvarname name of the variable 
     *
     * @return a copy of a remote variable, converted to a datetime
     */

    public final Date getMemoryVariableDatetime(String memvarname) {

        RecitalVariable rv;
        
        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return null;
        }

        rv = new RecitalVariable();

        onReceive();
        int rc=rsi.evaluate(port, "M->"+memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return null;
        }
        setErr(false);
        
        if (rv.dataType!='T')          /* need a datetime to return */
            convertVariableToDatetime(rv);
        
        return rv.datetimeValue;
    }

    /**
     * Get a copy of a remote memory variable, return a boolean.
     *
     * @param memvarname name of the variable 
     *
     * @return a copy of a remote variable, converted to a boolean
     */

    public final boolean getMemoryVariableLogical(String memvarname) {

        RecitalVariable rv;
        
        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return false;
        }

        rv = new RecitalVariable();

        onReceive();
        int rc=rsi.evaluate(port, "M->"+memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return false;
        }
        setErr(false);
        
        if (rv.dataType!='L')          /* need a logical to return */
            convertVariableToLogical(rv);

        return rv.logicalValue;
    }

    /**
     * Create a remote object of class classname.
     *
     * @param classname name of the class of which an object is created.
     *
     * @return the id of the unbound object (or -1 if an error occured)
     */

    public final int createObject(String classname) {

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }

        onTransmit();
        int objid=rsi.createObject(port, classname);
        onIdle();

        // The server returns 0 for a failed creation. This is mapped to -1 so callers can test
        // objid>=0, as in the class example.
        if (objid==0) {
            errMessage = ERR_CREATEOBJECT_FAILED + classname;
            reportError();
            return -1;
        }
        else {
            setErr(false);
            return objid;
        }
    }


    /**
     * Release a remote object, given the id.
     *
     * @param objid the id of the unbound object
     *
     * @return whether or not the procedure was successful (0 if successful,
     * -1 if not).
     */

    public final int releaseObject(int objid) {

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }

        onTransmit();
        // objid must be an id returned by createObject. Calling this on an already released id is
        // up to the server to reject with a non-zero rc.
        int rc=rsi.releaseObject(port, objid);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_RELEASEOBJECT_FAILED;
            reportError();
            return -1;
        }
        
        setErr(false);
        
        return rc;
    }


    /**
     * Set a property on a remote object.
     *
     * @param objid the id of the unbound object,
     * @param propname the name of the property to set
     * @param propvalue RecitalVariable object (see RecitalVariable documentation)
     * containing the value to store on the server property.
     *
     * @return whether or not the procedure was successful (0 if successful,
     * -1 if not).
     */

    public final int setProperty(int objid, String propname, RecitalVariable propvalue) {

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }
        onTransmit();
        int rc=rsi.setProperty(port, objid, propname, propvalue);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_SETPROPERTY_FAILED + propname;
            reportError();
            return -1;
        }
        setErr(false);
        return rc;
    }    



    /**
     * Set a property to a string
     *
     * @param objid the id of the unbound object,
     * @param propname the name of the property to set
     * @param value the string value to set the property to
     *
     * @return whether or not the procedure was successful (0 if successful,
     * -1 if not).
     */

    public final int setProperty(int objid, String propname, String value) {

        RecitalVariable propvalue;

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }
        propvalue = new RecitalVariable("", value);
        
        onTransmit();
        int rc=rsi.setProperty(port, objid, propname, propvalue);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_SETPROPERTY_FAILED + propname;
            reportError();
            return -1;
        }
        setErr(false);
        return rc;
    }    

    /**
     * Set a property to a numeric value
     *
     * @param objid the id of the unbound object,
     * @param propname the name of the property to set
     * @param value value to set the property to
     * @param width the numeric value width
     * @param decimals number of decimal places to set property to
     *
     * @return whether or not the procedure was successful (0 if successful, -1 if not).
     */

        
    public final int setProperty(int objid, String propname, double value, int width, int decimals) {

        RecitalVariable propvalue;

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }
        propvalue = new RecitalVariable("", value, width, decimals);
        
        onTransmit();
        int rc=rsi.setProperty(port, objid, propname, propvalue);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_SETPROPERTY_FAILED + propname;
            reportError();
            return -1;
        }
        setErr(false);

        return rc;
    }    

    /**
     * Set a property to a date value
     *
     * @param objid the id of the unbound object,
     * @param propname the name of the property to set
     * @param value date value to send
     *
     * @return whether or not the procedure was successful (0 if successful,
     * -1 if not).
     */

    
    public final int setProperty(int objid, String propname, Date value) {

        RecitalVariable propvalue;
        
        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }
        propvalue = new RecitalVariable("", value);
        
        onTransmit();
        int rc=rsi.setProperty(port, objid, propname, propvalue);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_SETPROPERTY_FAILED + propname;
            reportError();
            return -1;
        }
        setErr(false);
        return rc;
    }    

    /**
     * Set a property to a boolean value
     *
     * @param objid the id of the unbound object,
     * @param propname the name of the property to set
     * @param value logical value to set the property to
     *
     * @return whether or not the procedure was successful (0 if successful,
     * -1 if not).
     */

    
    
    public final int setProperty(int objid, String propname, boolean value) {

        setErr(true);
        
        
        RecitalVariable propvalue;
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }
        propvalue = new RecitalVariable("", value);
        
        onTransmit();
        int rc=rsi.setProperty(port, objid, propname, propvalue);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_SETPROPERTY_FAILED + propname;
            reportError();
            return -1;
        }
        setErr(false);
        return rc;
    }    



    /**
     * Evaluate remote property, return a RecitalVariable object
     *
     * @param objid id of the unbound object,
     * @param propname property name to evaluate
     *
     * @return remote value of the property, in a RecitalVariable object.
     */

    public final RecitalVariable getProperty(int objid, String propname) {

        RecitalVariable rv;

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return null;
        }
        rv = new RecitalVariable();
        
        onTransmit();
        int rc=rsi.getProperty(port, objid, propname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_GETPROPERTY_FAILED + propname;
            reportError();
            return null;
        }
        
		setErr(false);

        return rv;
    }      

    /**
     * Evaluate remote property, return a string
     *
     * @param objid id of the unbound object,
     * @param propname property name to evaluate
     *
     * @return remote value of the property, converted to a string.
     */

public final String getPropertyString(int objid, String propname) {

        RecitalVariable rv;

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            // This method can return "" (no connection) or null (server failure), so callers must
            // handle both.
            return "";
        }
        rv = new RecitalVariable();
        
        onTransmit();
        int rc=rsi.getProperty(port, objid, propname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_GETPROPERTY_FAILED + propname;
            reportError();
            return null;
        }
        
		setErr(false);
        
        if (rv.dataType!='C')          /* need a string to return */
            convertVariableToCharacter(rv);
                                            
        return rv.characterValue;
    }

       
    /**
     * Get a numeric property from a remote object
     *
     * @param objid id of the unbound object,
     * @param propname the name of the property to get from the server
     *
     * @return property value (0 if an error occured)
     */
    
    
    public final double getPropertyNumeric(int objid, String propname) {

        RecitalVariable rv;
        
        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return 0;
        }

        rv = new RecitalVariable();
        
        onReceive();
        int rc=rsi.getProperty(port, objid, propname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_GETPROPERTY_FAILED + propname;
            reportError();
            return 0;
        }
        setErr(false);
        if (rv.dataType!='N')          /* need a numeric to return */
            convertVariableToNumeric(rv);
        
        setErr(false);
        
        return rv.numericValue;
    }   

    /**
     * Evaluate remote property
     *
     * @param objid id of the unbound object,
     * @param propname name of the property to evaluate
     *
     * @return remote value of the property as a date value
     */

    public final Date getPropertyDate(int objid, String propname) {

        RecitalVariable rv;

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return null;
        }
        rv = new RecitalVariable();
        onReceive();
        int rc=rsi.getProperty(port, objid, propname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_GETPROPERTY_FAILED + propname;
            reportError();
            return null;
        }
        setErr(false);
            
        if (rv.dataType!='D')          /* need a date to return */
            convertVariableToDate(rv);

        setErr(false);
        
        return rv.dateValue;
    }
        
    /**
     * Evaluate remote property
     *
     * @param objid id of the unbound object,
     * @param propname name of the property to evaluate
     *
     * @return remote value of the property as a datetime value
     */

public final Date getPropertyDatetime(int objid, String propname) {

        RecitalVariable rv;

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return null;
        }
        rv = new RecitalVariable();
        onReceive();
        int rc=rsi.getProperty(port, objid, propname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_GETPROPERTY_FAILED + propname;
            reportError();
            return null;
        }
        setErr(false);
        
        if (rv.dataType!='T')          /* need a datetime to return */
            convertVariableToDatetime(rv);

        setErr(false);
        
        return rv.datetimeValue;
    }
       
    /**
     * Evaluate remote property
     *
     * @param objid the id of the unbound object,
     * @param propname name of the property to evaluate
     *
     * @return the remote value of the property as a boolean value
     */

    public final boolean getPropertyLogical(int objid, String propname) {

        RecitalVariable rv;

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return false;
        }

        rv = new RecitalVariable();
        onReceive();
        int rc=rsi.getProperty(port, objid, propname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_GETPROPERTY_FAILED + propname;
            reportError();
            return false;
        }

        // When the type is not logical, the received value is converted in place before it is
        // read.
        if (rv.dataType!='L')          /* need a logical to return */
            convertVariableToLogical(rv);

        setErr(false);
        
        return rv.logicalValue;
    }
       
    /**
     * Invoke a remote method (call a remote procedure on a remote object),
     * passing arguments in a delimited string.
     *
     * @param objid the id of the unbound object,
     * @param methodname the name of the method to call,
     * @param args parameters (delimited by comma's, as in a remote procedure call)
     *
     * @return remote return value as a RecitalVariable object, or null if an error
     * occured.
     */

    public final RecitalVariable callMethod(int objid, String methodname, String args) {

        int argc;
        RecitalVariable rv;

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return null;
        }
        rv = new RecitalVariable();
        
        // There is room for at most 64 arguments. A 65th token causes an
        // ArrayIndexOutOfBoundsException.
        String argv[] = new String [64];

        // Arguments are split on every comma, including commas inside quoted strings. Empty tokens
        // are skipped, and each token is trimmed. For example, "1, 'a' ,3" gives argc 3 with "1",
        // "'a'" and "3".
        StringTokenizer st = new StringTokenizer(args, ",");
        
        argc = st.countTokens();

        for (int i=0; i<argc; i++) {
            argv[i]=st.nextToken().trim();
        }

        onTransmit();
        int rc=rsi.callMethod(port, objid, methodname, argc, argv, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_CALLMETHOD_FAILED + methodname;
            reportError();
            return null;
        }
        setErr(false);
        return rv;
    }


    /**
     * Call a remote method, pass the parameters in a Vector object.
     *
     * @param objid the id of the unbound object,
     * @param methodname the name of the method to call,
     * @param args Vector object containing the parameters as RecitalVariable objects
     *
     * @return remote return value as a RecitalVariable object, or null if an error
     * occured.
     */

    public final RecitalVariable invokeMethod(int objid, String methodname, Vector<Object> args) {

        // args is read before the connection check, so a null Vector throws even when there is no
        // connection.
        int argc = args.size();

        setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return null;
        }
        
        // The array has one slot more than argc, and that extra slot stays null.
        String[] argv = new String[argc+1];
        RecitalVariable rv = new RecitalVariable();
        
        for (int i=0; i<argc; i++) { 
            // Every element must be a RecitalVariable, or a ClassCastException is thrown. If
            // toParameter returns null, the call stops with err still true and without calling
            // reportError.
            argv[i] = ((RecitalVariable)args.elementAt(i)).toParameter();
            if (argv[i] == null)
                return null;
        }


        onTransmit();
        int rc=rsi.callMethod(port, objid, methodname, argc, argv, rv);
        onIdle();

        if (rc!=0) {
            errMessage = ERR_CALLMETHOD_FAILED + methodname;
            reportError();
            return null;
        }

		setErr(false);
        
        return rv;

    }


    /**
     * Call a remote method, pass an array of parameters each of RecitalVariable type.
     *
     * @param objid the id of the unbound object,
     * @param methodname the name of the method to call,
     * @param argc number of parameters to pass, 
     * @param args array of RecitalVariable objects containing the parameters.
     *
     * @return remote return value as a RecitalVariable object, or null if an error
     * occured.
     */

    public final RecitalVariable callMethod(int objid, String methodname, int argc, RecitalVariable[] args) {

        // argc must not exceed args.length. Only the first argc entries are passed.
        Vector<Object> argv = new Vector<Object>();

        for (int i=0; i<argc; i++) {
            argv.addElement(args[i]);
        }
        return invokeMethod(objid, methodname, argv);
    }


    /**
     * Get table and field information from the remote data directory.
     *
     * @param f object to populate with the result set, see RecitalFieldInfoDef documentation
     * for more information about this class.
     *
     * @return success flag: true if successful, false if not
     */

    public final boolean getTableInformation(RecitalFieldInfoDef f) {

        setErr(true);
        
         if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return false;
        }

        // f.fdef must already hold at least fieldCount() entries. Field numbers start at 1, while
        // fdef indexes start at 0, so field 1 goes to fdef[0].
        f.nfields = fieldCount();
        
        for (int i=1; i<=f.nfields; i++) {
            // get field information
            f.fdef[i-1].name = fieldName(i).toLowerCase();
            f.fdef[i-1].datatype = String.valueOf(fieldType(i)).toUpperCase();
            f.fdef[i-1].length = fieldWidth(i);
            f.fdef[i-1].decimals = fieldScale(i);
            f.fdef[i-1].description = fieldDescription(i);
        }
        
        // The dictionary lookup is passed the current position. On failure, false is returned with
        // err still true but with no errMessage set and no reportError call.
        int rc=rsi.getDictionaryInformation(port, f, current);

        if (rc!=0)
            return false;
        
        setErr(false);

        return true;
    }
    

    /**
     * Get field information of the current fields, without querying the data dictionary.
     *
     * @param f object to populate with the field definitions
     *
     * @return success flag: true if successful, false if not
     */

    public final boolean getFieldInformation(RecitalFieldInfoDef f) {

		setErr(true);
        
        if (port<0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return false;
        }
        
        // Only the local field definitions are read, so the data dictionary is never queried.
        f.nfields = fieldCount();

        for (int i=1; i<=f.nfields; i++) {
            // get field information
            f.fdef[i-1].name = fieldName(i).toLowerCase();
            f.fdef[i-1].datatype = String.valueOf(fieldType(i)).toUpperCase();
            f.fdef[i-1].length = fieldWidth(i);
            f.fdef[i-1].decimals = fieldScale(i);
            f.fdef[i-1].description = fieldDescription(i);
        }
    	setErr(false);
        return true;
    }

	
	public final String getVersion()
	{
		final byte buf[] = new byte[80], tmpbuf[] = new byte[80];
		RecitalMinLibrary.itoc(tmpbuf,1,VERMAJOR);
		RecitalMinLibrary.strcpy(buf,tmpbuf);
		RecitalMinLibrary.itoc(tmpbuf,1,VERMINOR);
		RecitalMinLibrary.strcat(buf,".");
		RecitalMinLibrary.strcat(buf,tmpbuf);
		// Builds the version string "1.0" from two one-digit parts: the major digit is copied,
		// then "." and the minor digit are appended, and the result is cut at the first zero byte.
		return new String(buf,0,0,RecitalMinLibrary.strlen(buf));
	}


	public final int openTextFile(final String filename, final String filemode)
	{
		int rc;
		
		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		onTransmit();
			
		// A positive result is the handle; zero and negative results are both reported as failures
		// with the same message.
		if((rc = rsi.openTextFile(port, filename, filemode)) > 0)
		{
			onIdle();
			setErr(false);
			return rc;
		}
		else if(rc == 0)
		{
			onIdle();
			errMessage = ERR_OPEN_TEXTFILE + filename;
			reportError();
			return -1;
		}
		else 
		{
			onIdle();
			errMessage = ERR_OPEN_TEXTFILE + filename;
			reportError();
			return -1;
		}
	}  // openTextFile


	public final int createTextFile(String filename)
	{
		return openTextFile(filename, "WRITE");
	} // createTextFile


	public final int closeTextFile(final int handle)
	{
		int rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		onTransmit();
		rc = rsi.closeTextFile(port, handle);
		onIdle();

		if(rc != 0) 
		{
			errMessage = ERR_EXECUTE_FAILED;
			reportError();
			return -1;
		}
		setErr(false);
		return rc;
	} // closeTextFile


	public final String readLine(final int handle)
	{
		String s;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return null;
		}

		onReceive();		
		s = rsi.readTextFile(port, handle);
		onIdle();
		setErr(s == null);
		return s;
	} // readLine


	public final String readTextFile(final int handle)
	{
		String s;
		StringBuffer sb = new StringBuffer();

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return null;
		}

		onReceive();
		while(true)
		{
			// Reads until the server returns null, so the result joins every remaining line and
			// end of file never counts as an error by itself; err is set only when nothing at all
			// was read.
			if((s = rsi.readTextFile(port, handle)) == null) break;
			sb.append(s);
		}
		onIdle();
		// An empty file and a failed read both give an empty string with err set, so callers
		// cannot tell them apart from the return value.
		setErr(sb.length() == 0);
		return s = sb.toString();
	} // readTextFile

	public final String readTextFile(final int handle, final int maxlen)
	{
		String s = null;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return null;
		}

		onReceive();		
		s = rsi.readTextFile(port, handle, maxlen);
		onIdle();
		setErr(s == null);
		return s;
	} // readTextFile

	public final int writeLine(final int handle, final String textline)
	{
		int rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		onTransmit();		
		rc = rsi.writeTextFile(port, handle, textline + "\n");
		onIdle();
		if(rc != 0)
		{
			errMessage = ERR_WRITE_TEXTFILE;
			reportError();
			return -1;
		}
		setErr(false);
		return rc;
	}


	public final int writeTextFile(final int handle, final String text)
	{
		byte buf[] = new byte[1024];
		String textLine;
		int len = 0, pos, bufpos, rc, ch;

		// Reads the length before the connection check, so a null text throws even when no server
		// is connected.
		len = text.length();
		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		onTransmit();		
		pos = 0;
		// send the text in chunks, each ending at a newline or when the buffer is full
		do 
		{
			bufpos = 0;
			while(pos < len)
			{
				// Each char is narrowed to a single byte, so only characters below 256 are sent
				// unchanged.
				buf[bufpos++] = (byte)(ch = text.charAt(pos));
				// Stops one byte short of the buffer so there is room for the terminating zero
				// below; a chunk holds at most 1023 characters.
				if(bufpos == buf.length - 1)
				{
					pos++;
					break;
				}
				// The newline stays in the chunk, so each line is sent with its own terminator.
				if(ch == '\n')
				{
					pos++;
					break;
				}
				pos++;
			}
		
			buf[bufpos] = 0;
			textLine = new String(buf,0,0, bufpos);
			rc = rsi.writeTextFile(port, handle, textLine);
		} while(rc == 0 && pos < len);

		onIdle();
		if(rc != 0)
		{
			errMessage = ERR_WRITE_TEXTFILE;
			reportError();
			return -1;
		}
		setErr(false);	
		return rc;
	} // writeTextFile


	public final int openBinaryFile(String filename, String filemode)
	{
		int handle = -1;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		onTransmit();
			
		// Only a positive handle counts as open, so zero is never returned to the caller as a
		// valid handle.
		if((handle = rsi.openBinaryFile(port, filename, filemode)) > 0)
		{
			onIdle();
			setErr(false);
			return handle;
		}
		else if(handle == 0)
		{
			onIdle();
			errMessage = ERR_OPEN_TEXTFILE + filename;
			reportError();
			return -1;
		}
		else 
		{
			onIdle();
			errMessage = ERR_OPEN_TEXTFILE + filename;
			reportError();
			return -1;
		}
	} // openBinaryFile


	public final int createBinaryFile(String filename)
	{
		return openBinaryFile(filename, "WRITE");
	} // createBinaryFile


	public final int lseekBinaryFile(int handle, long offset)
	{
		int rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		onTransmit();
		rc = rsi.lseekBinaryFile(port, handle, offset);
		onIdle();

		if(rc != 0) 
		{
			errMessage = ERR_READ_TEXTFILE;
			reportError();
			return -1;
		}
		setErr(false);
		return 0;
	} // lseekBinaryFile


	public final int writeBinaryFile(int handle, byte[] binbuffer, int len)
	{
		int rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		onTransmit();
		rc = rsi.writeBinaryFile(port, handle, binbuffer,len);
		onIdle();

		if(rc != 0) 
		{
			errMessage = ERR_WRITE_TEXTFILE;
			reportError();
			return -1;
		}
		setErr(false);
		return 0;
	}  


	public final int readBinaryFile(int handle, byte[] binbuffer, int len)
	{
		int rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		onTransmit();
		rc = rsi.readBinaryFile(port, handle, binbuffer, len); 
		onIdle();

		// Any non-negative result is the number of bytes read, and zero is a successful read.
		if(rc < 0) 
		{
			errMessage = ERR_READ_TEXTFILE;
			reportError();
			return -1;
		}
		setErr(false);
		return rc;
	}


	public final int closeBinaryFile(int handle)
	{
		int rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		onTransmit();
		rc = rsi.closeBinaryFile(port, handle);
		onIdle();

		if(rc != 0) 
		{
			errMessage = ERR_EXECUTE_FAILED;
			reportError();
			return -1;
		}
		setErr(false);
		return rc;
	} // closeBinaryFile


	/**
	 * Skips the connection check and the err flag, so the caller must test the return value
	 * itself.
	 */
	public final int findFiles(String fileSpec, String filenames[])
	{
		int rc;

		onReceive();
		rc = rsi.findFiles(port, fileSpec, filenames);
		onIdle();
		return rc;
	} // findFiles


	/**
	 * Returns null, not an empty array, when no match is found or the search fails; at most 4096
	 * names fit in the buffer.
	 */
	public final String [] getTableList()
	{
		String filelist[] = new String[4096];
		String list[] = (String[])null;
		int rc, i;

		onTransmit();
		rc = findFiles("*", filelist);
		if(rc > 0) list = new String[rc];
		for(i = 0; i < rc; i++) list[i] = filelist[i];
		onIdle();
		return list;
	}


	public final String [] getFileList(String fileSpec)
	{
		String filelist[] = new String[4096];
		String list[] = (String[])null;
		int rc, i;

		onTransmit();
		rc = findFiles(fileSpec, filelist);
		if(rc > 0) list = new String[rc];
		for(i = 0; i < rc; i++) list[i] = filelist[i];
		onIdle();
		return list;
	}


	public final int openDatabase(final String directory)
	{
		int rc;
		String cmdbuf;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		// Quotes the directory only when a space appears after the first character; a leading
		// space is not enough to trigger quoting.
		if(directory.indexOf(' ') > 0)
			cmdbuf = "&SET DEFAULT TO \"" + directory + "\"";
		else
			cmdbuf = "&SET DEFAULT TO " + directory;

		onTransmit();
		rc = rsi.execute(port, cmdbuf);
		onIdle();

		if(rc != 0) 
		{
			errMessage = ERR_EXECUTE_FAILED;
			reportError();
			return -1;
		}

		setErr(false);
		return rc;
	}


	public final int openRecordSetGateway(String source, String type, String options, String gateway, String alias)
	{
		connectGateway(gateway.trim());
		if(getErr())
			return -1;
		// The dbGateway option is appended so the open goes through the gateway just connected.
		return openRecordSet(source, type, options + ",dbGateway", alias);
	} // openRecordSetGateway


	public final int openRecordSet(String source, String type, String options)
	{
		return openRecordSet(source, type, options, "");
	} // openRecordSet


	public final int openRecordSet(String source, String type, String options, String alias)
	{
		int workarea;
		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		typebuf = type;
		// The type is matched without regard to case; any other type fails with the previous error
		// message still in place.
		if(typebuf.equalsIgnoreCase("dbOpenTable"))
			workarea = openTable(source, options, alias);
		else if(typebuf.equalsIgnoreCase("dbDynaset"))
			workarea = openDynaset(source, options, alias);
		else if(typebuf.equalsIgnoreCase("dbOpenSnapShot"))
			workarea = openSnapshot(source, options, alias);
		else
		{
			reportError();
			return -1;
		}

		// An empty alias gets a default letter from the work area number, e.g. work area 1 gives
		// "A".
		if(workarea > 0 && this.workarea[workarea - 1].alias.length() == 0)
			this.workarea[workarea - 1].alias = String.valueOf((char) ('A' + (workarea - 1)));

		// err is set again after onStatusChanged because the handler may change it, and the return
		// must match the open result.
		setErr(workarea < 0);
		if(err) reportError();
		onStatusChanged();
		setErr(workarea < 0);
		return workarea;
	} // openRecordSet


	public final int select(int recordSet)
	{
		int rc, wka = recordSet;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			return -1;
		}

		// Zero asks for the current work area and changes nothing, but err stays set.
		if(wka == 0) return current + 1;
		// work areas are numbered 1 to 100
		if((wka < 1) || (wka > 100)) 
		{
			errMessage = ERR_ILLEGAL_ARG;
			return -1;
		}

		onTransmit();		
		rc = rsi.execute(port, "&SELECT "+String.valueOf(wka));
		onIdle();
		if(rc != 0) 
		{
			errMessage = ERR_EXECUTE_FAILED;
			reportError();
			return -1;
		}
		setErr(false);
		// Work areas are 1-based outside this class and 0-based in the array, so 1 maps to index
		// 0.
		current = wka - 1;
		table = workarea[current].alias;
		onStatusChanged();
		return current + 1;

	} // select


	/**
	 * Changes only the local selection and sends nothing to the server, so the server's selected
	 * area may differ afterwards.
	 */
	public final int selectRecordSet(int recordSet)
	{
		int wka = recordSet;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			return -1;
		}

		if(wka == 0) return current + 1;
		if((wka < 1) || (wka > 100))
		{
			errMessage = ERR_ILLEGAL_ARG;
			return -1;
		}

		setErr(false);
		current = wka - 1;
		table = workarea[current].alias;
		return current + 1;
	} // selectRecordSet


	public final void setAlias(int recordSet, String alias)
	{
		if(alias.length() == 0) return;
		// recordSet is 1-based, as select takes it.
		workarea[recordSet - 1].alias = alias;
	}


	public final int selectAlias(String alias)
	{
		int i, j, rc;

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		// Searches all 100 slots, so every work area entry must exist before this is called.
		for(i = 0, j = -1; i < 100; ++i)
		{
			if(workarea[i].alias.equalsIgnoreCase(alias))
			{
				j = i;
				break;
			}
		}

		if(j < 0)
		{
			errMessage = ERR_ALIAS_NOT_FOUND + alias;
			reportError();
			return -1;
		}

		// The server is asked only when the area changes; reselecting the current area makes no
		// round trip.
		if(j != current)
		{
			onTransmit();
			rc = rsi.execute(port, "&SELECT "+String.valueOf(j + 1));
			onIdle();

			if(rc != 0) 
			{
				errMessage = ERR_EXECUTE_FAILED;
				reportError();
				return -1;
			}

			current = j;
			table = workarea[current].alias;
			onStatusChanged();
		}
		setErr(false);
		return current + 1;
	} // selectAlias


	public final int getRecordNumber()
	{
		// Calls recno twice, so a connection failure is reported twice.
		return (recno() < 0) ? 0 : recno();
	} // getRecordNumber


	private final int recno()
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		setErr(false);
		return (int)workarea[current].recno;
	} // recno


	public final boolean lock() 
	{
		int rc;
		boolean o_autolock;
		RecitalVariable rv = new RecitalVariable();
		// An exclusive table needs no record lock, so editing is allowed without asking the
		// server.
		if(workarea[current].exclusive)
		{
			workarea[current].edit = true;
			setErr(false);
			return true;
		}

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return false;
		}

		onTransmit();
		rc = rsi.evaluate(port, "RLOCK()", rv);
		onIdle();

		// A failed evaluation returns false without setting errMessage, and err stays set.
		if(rc != 0) 
		return false;

		if(rv.dataType != 'L') 
			return false;

		if(rv.logicalValue)
		{
			if(workarea[current].autorefresh)
			{
				// autolock is turned off during the reread so it does not lock the record again,
				// and it is then restored.
				o_autolock = workarea[current].autolock;
				workarea[current].autolock = false;
				readCurrentRecord(false, false);
				workarea[current].autolock = o_autolock;
				workarea[current].edit = true;
				this.refresh();
			}
			setErr(false);
		}
		else
		{
			if(workarea[current].lockwait)
			{
				// The lock-wait handler can set cancel to give up before the blocking LOCKR
				// command is sent.
				cancel = false;
				onLockwait(false);
				if(!cancel)
				{
					rc = rsi.execute(port, "LOCKR");
					rv.logicalValue = (rc == 0);
					if(workarea[current].autorefresh && rc == 0)
					{
						o_autolock = workarea[current].autolock;
						workarea[current].autolock = false;
						readCurrentRecord(false, false);
						workarea[current].autolock = o_autolock;
						workarea[current].edit = true;
						this.refresh();
					} 
				}
				else
				{
					rv.logicalValue = false;
					errMessage = ERR_LOCK_CANCELLED;
				}
			}
			else if(workarea[current].autorefresh && rc == 0)
			{
				o_autolock = workarea[current].autolock;
				workarea[current].autolock = false;
				readCurrentRecord(false, false);
				workarea[current].autolock = o_autolock;
				workarea[current].edit = false;
				this.refresh();
			}
		}
		// The edit flag always ends up matching the lock result, whichever branch ran.
		workarea[current].edit = rv.logicalValue;
		if(!workarea[current].edit) errMessage = ERR_LOCKED_BY_ANOTHER_USER;
		return rv.logicalValue;
	} // lock


	public final int unlock()
	{
		int rc;

		if(workarea[current].exclusive)
		{
			workarea[current].edit = false;
			setErr(false);
			return 0;
		}
		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		onTransmit();
		rc = rsi.execute(port, "UNLOCK");
		onIdle();

		if(rc != 0) 
		{
			errMessage = ERR_EXECUTE_FAILED;
			reportError();
			return -1;
		}
		workarea[current].edit = false;
		setErr(false);
		return (rc == 0) ? 0 : -1;
	} // unlock


	public final int reccount()
	{
		int rc;
		RecitalVariable rv = new RecitalVariable();

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		onReceive();
		rc = rsi.evaluate(port, "RECCOUNT()", rv);
		onIdle();

		if(rc != 0) 
		{
			errMessage = ERR_EVALUATE_FAILED;
			reportError();
			return -1;
		}

		setErr(false);
		return (int)rv.numericValue;
	} // reccount


	public final int getRecno()
	{
		int rc;
		RecitalVariable rv = new RecitalVariable();

		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		onReceive();
		rc = rsi.evaluate(port, "RECNO()", rv);
		onIdle();

		if(rc != 0) 
		{
			errMessage = ERR_EVALUATE_FAILED;
			reportError();
			return -1;
		}

		setErr(false);
		return (int)rv.numericValue;
	} // getRecno


	public final int getFieldCount()
	{
		return fieldCount();
	} // getFieldCount


	public final int fieldCount()
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		setErr(false);
		return (int)workarea[current].fcount;
	} // fieldCount


	public final String fieldName(int fld)
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return null;
		}

		// field numbers are 1 to 255
		if((fld < 1) || (fld > 255)) 
		{
			// Out-of-range field numbers report whatever errMessage was set before.
			reportError();
			return null;
		}
		fld--;
		if(workarea[current].alias.length() == 0) 
		{
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return null;
		}

		setErr(false);
		return workarea[current].fields[fld].name;
	} // fieldName


	public final char fieldType(int fld)
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return (char)' ';
		}

		if((fld < 1) || (fld > 255)) 
		{
			reportError();
			return (char)' ';
		}
		
		fld--;
		if(workarea[current].alias.length() == 0) 
		{
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return (char)' ';
		}

		setErr(false);
		return workarea[current].fields[fld].type;
	}  // fieldType


	public final int fieldWidth(int fld)
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		if((fld < 1) || (fld > 255)) 
		{
			reportError();
			return -1;
		}

		fld--;
		if(workarea[current].alias.length() == 0) 
		{
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return -1;
		}
		setErr(false);
		return workarea[current].fields[fld].length;
	} // fieldWidth


	public final int fieldScale(int fld)
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		if((fld < 1) || (fld > 255)) 
		{
			reportError();
			return -1;
		}

		fld--;
		if(workarea[current].alias.length() == 0) 
		{
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return -1;
		}

		setErr(false);
		return workarea[current].fields[fld].decimals;
	} // fieldScale


	public final String fieldDescription(int fld)
	{
		setErr(true);
		if(port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return "";
		}

		if((fld < 1) || (fld > 255))
		{
			reportError();
			return "";
		}

		fld--;
		if(workarea[current].alias.length() == 0) 
		{
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return "";
		}

		setErr(false);
		return workarea[current].fields[fld].description;
	} // fieldDescription

	
	public final void updateVariables()
	{
		int i, o_current;
		String o_table, fieldname, newValue;
		RecitalDataBoundInterface obj;
		
		o_current = current;
		o_table = table;
		for(i = 0; i < dataMemoryVariable.size(); i++)
		{
			fieldname = dataMemoryVariable.elementAt(i);
			obj = (RecitalDataBoundInterface)dataMemoryVariableTarget.elementAt(i);
			// A data update handler can set cancel to stop the loop; later variables are then not
			// written.
			cancel = false;
			obj.getComponentObjectInterface().onDataUpdate(obj.getComponentObjectInterface());
			if(cancel)
			{
				current = o_current;
				table = o_table;
				return;
			}
			
			// The current work area and table are restored after each handler, since a handler may
			// select another area.
			current = o_current;
			table = o_table;
			newValue = (String)obj.getComponentObjectInterface().update();
			// A null value from a component leaves its variable unchanged; other values are
			// trimmed before storing.
			if(newValue != null)
				setMemoryVariable(fieldname, newValue.trim());
		}
	} // updateVariables
	
	
	public final void update()
	{
		update(false);
	}

	/**
	* Save changes to the current record after editing.
	* The data bound components are updated first; any of their
	* onDataUpdate handlers may cancel the update.
	*/
   public final void update(boolean ado)
   {
   	int o_current = current;	
   	String o_table = table;

      workarea[current].wasupdated = false;

      	RecitalWorkarea u = workarea[current];
		for (int i = 0; i < u.dataBoundField.size(); i++)
		{
			String fieldname = (String)u.dataBoundField.elementAt(i);
            RecitalDataBoundInterface obj = (RecitalDataBoundInterface)u.dataBoundFieldTarget.elementAt(i);
   
            cancel = false;
            // Handlers signal a veto by setting cancel, so it is reset before each call; the first
            // component that cancels stops the whole update before any later component is read.
            obj.getComponentObjectInterface().onDataUpdate(obj.getComponentObjectInterface());

            if (cancel)
            {
				// A handler may select another workarea or table, so current and table are put
				// back before returning, and before anything further is done with the record.
				current = o_current;
				table = o_table;
				return;
            }

			// The restore also runs when the handler did not cancel, so that setFieldValue and the
			// dirty flag act on the workarea that update started on.
			current = o_current;
			table = o_table;
            String newValue = (String)obj.getComponentObjectInterface().update();
            // A null value from a component means nothing is stored for it and the record is not
            // marked dirty; other values are trimmed before they are stored.
            if (newValue != null)
            {
               setFieldValue(fieldname, newValue.trim());
               workarea[current].dirty = true;
            }
            
         }
      	u = workarea[current];
		for (int i = 0; i < u.dataBoundSQLcolumn.size(); i++)
		{
			String column = (String)u.dataBoundSQLcolumn.elementAt(i);
			int col = Integer.parseInt(column);
            RecitalDataBoundInterface obj = (RecitalDataBoundInterface)u.dataBoundSQLcolumnTarget.elementAt(i);
   
            cancel = false;
            obj.getComponentObjectInterface().onDataUpdate(obj.getComponentObjectInterface());
            if (cancel)
            {
				current = o_current;
				table = o_table;
				return;
            }

			current = o_current;
			table = o_table;
            String newValue = (String)obj.getComponentObjectInterface().update();
            if (newValue != null)
            {
               setColumnValue(col, newValue.trim());
               workarea[current].dirty = true;
            }
            
         }
		// Table-bound components are only given the chance to veto; no value is read from them
		// here.
		for (int i = 0; i < u.dataBoundTableTarget.size(); i++)
		{
            RecitalDataBoundInterface obj = (RecitalDataBoundInterface)u.dataBoundTableTarget.elementAt(i);
   
            cancel = false;
            obj.getComponentObjectInterface().onDataUpdate(obj.getComponentObjectInterface());
            if (cancel)
            {
				current = o_current;
				table = o_table;
				return;
            }

			current = o_current;
			table = o_table;
         }

      // Nothing was changed and no new record is pending, so no call goes to the server; a lock
      // taken by edit with lockedits is released and edit mode ends with err cleared.
      if (! workarea[current].dirty && ! workarea[current].addnew)
      {
 			if (!ado && workarea[current].lockedits && ! workarea[current].addnew) unlock();
         workarea[current].addnew = false;
         workarea[current].edit = false;
         setErr(false);
         return;
      }

      // The flag is copied here because the append branch clears workarea[current].addnew before
      // the error handlers run, and they still need to know whether this was a new record.
      boolean addnew = workarea[current].addnew;

		// err stays true through all the precondition checks below, so every early return leaves
		// it set.
		setErr(true);
      if (port < 0)
      {
         errMessage = ERR_NOT_CONNECTED;
         reportError();
         return;
   	}
	    	
      if (workarea[current].alias.length() == 0)
      {
        errMessage = ERR_NO_RECORDSET;
        reportError();
        return;
      }

      if (! workarea[current].canupdate)
      {
        errMessage = ERR_NOT_AUTHORIZED;
        reportError();
        return;
      }
      
      if (workarea[current].readonly)
      {
        errMessage = ERR_READONLY;
        reportError();
        return;
      }
      
      // Outside ado mode an existing record must first be put into edit mode by edit(); a record
      // started with addNew needs no lock.
      if (!ado && 
         ! workarea[current].addnew && 
         ! workarea[current].edit)
      {
        errMessage = ERR_NOT_LOCKED;
        reportError();
        return;
      }

      if (! workarea[current].addnew && workarea[current].recno <= 0L)
      {
        errMessage = ERR_NO_CURRENT_RECORD;
        reportError();
        return;
      }
      
      if (! workarea[current].addnew && (workarea[current].bof || workarea[current].eof))
      {
        errMessage = ERR_BOF_OR_EOF;
        reportError();
        return;
      }
      
      // Without lockedits the record is checked against the values saved by edit(); a negative
      // result means someone else changed it since then.
      if (!ado && !workarea[current].lockedits && // optimistic locking
          ! workarea[current].addnew &&
          lockOptimistic() < 0)
      {
     	 errMessage = ERR_MODIFIED;
        // the re-read in lockOptimistic cleared err
        setErr(true);
        reportError();
        return;
      }

		// onUpdate and then onValidate may each cancel; current and table are restored after each
		// one for the same reason as in the component loop.
		cancel = false;
		onUpdate();
		current = o_current;
		table = o_table;
		if (cancel) return;

		cancel = false;
		onValidate();
		current = o_current;
		table = o_table;
      // This is cleared again after validation so that a cancelled update leaves wasupdated false.
      workarea[current].wasupdated = false;
		if (cancel) return;
      
   	int rc;
      if (! workarea[current].addnew)
      {
			onTransmit();
			// The record number is narrowed to int for the call; a recno above Integer.MAX_VALUE
			// would not reach the server intact.
			rc = rsi.update_record(port,
				 											current,
                                       workarea[current].fields,                                                                    
                                       (int)workarea[current].recno);                                   
			onIdle();
			workarea[current].wasupdated = (rc >= 0);
		}
		else
      {
			// addnew is cleared before the append, so the unlock branches below never treat an
			// appended record as new, and a failed append does not stay in add mode.
			workarea[current].addnew = false;
         onTransmit();
         rc = rsi.append_record(port,
				 								 current,
                                     workarea[current].fields);                                   
         onIdle();
         workarea[current].wasupdated = (rc >= 0);
		}

      if (workarea[current].wasupdated)
		{
      	// Only after a successful write is the optimistic snapshot or the record lock released and
      	// edit mode left; after a failure the record stays in edit mode.
      	if (!workarea[current].lockedits && ! workarea[current].addnew) unlockOptimistic();
      	else if (! workarea[current].addnew) unlock();
       	workarea[current].edit = false;
      }

      if (rc >= 0) setErr(false); else setErr(true);

      if (err)
      {
			// A workarea with a validation rule always reports a failure through
			// onValidationError, even for a new record.
			if (workarea[current].validationrule.length() != 0) onValidationError();
			else if (addnew) onAddNewError();
			else onUpdateError();
      }

      if (workarea[current].wasupdated)
		{
       	workarea[current].dirty = false;
      }
		onStatusChanged();

      // err is worked out again because the handlers called above may have changed it. After a
      // failed write the message is cleared, so that getErrMessage() gives the server's own reason.
      if (rc >= 0) setErr(false); else setErr(true);
		if (err) errMessage = "";
   }        

   /**
	* Deletes the current record from the RecordSet.
	* <br><br>
	* Always check the boolean err afterwards.
   */  
	public final void delete()
	{
		delete(false);
	}  

   /**
	* Deletes the current record, or recalls it if it is already
	* marked as deleted and ado is false.
   */  
   public final void delete(boolean ado)
   {
		setErr(true);
 	    if (port < 0)
    	{
	        errMessage = ERR_NOT_CONNECTED;
    	    reportError();
        	return;
	    }
    	
    	if (workarea[current].alias.length() == 0)
    	{
        	errMessage = ERR_NO_RECORDSET;
	        reportError();
    	    return;
    	}

        if (!workarea[current].candelete)
    	{
        	errMessage = ERR_NOT_AUTHORIZED;
	        reportError();
    	    return;
    	}

        // Outside ado mode the record must be in edit mode, as with update.
        if (!workarea[current].edit && !ado)
    	{
        	errMessage = ERR_NOT_LOCKED;
	        reportError();
    	    return;
    	}

        if (workarea[current].recno <= 0L)
    	{
        	errMessage = ERR_NO_CURRENT_RECORD;
	        reportError();
    	    return;
    	}
    	
        if (workarea[current].bof || workarea[current].eof)
    	{
        	errMessage = ERR_BOF_OR_EOF;
	        reportError();
    	    return;
    	}
    	
        if (!ado && !workarea[current].lockedits && // optimistic locking
            lockOptimistic() < 0)
    	{
	        errMessage = ERR_MODIFIED;
	        // the re-read in lockOptimistic cleared err
	        setErr(true);
	        reportError();
    	    return;
    	}

		// onDelete may cancel. Unlike update, current and table are not restored after it.
		cancel = false;
		onDelete();
		if (cancel) return;
    
  	    int rc;     
   	    onTransmit();
  		if (ado)	 
	       rc = rsi.delete_record(port, current, (int)workarea[current].recno);
       	else
       		if (deleted())
   	        {
	            rc = rsi.recall_record(port, current, (int)workarea[current].recno);
	        }
	        else
   	        {
	           rc = rsi.delete_record(port, current, (int)workarea[current].recno);
       	}

    	onIdle();              
        // The lock or snapshot is released and edit mode ends even when the server call failed.
        if (!workarea[current].lockedits && !ado) unlockOptimistic();
        else if (!ado) unlock();
      
        workarea[current].edit = false; 

        if (rc >= 0) setErr(false); else setErr(true);
        if (err)
        {
        	onDeleteError();
        }
		onStatusChanged();
	}

   /**
	* Starts a new updateable record in the RecordSet. The new record is not 
    * added to the RecordSet until the Update method is called. 
    * <br><br>
    * Always check the boolean err afterwards.
   */  
   public final void addNew()
   {
      setErr(true);

      if (port < 0)
      {
         errMessage = ERR_NOT_CONNECTED;
         reportError();
         return;
         }
         
      if (workarea[current].alias.length() == 0)
      {
         errMessage = ERR_NO_RECORDSET;
         reportError();
         return;
      }

      if (! workarea[current].canupdate)
      {
        errMessage = ERR_NOT_AUTHORIZED;
        reportError();
        return;
      }
      
      if (workarea[current].readonly)
      {
        errMessage = ERR_READONLY;
        reportError();
        return;
      }
      
      if (! workarea[current].canappend)
      {
        errMessage = ERR_NOT_AUTHORIZED;
        reportError();
        return;
      }

      // The field buffers are cleared before onAddNew, so the handler sees an empty record and may
      // fill in default values.
      for (int i = 0; i < workarea[current].fcount; i++)
      {
          workarea[current].fields[i].clear();
      }

		cancel = false;
		onAddNew();
		if (cancel) return;
        
      // The record only becomes a pending append here; nothing is sent until update() runs.
      workarea[current].addnew = true;
      workarea[current].bof = false;
      workarea[current].eof = false;
      
      if (workarea[current].autorefresh) refresh();

      setErr(false);
	  onStatusChanged();
   }  

    /**
	* Clears the fields of the current record and positions at BOF and EOF.
    * <br><br>
    * Always check the boolean err afterwards.
   */  
   public final void clear()
   {
	  setErr(true);
      if (port < 0)
      {
         errMessage = ERR_NOT_CONNECTED;
         reportError();
         return;
      }
         
      if (workarea[current].alias.length() == 0)
      {
        errMessage = ERR_NO_RECORDSET;
        reportError();
        return;
      }

      for (int i = 0; i < workarea[current].fcount; i++)
      {
         workarea[current].fields[i].clear();
      }

      if (workarea[current].autorefresh) refresh();
      // Setting both bof and eof marks that there is no current record, so update and delete
      // refuse to act until the next move.
      workarea[current].bof = true;
      workarea[current].eof = true;
      
      setErr(false);
   }

   /**
	* Builds a query condition from the values of the data bound components.
	* A value may start with an operator and may combine several values
	* with " or " or " and ".
	* @param advanced true to build an expression using .or. and .and. and
	* case-insensitive comparison of character fields
	* @return the query condition, or null if nothing was entered or on error
   */  
	public final String query(boolean advanced)
	{
		String qry = "";
		String qry2 = "";

		Vector<String> term = new Vector<String>();
		
	    setErr(true);
        if (port < 0)
        {
           	errMessage = ERR_NOT_CONNECTED;
            reportError();
           	return null;
        }
        	
        if (workarea[current].alias.length() == 0)
        {
            errMessage = ERR_NO_RECORDSET;
            reportError();
            return null;
        }
              
      	RecitalWorkarea u = workarea[current];
		for (int i = 0; i < u.dataBoundField.size(); i++)
		{
			String fieldname = (String)u.dataBoundField.elementAt(i);
            RecitalDataBoundInterface obj = (RecitalDataBoundInterface)u.dataBoundFieldTarget.elementAt(i);
   
            String newValue = (String)obj.getComponentObjectInterface().update();
            if (newValue != null)
            {
               newValue = newValue.trim();
               qry2 = "";
               
               // The index must be greater than zero, so a value that begins with " or " is not
               // split. When a value has both separators, " or " takes priority and " and " stays
               // inside each piece.
               boolean orfound = (newValue.toLowerCase().indexOf(" or ") > 0);
               boolean andfound = (newValue.toLowerCase().indexOf(" and ") > 0);
               if (orfound)
               {
            	   // For example, ">5 or <2" gives the pieces ">5" and "<2", which become the
            	   // operators ">" and "<" joined into a single term.
            	   String[] sterms = RecitalMinLibrary2.splitString(newValue, " or ");
            	   for (int j = 0; j < sterms.length; j++)
            	   {
            		   newValue = sterms[j].trim();
                       String op;
                       if ((op = getQueryOperator(newValue)) == null)
                       {
                           op = "=";
                       }
                       else
                       {
		                   newValue = newValue.substring(op.length());
                       }
	                   // Parsing is done by storing each piece into the field buffer. A piece that
	                   // gives null is skipped without adding a term.
	                   RecitalVariable var = setFieldValue(fieldname, newValue.trim());
	                   if (var == null)
	                   {
	                       continue;
	                   }
	                   if (qry2.length() == 0)
	                   {
	                	   qry2 = getQueryTerm(fieldname, op, var, advanced);
	                   } else
	                   {
	                   	if (advanced) qry2 += " .or. " + getQueryTerm(fieldname, op, var, advanced);
	                   	else qry2 += " or " + getQueryTerm(fieldname, op, var, advanced);
	                   }
	               }
            	   // All alternatives for one field go into one term, so they bind together before
            	   // the and that joins the fields.
            	   term.addElement(qry2);
               }
               else if (andfound)
               {
            	   String[] sterms = RecitalMinLibrary2.splitString(newValue, " and ");
            	   for (int j = 0; j < sterms.length; j++)
            	   {
            		   newValue = sterms[j].trim();
                       String op;
                       if ((op = getQueryOperator(newValue)) == null)
                       {
                           op = "=";
                       }
                       else
                       {
		                   newValue = newValue.substring(op.length());
                       }
	                   RecitalVariable var = setFieldValue(fieldname, newValue.trim());
	                   if (var == null)
	                   {
	                       continue;
	                   }
	                   // Each and piece is added as its own term, since the pieces are joined with
	                   // and at the end anyway.
	                   term.addElement(getQueryTerm(fieldname, op, var, advanced));
	               }
               }
               else
               {
                   String op;
                   if ((op = getQueryOperator(newValue)) == null)
                   {
                       op = "=";
                   }
                   else
                   {
	                   newValue = newValue.substring(op.length());
                   }
                   RecitalVariable var = setFieldValue(fieldname, newValue.trim());
                   if (var == null)
                   {
                       continue;
                   }
	               term.addElement(getQueryTerm(fieldname, op, var, advanced));
	           }
               // dirty is set for any non-null component value, even if every piece was skipped.
               // It is the flag checked below to decide between returning null and building a
               // query.
               workarea[current].dirty = true;
            }
            
         }
      	u = workarea[current];
		for (int i = 0; i < u.dataBoundSQLcolumn.size(); i++)
		{
			String column = (String)u.dataBoundSQLcolumn.elementAt(i);
			int col = Integer.parseInt(column);
            RecitalDataBoundInterface obj = (RecitalDataBoundInterface)u.dataBoundSQLcolumnTarget.elementAt(i);
   
            String newValue = (String)obj.getComponentObjectInterface().update();
            if (newValue != null)
            {
               newValue = newValue.trim();
               qry2 = "";
               
               boolean orfound = (newValue.toLowerCase().indexOf(" or ") > 0);
               boolean andfound = (newValue.toLowerCase().indexOf(" and ") > 0);
               if (orfound)
               {
            	   String[] sterms = RecitalMinLibrary2.splitString(newValue, " or ");
            	   for (int j = 0; j < sterms.length; j++)
            	   {
            		   newValue = sterms[j].trim();
                       String op;
                       if ((op = getQueryOperator(newValue)) == null)
                       {
                           op = "=";
                       }
                       else
                       {
		                   newValue = newValue.substring(op.length());
                       }
	                   RecitalVariable var = setColumnValue(col, newValue.trim());
	                   if (var == null)
	                   {
	                       continue;
	                   }
	                   if (qry2.length() == 0)
	                   {
	                	   qry2 = getQueryTerm(fieldName(col), op, var, advanced);
	                   } else
	                   {
	                   	if (advanced) qry2 += " .or. " + getQueryTerm(fieldName(col), op, var, advanced);
	                   	else qry2 += " or " + getQueryTerm(fieldName(col), op, var, advanced);
	                   }
	               }
            	   term.addElement(qry2);
               }
               else if (andfound)
               {
            	   String[] sterms = RecitalMinLibrary2.splitString(newValue, " and ");
            	   for (int j = 0; j < sterms.length; j++)
            	   {
            		   newValue = sterms[j].trim();
                       String op;
                       if ((op = getQueryOperator(newValue)) == null)
                       {
                           op = "=";
                       }
                       else
                       {
		                   newValue = newValue.substring(op.length());
                       }
	                   RecitalVariable var = setColumnValue(col, newValue.trim());
	                   if (var == null)
	                   {
	                       continue;
	                   }
	                   term.addElement(getQueryTerm(fieldName(col), op, var, advanced));
	               }
               }
               else
               {
                   String op;
                   if ((op = getQueryOperator(newValue)) == null)
                   {
                       op = "=";
                   }
                   else
                   {
	                   newValue = newValue.substring(op.length());
                   }
                   RecitalVariable var = setColumnValue(col, newValue.trim());
                   if (var == null)
                   {
                       continue;
                   }
	               term.addElement(getQueryTerm(fieldName(col), op, var, advanced));
	           }
               workarea[current].dirty = true;
            }
            
         }

      // Nothing was entered: null is returned with err still true from the checks above.
      if (!workarea[current].dirty) 
      {
      	return null;
      }
      // dirty is reset so that building a query does not leave the record looking edited for
      // update().
      workarea[current].dirty = false;
      qry = "";
      for (int i = 0; i < term.size(); i++)
      {
      	if (i != 0)
      	{
      		qry += ((advanced) ? " .and. " : " and ");
      	}
      	qry += term.elementAt(i);
      }
      setErr(false);
	  return qry;         
    }

	/**
	* Returns the operator at the start of a query value, or null if there is none.
	*/
	private final String getQueryOperator(String s)
	{
		if (s.length() == 0) return null;
		// second character of a two-character operator, if any
		char next = (s.length() > 1) ? s.charAt(1) : '\0';
		switch(s.charAt(0))
		{
		   case '<':
			   if (next == '=') return "<=";
	           else if (next == '>') return "<>";
		       return "<";
		   case '>':
		   	   if (next == '=') return ">=";
		       return ">";
		   case '=':
		   	   if (next == '=') return "==";
		       return "=";
		   case '!':
		   	   if (next == '=') return "!=";
		       return "!";
		   case '|':
			   return "|";
		   case '?':
			   return "?";
		   case '#':
			   return "#";
		}
		// Lowercasing is done only for the word check; the caller removes op.length() characters
		// from the original value, so the case of the value itself is kept.
		s = s.toLowerCase();
		if (s.startsWith("like ")) return "like ";
		if (s.startsWith("sounds like ")) return "sounds like ";
		if (s.startsWith("contains ")) return "contains ";
        if (s.startsWith("in ")) return "in ";
        return null;
	}
	
	private final String getQueryTerm(String field, String op, RecitalVariable var, boolean advanced)
	{
	   // The field type is looked up by name, so a column-bound term depends on fieldName(col)
	   // resolving back through findColumn.
	   char type = fieldType(findColumn(field));
		String value = var.toParameter(true);
		if (advanced)
		{
			// word operators are mapped to their symbolic form
			if (op.equalsIgnoreCase("like ")) op = "==";			
			if (op.equalsIgnoreCase("sounds like ")) op = "?";
			if (op.equalsIgnoreCase("contains ")) op = "|";
			if (op.equalsIgnoreCase("in ")) op = "$";
			
			if (type != 'C') return "(" + field.toLowerCase() + op + value + ")";
		
	        // character fields are compared case-insensitively, ignoring surrounding blanks
        	else return "(UPPER(RTRIM(LTRIM("+field.toLowerCase() + ")))" + op + value.toUpperCase()+")";
		}
		// Outside advanced mode, character and other fields get the same term.
		if (type != 'C') return "(" + field.toLowerCase() + op + value + ")";	                
        else return "(" + field.toLowerCase() + op + value + ")";
		
    }

	/**
	* Puts the current record into edit mode. With lockedits the record
	* is locked, otherwise the field values are saved for optimistic locking.
    * <br><br>
    * Always check the boolean err afterwards.
   */  
   public final void edit()
   {
      setErr(true);
      if (port < 0)
      {
         errMessage = ERR_NOT_CONNECTED;
         reportError();
         return;
      }
         
      if (workarea[current].alias.length() == 0)
      {
         errMessage = ERR_NO_RECORDSET;
         reportError();
         return;
      }

      if (! workarea[current].canupdate)
      {
        errMessage = ERR_NOT_AUTHORIZED;
        reportError();
        return;
      }
      
      if (workarea[current].readonly)
      {
        errMessage = ERR_READONLY;
        reportError();
        return;
      }
      
      // A record already in edit mode is not locked a second time and its snapshot is not copied
      // again.
      if (!workarea[current].edit)
      {
		if (workarea[current].lockedits)
		{
            // A failed lock returns with err set; edit mode is not entered and onStatusChanged is
            // not called.
            if (! lock())
            {
               setErr(true);
               reportError();
               return;
            }
         } 
		 else
		 {
            // copy the field values to the edit field buffer 	
            copyfields(workarea[current].editfields, workarea[current].fields, (int)workarea[current].fcount);
         
            if (workarea[current].autorefresh)
            {
               // edit is set before refresh so that refresh already sees the record in edit mode.
               workarea[current].edit = true;
               refresh();
            }
         }
      }
      
      workarea[current].edit = true;

      setErr(false);
	  onStatusChanged();
   }

   /**
    * Moves to the first record.
   */  
   public final void moveFirst()
   {
 		// Leaving the record discards any pending edits first, so moving never saves changes on
 		// its own.
 		if (workarea[current].edit) cancelUpdate();
	    setErr(true);
	    // bof and eof are both set first, so any failure below leaves the workarea with no current
	    // record.
	    workarea[current].bof = true;
	    workarea[current].eof = true;
	      
        if (port < 0)
        {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }
        
        if (workarea[current].alias.length() == 0)
        {
            errMessage = ERR_NO_RECORDSET;
            reportError();
            return;
        }
        
      // This marks that a first fetch has happened, so moveNext no longer redirects to moveFirst.
      workarea[current].firstrecord = false;
      workarea[current].direction = 0;
         
      setErr(false);

      int rc = fetchrow("SQL_FETCH_FIRST", 0);
      // On a failed fetch, err and the bof and eof flags are left as fetchrow set them.
      if (rc < 0) return;
         
      setErr(false);
      workarea[current].bof = false;
      workarea[current].eof = false;
   }

   /**
    * Moves to the next record, or to the first one if no record has been read yet.
   */  
   public final void moveNext()
   {
 		if (workarea[current].edit) cancelUpdate();

      setErr(true);
      workarea[current].eof = true;
         
      if (port < 0)
      {
         errMessage = ERR_NOT_CONNECTED;
         reportError();
         return;
      }
      	
      if (workarea[current].alias.length() == 0)
      {
         errMessage = ERR_NO_RECORDSET;
         reportError();
         return;
      }
      	
      // With no record read yet, moveNext fetches the first record instead of the next one.
      if (workarea[current].firstrecord)
      {
		 moveFirst();
         return;
      }
      	
      setErr(false);
      
       int rc = fetchrow("SQL_FETCH_NEXT", 0);
	   if (rc < 0) return;
	   
      setErr(false);
      workarea[current].eof = false;
      
   }
    /**
     * Moves to the previous record.
    */  
    public final void movePrevious()
    {
    	if (workarea[current].edit) cancelUpdate();
 
	    setErr(true);
	    workarea[current].bof = true;
	         
	   if (port < 0)
	   {
	       errMessage = ERR_NOT_CONNECTED;
	       reportError();
	       return;
	   }
	         
	  if (workarea[current].alias.length() == 0)
	  {
	      errMessage = ERR_NO_RECORDSET;
	      reportError();
	      return;
	  }
      
      // A forward-only record set cannot move back; bof has already been set and stays set.
      if (workarea[current].forwardonly)
      {
		 errMessage = ERR_FORWARD_ONLY;
	     reportError();
	     return;
      }
         
      setErr(false);
       
      int rc = fetchrow("SQL_FETCH_PRIOR", 0);
 	  if (rc < 0) return;		       
         
      setErr(false);
      workarea[current].bof = false;
    }

    /**
     * Moves to the last record.
    */  
    public final void moveLast()
    {
    	if (workarea[current].edit) cancelUpdate();

        setErr(true);
        workarea[current].bof = true;
        workarea[current].eof = true;
          
        if (port < 0)
        {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }
        	
        if (workarea[current].alias.length() == 0)
        {
            errMessage = ERR_NO_RECORDSET;
            reportError();
            return;
        }
        	
        setErr(false);
       
        int rc = fetchrow("SQL_FETCH_LAST", 0);
        if (rc < 0) return;
        
        setErr(false);
        workarea[current].bof = false;
        workarea[current].eof = false;
    }
     
	 /**
	  * Moves to the given bookmark, if any, and then by the given number of rows.
	  * @param rows the number of rows to move relative to the current position
	  * @param bookmark the bookmark to move to first, or null or empty for none
	  */
    public final void move(int rows, String bookmark)
    {
    	if (workarea[current].edit) cancelUpdate();
    	// autorefresh is saved here and is put back on every exit after it is switched off,
    	// including the error returns.
    	boolean autorefresh = workarea[current].autorefresh;

        setErr(true);
        workarea[current].bof = true;
        workarea[current].eof = true;
          
        if (port < 0)
        {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return;
        }  
        if (workarea[current].alias.length() == 0)
        {
            errMessage = ERR_NO_RECORDSET;
            reportError();
            return;
        }
         
        workarea[current].firstrecord = false;
        workarea[current].direction = 0;
       
        // no refresh while moving; it is restored afterwards
        workarea[current].autorefresh = false;
        if (bookmark != null && bookmark.length() != 0)
        {
        	// The bookmark is read as a record number, and the move is made to it before the
        	// relative move by rows.
        	int b = moveBookmark(RecitalMinLibrary.atoi(bookmark));
         	if (b < 0)
         	{
		    	workarea[current].autorefresh = autorefresh;
         		reportError();
         		return;
          	}
        }
        int c;
        if (rows != 0)
        {
	        c = moveRelative(rows);
         	if (c < 0)
         	{
		    	workarea[current].autorefresh = autorefresh;
         		reportError();
         		return;
         	}
        } 
        else
        {
	    	// With rows equal to 0, recno is written back unchanged, or as the bookmark position
	    	// if a bookmark was given.
	    	c = (int)workarea[current].recno;
        }
     	workarea[current].bof = false;
        workarea[current].eof = false;
		workarea[current].recno = c;

		workarea[current].autorefresh = autorefresh;
		if (workarea[current].autorefresh)
		{
	   		refresh();
		}   
        setErr(false);
    }
	// Returns false when the object is one of the bound components, true otherwise
	private boolean checkCallbackList(RecitalDataBoundInterface object) {
		int i;
		for (i = 0; i < boundComponents.length; i++) {
			if (boundComponents[i] != object) continue;
			return false;
		}
		return true;
	}
	public final void findFirst(String selection) {
		// An edit that is still pending is dropped, not saved, before the pointer moves.
		if (workarea[current].edit) cancelUpdate();
		boolean o_bof = workarea[current].bof;
		boolean o_eof = workarea[current].eof;
		// The error flag and the bof, eof and nomatch flags start out pessimistic. They are
		// cleared only after the server returns a record number of zero or more, so every early
		// return leaves "no match" set.
		setErr(true);
		workarea[current].bof = true;
		workarea[current].eof = true;
		workarea[current].nomatch = true;
		if (port < 0) {
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return;
		}
		onReceive();
		int rc = rsi.find_first(port,current,workarea[current].fields,selection);
		onIdle();
		if (rc < 0) {
			// onStatusChanged fires only if bof or eof actually changed from its value on entry.
			// Repeated failed finds therefore do not raise the event again.
			if (o_bof != workarea[current].bof || o_eof != workarea[current].eof) onStatusChanged();
			reportError();
			return;
		}
		workarea[current].bof = false;
		workarea[current].eof = false;
		workarea[current].nomatch = false;
		workarea[current].recno = rc;
		if (workarea[current].autorefresh) refresh();
		setErr(false);
		if (o_bof != workarea[current].bof || o_eof != workarea[current].eof) onStatusChanged();
	}
	public final void findNext(String selection) {
		if (workarea[current].edit) cancelUpdate();
		boolean o_bof = workarea[current].bof;
		boolean o_eof = workarea[current].eof;
		setErr(true);
		// Unlike findFirst, bof is left as it was here, because searching forward cannot move
		// before the first record.
		workarea[current].eof = true;
		workarea[current].nomatch = true;
		if (port < 0) {
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return;
		}
		onReceive();
		int rc = rsi.find_next(port,current,workarea[current].fields,selection);
		onIdle();
		if (rc < 0) {
			if (o_bof != workarea[current].bof || o_eof != workarea[current].eof) onStatusChanged();
			reportError();
			return;
		}
		workarea[current].bof = false;
		workarea[current].eof = false;
		workarea[current].nomatch = false;
		workarea[current].recno = rc;
		if (workarea[current].autorefresh) refresh();		
		setErr(false);
		if (o_bof != workarea[current].bof || o_eof != workarea[current].eof) onStatusChanged();
	}
	public final void findPrevious(String selection) {
		if (workarea[current].edit) cancelUpdate();
		boolean o_bof = workarea[current].bof;
		boolean o_eof = workarea[current].eof;
		setErr(true);
		// Only eof is set here, the same as in findNext, even though the search runs backward.
		workarea[current].eof = true;
		workarea[current].nomatch = true;
		if (port < 0) {
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return;
		}
		onReceive();
		int rc = rsi.find_previous(port,current,workarea[current].fields,selection);
		onIdle();
		if (rc < 0) {
			if (o_bof != workarea[current].bof || o_eof != workarea[current].eof) onStatusChanged();
			reportError();
			return;
		}
		workarea[current].bof = false;
		workarea[current].eof = false;
		workarea[current].nomatch = false;
		workarea[current].recno = rc;
		if (workarea[current].autorefresh) refresh();		
		setErr(false);
		if (o_bof != workarea[current].bof || o_eof != workarea[current].eof) onStatusChanged();
	}
	public final void findLast(String selection) {
		if (workarea[current].edit) cancelUpdate();
		boolean o_bof = workarea[current].bof;
		boolean o_eof = workarea[current].eof;
		setErr(true);
		workarea[current].eof = true;
		workarea[current].bof = true;
		workarea[current].nomatch = true;
		if (port < 0) {
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return;
		}
		onReceive();
		int rc = rsi.find_last(port,current,workarea[current].fields,selection);
		onIdle();
		if (rc < 0) {
			if (o_bof != workarea[current].bof || o_eof != workarea[current].eof) onStatusChanged();
			reportError();
			return;
		}
		workarea[current].bof = false;
		workarea[current].eof = false;
		workarea[current].nomatch = false;
		workarea[current].recno = rc;
		if (workarea[current].autorefresh) refresh();		
		setErr(false);
		if (o_bof != workarea[current].bof || o_eof != workarea[current].eof) onStatusChanged();
	}
	public final void seek(String op,String key) {
		if (workarea[current].edit) cancelUpdate();
		boolean o_bof = workarea[current].bof;
		boolean o_eof = workarea[current].eof;
		setErr(true);
		workarea[current].bof = true;
		workarea[current].eof = true;
		workarea[current].nomatch = true;
		if (port < 0) {
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return;
		}
		// Seeking is only possible on a table RecordSet
		if (workarea[current].recordset != RECORDSET_TABLE) {
			reportError();
			return;
		}
		onReceive();
		int rc = rsi.find_key(port,current,workarea[current].fields,op,key);
		onIdle();
		if (rc < 0) {
			if (o_bof != workarea[current].bof || o_eof != workarea[current].eof) onStatusChanged();
			reportError();
			return;
		}
		workarea[current].bof = false;
		workarea[current].eof = false;
		workarea[current].nomatch = false;
		workarea[current].recno = rc;
		// After a seek the record buffer is always fetched, whatever the autorefresh setting.
		fetchCurrent();
		setErr(false);
		if (o_bof != workarea[current].bof || o_eof != workarea[current].eof) onStatusChanged();
	}
	public final void cancelUpdate() {
		// Only an edit of an existing record holds a lock. A pending addnew has no lock to
		// release.
		if (workarea[current].edit && !workarea[current].addnew) unlock();
		workarea[current].edit = false;
		workarea[current].addnew = false;
		workarea[current].cancel = true;
	}
	public final void fillCache(int rows,String start) {
		setErr(false);
	}
	public final RecitalVariable[][] getRows(int numrows) {
		setErr(true);
		if (port < 0) {
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return null;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return null;
		}
		int nfields = (int)workarea[current].fcount;	
		int nrecs = numrows;
		RecitalVariable[][] rv = new RecitalVariable[nfields][nrecs];
		if (rv == null) {
			reportError();
			return null;
		}
		int i;
		int j;
		rowcount = nrecs;
		columncount = nfields;
		// Status notifications stay off while moveNext is called once per row, and are switched
		// back on below.
		disablestatus = true;
		setErr(false);
		// Reading stops at the first error, or when moveNext runs past the last record, so a
		// request for more rows than remain returns a shorter array rather than padding it with
		// empty entries.
		for (i = 0; i < nrecs; i++) {
			if (err || workarea[current].eof) {
				// No row was read before the error, so the caller gets null rather than an array
				// with zero rows.
				if (i == 0) {
					disablestatus = false;
					rowcount = 0;
					return null;
				}
				// The array is indexed as [field][row], so trimming to i rows means building a new
				// array with a shorter second dimension and copying each column across. For
				// example, 3 fields and 10 requested rows with an error at row 4 gives a 3 by 4
				// result.
				RecitalVariable[][] newrv = new RecitalVariable[nfields][i];
				int k;
				for (k = 0; k < i; k++) {
					for (j = 0; j < nfields; j++) {
						newrv[j][k] = rv[j][k];
						rv[j][k] = null;
					}
				}
				rv = newrv;
				// rowcount reports the rows actually returned, not the number requested.
				rowcount = i;
				break;
			}
			for (j = 0; j < nfields; j++) {
				rv[j][i] = new RecitalVariable(this.getFieldValue(workarea[current].fields[j].name));
			}
			moveNext();
		}
		disablestatus = false;
		return rv;
	}
	public final int getRowCount() {
		return rowcount;
	}
	public final int getColumnCount() {
		return columncount;
	}
	public final void requery() {
		setErr(true);
		if (port < 0) {
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		rsi.requery(port,current);
		setErr(false);
	}
	public final void close() {
		int rc = -1;		
		// Closing with no workarea selected, or one with no fields, counts as success and sends
		// nothing to the server.
		if (current < 0) {
			setErr(false);
			return;
		}
		if (workarea[current].fields == null) {
			setErr(false);
			return;
		}
		setErr(true);
		if (port < 0) {
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return;
		}		
		int j = current;	
		// Auto-bound components are unbound before the field arrays are cleared, so they stop
		// referring to fields that no longer exist.
		if (workarea[j].autobind) {
			autounbindFields(j);
			unBind(j);
		}
		workarea[j].fields = null;
		workarea[j].editfields = null;
		// recordset kinds: 0 table, 1 dynaset, 2 snapshot
		if (workarea[j].recordset == RECORDSET_TABLE) {
			onTransmit();
			rc = rsi.close_table(port,j);
			onIdle();
		} else if (workarea[j].recordset == RECORDSET_DYNASET) {
			onTransmit();
			rc = rsi.close_dynaset(port,j);
			onIdle();
		} else if (workarea[j].recordset == RECORDSET_SNAPSHOT) {
			onTransmit();
			rc = rsi.close_snapshot(port,j);
			onIdle();
		}
		// The workarea is reset whether or not the server close succeeded. Only rc decides whether
		// an error is reported.
		if (workarea[j].gateway) this.disconnectGateway();
		workarea[j].init();
		if (rc >= 0) setErr(false);
		if (err) reportError();
	}
	public final void closeAll() {
		setErr(true);
		if (port < 0) {
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		int i;
		boolean failed = false;
		// Workareas 0 to 99 are scanned. Each open one is made current so that close() acts on it,
		// and current is left at 0 afterwards; err tells whether any close failed.
		for (i = 0; i < 100; i++) {
			if (workarea[i].alias.length() != 0) {
				errMessage = ERR_NO_RECORDSET;
				current = i;
				close();
				failed = failed || err;
			}
		}
		setErr(failed);
		current = 0;
	}
	public final void refreshVariables() {
		int o_current = current;
		String varname;
		String o_table = table;
		RecitalDataBoundInterface obj;
		Object object;
		int i;
		for (i = 0; i < dataMemoryVariable.size(); i++) {
			varname = dataMemoryVariable.elementAt(i);
			obj = dataMemoryVariableTarget.elementAt(i);
			if (!obj.getDataNotify()) continue;
			object = this.getMemoryVariable(varname);
			if (object == null) continue;
			obj.getComponentObjectInterface().update(object);
			obj.getComponentObjectInterface().onDataNotify(this);
			// The update and onDataNotify callbacks can change current and table, so both are put
			// back before the next variable is read.
			current = o_current;
			table = o_table;
		}		
	}
	public final void refresh() {
		RecitalWorkarea area = workarea[current];
		int o_current = current;
		String varname;
		String o_table = table;
		RecitalDataBoundInterface obj;
		Object object;
		int i;
		// Expression-bound variables are evaluated again first, so the getBoundVariable lookups
		// below see values for the current record.
		updateBoundVariables();
		for (i = 0; i < dataBoundVariable.size(); i++) {
			varname = (String)dataBoundVariable.elementAt(i);
			// A null name ends the scan, so no entries after it are notified.
			if (varname == null) break;
			obj = (RecitalDataBoundInterface)dataBoundVariableTarget.elementAt(i);
			if (!obj.getDataNotify()) continue;
			object = this.getBoundVariable(varname);
			if (object == null) continue;
			// When a callback list is set, only the components in it get the update.
			// checkCallbackList returns true for any object that is not in the list, so those
			// objects are skipped.
			if (boundComponents != null && checkCallbackList(obj)) continue;
			obj.getComponentObjectInterface().update(object);
			obj.getComponentObjectInterface().onDataNotify(this);
			// The update and onDataNotify callbacks can change current and table, so both are
			// restored after each notification. This keeps later lookups on the same workarea.
			current = o_current;
			table = o_table;
		}
		for (i = 0; i < area.dataBoundField.size(); i++) {
			varname = (String)area.dataBoundField.elementAt(i);
			if (varname == null) break;
			obj = (RecitalDataBoundInterface)area.dataBoundFieldTarget.elementAt(i);
			if (!obj.getDataNotify()) continue;
			object = this.getFieldValue(varname);
			if (object == null) continue;
			if (boundComponents != null && checkCallbackList(obj)) continue;
			obj.getComponentObjectInterface().update(object);
			obj.getComponentObjectInterface().onDataNotify(this);	
			current = o_current;
			table = o_table;
		}
		for (i = 0; i < area.dataBoundSQLcolumn.size(); i++) {
			varname = (String)area.dataBoundSQLcolumn.elementAt(i);
			if (varname == null) break;
			// SQL column bindings store the column number as a decimal string. A value that is not
			// a number throws NumberFormatException.
			int col = Integer.parseInt(varname);
			obj = (RecitalDataBoundInterface)area.dataBoundSQLcolumnTarget.elementAt(i);
			if (!obj.getDataNotify()) continue;
			object = this.getColumnValue(col);
			if (object == null) continue;
			if (boundComponents != null && checkCallbackList(obj)) continue;
			obj.getComponentObjectInterface().update(object);
			obj.getComponentObjectInterface().onDataNotify(this);	
			current = o_current;
			table = o_table;
		}
		// Table-level targets only get onDataNotify and no value. A null entry ends the list.
		for (i = 0; i < area.dataBoundTableTarget.size(); i++) {
			obj = (RecitalDataBoundInterface)area.dataBoundTableTarget.elementAt(i);
			if (obj == null) break;
			if (!obj.getDataNotify()) continue;
			if (boundComponents != null && checkCallbackList(obj)) continue;			
			obj.getComponentObjectInterface().onDataNotify(this);	
			current = o_current;
			table = o_table;
		}
		// Restored again after onReposition, because that callback can also switch the workarea.
		this.onReposition();
		current = o_current;
		table = o_table;
	}
	public final void fullConnect() {
		setErr(true);
		connect(servername, username, password, directory);
	}
	public final String getServerName() {
		return servername;
	}
	public final void setServerName(String newValue) {
		servername = newValue;
	}
	public final String getUserName() {
		return username;
	}
	public final void setUserName(String newValue) {
		username = newValue;
	}
	public final String getPassword() {
		return password;
	}
	public final void setPassword(String newValue) {
		password = newValue;
	}
	public final String getDirectory() {
		return directory;
	}
	public final void setDirectory(String newValue) {
		directory = newValue;
	}
	private final void updateBoundVariables() {
		RecitalVariable rv;
		int i;
		if (port < 0) {
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		// With no bound variables, the server is not contacted and no receive or idle
		// notifications are sent.
		if (numBoundVariables == 0) return;
		onReceive();
		for (i = 0; i < numBoundVariables; i++) {
			rv = boundVariables[i];
			if (rv.fieldptr == null) {
				int retcode = rsi.evaluate(port,rv.expression,rv);
				// If evaluation fails, the variable becomes logical false, so bound components
				// still get a value they can use.
				if (retcode != 0) { rv.dataType = 'L'; rv.logicalValue = false; }
				convertVariableToValue(rv);
			} else {
				// A variable tied to a field copies the field's raw bytes instead of asking the
				// server.
				rv.value = ((RecitalField)rv.fieldptr).value;
				convertValueToVariable(rv);
			}
		}
		onIdle();
	}
	private final void convertValueToVariable(RecitalVariable rv) {
		if (rv.dataType == 'N') rv.numericValue = RecitalMinLibrary.atof(rv.value);
		else if (rv.dataType == 'L') rv.logicalValue = (rv.value[0] == 'T');
		else if (rv.dataType == 'C' || rv.dataType == 'M' || rv.dataType == 'G') rv.characterValue = new String(rv.value,0,0,RecitalMinLibrary.strlen(rv.value));
		else if (rv.dataType == 'D') {
			int day;
			int month;
			int year;
			// A date is converted only when the buffer holds exactly 8 bytes before its
			// terminator. Any other length, or a zero day, month or year, gives a null date.
			int len = RecitalMinLibrary.strlen(rv.value);
			byte[] buffer = new byte[len+1];
			RecitalMinLibrary.memcpy(buffer,rv.value,len);
			buffer[len] = 0;
			if (len == 8) {
				day = RecitalMinLibrary.getDayBytes(buffer);
				month = RecitalMinLibrary.getMonthBytes(buffer);				
				year = RecitalMinLibrary.getYearBytes(buffer);
			} else year = month = day = 0;
			// java.util.Date stores years from 1900 and months from 0, so a value of 2024, 3, 15
			// becomes new Date(124, 2, 15).
			if (day == 0 || month == 0 || year == 0) rv.dateValue = null;
			else rv.dateValue = new Date(year - 1900,month - 1,day);			
		} else if (rv.dataType == 'T') {
			// An empty value gives a null datetime, as an empty date gives a null date.
			String s = new String(rv.value,0,0,RecitalMinLibrary.strlen(rv.value));
			rv.datetimeValue = (s.trim().length() == 0) ? null : Timestamp.valueOf(s);
		}
	}
	private final void convertVariableToValue(RecitalVariable rv) {
		if (rv.dataType == 'N') {
			// The buffer is sized again when it is absent or too small for the new text.
			if (rv.value == null || rv.value.length < String.valueOf(rv.numericValue).length()+1) rv.value = new byte[String.valueOf(rv.numericValue).length()+1];
			RecitalMinLibrary.strcpy(rv.value,String.valueOf(rv.numericValue));
		} else if (rv.dataType == 'L') {
			// Six bytes holds "False" plus its terminator.
			if (rv.value == null || rv.value.length < 6) rv.value = new byte[6];
			RecitalMinLibrary.strcpy(rv.value, rv.logicalValue ? "True" : "False");
		}
		else if (rv.dataType == 'C') {
			if (rv.value == null || rv.value.length < rv.characterValue.length()+1) rv.value = new byte[rv.characterValue.length()+1];
			RecitalMinLibrary.strcpy(rv.value,rv.characterValue);			
		} else if (rv.dataType == 'D') {
			if (rv.value == null || rv.value.length < rv.dateToAnsii().length()+1) rv.value = new byte[rv.dateToAnsii().length()+1];
			RecitalMinLibrary.strcpy(rv.value,rv.dateToAnsii());
		} else if (rv.dataType == 'T') {
			// Twenty bytes holds the 19-character date-time text, yyyy-mm-dd hh:mm:ss, plus a
			// terminator. The fractional seconds are cut off.
			if (rv.value == null || rv.value.length < 20) rv.value = new byte[20];
			RecitalMinLibrary.strcpy(rv.value,rv.datetimeValue.toString().substring(0,19));
		} else {
			if (rv.value == null || rv.value.length < 1) rv.value = new byte[1];
			RecitalMinLibrary.strcpy(rv.value,"");			
		} 
	}
	private final String convertVariableToCharacter(RecitalVariable rv) {
		if (rv.dataType == 'N') {
			// An 80-byte scratch buffer receives the formatted number, which is then trimmed of
			// padding.
			byte[] buf = new byte[80];
			RecitalMinLibrary2.ntoc(buf,rv.width,rv.decimals,rv.numericValue);
			rv.characterValue = new String(buf,0,0,RecitalMinLibrary.strlen(buf)).trim();
			return rv.characterValue; 
		} else if (rv.dataType == 'L') {
			if (rv.logicalValue) rv.characterValue = "True"; else rv.characterValue = "False";
			return rv.characterValue;
		} else if (rv.dataType == 'C' || rv.dataType == 'M') return rv.characterValue;
		else if (rv.dataType == 'D') { rv.characterValue = rv.toString(); return rv.characterValue; }
		else if (rv.dataType == 'T') { rv.characterValue = rv.toString().substring(0,19); return rv.characterValue; }
		else rv.characterValue = "";
		return rv.characterValue;
	}
	private final double convertVariableToNumeric(RecitalVariable rv) {
		if (rv.dataType == 'N') {
			return rv.numericValue;
		} else if (rv.dataType == 'L') {
			// Logical, date, date-time and unknown types all convert to 0, not to a truth value or
			// an epoch count.
			rv.numericValue = 0;
			return rv.numericValue; 
		} else if (rv.dataType == 'C') {
			byte[] buffer;
			int len = rv.characterValue.length();
			buffer = new byte[len+1];
			rv.characterValue.getBytes(0,len,buffer,0);
			buffer[len] = 0;
			rv.numericValue = RecitalMinLibrary.atof(buffer);
			return rv.numericValue;
		} else if (rv.dataType == 'D') { rv.numericValue = 0; return rv.numericValue; }
		else if (rv.dataType == 'T') { rv.numericValue = 0; return rv.numericValue; }
		else { rv.numericValue = 0; return rv.numericValue; }		
	}
	private final Date stod(byte[] buffer) {
		Date date;
		int day;
		int month;
		int year;		
		day = RecitalMinLibrary.getDayBytes(buffer);
		month = RecitalMinLibrary.getMonthBytes(buffer);
		year = RecitalMinLibrary.getYearBytes(buffer);
		date = new Date(year-1900,month-1,day);
		return date;
	}	
	private final Date convertVariableToDate(RecitalVariable rv) {
		if (rv.dataType == 'N') {
			// The deprecated Date(0,0,0) means year 1900, January, day 0, which rolls back to 31
			// December 1899.
			rv.dateValue = new Date(0,0,0);
			return rv.dateValue; 
		}
		else if (rv.dataType == 'L') { 
			rv.dateValue = new Date(0,0,0);
			return rv.dateValue;
		}
		else if (rv.dataType == 'C') {
			byte[] buffer;
			int day;
			int month;
			int year;
			int len = rv.characterValue.length();
			buffer = new byte[len+1];
			rv.characterValue.getBytes(0,len,buffer,0);
			buffer[len] = 0;			
			day = RecitalMinLibrary.getDayBytes(buffer);
			month = RecitalMinLibrary.getMonthBytes(buffer);
			year = RecitalMinLibrary.getYearBytes(buffer);
			rv.dateValue = new Date(year-1900,month-1,day);
			return rv.dateValue;
		} else if (rv.dataType == 'D') {
			return rv.dateValue;
		}
		else if (rv.dataType == 'T') {
			// Timestamp fields already hold year-1900 and a zero-based month
			int year =  rv.datetimeValue.getYear();
			int month = rv.datetimeValue.getMonth();
			int day = rv.datetimeValue.getDate();			
			rv.dateValue = new Date(year,month,day);
			return rv.dateValue;
		}		
		else {
			rv.dateValue = new Date();
			return rv.dateValue;
		}
	}	
	private final Date convertVariableToDatetime(RecitalVariable rv) {
		if (rv.dataType == 'N') {
			// Timestamp(0) is the epoch, 1970-01-01 00:00:00 UTC.
			rv.datetimeValue = new Timestamp(0);
			return rv.datetimeValue; 
		}
		else if (rv.dataType == 'L') { 
			rv.datetimeValue = new Timestamp(0);
			return rv.datetimeValue;
		}
		else if (rv.dataType == 'C') {
			// Text in the form yyyy-mm-dd hh:mm:ss is converted; any other text gives null.
			try { rv.datetimeValue = Timestamp.valueOf(rv.characterValue); }
			catch (IllegalArgumentException e) { rv.datetimeValue = null; }
			return rv.datetimeValue;
		} else if (rv.dataType == 'D') {
			byte[] buffer;
			int day;
			int month;
			int year;
			int len = rv.dateToAnsii().length();
			buffer = new byte[len+1];
			rv.dateToAnsii().getBytes(0,len,buffer,0);
			buffer[len] = 0;			
			day = RecitalMinLibrary.getDayBytes(buffer);
			month = RecitalMinLibrary.getMonthBytes(buffer);
			year = RecitalMinLibrary.getYearBytes(buffer);
			// The Timestamp constructor takes its year from 1900 and its month from 0, so the date
			// parts are shifted the same way as for Date.
			rv.datetimeValue = new Timestamp(year-1900,month-1,day,0,0,0,0);
			return rv.datetimeValue;
		}	
		else if (rv.dataType == 'T') return rv.datetimeValue;
		else {
			rv.datetimeValue = new Timestamp(0);
			return rv.datetimeValue;
		}
	} // used to force a particular fetch method for a workarea

private final boolean convertVariableToLogical(RecitalVariable rv)
	{
	// Numeric values map to true for any non-zero value, so 0.0 is false and -1.0 or 0.5 are true.
	if (rv.dataType == 'N')
		{
		rv.logicalValue = rv.numericValue != 0.0;
		return rv.logicalValue;
		}
	if (rv.dataType == 'L')
		{
		return rv.logicalValue;
		}
	if (rv.dataType == 'C')
		{
		// Only "true" or "yes" in any case count as true; "T", "Y" or "1" give false.
		rv.logicalValue = rv.characterValue.equalsIgnoreCase("true") || rv.characterValue.equalsIgnoreCase("YES");
		return rv.logicalValue;
		}
	// Dates, datetimes and every other type always convert to false.
	if (rv.dataType == 'D')
		{
		rv.logicalValue = false;
		return rv.logicalValue;
		}
	if (rv.dataType == 'T')
		{
		rv.logicalValue = false;
		return rv.logicalValue;
		}
	rv.logicalValue = false;
	return rv.logicalValue;
	}

private final void autobindFields (int wka)
	{
	byte[] buf = new byte[81];
	String s;

	for (int i = 0; i < workarea[wka].fcount; i++)
		{
		// Both branches build the same "alias.field" name, so the bound name does not depend on
		// whether a table is selected.
		if (table.length() == 0) s = workarea[wka].alias +"."+ workarea[wka].fields[i].name;
		else                     s = workarea[wka].alias +"."+ workarea[wka].fields[i].name;

		// The name passes through an 81-byte C-style buffer, so the string handed to
		// createBoundField stops at the first zero byte.
		RecitalMinLibrary.strcpy (buf, s);
		int v = createBoundField(new String(buf, 0, 0, RecitalMinLibrary.strlen(buf)), null, workarea[wka].fields[i]);
		// Past the bound-variable limit createBoundField gives -1 and the field is left unbound.
		if (v >= 0)
			boundVariables[v].dataType = workarea[wka].fields[i].type;
		}
	}

private final void autounbindFields (int wka)
	{
	for (int i = 0; i < workarea[wka].fcount; i++)
		{
		// Must build the same "alias.field" form as autobindFields so the release finds the names
		// that were bound.
		String s = workarea[wka].alias +"."+ workarea[wka].fields[i].name;
		releaseBoundField(s);
		}
	}

/*
 createBoundField()
 (cb.name -> cb.fieldptr)
 In      : name = UDV name to create
		   fieldptr = field point to use when synchronizing this UDV

 Out     : The index into the bound variables, -1 when no more can be bound.
		
*/
private final int createBoundField(String name, String expression, RecitalField fieldptr)
	{
	setErr(true);

	// At most 1024 variables can be bound; on a full table the error flag stays set and -1 is
	// returned, so callers must check before indexing boundVariables.
	if (numBoundVariables == MAX_BOUND_VARIABLES) return -1;
	
	setErr(false);
	
	// check for an existing variable of given name
	int j = -1;
	for (int i = 0; i < numBoundVariables; i++)
		if (boundVariables[i].name.equalsIgnoreCase(name))
			{
			j = i;
			break;
			}
	
	if (j >= 0)
		{
		// A null expression makes the variable evaluate to its own name.
		boundVariables[j].expression = (expression == null) ? boundVariables[j].name : new String(expression);
		return j;
		}
	
	// initialize the variable/expression
	boundVariables[numBoundVariables].name = new String(name);
	boundVariables[numBoundVariables].expression = (expression == null) ? boundVariables[numBoundVariables].name : new String(expression);

	// attach the variable to the field
	boundVariables[numBoundVariables].value    = fieldptr.value;
	boundVariables[numBoundVariables].fieldptr = fieldptr;
	boundVariables[numBoundVariables].width    = fieldptr.length;
	// Slot reuse: a name already bound (case-insensitive) only gets its expression updated and
	// keeps its old field pointer and width.
	boundVariables[numBoundVariables].decimals = fieldptr.decimals;

	// Returns the index just filled, then advances the count; indices are stable because entries
	// are never compacted here.
	return numBoundVariables++;
	}

private final void releaseBoundField(String name)
   {
   releaseBoundVariable(name);
   }

private final int fetchrow(String cmd, int irow)
   {
   boolean	o_bof;
   boolean	o_eof;
   
   // preserve current status of the table
   o_bof = workarea[current].bof;
   o_eof = workarea[current].eof;

   int rc = -1;
   onReceive();
   // A stored-procedure result set uses the ODBC fetch; openStoredProcedure marks its workarea.
   if (workarea[current].storedprocedure)
	   rc = rsi.odbc_fetch_record(port, current, workarea[current].fields, cmd, irow, 1);
   else
	   rc = rsi.extended_fetch_record(port, current, workarea[current].fields, cmd, irow, 1);
	onIdle();
   // On a failed fetch recno, flags and dirty state are left untouched and no lock or refresh is
   // tried.
   if (rc < 0) return rc;

   workarea[current].recno       = rc;
   workarea[current].column      = 1l;
   workarea[current].firstrecord = false;
   workarea[current].bof         = false;
   workarea[current].eof         = false;
   workarea[current].dirty       = false;

   // check for auto specific table actions
   setErr(false);
	   // With lockedits set, a pessimistic lock is taken at once and a failure is reported but
	   // still returns the fetched record number.
	   if (workarea[current].autolock && workarea[current].lockedits)
		  {
		  if (!lock())
			 {
			 errMessage = "Couldn't lock() record, Reason - "+ message();
			 setErr(true);

			 reportError();
			 }
		  }

	   else
		  if (!workarea[current].lockedits && workarea[current].autolock)
			 edit();
		  else
			 if (workarea[current].autorefresh) refresh();

   // has status changed since last fetch op.
   if ((o_bof != workarea[current].bof) || (o_eof != workarea[current].eof))
	  {
	  if (!disablestatus) onStatusChanged();
	  }

   return rc;
   }

private final int readCurrentRecord(boolean applylock, boolean applyrefresh)
	{
	int	rc;
	boolean autoref;
	boolean o_lock;

	autoref = workarea[current].autorefresh;
	setErr(true);

	if (port < 0) 
		{
		errMessage = ERR_NOT_CONNECTED;
		reportError();
		return -1;
		}
	if (workarea[current].alias.length() == 0) 
		{
		errMessage = ERR_NO_RECORDSET;
		reportError();
		return -1;
		}

	// temp disable refresh & lock (want greater control to prevent record thrashing)
	o_lock = workarea[current].autolock;
	workarea[current].autorefresh = false;
	// Lock is applied only when both the table setting and the caller's applylock request are
	// true.
	workarea[current].autolock    = workarea[current].autolock && applylock;

	rc = fetchrow("SQL_FETCH_CURRENT", 0);

	// restore original lock state of the table
	workarea[current].autolock = o_lock;

	if (rc < 0) 
		{
		// Auto refresh is put back on the error path as well, or a failed read would leave it off
		// for good.
		workarea[current].autorefresh = autoref;
		errMessage = "Couldn't fetch current record, Reason - "+ message();
		reportError();
		return rc;
		}

	workarea[current].recno = rc;
	setErr(false);

	workarea[current].autorefresh = autoref;
	// A lock takes the place of a refresh, and with applylock false the lock is never tried even
	// if autolock is set.
	if (workarea[current].autolock && applylock) 
		{
		boolean islocked = lock();
		setErr(!islocked);
		if (err) 
			{
			errMessage = "Couldn't lock() record, Reason - "+ message();
			reportError();
			}
		} 
	else 
		{
		if (autoref && applyrefresh) 
			{
			refresh();
			setErr(false);
			}
		}

	return rc;
	}

/**
 * Optimistic lock: takes a server lock, re-reads the record and compares it with editfields;
 * returns -1 when another user changed the row.
 */
private final int lockOptimistic()
	{
	RecitalField[] saved_fields;
	int rc, i;

	// Exclusive tables are already held, so no record lock is needed and 0 is returned.
	if (workarea[current].exclusive) return 0;

	// Saved copy has fcount+1 entries to match the layout of the workarea field arrays.
	saved_fields = new RecitalField[(int)workarea[current].fcount + 1];
	for (i = 0; i < workarea[current].fcount+1; i++) 
		{
		saved_fields[i] = new RecitalField();
		}

	copyfields(saved_fields, workarea[current].fields, (int)workarea[current].fcount);

	// Preserve all memos across the read
	byte memos[][] = new byte[255+1][];
	for (i = 0; i < workarea[current].fcount; i++)
		{
		if (workarea[current].fields[i].type == 'M')
			{
			memos[i] = new byte[RecitalMinLibrary.strlen(workarea[current].fields[i].value)];
			RecitalMinLibrary.memcpy(memos[i], workarea[current].fields[i].value, RecitalMinLibrary.strlen(workarea[current].fields[i].value));
			}
		else
			memos[i] = null;
		}

	onTransmit();
	rc = rsi.execute(port, "LOCKR");
	onIdle();
	
	if (rc >= 0)		
		rc = readCurrentRecord(false, false);

	// The comparison runs even when LOCKR failed, against whatever the fields then hold.
	boolean changed = (comparefields(workarea[current].fields, workarea[current].editfields, (int)workarea[current].fcount) != 0);

	// Restore the original fields after the re-read
	copyfields(workarea[current].fields, saved_fields, (int)workarea[current].fcount);

	if (changed)
		// Some changes made by another user - run the unlock command to ensure record is re-released
		unlockOptimistic();

	return (changed) ? -1: rc;
	}

private final boolean unlockOptimistic()
	{
	if (workarea[current].exclusive) return true;

	onTransmit();
	int rc = rsi.execute(port, "UNLOCKR");
	onIdle();

	if (rc >= 0)
		return true;
	else
		return false;
	}

/**
 * On an early error bof and eof both stay true, marking the recordset as having no current record.
 */
private final int moveBookmark(int pos)
	{
	setErr(true);

	workarea[current].bof = true;
	workarea[current].eof = true;

	if (port < 0) 
		{
		errMessage = ERR_NOT_CONNECTED;
		reportError();
		return -1;
		}
	if (workarea[current].alias.length()==0) 
		{
		errMessage = ERR_NO_RECORDSET;
		reportError();
		return -1;
		}

	setErr(false);

	int rc;
   
	rc = fetchrow("SQL_FETCH_BOOKMARK", pos);
	if (rc < 0) return rc;	

	setErr(false);
	workarea[current].bof = false;
	workarea[current].eof = false;
	return rc;	

	}

private final int moveAbsolute(int pos)
	{
	setErr(true);

	workarea[current].bof = true;
	workarea[current].eof = true;

	if (port < 0) 
		{
		errMessage = ERR_NOT_CONNECTED;
		reportError();
		return -1;
		}
	if (workarea[current].alias.length()==0) 
		{
		errMessage = ERR_NO_RECORDSET;
		reportError();
		return -1;
		}

	setErr(false);

	// Absolute moves reuse the bookmark fetch, so pos is passed to the server as a bookmark; any
	// failure is flattened to -1.
	int rc = fetchrow("SQL_FETCH_BOOKMARK", pos);

    if (rc < 0) return -1;
	setErr(false);
	workarea[current].bof = false;
	workarea[current].eof = false;

	return rc;
	}

private final int moveRelative(int pos)
	{
	setErr(true);

	workarea[current].bof = true;
	workarea[current].eof = true;

	if (port < 0) 
		{
		errMessage = ERR_NOT_CONNECTED;
		reportError();
		return -1;
		}
	if (workarea[current].alias.length()==0) 
		{
		errMessage = ERR_NO_RECORDSET;
		reportError();
		return -1;
		}

	setErr(false);
	int rc = fetchrow ("SQL_FETCH_RELATIVE", pos);
	if (rc < 0) return rc;

	setErr(false);
	workarea[current].bof = false;
	workarea[current].eof = false;

	return rc;
	}

public final void moveCurrent()
	{
	// Reads without locking but with refresh allowed; the result and error state are only in err
	// and errMessage.
	readCurrentRecord(false, true);
	}

private final int fetchCurrent()
	{
	int rc;

	// Unlike moveCurrent this read may lock as well as refresh.
	rc = readCurrentRecord(true, true);

	return rc;
	}


/*
 =================================================
 | File Operations                               |
 =================================================
*/

/*
 RecitalDataAgent.openTable(tablealias, options, alias)
 In      : tablealias = name of the table to open
		   options    = space seperated options
		   alias      = alias name to use (may be empty)
 Out     : The workarea which this table was opened into
			A negative number when an error occurs.
		
*/

private final int openTable(String tablealias, String options, String alias) 
	{
	int i;
	boolean readonly, exclusive, forwardonly, gateway, priv_append, priv_delete, priv_readonly, priv_admin, priv_update;
	int fcount, rc, reccount, recsize, optionflags;
	String optstr;
	RecitalField [] fields, editfields;
	
	setErr(true);

	// Ensure connected to a server
	if (port < 0) 
		{
		errMessage = ERR_NOT_CONNECTED;
		return -1;
		}

	// read in the users table settings and execution requirements
	optstr        = options.toLowerCase();
	readonly      = optstr.indexOf("dbreadonly")    >= 0;
	// In openTable both dbdenyread and dbexclusive mean exclusive; openDynaset accepts only
	// dbdenyread.
	exclusive     = optstr.indexOf("dbdenyread")    >= 0 || optstr.indexOf("dbexclusive") >= 0;
	forwardonly   = optstr.indexOf("dbforwardonly") >= 0;
	gateway   	  = optstr.indexOf("dbgateway")     >= 0;

	// build the options bitmask for open_table()
	optionflags = 0;
	if (readonly)    
		optionflags |= 1;   	
	if (exclusive)   
		optionflags |= 2;

	if (gateway)	 
		optionflags |= 4;

	// get an available field array
	RecitalField [] tmpfields = new RecitalField[255 + 1];

	for (i = 0; i < 255; i++) 
		{
		tmpfields[i] = new RecitalField();
		} 
		
	onTransmit();
	rc = rsi.open_table(port, tablealias, optionflags, tmpfields, alias);
	onIdle();
	// Open errors set errMessage but, unlike the move methods, do not call reportError.
	if (rc < 0) 
		{
		errMessage = message();
		return rc;
		}

	// copy the returned fields into the workarea's own field structures
	fcount      = rsi.fcount;
	recsize     = rsi.recsize;
	reccount    = rsi.reccount;
	fields      = new RecitalField[fcount+1];

	for (i = 0; i < fcount+1; i++)
		{
		fields[i] = new RecitalField();
		}

	editfields  = new RecitalField[fcount+1];
	for (i = 0; i < fcount+1; i++)
		{
		editfields[i] = new RecitalField();
		}

	copyfields(fields, tmpfields, fcount);

	//  Dispose of tmp. fields
	tmpfields = null;
   
	onReceive();
	rsi.getsecurity (port, rc);
	onIdle();

	priv_readonly   = rsi.priv_readonly;
	priv_append     = rsi.priv_append;
	priv_delete     = rsi.priv_delete;
	priv_update     = rsi.priv_update;
	priv_admin      = rsi.priv_admin;
      
	// reset the workarea to a known state
	workarea[rc].init();
	workarea[rc].gateway     = gateway;
	workarea[rc].recordset   = RECORDSET_TABLE;
	workarea[rc].reccount    = reccount;
	workarea[rc].recsize     = recsize;
	workarea[rc].fcount      = fcount;
	// The workarea is read-only if either the caller asked or the server grants only read access.
	workarea[rc].readonly    = readonly || priv_readonly;
	workarea[rc].exclusive   = exclusive;
	workarea[rc].forwardonly = forwardonly;
	// apply the server's security privileges
	workarea[rc].candelete   = priv_delete;
	workarea[rc].canupdate   = priv_update;
	workarea[rc].canappend   = priv_append;
	workarea[rc].canadmin    = priv_admin;

	// set the recital alias name for this table.
	if (alias.length() == 0) 
		workarea[rc].alias = new String(tablealias);
	else
		workarea[rc].alias = new String(alias);

	// Any ".suffix" is cut off, so "customers.dbf" becomes alias "customers".
	i = workarea[rc].alias.indexOf('.');
	if (i >= 0) workarea[rc].alias = workarea[rc].alias.substring(0, i);

	// set additional options for this workarea
	workarea[rc].autobind    = autobind; 
	workarea[rc].autolock    = autolock;
	workarea[rc].lockwait    = lockwait;
	workarea[rc].autorefresh = autorefresh;

	// store the fields for the selected table
	workarea[rc].fields     = fields;
	workarea[rc].editfields = editfields;
	// set user settable lock/optimistic option
	workarea[rc].lockedits  = lockedits;

	// Allocate value buffer areas for all MEMO, GENERAL and base field types
	for (i = 0; i < fcount; i++)
		{
		// Memo fields get a fixed 80-byte buffer and general fields 10 bytes; other types get
		// their width plus one for a terminator.
		if (workarea[rc].fields[i].type == 'M')
			{
			workarea[rc].fields[i].value = new byte[80];
			workarea[rc].editfields[i].value = new byte[80];
			} 
		else 
			{
			if (workarea[rc].fields[i].type == 'G')
				{
				workarea[rc].fields[i].value = new byte[10];
				workarea[rc].editfields[i].value = new byte[10];
				} 
			else {
				workarea[rc].fields[i].value = new byte[workarea[rc].fields[i].length + 1];
				workarea[rc].editfields[i].value = new byte[workarea[rc].fields[i].length + 1];
				}
			}
		}

	// checks the autobind flag of the new workarea
	// create the new set of fields
	if (workarea[rc].autobind) 
		autobindFields(rc);

	current = rc;
	table   = workarea[rc].alias;

	setErr(false);

	// Returns a one-based workarea number, so success is always at least 1 and negatives mean an
	// error.
	return rc + 1;
	}

/*
 RecitalDataAgent.openDynaset(sqlstatement, options, alias)
 Create / Requery the current workarea with a dynaset
 In      : sqlstatement = the command to send to the dbms engine
		   options      = space seperated options
		   alias        = alias name to use (may be empty)
		
 Out     : The workarea which this query was opened into
			A negative number when an error occurs.
		
*/

private final int openDynaset(String sqlstatement, String options, String alias) 
	{
	int i;
	boolean readonly, exclusive, forwardonly, gateway, priv_append, priv_delete, priv_readonly, priv_admin, priv_update;
	int fcount, rc, reccount, recsize, optionflags;
	String optstr;
	RecitalField[] fields, editfields;

	setErr(true);

	// Ensure connected to a server
	if (port < 0) 
		{
		errMessage = ERR_NOT_CONNECTED;
		return -1;
		}

	// read in the users table settings and execution requirements
	optstr        = options.toLowerCase();
	readonly      = optstr.indexOf("dbreadonly")    >= 0;
	exclusive     = optstr.indexOf("dbdenyread")    >= 0;
	forwardonly   = optstr.indexOf("dbforwardonly") >= 0;
	gateway   	  = optstr.indexOf("dbgateway")     >= 0;

	// build the options bitmask for open_dynaset()
	optionflags = 0;

	if (readonly)    
		optionflags |= 1;   	
	if (exclusive)   
		optionflags |= 2; 	

	if (gateway)
		optionflags |= 4;

	// get an available field array
	RecitalField [] tmpfields = new RecitalField[255 + 1];

	for (i = 0; i < 255; i++) 
	{
		tmpfields[i] = new RecitalField();
	} 

   onTransmit();
   rc = rsi.open_dynaset(port, sqlstatement, optionflags, tmpfields, alias);
   System.out.println("RecitalDataAgent.openDynaset() rc=" + rc + "sqlstatement=" + sqlstatement);
   onIdle();
   if (rc < 0) 
	   {
	   errMessage = message();
	   return rc;
	   }

	// copy the returned fields into the workarea's own field structures
	fcount      = rsi.fcount;
	recsize     = rsi.recsize;
	reccount    = rsi.reccount;
	fields      = new RecitalField[fcount+1];
	editfields  = new RecitalField[fcount+1];
	
	for (i = 0; i < fcount+1; i++)
	{
		fields[i] = new RecitalField();
	}
	
	for (i = 0; i < fcount+1; i++)
	{
		editfields[i] = new RecitalField();
	}
	
	  copyfields(fields, tmpfields, fcount);

 	//  Dispose of tmp. fields
   tmpfields = null;
	
	onReceive();
	rsi.getsecurity (port, rc);
	onIdle();

	priv_readonly   = rsi.priv_readonly;
	priv_append     = rsi.priv_append;
	priv_delete     = rsi.priv_delete;
	priv_update     = rsi.priv_update;
	priv_admin      = rsi.priv_admin;

	// reset the workarea to a known state
	workarea[rc].init();
	workarea[rc].gateway     = gateway;
	workarea[rc].recordset   = RECORDSET_DYNASET;
	workarea[rc].reccount    = reccount;
	workarea[rc].recsize     = recsize;
	workarea[rc].fcount      = fcount;
	workarea[rc].readonly    = readonly || priv_readonly;
	workarea[rc].exclusive   = exclusive;
	workarea[rc].forwardonly = forwardonly;
	// apply the server's security privileges
	workarea[rc].candelete   = priv_delete;
	workarea[rc].canupdate   = priv_update;
	workarea[rc].canappend   = priv_append;
	workarea[rc].canadmin    = priv_admin;

	// set the recital alias name for this table.
	if (alias.length() == 0) 
		workarea[rc].alias = new String(rsi.basetablename);
	else
		workarea[rc].alias = new String(alias);

	// A database name in front, as in "db.table", is removed.
	i = workarea[rc].alias.indexOf('.');
	if (i >= 0) workarea[rc].alias = workarea[rc].alias.substring(i + 1);

	// set additional options for this workarea
	workarea[rc].autobind    = autobind;
	workarea[rc].autolock    = autolock;
	workarea[rc].lockwait    = lockwait;
	workarea[rc].autorefresh = autorefresh;

	// store the fields for the selected table
	workarea[rc].fields     = fields;
	workarea[rc].editfields = editfields;

	// set user settable lock/optimistic option
	workarea[rc].lockedits  = lockedits;

	// Allocate value buffer areas for all MEMO, GENERAL and base field types
	for (i = 0; i<fcount; i++)
		{
		if (workarea[rc].fields[i].type == 'M')
			{
			workarea[rc].fields[i].value = new byte[80];
			workarea[rc].editfields[i].value = new byte[80];
			} 
		else 
			{
			if (workarea[rc].fields[i].type == 'G')
				{
				workarea[rc].fields[i].value = new byte[10];
				workarea[rc].editfields[i].value = new byte[10];
				} 
			else 
				{
				workarea[rc].fields[i].value = new byte[workarea[rc].fields[i].length + 1];
				workarea[rc].editfields[i].value = new byte[workarea[rc].fields[i].length + 1];
				}
			}
		}

	// create the new set of fields
	if (workarea[rc].autobind) 
		autobindFields(rc);

	current = rc;
	table   = workarea[rc].alias;
	
	setErr(false);

	return rc + 1;
	}

/*
 RecitalDataAgent.openStoredProcedure(alias, wka)
 Set up a workarea for the result of a stored procedure
 In      : alias = alias name to use for (may be empty)
		   wka = workarea of previously opened dataset to use
		
 Out     : This workarea which this query was opened into
			A negative number when an error occurs.
		
*/

public final int openStoredProcedure(String alias, int wka) 
	{
	int i;
	boolean priv_append, priv_delete, priv_admin, priv_update;
	int fcount, rc, reccount, recsize;
	RecitalField[] fields, tmpfields, editfields;
	
	setErr(true);

	// Ensure connected to a server
	if (port < 0)
	{
		errMessage = ERR_NOT_CONNECTED;
		return -1;
	}

	// get an available field array
	tmpfields = new RecitalField[255 + 1];

	for (i = 0; i < 255; i++)
	{
		tmpfields[i] = new RecitalField();
	}
		
	onTransmit();
	// The field list comes from the existing workarea wka, and that same workarea is reinitialised
	// below.
	rc = rsi.fieldlist(port, wka, tmpfields, true);
	onIdle();
	if (rc < 0)
	{
		errMessage = message();
		return rc;
	}

	// copy the returned fields into the workarea's own field structures
	fcount      = rsi.fcount;
	recsize     = rsi.recsize;
	reccount    = rsi.reccount;
	fields      = new RecitalField[fcount+1];

	for (i = 0; i < fcount+1; i++)
	{
		fields[i] = new RecitalField();
	}

	editfields  = new RecitalField[fcount+1];
	for (i = 0; i < fcount+1; i++)
	{
		editfields[i] = new RecitalField();
	}

   copyfields(fields, tmpfields, fcount);
  
	//  Dispose of tmp. fields
	tmpfields = null;
      
	// reuse the given workarea
	rc = wka;
	
	onReceive();
	rsi.getsecurity(port, rc);
	onIdle();

	priv_append     = rsi.priv_append;
	priv_delete     = rsi.priv_delete;
	priv_update     = rsi.priv_update;
	priv_admin      = rsi.priv_admin;

	// reset the workarea to a known state
	workarea[rc].init();
	workarea[rc].gateway     = false;
	workarea[rc].recordset   = RECORDSET_DYNASET;
	workarea[rc].reccount    = reccount;
	workarea[rc].recsize     = recsize;
	workarea[rc].fcount      = fcount;
	// Stored-procedure results are always opened as updatable, shared and scrollable; only server
	// privileges limit them.
	workarea[rc].readonly    = false;
	workarea[rc].exclusive   =  false;
	workarea[rc].forwardonly = false;
	// apply the server's security privileges
	workarea[rc].candelete   = priv_delete;
	workarea[rc].canupdate   = priv_update;
	workarea[rc].canappend   = priv_append;
	workarea[rc].canadmin    = priv_admin;

	// set the recital alias name for this table.
	if (alias.length() == 0) 
		workarea[rc].alias = new String(rsi.basetablename);
	else
		workarea[rc].alias = new String(alias);

	// A database name in front, as in "db.table", is removed.
	i = workarea[rc].alias.indexOf('.');
	if (i >= 0) workarea[rc].alias = workarea[rc].alias.substring(i + 1);

	// set additional options for this workarea
	workarea[rc].autobind    = autobind;
	workarea[rc].autolock    = autolock;
	workarea[rc].lockwait    = lockwait;
	workarea[rc].autorefresh = autorefresh;

	// store the fields for the selected table
	workarea[rc].fields     = fields;
	workarea[rc].editfields = editfields;

	// set user settable lock/optimistic option
	workarea[rc].lockedits  = lockedits;

	// Allocate value buffer areas for all MEMO, GENERAL and base field types
	for (i = 0; i<fcount; i++)
	{
		if (workarea[rc].fields[i].type == 'M')
		{
			workarea[rc].fields[i].value = new byte[80];
			workarea[rc].editfields[i].value = new byte[80];
		}
		else if (workarea[rc].fields[i].type == 'G')
			{
				workarea[rc].fields[i].value = new byte[10];
				workarea[rc].editfields[i].value = new byte[10];
			}
		else 
		{
			workarea[rc].fields[i].value = new byte[workarea[rc].fields[i].length + 1];
			workarea[rc].editfields[i].value = new byte[workarea[rc].fields[i].length + 1];
		}
	}

	// create the new set of fields
	if (workarea[rc].autobind) autobindFields(rc);

	current = rc;
	table   = workarea[rc].alias;

	// Only this workarea's fetches use the ODBC path.
	workarea[rc].storedprocedure = true;
	
	setErr(false);

	return rc + 1;
}

	private final int  openSnapshot(String sqlstatement, String options, String alias)
	{
		boolean  readonly;
		boolean  exclusive;
		boolean  forwardonly;
		boolean  gateway;
		String	optstr;
		int		optionflags;
		int		rc;
		int		fcount;
		int		recsize;
		int		reccount;
		RecitalField[]  tmpfields;
		RecitalField[]  fields;
		RecitalField[]  editfields;

		setErr(true);
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			return -1;
		}

		optstr = options.toLowerCase();
		readonly = (optstr.indexOf("dbreadonly") >= 0);
		exclusive   = (optstr.indexOf("dbdenyread") >= 0);
		forwardonly = (optstr.indexOf("dbforwardonly") >= 0);
		gateway = (optstr.indexOf("dbgateway") >= 0);
		optionflags = 0;
		// Option bits sent to the server: 1 read-only, 2 deny-read, 4 gateway. dbforwardonly is
		// kept locally and not sent.
		if (readonly) optionflags = 1;
		if (exclusive) optionflags |= 2;
		if (gateway) optionflags |= 4;

		// Scratch array for the server to fill before fcount is known; only the first 255 entries
		// are allocated, so slot 255 stays null.
		tmpfields = new RecitalField[255 + 1];
		for (int i = 0; i < 255; i++)
		{
			tmpfields[i] = new RecitalField();
		}

		onTransmit();
		rc = rsi.open_snapshot(port, sqlstatement, optionflags, tmpfields, alias);
		onIdle();

		if (rc < 0)
		{
			errMessage = message();
			return rc;
		}

		fcount = rsi.fcount;
		recsize = rsi.recsize;
		reccount = rsi.reccount;

		// One spare entry beyond fcount is allocated for both fields and editfields; loops below
		// only touch indices 0 to fcount-1.
		fields = new RecitalField[fcount + 1];
		for (int i = 0; i < fcount + 1; i++)
		{
			fields[i] = new RecitalField();
		}

		editfields = new RecitalField[fcount + 1];
		for (int i = 0; i < fcount + 1; i++)
		{
			editfields[i] = new RecitalField();
		}

		/* Fill the local array 'fields' with data from remote array 'tmpfields' */
		copyfields(fields, tmpfields, fcount);
		// After copyfields the local array owns its own value buffers, so the scratch array can be
		// dropped.
		tmpfields = null;

		onReceive();
		rsi.getsecurity(port, rc);
		onIdle();

		boolean  priv_readonly = rsi.priv_readonly;
		boolean  priv_append = rsi.priv_append;
		boolean  priv_delete = rsi.priv_delete;
		boolean  priv_update = rsi.priv_update;
		boolean  priv_admin = rsi.priv_admin;

		/* Reset all workareas fields */
		workarea[rc].init();

		workarea[rc].gateway = gateway;

		// Reset by init() above, so every workarea property must be assigned after that call, not
		// before.
		workarea[rc].recordset = RECORDSET_SNAPSHOT;
		workarea[rc].reccount = reccount;
		workarea[rc].recsize = recsize;
		workarea[rc].fcount = fcount;
		workarea[rc].readonly = readonly || priv_readonly;
		// Set true whatever the dbdenyread option says; the exclusive flag parsed above only
		// reaches the server through optionflags bit 2.
		workarea[rc].exclusive   = true;
		workarea[rc].forwardonly = forwardonly;
		workarea[rc].candelete = priv_delete;
		workarea[rc].canupdate = priv_update;
		workarea[rc].canappend = priv_append;
		workarea[rc].canadmin  = priv_admin;

		// An empty alias falls back to the server's base table name; a name like "db.table" keeps
		// only the part after the first dot.
		if (alias.length() == 0)
			workarea[rc].alias = new String(rsi.basetablename);
		else
			workarea[rc].alias = new String(alias);

		/* Remove database name if necessary */
		int i = workarea[rc].alias.indexOf('.');
		if (i >= 0)
			workarea[rc].alias = workarea[rc].alias.substring(i + 1);

		workarea[rc].autobind = autobind;
		workarea[rc].autolock = autolock;
		workarea[rc].lockwait = lockwait;
		workarea[rc].autorefresh = autorefresh;
		workarea[rc].fields = fields;
		workarea[rc].editfields = editfields;
		workarea[rc].lockedits = lockedits;

		/* Allocate memory to hold field's values */
		for (i = 0; i < fcount; i++)
		{
			// Memo and general fields get fixed buffers of 80 and 10 bytes; other types get their
			// declared length plus one byte for the terminating zero.
			if (workarea[rc].fields[i].type == 'M')
			{
				workarea[rc].fields[i].value = new byte[80];
				workarea[rc].editfields[i].value = new byte[80];
			}
			else
			if (workarea[rc].fields[i].type == 'G')
			{
				workarea[rc].fields[i].value = new byte[10];
				workarea[rc].editfields[i].value = new byte[10];
			}
			else
			{
				workarea[rc].fields[i].value = new byte[workarea[rc].fields[i].length + 1];
				workarea[rc].editfields[i].value = new byte[workarea[rc].fields[i].length + 1];
			}
		}

		/* If AutoBind is active, bind variables to this recordset */
		if (workarea[rc].autobind) autobindFields(rc);

		/* Select this workarea */
		current = rc;
		table = workarea[rc].alias;
		setErr(false);
		// Callers get a 1-based recordset number; the workarea index is rc, so 0 from the server
		// is returned as 1 and any negative result stays an error.
		return rc + 1;
	}

	public final int comparefields(RecitalField[]  to, RecitalField[]  from, int nfields)
	{
		for (int i = 0 ; i < nfields; i++)
		{
			// Returns the first mismatch as a negative code: -1 name, -2 value length, -3 value
			// bytes, -4 type, -5 length, -6 decimals, -7 deleted; 0 means all nfields match.
			if (!to[i].name.equalsIgnoreCase( from[i].name)) return -1;
			// The length check and the byte compare are skipped when the source value is null.
			if (from[i].value != null)
				if (RecitalMinLibrary.strlen(to[i].value) != RecitalMinLibrary.strlen(from[i].value)) return -2;
			if (from[i].value != null && RecitalMinLibrary.memcmp(to[i].value, from[i].value, RecitalMinLibrary.strlen(to[i].value)) != 0) return -3;
			if (to[i].type != from[i].type) return -4;
			if (to[i].length != from[i].length) return -5;
			if (to[i].decimals != from[i].decimals) return -6;
			if (to[i].deleted != from[i].deleted) return -7;
		}

		return 0;
	}

	public final static void copyfields(RecitalField[]  to, RecitalField[]  from, int nfields)
	{
		for (int i = 0 ; i < nfields; i++)
			copyfield(to[i], from[i]);
	}

	public final static void copyfield(RecitalField to,
									   RecitalField from)
	{
		to.name	= from.name;
		// A null source value leaves the destination's value untouched; otherwise a fresh buffer
		// sized to the zero-terminated string is made, so the two fields never share bytes.
		if (from.value != null)
		{
			to.value		= new byte[RecitalMinLibrary.strlen(from.value) + 1];
			RecitalMinLibrary.strcpy(to.value, from.value);
		}
		to.type		= from.type;
		to.datatype		= from.datatype;
		to.length		= from.length;
		to.decimals		= from.decimals;
		to.deleted		= from.deleted;
		to.description	= from.description;
	}

	private final void reportError()
	{
		// setreportError(false) keeps errors from raising onError
		if (reportError) onError();
	}

	public final boolean getTimerEnabled()
	{
		return timerenabled;
	}

	public final void setTimerEnabled(boolean newValue)
	{
		timerenabled = newValue;
		startTimer();
		setErr(false);
	}

	public final int getTimerInterval()
	{
		return timerinterval;
	}

	public final void setTimerInterval(int newValue)
	{
		timerinterval = newValue;
		startTimer();
		setErr(false);
	}

	/**
	 * Calls onTimer() every TimerInterval milliseconds while TimerEnabled is true, on a daemon
	 * thread; each change of either property starts it again.
	 */
	private final synchronized void startTimer()
	{
		if (timer != null)
			timer.cancel();
		timer = null;
		if (!timerenabled || timerinterval <= 0)
			return;
		timer = new java.util.Timer(true);
		timer.schedule(new java.util.TimerTask() {
			public void run() {
				onTimer();
			}
		}, timerinterval, timerinterval);
	}

	public final boolean getLogging()
	{
		return logging;
	}

	public final void setServerLogging(boolean newValue, String logfile)
	{
		setErr(true);
		logging = newValue;
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}

		onTransmit();
		rsi.setServerLogging(port, logging, logfile);
		onIdle();
		setErr(false);
		return;
	}

	public final void setClientLogging(boolean newValue, String logfile)
	{
		setErr(true);
		logging = newValue;
		onTransmit();
		rsi.setClientLogging(logging, logfile);
		onIdle();
		setErr(false);
	}

	public final void setClientLogging(boolean newValue, PrintStream logfile)
	{
		setErr(true);
		logging = newValue;
		onTransmit();
		rsi.setClientLogging(logging, logfile);
		onIdle();
		setErr(false);
	}

	public final String getLogfile()
	{
		return logfile;
	}

	public final void setLogfile(String newValue)
	{
		logfile = newValue;
		setErr(false);
	}

	public final void logMessage(String msgident, String msgtext)
	{
		rsi.logmsg(msgident, msgtext);
		setErr(false);
	}

	public final RecitalVariable getValue()
	{
		return value;
	}

	public final RecitalVariable setValue(String newValue)
	{
		setErr(true);
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return null;
		}
		if (boundfieldpos < 0)
		{
			reportError();
			return null;
		}

		RecitalField f = (RecitalField) boundVariables[boundfieldpos].fieldptr;

		byte[] buf;
		int l, len;
		// Input is clipped to the field width; for 'C' the rest is padded with spaces, e.g. "ab"
		// into a 5-wide field becomes "ab   ".
		len = Math.min(newValue.length(), f.length);
		switch (f.type)
		{
			case 'C':
				buf = new byte[f.length + 1];
				RecitalMinLibrary.memset(buf, ' ', f.length);
				RecitalMinLibrary.memcpy(buf, newValue, len);
				l = f.length;
				boundVariables[boundfieldpos].characterValue = new String(buf, 0, 0, l);
				break;
			case 'N':
				buf = new byte[80];
				// Test for false/true values
				if (newValue.trim().equalsIgnoreCase("true"))
					newValue = "1";
				else
				if (newValue.trim().equalsIgnoreCase("false"))
					newValue = "0";

				// "true"/"false" are mapped to 1/0 first, then formatted to the field's width and
				// decimals.
				RecitalMinLibrary2.ntoc(buf, f.length, f.decimals, RecitalMinLibrary.atof(newValue.trim()));
				l = f.length;
				boundVariables[boundfieldpos].numericValue = RecitalMinLibrary.atof(newValue);
				break;
			case 'D':
				buf = new byte[80];
				if (newValue.trim().length() == 0)
				{
					l = 0;
					boundVariables[boundfieldpos].dateValue = null;
				}
				else
				{
					byte tmpbuf[];

					// An 11-character form with dashes at positions 2 and 6 is passed to
					// normalizeDate; a 10-character form is zero-padded in front to 11 first.
					if (newValue.length() == 11 && newValue.charAt(2) == '-' && newValue.charAt(6) == '-')
					{
						newValue = normalizeDate(newValue);
					}
					else
					if (newValue.length() == 10 && newValue.charAt(1) == '-' && newValue.charAt(5) == '-')
					{
						newValue = normalizeDate("0" + newValue);
					}

					int pos;
					tmpbuf = new byte[80];
					RecitalMinLibrary.memcpy(tmpbuf, newValue, newValue.length());
					tmpbuf[newValue.length()] = 0;
					// buf is built as yyyymmdd, 8 bytes. With slashes, month/day/year: "3/7/98"
					// gives "19980307", a year under four digits taking a "19" prefix;
					// "12/25/2001" gives "20011225".
					l = 8;
					if ((pos = RecitalMinLibrary.memchr(tmpbuf, '/')) >= 0)
					{
						if (pos == 1)
						{
							buf[4] = '0';
							RecitalMinLibrary.memcpy(buf, 5, tmpbuf, 0, 1);
						}
						else
						if (pos == 2)
							RecitalMinLibrary.memcpy(buf, 4, tmpbuf, 0, 2);
						else
							return null;

						pos++;
						if (tmpbuf[pos + 1] == '/')
						{
							buf[6] = '0';
							RecitalMinLibrary.memcpy(buf, 7, tmpbuf, pos, 1);
							pos++;
						}
						else
						if (tmpbuf[pos + 2] == '/')
						{
							RecitalMinLibrary.memcpy(buf, 6, tmpbuf, pos, 2);
							pos += 2;
						}
						else
							return null;
						// past the second slash, to the year
						pos++;

						// strlen gives the index of the NUL, so pos is taken off for the year's length
						if (RecitalMinLibrary.strlen(tmpbuf, pos) - pos < 4)
						{
							RecitalMinLibrary.memcpy(buf, 0, "19", 0, 2);
							RecitalMinLibrary.memcpy(buf, 2, tmpbuf, pos, 2);
						}
						else
							RecitalMinLibrary.memcpy(buf, 0, tmpbuf, pos, 4);

						buf[8] = 0;
					}
					else
					if ((pos = RecitalMinLibrary.memchr(tmpbuf, '-')) >= 0)
					{
						// The dash form must be exactly yyyy-mm-dd, e.g. "2001-12-25" becomes
						// "20011225"; anything else returns null.
						if (RecitalMinLibrary.strlen(tmpbuf) != 10)
							return null;
						if (tmpbuf[4] != '-')
							return null;
						if (tmpbuf[7] != '-')
							return null;

						RecitalMinLibrary.memcpy(buf, 6, tmpbuf, 8, 2);
						RecitalMinLibrary.memcpy(buf, 4, tmpbuf, 5, 2);
						RecitalMinLibrary.memcpy(buf, 0, tmpbuf, 0, 4);

						buf[8] = 0;
					}
					else
					{
						// Without slash or dash the text is taken as already yyyymmdd.
						RecitalMinLibrary.memcpy(buf, 0, tmpbuf, 0, RecitalMinLibrary.strlen(tmpbuf));

						buf[8] = 0;
					}

					// buf now holds the date as yyyymmdd
					boundVariables[boundfieldpos].dateValue = stod(buf);
				}
				break;
			case 'T':
				buf = new byte[80];
				if (newValue.trim().length() == 0)
				{
					l = 0;
					boundVariables[boundfieldpos].datetimeValue = null;
				}
				else
				{
					// Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss[.f...] and throws
					// IllegalArgumentException on other text; the stored value is the first 19
					// characters.
					boundVariables[boundfieldpos].datetimeValue = Timestamp.valueOf(newValue);
					RecitalMinLibrary.strcpy(buf, boundVariables[boundfieldpos].datetimeValue.toString().substring(0, 19));
					l = 19;
				}
				break;
			case 'L':
				buf = new byte[2];
				// "1"/"0" map to T/F; otherwise only a leading 't' or 'T' gives true, any other
				// first character gives false.
				if (newValue.trim().equalsIgnoreCase("1"))
					newValue = "T";
				else
				if (newValue.trim().equalsIgnoreCase("0"))
					newValue = "F";
				RecitalMinLibrary.memcpy(buf, 0, newValue, 0, 1);
				if (buf[0] == 'T' || buf[0] == 't')
					buf[0] = 'T';
				else
					buf[0] = 'F';
				l = 1;
				boundVariables[boundfieldpos].logicalValue = (buf[0] == 'T');
				break;
			case 'M':
				buf = new byte[newValue.length() + 1];
				l = newValue.length();
				RecitalMinLibrary.memcpy(buf, newValue, l);
				// Memo length l includes the terminating zero, so l counts one more than the text.
				buf[l++] = 0;
				boundVariables[boundfieldpos].characterValue = new String(buf, 0, 0, l);
				break;
			default:
				reportError();
				return null;
		}

		// An empty date or datetime has l = 0, leaving only a zero at byte 0, i.e. an empty field
		// value.
		if (l > 0)
		{
			// Allocate memory (if necessary) to hold field's values
			if (f.value.length < l + 1)
				f.value = new byte[l + 1];

			// Put new value into field.value buffer
			RecitalMinLibrary.memcpy(f.value, buf, l);
		}

		f.value[l] = 0x00;

		// Now reflect these changes in value
		boundVariables[boundfieldpos].value = f.value;

		// Marks the current workarea as changed; the bound variable keeps pointing at the same
		// field buffer.
		workarea[current].dirty = true;
		setErr(false);
		return boundVariables[boundfieldpos];
	}

	public final void setValue(Date newValue)
	{
		setErr(true);
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		if (boundfieldpos < 0)
		{
			reportError();
			return;
		}

		RecitalField f = (RecitalField) boundVariables[boundfieldpos].fieldptr;

		// A call whose type does not match the bound field returns with the error flag still set
		// and no error reported.
		if (f.type != 'D') return;

		byte[] buf = new byte[80];
		RecitalMinLibrary2.dtos(buf, newValue);
		RecitalMinLibrary.memcpy(f.value, buf, RecitalMinLibrary.strlen(buf));
		f.value[RecitalMinLibrary.strlen(buf)] = 0x00;

		boundVariables[boundfieldpos].value = f.value;
		convertValueToVariable(boundVariables[boundfieldpos]);

		workarea[current].dirty = true;
		setErr(false);
		return;
	}

	public final void setValue(Timestamp newValue)
	{
		setErr(true);
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		if (boundfieldpos < 0)
		{
			reportError();
			return;
		}

		RecitalField f = (RecitalField) boundVariables[boundfieldpos].fieldptr;

		if (f.type != 'T') return;

		byte[] buf = new byte[80];
		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f..., so the first 19 characters drop the
		// fractional seconds.
		String s = newValue.toString();
		RecitalMinLibrary.strcpy(buf, s.substring(0, 19));
		RecitalMinLibrary.memcpy(f.value, buf, RecitalMinLibrary.strlen(buf));
		f.value[RecitalMinLibrary.strlen(buf)] = 0x00;

		boundVariables[boundfieldpos].value = f.value;
		convertValueToVariable(boundVariables[boundfieldpos]);

		workarea[current].dirty = true;
		setErr(false);
		return;
	}

	public final void setValue(long newValue) {this.setValue((double)newValue);}
	public final void setValue(Long newValue) {this.setValue((double)newValue.longValue());}
	public final void setValue(short newValue) {this.setValue((double)newValue);}
	public final void setValue(int newValue) {this.setValue((double)newValue);}
	public final void setValue(Integer newValue) {this.setValue((double)newValue.intValue());}

	public final void setValue(Double newValue) {this.setValue(newValue.doubleValue());}

	public final void setValue(double newValue)
	{
		setErr(true);
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		if (boundfieldpos < 0)
		{
			reportError();
			return;
		}

		RecitalField f = (RecitalField) boundVariables[boundfieldpos].fieldptr;

		if (f.type != 'N') return;

		byte[] buf = new byte[80];
		// Formatted to exactly f.length characters, which fits the length+1 buffer set up when the
		// recordset was opened.
		RecitalMinLibrary2.ntoc(buf, f.length, f.decimals, newValue);
		RecitalMinLibrary.memcpy(f.value, buf, f.length);
		f.value[f.length] = 0x00;

		boundVariables[boundfieldpos].value = f.value;
		convertValueToVariable(boundVariables[boundfieldpos]);

		workarea[current].dirty = true;
		setErr(false);
		return;
	}

	public final void setValue(Boolean newValue) {this.setValue(newValue.booleanValue());}
	public final void setValue(boolean newValue)
	{
		setErr(true);
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		if (boundfieldpos < 0)
		{
			reportError();
			return;
		}

		RecitalField f = (RecitalField) boundVariables[boundfieldpos].fieldptr;

		if (f.type != 'L') return;

		byte[] buf = new byte[2];
		if (newValue)
			buf[0] = 'T';
		else
			buf[0] = 'F';

		int l = 1;
		RecitalMinLibrary.memcpy(f.value, buf, l);
		f.value[l] = 0x00;

		boundVariables[boundfieldpos].value = f.value;
		convertValueToVariable(boundVariables[boundfieldpos]);

		workarea[current].dirty = true;
		setErr(false);
		return;
	}

	public final String getTable()
	{
		return table;
	}

	public final void setTable(String newValue)
	{
		selectAlias(newValue);
	}

	public final String getField()
	{
		return field;
	}

	public final void setField(String newValue)
	{
		// Uses a shared static 80-byte buffer, so "alias.field" names must stay under 80 bytes,
		// and concurrent calls from several agents share it.
		byte[] buf = RecitalDataAgent.tmp_byte_buffer;
		setErr(true);
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			boundfieldpos = -1;
			reportError();
			return;
		}

		String fieldname = newValue;

		// With no table selected the current workarea's alias qualifies the name; bound variables
		// are matched case-insensitively as "alias.field".
		if (table.length() == 0)
		{
			RecitalMinLibrary.strcpy(buf, workarea[current].alias);
			RecitalMinLibrary.strcat(buf, ".");
		}
		else
		{
			RecitalMinLibrary.strcpy(buf, table);
			RecitalMinLibrary.strcat(buf, ".");
		}

		RecitalMinLibrary.strcat(buf, fieldname);

		String s = new String(buf, 0, 0, RecitalMinLibrary.strlen(buf));
		int i, j = -1;
		for (i = 0; i < numBoundVariables; i++)
			if (boundVariables[i].name.equalsIgnoreCase(s))
			{
				j = i;
				break;
			}

		// i is always >= 0 here; the test relies on the loop leaving i equal to numBoundVariables
		// when no name matched.
		if (i >= 0 && i < numBoundVariables)
		{
			value = boundVariables[j];
			field = fieldname;
			boundfieldpos = j;
			setErr(false);
		}
		else
		{
			errMessage = ERR_BOUNDVARIABLE_NOT_FOUND + s;

			value = null;
			boundfieldpos = -1;
			// On a miss the column is cleared as well, so getColumn then returns 0.
			workarea[current].column = -1;

			reportError();
		}
	}

	// Obtain column number based on field's name
	public final int findColumn(String name)
	{
		if (workarea[current].fields == null) return -1;

		int nfields = (int) workarea[current].fcount;

		for (int i = 0; i < nfields; i++)
		{
			if (workarea[current].fields[i].name.equalsIgnoreCase(name))
					return i + 1;
		}

		return -1;
	}

	public final int getColumn()
	{
		setErr(true);
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return -1;
		}

		if (table.length() == 0)
		{
			// No selected table
			reportError();
			return 0;
		}

		setErr(false);
		return (int) workarea[current].column + 1;
	}

	public final void setColumn(int newValue)
	{
		setErr(true);
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}

		if (table.length() == 0)
		{
			// No selected table
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return;
		}

		// Accepts 1 to fcount; it stores the 0-based column, then binds the field by its name,
		// which fails if no variable is bound to it.
		if (newValue >= 1 && newValue <= workarea[current].fcount)
		{
			workarea[current].column = newValue - 1;
			setField(workarea[current].fields[newValue - 1].name);
			setErr(false);
			return;
		}
		else
		{
			errMessage = ERR_ILLEGAL_ARG;
			reportError();
			return;
		}
	}

	public final boolean getAutoLock()
	{
		return autolock;
	}

	public final void setAutoLock(boolean newValue)
	{
		autolock = newValue;
		// The agent-wide setting is kept for later opens; a negative current touches no workarea.
		if (current >= 0) workarea[current].autolock = newValue;
	}

	public final void setQueryMode(boolean newValue)
	{
		if (current >= 0) workarea[current].query = newValue;
	}

	public final String getCursorName()
	{
		setErr(true);
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return "";
		}

		if (table.length() == 0)
		{
			// No selected table
			reportError();
			return "";
		}

		setErr(false);
		return workarea[current].cursorname;
	}

	public final void setCursorName(String name)
	{
		setErr(true);
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}
		workarea[current].cursorname = name;
		rsi.setCursorName(port, name);
		setErr(false);
	}

	public final boolean getAutoRefresh()
	{
		return autorefresh;
	}

	public final void setAutoRefresh(boolean newValue)
	{
		autorefresh = newValue;
		workarea[current].autorefresh = newValue;
	}

	public final boolean getLockwait()
	{
		return workarea[current].lockwait;
	}

	public final void setLockwait(boolean newValue)
	{
		lockwait = newValue;
		workarea[current].lockwait = newValue;
	}

	public final String getFilter()
	{
		return workarea[current].filter;
	}

	public final void setFilter(String newValue)
	{
		setErr(true);
		if (port < 0)
		{
			errMessage = ERR_NOT_CONNECTED;
			reportError();
			return;
		}

		if (workarea[current].alias.length() == 0)
		{
			// No selected table
			errMessage = ERR_NO_RECORDSET;
			reportError();
			return;
		}

		workarea[current].filter = newValue;
		onTransmit();
		// On a negative rc the error flag stays set but onError is not raised; the filter text is
		// already stored.
		int rc = rsi.setfilter(port, current, newValue);
		onIdle();
		if (rc >= 0)
		{
			setErr(false);
			workarea[current].firstrecord = true;
			// A successful filter marks the workarea as at its first record and, with autorefresh
			// on, moves there at once.
			if (autorefresh) moveFirst();
		}

		return;
	}

	public final boolean getAutoBind()
	{
		return autobind;
	}

	public final void setAutoBind(boolean newValue)
	{
		autobind = newValue;
	}

	public final boolean getLockedits()
	{
		return workarea[current].lockedits;
	}

public final void setLockedits(boolean newValue)
{
	// The flag is kept both on the current workarea and on the agent.
	workarea[current].lockedits = newValue;

	lockedits = newValue;
}

public final String getIndex()
{
	return workarea[ current ].index;
}

public final void setIndex(String newValue)
{
byte[]	buf = new byte[ 80 ];
int	rc;

	// err is raised first and cleared only after the server accepts the command, so every early
	// return leaves it set.
	setErr(true);

	// check to see if a login has been performed
	if ( port < 0 )
	{
		errMessage = ERR_NOT_CONNECTED;

		reportError();

		return;
	}

	if ( workarea[ current ].alias.length() == 0 )
	{
		errMessage = ERR_NO_RECORDSET;

		return;
	}

	// Setting an index is only allowed when recordset is 0. Any other RecordSet type is rejected
	// without calling reportError.
	if ( workarea[ current ].recordset != RECORDSET_TABLE )
	{
		errMessage = ERR_ONLY_TABLES;

		return;
	}

	// The index is stored locally before the server command is sent, so it keeps the new value
	// even if the command fails.
	workarea[ current ].index = newValue;

	// An empty name sends SET ORDER TO 0, which clears the active order instead of selecting a
	// tag.
	if( newValue.length() != 0 )
		RecitalMinLibrary.strcpy( buf,"&SET ORDER TO TAG " + newValue );
	else
		RecitalMinLibrary.strcpy( buf,"&SET ORDER TO 0" );

	// marks the message as having been transmitted
	onTransmit();

	// The command is rebuilt from buf up to its first terminator, using the deprecated
	// byte-to-char String constructor with a high byte of 0.
	rc = rsi.execute( port,new String(buf,0, 0, RecitalMinLibrary.strlen( buf )) );

	// marks the message as having been received
	onIdle();

	if ( rc >= 0 )
		setErr(false);
}

/**
 * The getCancel method returns the cancel property.
 *
 * @return	boolean
 */
public final boolean getCancel()
{
	return( cancel );
}

/**
 * The setCancel method sets the cancel property.
 */
public final void setCancel(boolean newValue)
{
	cancel = newValue;
}

/**
 * We can specify a position within the dataset as a percentage
 */
public final double getPercentposition()
{
// Returns the position as a fraction, not a percentage: dpos 25 of 200 records gives (25 / 2) /
// 100 = 0.125. A record count of zero makes the double division non-finite rather than throwing.
double	reccount, dpos, percent;

	reccount = getRecordCount();

	dpos = moveBookmark(0);

	percent = ( dpos / ( reccount / 100 ) ) / 100;

	return( percent );
}

public final void setPercentposition(double newValue)
{
double	reccount;
long	lpos;

	// newValue is taken as a fraction of the record count: 0.25 of 200 records moves to position
	// 50. The product is truncated toward zero before the move.
	reccount = getRecordCount();

	reccount *= newValue;

	lpos = (long)reccount;

	setAbsolutePosition((int)lpos);

}

public final String getBookmark()
{
int	rc;

	setErr(true);

	// check to see if a login has been performed
	if ( port < 0 )
	{
		errMessage = ERR_NOT_CONNECTED;

		reportError();

		// When there is no connection the result is an empty string, while the other failures
		// below return null.
		return( "" );
	}

	if ( workarea[ current ].alias.length() == 0 )
	{
		errMessage = ERR_NO_RECORDSET;

		reportError();

		return null;
	}

	// A record number of zero or less means there is no current record, so no bookmark can be
	// taken.
	if ( workarea[ current ].recno <= (long)0 )
	{
		reportError();

		return null;
	}

	rc = moveBookmark(0);

	setErr(false);

	return String.valueOf( rc );
}

public final void setBookmark(String newValue)
{
int	rc;

	setErr(true);

	if( newValue.length() != 0 )
	{
		// The bookmark string is parsed as a number. An empty string leaves err set and does
		// nothing else.
		rc = moveBookmark(RecitalMinLibrary.atoi(newValue));

		if ( rc < 0 )
			return;

		workarea[ current ].bof = false;
		workarea[ current ].eof = false;
		workarea[ current ].recno = rc;

		if ( workarea[ current ].autorefresh )
			refresh();

		setErr(false);
	}
}

public final String getSort()
{
	return( workarea[ current ].sort );
}

public final void setSort(String newValue)
{
int	rc;

	setErr(true);

	// check to see if a login has been performed
	if ( port < 0 )
	{
		errMessage = ERR_NOT_CONNECTED;

		reportError();

		return;
	}

	// marks the message as having been transmitted
	onTransmit();

	rc = rsi.orderby( port,current,newValue );

	// marks the message as having been received
	onIdle();

	if ( rc >= 0 )
	{
		setErr(false);

		workarea[ current ].sort = newValue;

		// This checks the agent-level autorefresh, not the workarea flag used by setBookmark.
		// After a successful sort it moves back to the first record.
		if ( autorefresh )
			moveFirst();
	}

	if ( err )
		reportError();
}

/// <summary>Set/Get the cachesize of the agent.</summary>
/// <value>int</value>
public final int getCacheSize()
{
	return( cachesize );
}


public final void setCacheSize(int newValue)
{
	cachesize = newValue;
}

/// <summary>Set/Get the cachestart of the agent.</summary>
/// <value>int</value>
public final int getCacheStart()
{
	return( cachestart );
}


public final void setCacheStart(int newValue)
{
	cachestart = newValue;
}

public final int getAbsolutePosition()
{
boolean	autorefresh;
int	rc;

	// moveAbsolute(0) only reads the current position, so autorefresh is switched off around it to
	// keep the RecordSet buffers from being reloaded. The saved value is restored before any
	// return.
	autorefresh = workarea[ current ].autorefresh;

	setErr(true);

	// do not refresh the RecordSet buffers while reading the position
	workarea[ current ].autorefresh = false;

	rc = moveAbsolute(0);

	workarea[ current ].autorefresh = autorefresh;

	if ( rc < 0 )
		return -1;

	setErr(false);

	return rc;
}

public final void setAbsolutePosition(int newValue)
{
int	rc;

	// A failed move leaves bof, eof and recno unchanged.
	setErr(true);

	rc = moveAbsolute(newValue);

	if ( rc < 0 )
		return;

	workarea[ current ].bof = false;
	workarea[ current ].eof = false;
	workarea[ current ].recno = rc;

	setErr(false);
}

public final boolean getreportError()
{
	return reportError;
}

public final void setreportError(boolean newValue)
{
	reportError = newValue;
}


/// <summary>Set/Get the validationrule of the RecitalDataAgent.</summary>
/// <value>string</value>
public final String getValidationRule()
{
	return( workarea[ current ].validationrule );
}

/// <summary>Set/Get the validationrule of the RecitalDataAgent.</summary>
/// <value>string</value>
public final void setValidationRule(String newValue)
{
int	rc;

	setErr(true);

	workarea[current].validationrule = newValue;

	// marks the message as having been transmitted
	onTransmit();

	rc = rsi.setvalidationrule( port,current,newValue );

	// marks the message as having been received
	onIdle();

	if ( rc < 0 )
		return;

	setErr(false);
}

/// <summary>Set/Get the validationtext of the RecitalDataAgent.</summary>
/// <value>string</value>
public final String getValidationText()
{
	return( workarea[ current ].validationtext );
}

/// <summary>Set/Get the validationtext of the RecitalDataAgent.</summary>
/// <value>string</value>
public final void setValidationText(String newValue)
{
	workarea[ current ].validationtext = newValue;
}

public final RecitalVariable getFieldValue(String name)
{
	// Only this getter upper-cases the name before the lookup. The other field accessors pass the
	// name through as given.
	setField(name.toUpperCase());

	setErr( boundfieldpos < 0 );

	if( !err )
		return( value );
	else
		return( null );
}

public final String getString(String name)
{
	return( getFieldValueString(name) );
}

public final String getFieldValueString(String name)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
			return( convertVariableToCharacter(boundVariables[ boundfieldpos ]) );
	else
		return( "" );
}

public final double getNumeric(String name)
{
	return( getFieldValueNumeric(name) );
}

public final double getFieldValueNumeric(String name)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		return( convertVariableToNumeric(boundVariables[ boundfieldpos ]) );
	else
		return( 0 );
}

public final Date getDate(String name)
{
	return( getFieldValueDate(name) );
}

public final Date getFieldValueDate(String name)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		return( convertVariableToDate(boundVariables[ boundfieldpos ]) );
	else
		return( new Date() );
}

public final boolean getLogical(String name)
{
	return( getFieldValueLogical(name) );
}

public final boolean getFieldValueLogical(String name)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		return( convertVariableToLogical(boundVariables[ boundfieldpos ]) );
	else
		return( false );
}

public final void setFieldValue(String name,RecitalVariable newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
	{
	String	s;

		// Each type is converted to the text form passed on to setValue. Any dataType other than
		// D, T, N, L or C reports an error, and the field is left untouched.
		if ( newValue.dataType == 'D' )
		{
			if ( newValue.dateValue == null )
				s = "";
			else
			{
			int year,month,day;

				// java.util.Date counts years from 1900 and months from 0, hence the +1900 and +1
				// adjustments below.
				year = newValue.dateValue.getYear();

				month = newValue.dateValue.getMonth();

				day = newValue.dateValue.getDate();

				s = RecitalMinLibrary2.dateSerial( year + 1900, month + 1, day );
			}
		}
		else
		if ( newValue.dataType == 'T' )
		{
			if ( newValue.datetimeValue == null )
				s = "";
			else
				s = newValue.datetimeValue.toString().substring( 0, 19 );
		}
		else
		if ( newValue.dataType == 'N' )
			s = String.valueOf( newValue.numericValue );
		else
		if ( newValue.dataType == 'L' )
		{
			if ( newValue.logicalValue == true )
				s = "T";
			else
				s = "F";
		}
		else
		if ( newValue.dataType == 'C' )
			s = newValue.characterValue;
		else
		{
			reportError();

			return;
		}

		setValue(s);
	}
	else
		reportError();
}

public final RecitalVariable setFieldValue(String name,String newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		return( setValue(newValue) );
	else
	{
		reportError();

		return( null );
	}
}



public final RecitalVariable setFieldValue(String name,Object newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
	{
		// Only the listed wrapper types are accepted. Any other object, including null, falls
		// through to reportError and a null result.
		if ( newValue instanceof String )
		{
			setValue((String)newValue);

			return( boundVariables[ boundfieldpos ] );
		}

		else

		if ( newValue instanceof Double )
		{
			setValue((Double)newValue);

			return( boundVariables[ boundfieldpos ] );
		}

		else

		if ( newValue instanceof Integer )
		{
			setValue((Integer)newValue);

			return( boundVariables[ boundfieldpos ] );
		}

		else

		if ( newValue instanceof Long )
		{
			setValue((Long)newValue);

			return( boundVariables[ boundfieldpos ] );
		}

		else

		if ( newValue instanceof Boolean )
		{
			setValue((Boolean)newValue);

			return( boundVariables[ boundfieldpos ] );
		}

		else

		if ( newValue instanceof Date )
		{
			setValue((Date)newValue);

			return( boundVariables[ boundfieldpos ] );
		}

		else

		if ( newValue instanceof Timestamp )
		{
			setValue((Timestamp)newValue);

			return( boundVariables[ boundfieldpos ] );
		}
	}

	reportError();

	return( null );
}

/**
 * The table must be selected first. A failure there stops before any field lookup.
 */
public final void setFieldValue(String table,String name,String newValue)
{
	setTable(table);

	if( err )
	{
		reportError();

		return;
	}

	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setFieldValue(String name,Double newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setFieldValue(String name,double newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setFieldValue(String name,Date newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setFieldValue(String name,Timestamp newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setFieldValue(String name,Long newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setFieldValue(String name,long newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setFieldValue(String name,Integer newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setFieldValue(String name,int newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setFieldValue(String name,short newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setFieldValue(String name,Boolean newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setFieldValue(String name,boolean newValue)
{
	setField(name);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}



public final RecitalVariable getColumnValue(int fldno)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		return( boundVariables[ boundfieldpos ] );
	else
		return( null );
}

/*
 * The getObject and setObject methods read and write the
 * contents of a field as a byte array, in chunks of 1024 bytes.
 */

public final Object getObject(int fldno)
{
	return getObject(fieldName(fldno));
}

public final int setObject(int fldno,byte[] obj)
{
	return setObject(fieldName(fldno),obj);
}

public final int setObject(String fieldname,byte[] buf)
{
// Sends buf to the server in chunks of at most 1024 bytes: 2500 bytes go as 1024, 1024 and 452. An
// empty buf writes nothing, still closes the field and returns 0.
int	fd,pos,len,rc;
byte[]	b = new byte[ 1024 ];

	fd = createField(fieldname);

	if ( fd < 0 )
		return -1;

	pos = 0;

	while ( pos < buf.length )
	{
		len = 1024;

		if ( ( pos + len ) > buf.length )
			len = buf.length - pos;

		RecitalMinLibrary.memcpy(b,0,buf,pos,len);

		rc = writeField(fd,b,len);

		// A failed write closes the handle from createField and returns -1 with err set.
		if ( rc < 0 )
		{
			closeField(fd);
			setErr(true);
			return -1;
		}

		pos += len;
	}

	closeField(fd);

	// On success the byte count of buf is returned, not the result of closeField.
	return buf.length;
}

public final Object getObject(String fieldname)
{
Vector<byte[]>	v;
byte[]	b,buf;
int	fd,len,totalLength,pos,i;

	v = new Vector<>();

	fd = openField(fieldname);

	totalLength = 0;

	b = new byte[ 1024 ];

	// A first read of zero bytes or an error closes the field and returns null, so an empty field
	// reads back as null rather than an empty array; err is set only for an error.
	len = readField(fd,b,1024);

	if ( len <= 0 )
	{
		closeField(fd);
		setErr(len < 0);
		return null;
	}

	 // A short first read means the whole field fit in one chunk. It is copied into an array of
	 // exactly len bytes so that no trailing zeros are returned.
	 if ( len < 1024 )
	 {
		buf = new byte[ len ];

		RecitalMinLibrary.memcpy(buf,b,len);

		closeField(fd);

		return buf;
	 }

	v.addElement(b);

	totalLength += b.length;

	// the first chunk is kept in the vector, so read the rest into a new buffer
	b = new byte[ 1024 ];

	// Reading continues only while full 1024-byte chunks come back. A field of 2500 bytes reads
	// 1024, 1024 and then 452, which ends the loop, for a total length of 2500.
	while ( len == 1024 )
	{
		len = readField(fd,b,1024);

		// When the field is an exact multiple of 1024 bytes, the final read returns zero and the
		// loop stops here.
		if ( len <= 0 )
			break;

		buf = new byte[ len ];

		RecitalMinLibrary.memcpy(buf,b,len);

		v.addElement(buf);

		totalLength += buf.length;
	}

	// The chunks are joined in the order they were read into one array of totalLength bytes.
	b = new byte[ totalLength ];

	pos = 0;

	for( i = 0; i < v.size(); i++ )
	{
		buf = v.elementAt(i);

		RecitalMinLibrary.memcpy(b,pos,buf,0,buf.length);

		pos += buf.length;
	}

	closeField(fd);

	return( b );
}

public final int createField(String fieldname)
{
int	rc;

	setErr(true);

	// check to see if a login has been performed
	if ( port < 0 )
	{
		errMessage = ERR_NOT_CONNECTED;

		reportError();

		return -1;
	}

	// marks the message as having been transmitted
	onTransmit();

	rc = rsi.openField( port,fieldname,"WRITE" );

	// marks the message as having been received
	onIdle();

	// The server reports success with a positive handle, so zero is treated as a failure just like
	// a negative value.
	if ( rc <= 0 )
	{
		errMessage = ERR_OPEN_FIELD+fieldname;

		reportError();

		return -1;
	}

	setErr(false);

	return rc;
}

public final int openField(String fieldname)
{
int	rc;

	setErr(true);

	// check to see if a login has been performed
	if ( port < 0 )
	{
		errMessage = ERR_NOT_CONNECTED;

		reportError();

		return -1;
	}

	// marks the message as having been transmitted
	onTransmit();

	rc = rsi.openField( port,fieldname,"READ" );

	// marks the message as having been received
	onIdle();

	if ( rc <= 0 )
	{
		errMessage = ERR_OPEN_FIELD+fieldname;

		reportError();

		return -1;
	}

	setErr(false);

	return rc;
}

public final int createField(int fldno)
{
	return createField(fieldName(fldno));
}

public final int openField(int fldno)
{
	return openField(fieldName(fldno));
}

public final int readField(int handle,byte[] buffer,int len)
{
int	rc;

	setErr(true);

	// check to see if a login has been performed
	if ( port < 0 )
	{
		errMessage = ERR_NOT_CONNECTED;

		reportError();

		return -1;
	}

	// marks the message as having been transmitted
	onTransmit();

	rc = rsi.readField( port,handle,buffer,len );

	// marks the message as having been received
	onIdle();

	// Any non-negative rc counts as success and is the number of bytes read into buffer.
	if ( rc < 0 )
	{
		errMessage = ERR_READ_FIELD;

		reportError();

		return -1;
	}

	setErr(false);

	return rc;
}

public final int writeField(int handle,byte[] buffer,int len)
{
int	rc;

	setErr(true);

	// check to see if a login has been performed
	if ( port < 0 )
	{
		errMessage = ERR_NOT_CONNECTED;

		reportError();

		return -1;
	}

	// marks the message as having been transmitted
	onTransmit();

	rc = rsi.writeField( port,handle,buffer,len );

	// marks the message as having been received
	onIdle();

	// Only an rc of exactly 0 means success here, so a successful call always returns 0 and not a
	// byte count.
	if ( rc != 0 )
	{
		errMessage = ERR_WRITE_FIELD;

		reportError();

		return -1;
	}

	setErr(false);

	return rc;
}

public final int closeField(int fd)
{
int	rc;

	setErr(true);

	// check to see if a login has been performed
	if ( port < 0 )
	{
		errMessage = ERR_NOT_CONNECTED;

		reportError();

		return -1;
	}

	// marks the message as having been transmitted
	onTransmit();

	rc = rsi.closeField( port,fd );

	// marks the message as having been received
	onIdle();

	// Any non-zero result fails. The generic message makes getErrMessage fall back to the server's
	// own message().
	if ( rc != 0 )
	{
		errMessage = ERR_EXECUTE_FAILED;

		reportError();

		return -1;
	}

	setErr(false);

	return rc;
}


public final String getColumnValueString(int fldno)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		return( convertVariableToCharacter(boundVariables[ boundfieldpos ]) );
	else
		return( "" );
}

public final double getColumnValueNumeric(int fldno)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		return( convertVariableToNumeric(boundVariables[ boundfieldpos ]) );
	else
		return( 0 );
}

public final Date getColumnValueDate(int fldno)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		return( convertVariableToDate(boundVariables[ boundfieldpos ]) );
	else
		return( new Date() );
}

public final boolean getColumnValueLogical(int fldno)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		return( convertVariableToLogical(boundVariables[ boundfieldpos ]) );
	else
		return( false );
}

public final void setColumnValue(int fldno,RecitalVariable newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
	{
		String	s;

		if ( newValue.dataType == 'D' )
		{
		int	year,month,day;

			// Unlike setFieldValue, a null date is not sent as an empty string. It becomes
			// dateSerial(1900, 1, 0) after the offsets below are applied.
			if ( newValue.dateValue == null )
			{
				year = 0;
				month = 0;
				day = 0;
			}
			else
			{
				year = newValue.dateValue.getYear();

				month = newValue.dateValue.getMonth();

				day = newValue.dateValue.getDate();
			}

				s = RecitalMinLibrary2.dateSerial( year + 1900, month + 1, day );
			}
		else
		if ( newValue.dataType == 'T' )
		{
			if ( newValue.datetimeValue == null )
				s = "";
			else
				s = newValue.datetimeValue.toString().substring( 0, 19 );
		}
		else
		if ( newValue.dataType == 'N' )
			s = String.valueOf( newValue.numericValue );
		else
		if ( newValue.dataType == 'L' )
		{
			if ( newValue.logicalValue == true )
				s = "T";
			else
				s = "F";
		}
		else
		if ( newValue.dataType == 'C' )
			s = newValue.characterValue;
		else
		{
			reportError();
			return;
		}

		setValue(s);
	}
	else
		reportError();
}

public final RecitalVariable setColumnValue(int fldno,Object newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
	{
		if ( newValue instanceof String )
		{
			setValue((String)newValue);

			return( boundVariables[ boundfieldpos ] );
		}

		else

		if ( newValue instanceof Double )
		{
			setValue((Double)newValue);

			return( boundVariables[ boundfieldpos ] );
		}

		else

		if ( newValue instanceof Integer )
		{
			setValue((Integer)newValue);

			return( boundVariables[ boundfieldpos ] );
		}

		else

		if ( newValue instanceof Long )
		{
			setValue((Long)newValue);

			return( boundVariables[ boundfieldpos ] );
		}

		else

		if ( newValue instanceof Boolean )
		{
			setValue((Boolean)newValue);

			return( boundVariables[ boundfieldpos ] );
		}

		else

		if ( newValue instanceof Date )
		{
			setValue((Date)newValue);

			return( boundVariables[ boundfieldpos ] );
		}

		else

		if ( newValue instanceof Timestamp )
		{
			setValue((Timestamp)newValue);

			return( boundVariables[ boundfieldpos ] );
		}
	}

	reportError();

	return( null );
}

public final RecitalVariable setColumnValue(int fldno,String newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
	{
		setValue(newValue);

		return( boundVariables[ boundfieldpos ] );
	}
	else
	{
		reportError();

		return( null );
	}
}

public final void setColumnValue(int fldno,Double newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setColumnValue(int fldno,double newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setColumnValue(int fldno,Date newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setColumnValue(int fldno,Long newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setColumnValue(int fldno,long newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setColumnValue(int fldno,Integer newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setColumnValue(int fldno,int newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setColumnValue(int fldno,short newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setColumnValue(int fldno,Boolean newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final void setColumnValue(int fldno,boolean newValue)
{
	setColumn(fldno);

	setErr( boundfieldpos < 0 );

	if( !err )
		setValue(newValue);
	else
		reportError();
}

public final boolean getConnected()
{
	if ( port >= 0 )
		return true;
	else
		return false;
}

public final boolean getErr()
{
	return err;
}

public final void setErr(boolean val)
{
	err = val;
}

public final String getErrMessage()
{
	// An empty local message, or one of the three generic remote-failure texts, is replaced by the
	// server's message(), which carries the actual cause.
	if ( errMessage.length() == 0 )
		return translateNonPrintable( message() );
	else
	{
		if ( errMessage.equalsIgnoreCase( ERR_EXECUTE_FAILED ) ||
		errMessage.equalsIgnoreCase( ERR_SQLEXEC_FAILED ) ||
		errMessage.equalsIgnoreCase( ERR_EVALUATE_FAILED ) )
			return translateNonPrintable( message() );
		else
			return translateNonPrintable( errMessage );
	}
}

/*
	Sub: translateNonPrintable

	Translates any non-printable characters in s to a space.

	Parm: String s
*/

private String translateNonPrintable(String s)
{
StringBuffer	sb = new StringBuffer();
int		i,len;
char		ch;

	len = s.length();

	for( i = 0; i < len; i++ )
	{
		ch = s.charAt(i);

		// Only control characters below the space character are replaced. Characters from 127
		// upward pass through unchanged.
		if ( ch < ' ' )
			ch = ' ';

		sb.append( ch );
	}

	return( new String(sb) );
}
    /*--------------- Data Binding Methods -----------------------------------*/
    /**
     * Unbind a component from all its variable, field and column bindings.
     */
    public final void unBind(RecitalDataBoundInterface target) {
        Object obj;
        RecitalWorkarea u;
        boolean changed = false;
        // Matches are first overwritten with the NULL marker and only removed after the loop. This
        // keeps index i valid while walking and keeps the value vector and the target vector
        // aligned entry for entry.
        for (int i = 0; i < dataBoundVariableTarget.size(); i++) {
            obj = dataBoundVariableTarget.elementAt(i);
            if (obj == target) {
                // Both parallel vectors must be marked at the same index; compacting only one of
                // them would pair every later expression with the wrong component.
                dataBoundVariable.setElementAt(NULL, i);
                dataBoundVariableTarget.setElementAt(NULL, i);
                changed = true;
            }
        }
        // Compaction runs only when something was marked, so an unbound component costs no extra
        // pass.
        if (changed) {
            compactVector(dataBoundVariable, "dataBoundVariable");
            compactVector(dataBoundVariableTarget, "dataBoundVariableTarget");
        }
        // Memory variable bindings are removed too, from the last one back.
        for (int i = dataMemoryVariableTarget.size() - 1; i >= 0; i--) {
            if (dataMemoryVariableTarget.elementAt(i) == target) {
                dataMemoryVariable.removeElementAt(i);
                dataMemoryVariableTarget.removeElementAt(i);
            }
        }
        // Slots 0 to 99 are scanned, and a slot whose alias is empty is treated as unused and
        // skipped.
        for (int w = 0; w < 100; w++) {
            if (workarea[w].alias.length() == 0) {
                continue;
            }
            changed = false;
            u = workarea[w];
            for (int i = 0; i < u.dataBoundFieldTarget.size(); i++) {
                obj = u.dataBoundFieldTarget.elementAt(i);
                if (obj == target) {
                    u.dataBoundField.setElementAt(NULL, i);
                    u.dataBoundFieldTarget.setElementAt(NULL, i);
                    changed = true;
                }
            }
            if (changed) {
                compactVector(u.dataBoundField, "u.dataBoundField");
                compactVector(u.dataBoundFieldTarget,
                              "u.dataBoundFieldTarget");
            }
            if (workarea[w].alias.length() > 0) {
                changed = false;
                for (int i = 0; i < u.dataBoundSQLcolumnTarget.size(); i++) {
                    obj = u.dataBoundSQLcolumnTarget.elementAt(i);
                    if (obj == target) {
                        u.dataBoundSQLcolumn.setElementAt(NULL, i);
                        u.dataBoundSQLcolumnTarget.setElementAt(NULL, i);
                        changed = true;
                    }
                }
                if (changed) {
                    compactVector(u.dataBoundSQLcolumn,
                                  "u.dataBoundSQLcolumn");
                    compactVector(u.dataBoundSQLcolumnTarget,
                                  "u.dataBoundSQLcolumnTarget");
                }
            }
        }
    }

    /**
     * Remove all bindings of a workarea.
     */
    public final void unBind(int wka) {
        RecitalWorkarea u = workarea[wka];
        // Field and SQL column bindings are reset only for a workarea that has an alias, while
        // table targets are always cleared.
        if (workarea[wka].alias.length() > 0) {
            u.dataBoundField = new Vector<>();
            u.dataBoundFieldTarget = new Vector<>();
        }
        if (workarea[wka].alias.length() > 0) {
            u.dataBoundSQLcolumn = new Vector<>();
            u.dataBoundSQLcolumnTarget = new Vector<>();
        }
        u.dataBoundTableTarget = new Vector<>();
    }

    /**
     * Compact a vector removing NULL elements.
     */
    private final void compactVector(Vector<Object> v, String s) {
        // removeElement drops only the first equal element per call, so the loop repeats until no
        // marker is left. On an empty vector it ends at once.
        while (v.removeElement(NULL)) {
             ;
        }
    }

    /**
     * Bind a component to a field expression.
     * @returns 0/-1:success/fail
     */
    public final int bindField(RecitalDataBoundInterface target, String table,
                               String expr) {
        RecitalWorkarea u;
        setErr(true);
        int wka = -1;
        // Aliases are matched case-insensitively, and the lowest-numbered matching slot wins.
        for (int i = 0; i < 100; i++) {
            if (workarea[i].alias.
                equalsIgnoreCase(table)) {
                wka = i;
                break;
            }
        }
        // On an unknown alias the error flag stays set from setErr(true), and nothing is bound.
        if (wka < 0) {
            errMessage = ERR_ALIAS_NOT_FOUND + table;
            reportError();
            return -1;
        }
        setErr(false);
        u = workarea[wka];
        // The expression and its component are appended together, so index i of dataBoundField
        // always pairs with index i of dataBoundFieldTarget.
        u.dataBoundField.addElement(expr);
        u.dataBoundFieldTarget.addElement(target);
        // current and table are switched to the target workarea so that getFieldValue evaluates
        // expr there. Both are restored afterwards, so the caller's selection is unchanged.
        int o_current = current;
        String o_table = this.table;
        current = wka;
        this.table = workarea[current].alias;
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getFieldValue(expr));
        }
        current = o_current;
        this.table = o_table;
        return 0;
    }

    /**
     * Bind a component to a field expression.
     */
    public final void bindField(RecitalDataBoundInterface target, String expr) {
        RecitalWorkarea u;
        // A negative current means no workarea is selected, and the binding is silently skipped.
        if (current < 0) {
            return;
        }
        u = workarea[current];
        u.dataBoundField.addElement(expr);
        u.dataBoundFieldTarget.addElement(target);
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getFieldValue(expr));
        }
    }

    /**
     * Bind a component to a field expression.
     */
    public final void bindField(RecitalDataBoundInterface target, int wka,
                                String expr) {
        RecitalWorkarea u;
        // A negative workarea number is ignored without reporting an error.
        if (wka < 0) {
            return;
        }
        u = workarea[wka];
        u.dataBoundField.addElement(expr);
        u.dataBoundFieldTarget.addElement(target);
        // The value is read in the given workarea, which is selected meanwhile.
        int o_current = current;
        String o_table = this.table;
        current = wka;
        this.table = workarea[current].alias;
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getFieldValue(expr));
        }
        current = o_current;
        this.table = o_table;
    }

    /**
     * Load a blob object into a file.
     */
    public final String loadObject(RecitalDataBoundInterface target,
                                   String table, String field, String type,
                                   String fileName) {
        Object obj;
        RecitalWorkarea u;
        int wka = -1;
        setErr(true);
        for (int i = 0; i < 100; i++) {
            if (workarea[i].alias.
                equalsIgnoreCase(table)) {
                wka = i;
                break;
            }
        }
        if (wka < 0) {
            errMessage = ERR_ALIAS_NOT_FOUND + table;
            reportError();
            return null;
        }
        setErr(false);
        u = workarea[wka];
        String s;
        // Only a component already bound to this field in this workarea can load the blob. Any
        // other combination returns null.
        for (int i = 0; i < u.dataBoundField.size(); i++) {
            s = (String) u.dataBoundField.elementAt(i);
            if (s.equalsIgnoreCase(
                field)) {
                obj = (RecitalDataBoundInterface) u.dataBoundFieldTarget.elementAt(i);
                if (obj == target) {
                    int o_current = current;
                    // select takes the workarea number plus one
                    select(wka + 1);
                    RecitalVariable dir = null;
                    // A file name starting with "$" is returned as the server gives it. Any other
                    // name is prefixed with the value of default().
                    if (!fileName.startsWith("$")) {
                        dir = evaluate("default()");
                    }
                    RecitalVariable file = evaluate("objectWrite('" + fileName +
                        "', " + field + ", .t.)");
                    select(o_current + 1);
                    // A failed evaluation or a non-character result both yield null to the caller.
                    if (file == null) {
                        return null;
                    }
                    if (file.dataType == 'C') {
                        if (fileName.startsWith("$")) {
                            return file.characterValue;
                        }
                        else {
                            return dir.characterValue + file.characterValue;
                        }
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Bind a component to a SQL column.
     * @returns 0/-1:success/fail
     */
    public final int bindSQLColumn(RecitalDataBoundInterface target,
                                   String recordSetName, int column) {
        RecitalWorkarea u;
        setErr(true);
        int wka = -1;
        for (int i = 0; i < 100; i++) {
            if (workarea[i].alias.
                equalsIgnoreCase(recordSetName)) {
                wka = i;
                break;
            }
        }
        if (wka < 0) {
            errMessage = ERR_ALIAS_NOT_FOUND + recordSetName;
            reportError();
            return -1;
        }
        setErr(false);
        u = workarea[wka];
        int pos;
        // indexOf finds only the first binding of this component. If that binding uses the same
        // column, nothing is added, which prevents a duplicate entry for the same target and
        // column.
        if ((pos = u.dataBoundSQLcolumnTarget.indexOf(target)) >= 0) {
            String o;
            o = (String) u.dataBoundSQLcolumn.elementAt(pos);
            if (o.equalsIgnoreCase(String.valueOf(column))) {
                return 0;
            }
        }
        // Columns are stored as decimal strings, for example column 3 as "3", so that they can
        // share the string comparison used above.
        u.dataBoundSQLcolumn.addElement(String.valueOf(column));
        u.dataBoundSQLcolumnTarget.addElement(target);
        int o_current = current;
        String o_table = table;
        current = wka;
        table = workarea[current].alias;
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getColumnValue(column));
        }
        current = o_current;
        table = o_table;
        return 0;
    }

    /**
     * Bind a component to a SQL column.
     */
    public final int bindSQLColumn(RecitalDataBoundInterface target, int column) {
        RecitalWorkarea u;
        // This overload uses the currently selected workarea without checking for a negative
        // current.
        u = workarea[current];
        int pos;
        if ((pos = u.dataBoundSQLcolumnTarget.indexOf(target)) >= 0) {
            String o;
            o = (String) u.dataBoundSQLcolumn.elementAt(pos);
            if (o.equalsIgnoreCase(String.valueOf(column))) {
                return 0;
            }
        }
        u.dataBoundSQLcolumn.addElement(String.valueOf(column));
        u.dataBoundSQLcolumnTarget.addElement(target);
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getColumnValue(column));
        }
        return 0;
    }

    /**
     * Bind a component to a SQL column of the given workarea.
     */
    public final int bindSQLColumn(RecitalDataBoundInterface target, int wka,
                                   int column) {
        RecitalWorkarea u;
        u = workarea[wka];
        int pos;
        if ((pos = u.dataBoundSQLcolumnTarget.indexOf(target)) >= 0) {
            String o;
            o = (String) u.dataBoundSQLcolumn.elementAt(pos);
            if (o.equalsIgnoreCase(String.valueOf(column))) {
                return 0;
            }
        }
        u.dataBoundSQLcolumn.addElement(String.valueOf(column));
        u.dataBoundSQLcolumnTarget.addElement(target);
        // The value is read in the given workarea, which is selected meanwhile.
        int o_current = current;
        String o_table = table;
        current = wka;
        table = workarea[current].alias;
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getColumnValue(column));
        }
        current = o_current;
        table = o_table;
        return 0;
    }

    /**
     * Bind a component to a local variable.
     * @returns 0/-1:success/fail
     */
    public final int bindVariable(RecitalDataBoundInterface target,
                                  String expr) {
        // Variable bindings are kept per agent rather than per workarea, which is why unBind
        // clears them outside the workarea loop.
        dataBoundVariable.addElement(expr);
        dataBoundVariableTarget.addElement(target);
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getBoundVariable(expr));
        }
        return 0;
    }

    /**
     * Bind a component to a local memory variable.
     * @returns 0/-1:success/fail
     */
    public final int bindMemoryVariable(RecitalDataBoundInterface target,
                                        String name) {
        RecitalVariable var;
        // The name is registered even when the variable is not found. Only the initial update is
        // skipped when var is null.
        var = getMemoryVariable(name);
        dataMemoryVariable.addElement(name);
        dataMemoryVariableTarget.addElement(target);
        if (workarea[current].autorefresh && var != null) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(var);
        }
        return 0;
    }

    /**
     * Store the bound components.
     */
    public final void bindComponents(RecitalDataBoundInterface[] components) {
        boundComponents = components;
    }

    /**
     * Bind the component to a table workarea given by its alias.
     */
    public final int bindTable(RecitalDataBoundInterface target, String table) {
        RecitalWorkarea u;
        // The alias is trimmed before matching, so surrounding blanks do not cause a lookup
        // failure.
        table = table.trim();
        setErr(true);
        int wka = -1;
        for (int i = 0; i < 100; i++) {
            if (workarea[i].alias.
                equalsIgnoreCase(table)) {
                wka = i;
                break;
            }
        }
        if (wka < 0) {
            errMessage = ERR_ALIAS_NOT_FOUND + table;
            reportError();
            return -1;
        }
        setErr(false);
        u = workarea[wka];
        // A component is added to a workarea's table targets at most once.
        if (u.dataBoundTableTarget.indexOf(target) < 0) {
            u.dataBoundTableTarget.addElement(target);
        }
        int o_current = current;
        String o_table = table;
        current = wka;
        table = workarea[current].alias;
        boolean auto = workarea[current].autorefresh;
        current = o_current;
        table = o_table;
        return 0;
    }

    /**
     * Bind the component to a table workarea given by its number.
     */
    public final int bind(RecitalDataBoundInterface target, int wka) {
        RecitalWorkarea u;
        setErr(false);
        u = workarea[wka];
        if (u.dataBoundTableTarget.indexOf(target) < 0) {
            u.dataBoundTableTarget.addElement(target);
        }
        int o_current = current;
        String o_table = table;
        current = wka;
        table = workarea[current].alias;
        boolean auto = workarea[current].autorefresh;
        current = o_current;
        table = o_table;
        return 0;
    }

    /**
     * Unbind a component from a table workarea.
     */
    public final int unbindTable(RecitalDataBoundInterface target, String table) {
        RecitalWorkarea u;
        table = table.trim();
        setErr(true);
        int wka = -1;
        for (int i = 0; i < 100; i++) {
            if (workarea[i].alias.
                equalsIgnoreCase(table)) {
                wka = i;
                break;
            }
        }
        if (wka < 0) {
            errMessage = ERR_ALIAS_NOT_FOUND + table;
            reportError();
            return -1;
        }
        setErr(false);
        u = workarea[wka];
        // Removing a component that is not bound leaves the vector unchanged and still returns 0.
        u.dataBoundTableTarget.removeElement(target);
        return 0;
    }
    /**-------------------- State Access Methods ----------------------------*/
    /**
     * Gets a value indicating whether the dataset is read only.
     */
    public final boolean getReadonly() {
        return workarea[current].readonly;
    }

    /**
     * Gets a value indicating whether the dataset last search "found" a record.
     */
    public final boolean getNomatch() {
        return workarea[current].nomatch;
    }

    /**
     * Gets a value indicating whether the dataset is at bofile.
     */
    public final boolean getBof() {
        return workarea[current].bof;
    }

    /**
     * Gets a value indicating whether the dataset is at eofile.
     */
    public final boolean getEof() {
        return workarea[current].eof;
    }

    /**
     * Gets a value indicating whether the dataset is in add new mode.
     */
    public final boolean getAddNew() {
        return workarea[current].addnew;
    }

    /**
     * Gets a value indicating whether the dataset allows bookmarks.
     */
    public final boolean getBookMarkable() {
        return true;
    }

    /**
     * Gets a value indicating whether the dataset allows transactions.
     */
    public final boolean getTransactions() {
        return true;
    }

    /**
     * Gets a value indicating whether the dataset allows rescroll.
     */
    public final boolean getRestartable() {
        return true;
    }

    /**
     * Gets the edit mode: 1 edit, 2 add new, 3 query, 0 none.
     */
    public final int getEditMode() {
        // Edit takes precedence over add new, and add new over query, when several flags are set.
        if (workarea[current].edit) {
            return 1;
        }
        if (workarea[current].addnew) {
            return 2;
        }
        if (workarea[current].query) {
            return 3;
        }
        return 0;
    }

    /**
     * Gets a value indicating whether the dataset was updated.
     */
    public final boolean getWasUpdated() {
        return workarea[current].wasupdated;
    }

    /**
     * Gets the number of records in this table.
     * This method counts the records in the corresponding table.
     * On error, this method returns -1.
     * @return integer value reporting number of records in table.
     */
    public final int getRecordCount() {
        // The error flag is raised first and cleared only once a count is obtained, so every early
        // return leaves it set.
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return -1;
        }
        if (workarea[current].alias.length() == 0) {
            errMessage = ERR_NO_RECORDSET;
            reportError();
            return -1;
        }
        // onReceive and onIdle bracket each server call.
        onReceive();
        int rc = rsi.getrowcount(port, current);
        onIdle();
        // A negative count from the server is treated as a failure, and -1 is returned.
        if (rc >= 0) {
            setErr(false);
            return rc;
        }
        reportError();
        return -1;
    }

    /**
     * Is dataset updatable.
     * Returns true if the dataset is not read only and can be updated.
     */
    public final boolean getUpdatable() {
        if (!workarea[current].readonly && workarea[current].canupdate) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Gets the date on which the table was created.
     * @return Date information about when table was created.
     */
    public final Date getDateCreated() {
        String s;
        byte tmpbuf[] = new byte[81], buf[] = new byte[81];
        int year, month, day;
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return null;
        }
        if (workarea[current].alias.length() == 0) {
            errMessage = ERR_NO_RECORDSET;
            reportError();
            return null;
        }
        onReceive();
        s = rsi.datecreated(port, current);
        onIdle();
        if (s == null) {
            reportError();
            return null;
        }
        // The server string is read as yyyymmdd. The first four characters give the year,
        // characters 4 to 5 the month, and characters 6 to 7 the day.
        RecitalMinLibrary.strcpy(tmpbuf, s);
        RecitalMinLibrary.memcpy(buf, tmpbuf, 4);
        // Each slice is terminated with a zero byte so that atoi stops at the end of the slice.
        buf[4] = 0;
        year = RecitalMinLibrary.atoi(buf);

        RecitalMinLibrary.memcpy(buf, 0, tmpbuf, 4, 2);
        buf[2] = 0;
        month = RecitalMinLibrary.atoi(buf);
        RecitalMinLibrary.memcpy(buf, 0, tmpbuf, 6, 2);
        buf[2] = 0;
        day = RecitalMinLibrary.atoi(buf);
        setErr(false);
        // Date takes the year minus 1900 and a zero-based month, hence both adjustments.
        return new Date(year - 1900, month - 1, day);
    }

    /**
     * Gets the last time the table had an insert or update activity.
     * @return String describing when table was last modified.
     */
    public final String getLastModified() {
        String s;
        byte buf[] = new byte[80];
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return "";
        }
        if (workarea[current].alias.length() == 0) {
            errMessage = ERR_NO_RECORDSET;
            reportError();
            return "";
        }
        onReceive();
        s = rsi.lastmodified(port, current);
        onIdle();
        if (s == null) {
            reportError();
            return "";
        }
        // The result is copied into an 80-byte buffer, and the returned string is cut at the first
        // zero byte.
        RecitalMinLibrary.strcpy(buf, s);
        setErr(false);
        // This String constructor takes the low byte of each character with a high byte of 0.
        return new String(buf, 0, 0, RecitalMinLibrary.strlen(buf));
    }

    /**
     * Gets the last time this file had an update activity.
     * @return Date information about when table was last updated.
     */
    public final Date getLastUpdated() {
        RecitalVariable rv;
        byte tmpbuf[] = new byte[81], buf[] = new byte[81];
        int year, month, day, rc;
        rv = new RecitalVariable();
        setErr(true);
        if (port < 0) {
            errMessage = ERR_NOT_CONNECTED;
            reportError();
            return null;
        }
        if (workarea[current].alias.length() == 0) {
            errMessage = ERR_NO_RECORDSET;
            reportError();
            return null;
        }
        onReceive();
        // The last update date is obtained by evaluating an expression on the server as an
        // 8-character yyyymmdd string, which is then split like the creation date.
        rc = rsi.evaluate(port, "DTOS(Lupdate())", rv);
        onIdle();
        // Any nonzero return code counts as a failed evaluation.
        if (rc != 0) {
            errMessage = ERR_EVALUATE_FAILED;
            reportError();
            return null;
        }
        RecitalMinLibrary.strcpy(tmpbuf, rv.characterValue);
        RecitalMinLibrary.memcpy(buf, tmpbuf, 4);
        buf[4] = 0;
        year = RecitalMinLibrary.atoi(buf);
        RecitalMinLibrary.memcpy(buf, 0, tmpbuf, 4, 2);
        buf[2] = 0;
        month = RecitalMinLibrary.atoi(buf);
        RecitalMinLibrary.memcpy(buf, 0, tmpbuf, 6, 2);
        buf[2] = 0;
        day = RecitalMinLibrary.atoi(buf);
        setErr(false);
        // The same year and month adjustments as in getDateCreated apply here.
        return new Date(year - 1900, month - 1, day);
    }

    public final long getBytesSent() {
        return rsi.getBytesSent();
    }

    public final long getBytesReceived() {
        return rsi.getBytesReceived();
    }

    public int getPort() {
        return port;
    }

    public RecitalServerInterface getRSI() {
        return rsi;
    }

    public void setRSI(RecitalServerInterface rd) {
        rsi = rd;
    }

    /*---------------------------- Misc Methods -----------------------------*/
    /**
     * Converts a "dd-Mon-yyyy" date into "yyyymmdd".
     */
    private String normalizeDate(String sDate) {
        String[]
            datetab = {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
            "Sep", "Oct", "Nov", "Dec"};
        String day, month, year;
        day = sDate.substring(0, 2);
        month = sDate.substring(3, 6);
        year = sDate.substring(7);
        for (int i = 0; i < datetab.length; i++) {
            if (datetab[i].equalsIgnoreCase(
                month)) {
                month = String.valueOf(i + 1);
                if (month.length() < 2) {
                    month = "0" + month;
                }
                break;
            }
        }
        return year + month + day;
    }

}
