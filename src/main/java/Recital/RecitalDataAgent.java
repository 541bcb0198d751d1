package Recital;
import java.net.InetAddress;
import java.util.Date;
import java.util.Vector;

/**
 * Recital data agent object.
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
    private boolean disablestatus;
    private boolean transactionInProgress = false;
    private String nodeName = "";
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
            RecitalWorkarea rwka = new RecitalWorkarea();
            workarea[i] = rwka;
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
        // Truncating to ver's length compares only that many leading characters, e.g. server
        // "4.1.2" against ver "4.1" compares "4.1" to "4.1". substring throws if the server string
        // is shorter than ver.
        uver = uver.substring(0,ver.length());
        // String comparison, not numeric: "10.0" sorts before "9.0", so the check holds only for
        // versions with the same number of digits in each part.
        if (uver.compareTo(ver)>=0)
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

}
