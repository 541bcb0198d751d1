/*
 * Adapts a JDBC-style driver API onto the connection object held in kal. Statement execution,
 * cursor movement, column metadata, transactions and catalog queries all become calls on kal, and
 * after each call kal's error flag is checked and turned into a RecitalSQLException carrying kal's
 * error message. Cursor and column methods first re-select the work-area number kept in recordSet,
 * which executeQuery and openResultSet replace whenever they open a new result, so each call acts
 * on the last result opened through this object. The metadata methods build SELECT statements over
 * server system tables, run them through executeQuery, wrap this object in a RecitalResultSet, and
 * set nullCharacter non-zero so that getString trims character values. Most of them switch the
 * open database to the requested catalog first and switch back afterwards.
 */
package Recital.sql;

import Recital.RecitalServerInterface;
import Recital.RecitalVariable;

import java.sql.ResultSet;
import java.sql.Types;

/**
 * Each instance keeps its own current work-area number, result flag and null handling. The logging
 * flag and the product id set in the constructor are static, so they are shared by every instance.
 */
public class RecitalSQL {
    /**
     * Fixed limits that the matching getters return as they stand, without asking the server,
     * unlike the limits read through METADATA(n) expressions.
     */
    private final int MaxBinaryLiteralLength = 255;
    private final int MaxCharLiteralLength = 255;
    private final int MaxSchemaNameLength = 80;
    private final int MaxCatalogNameLength = 80;
    private final int MaxUserNameLength = 32;

    /**
     * May be handed in by the caller through the constructor or setKal, so several RecitalSQL
     * objects can share one; that is why methods re-select recordSet before acting.
     */
    private KaleidoscopeApp kal;	// Connection to Recital server
    /**
     * Set by connect before the connection attempt, so it keeps the new value even when that
     * attempt throws.
     */
    private String connectionURL;
    /**
     * Assigned alongside connectionURL at the start of connect, so it also holds the name from a
     * failed attempt.
     */
    private String UserName;
    /**
     * Read only by executeQuery, where true adds the dbReadOnly option when a record set is
     * opened; getReadOnly does not read this field.
     */
    private boolean readOnly = false;
    private boolean autoCommit = true;	// Only kept locally, never sent to the server.
    private boolean autoClose = true;	// Only kept locally.
    /**
     * True when the last statement was a SELECT or produced rows through openResultSet; execute,
     * executeQuery and callStoredProcedure all rewrite it.
     */
    public boolean wasSelect = false;
    /**
     * Work-area number of the current result; it starts at 1 and is replaced by the number that
     * openRecordSet or GETRESULTSET() returns. Cursor and column methods select it before acting.
     */
    public int recordSet = 1;
    /**
     * Static, so setLogging on any instance turns message logging on or off for all of them.
     */
    public static boolean logging = false;
    /**
     * Holds the value of the last callStoredProcedure evaluation for getParameterString; null
     * until a call reaches the assignment.
     */
    private RecitalVariable storedProcedureResult;
    /**
     * Zero means getString returns character values untrimmed; any other value makes it trim them.
     * Metadata methods set it non-zero and close resets it to zero.
     */
    public int nullCharacter = 0;
    public static final short tableIndexStatistic = 0;
    public static final short tableIndexClusted = 1;
    public static final short tableIndexHased = 2;
    public static final short tableIndexOther = 3;

    // Constructors
    public RecitalSQL(Object kal) {
        // A null argument creates a fresh KaleidoscopeApp; any other object is cast, so an object
        // of another type fails with ClassCastException.
        if (kal == null)
            this.kal = new KaleidoscopeApp();
        else
            this.kal = (KaleidoscopeApp)kal;
        // productID is a static field on RecitalServerInterface, so constructing any instance sets
        // it for the whole process.
        RecitalServerInterface.productID = "JDBC";
    }

    // Accessor methods
    public Object getKal()    { return this.kal; }
    /**
     * Replaces the connection without closing the old one or resetting recordSet, so the stored
     * work-area number then refers to the new object.
     */
    public void setKal(Object kal) { this.kal = (KaleidoscopeApp)kal; }

    public void connectGateway(String gateway) throws RecitalSQLException {
        this.kal.connectGateway(gateway);

        // Pattern used throughout: kal signals failure through getErr rather than by throwing, and
        // the text from getErrMessage is copied into the RecitalSQLException.
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to connect gateway, reason - " + this.kal.getErrMessage());
        }
    }

    /** This method starts (or ends) logging.
     * @param newValue true means start, false means end
     * @param logfile The name of the output file
     */
    public void setLogging(boolean newValue, String logfile) {
        // Writes the static logging field through the instance, so the change applies to every
        // RecitalSQL object.
        this.logging = newValue;
        // A null logfile keeps kal's current log file; setClientLogging is still called and
        // receives the null.
        if (logfile != null) this.kal.setLogfile(logfile);
        this.kal.setClientLogging(this.logging, logfile);
    }
    
    public void logMessage(String msgident, String msgtext) {
        // Returns before reaching kal while logging is off, so messages sent during that time are
        // dropped.
        if (!this.logging) return;
        this.kal.logMessage(msgident, msgtext);
    }

    // Method to get maximum number of columns
    public int getMaxColumnsInTable() throws RecitalSQLException {
        // The server evaluates the expression and the reply's characterValue is parsed by atoi,
        // which reads only leading digits: a reply of " 255 " gives 255 and a non-numeric reply
        // gives 0.
        RecitalVariable rv = this.kal.evaluate("METADATA(8)");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return atoi(rv.characterValue);
    }
    
    // Method to get maximum number of connections
    public int getMaxConnections() throws RecitalSQLException {
        // Same evaluate, check and atoi sequence as getMaxColumnsInTable, differing only in the
        // METADATA selector.
        RecitalVariable rv = this.kal.evaluate("METADATA(9)");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return atoi(rv.characterValue);
    }
    
    // Method to get maximum cursor name length
    public int getMaxCursorNameLength() throws RecitalSQLException {
        // A reply that starts with a sign or any other non-digit parses as 0, because atoi stops
        // at the first character outside 0-9.
        RecitalVariable rv = this.kal.evaluate("METADATA(10)");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return atoi(rv.characterValue);
    }
    
    // Method to get maximum number of keys that can be used when creating an index
    public int getMaxIndexLength() throws RecitalSQLException {
        RecitalVariable rv = this.kal.evaluate("METADATA(11)");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return atoi(rv.characterValue);
    }
    
    // Method to get maximum length of name when schemas are used
    public int getMaxSchemaNameLength() throws RecitalSQLException {
        // Returns the fixed field without a server round trip, so no connection is needed for this
        // answer.
        return this.MaxSchemaNameLength;
    }
    
    // Method to get maximum procedure name length
    public int getMaxProcedureNameLength() throws RecitalSQLException {
        RecitalVariable rv = this.kal.evaluate("METADATA(12)");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return atoi(rv.characterValue);
    }
    
    // Method to get maximum catalog name length
    public int getMaxCatalogNameLength() throws RecitalSQLException {
        return this.MaxCatalogNameLength;
    }
    
    // Method to get maximum number of bytes in a row
    public int getMaxRowSize() throws RecitalSQLException {
        // The row size goes through the same atoi parse, so a reply with more digits than an int
        // holds wraps around.
        RecitalVariable rv = this.kal.evaluate("METADATA(13)");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return atoi(rv.characterValue);
    }
    
    // Returns true if the maximum row size includes BLOBs
    public boolean doesMaxRowSizeIncludeBlobs() throws RecitalSQLException {
        // Constant answer; no server call is made.
        return false;
    }

    // Method to get maximum number of characters in a SQL statement
    public int getMaxStatementLength() throws RecitalSQLException {
        RecitalVariable rv = this.kal.evaluate("METADATA(14)");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return atoi(rv.characterValue);
    }
    
    // Method to get maximum number of open statements
    public int getMaxStatements() throws RecitalSQLException {
        RecitalVariable rv = this.kal.evaluate("METADATA(15)");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return atoi(rv.characterValue);
    }
    
    // Method to get maximum table name length
    public int getMaxTableNameLength() throws RecitalSQLException {
        RecitalVariable rv = this.kal.evaluate("METADATA(16)");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return atoi(rv.characterValue);
    }
    
    // Method to get maximum number of tables in a select statement
    public int getMaxTablesInSelect() throws RecitalSQLException {
        RecitalVariable rv = this.kal.evaluate("METADATA(17)");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return atoi(rv.characterValue);
    }
    
    // Method to get maximum user name length
    public int getMaxUserNameLength() throws RecitalSQLException {
        return this.MaxUserNameLength;
    }
    
    // Method to get maximum number of columns in a select statement
    public int getMaxColumnsInSelect() throws RecitalSQLException {
        // The selectors are not in method order: this method asks for METADATA(7) while
        // getMaxColumnsInTable asks for METADATA(8).
        RecitalVariable rv = this.kal.evaluate("METADATA(7)");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return atoi(rv.characterValue);
    }
    
    // Method to get maximum binary literal length    
    public int getMaxBinaryLiteralLength() throws RecitalSQLException {
        // Constant limit from the field; like the other fixed limits it needs no connection.
        return this.MaxBinaryLiteralLength;
    }
    
    // Method to get maximum character literal length    
    public int getMaxCharLiteralLength() throws RecitalSQLException {
        return this.MaxCharLiteralLength;
    }
    
    // Method to get maximum column name length
    public int getMaxColumnNameLength() throws RecitalSQLException {
        RecitalVariable rv = this.kal.evaluate("METADATA(3)");

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return atoi(rv.characterValue);
    }

    // Method to get maximum columns in group by    
    public int getMaxColumnsInGroupBy() throws RecitalSQLException {
        RecitalVariable rv = this.kal.evaluate("METADATA(4)");

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return atoi(rv.characterValue);
    }

    // Method to get maximum columns in an index
    public int getMaxColumnsInIndex() throws RecitalSQLException {
        RecitalVariable rv = this.kal.evaluate("METADATA(5)");

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return atoi(rv.characterValue);
    }

    // Method to get maximum columns in order by    
    public int getMaxColumnsInOrderBy() throws RecitalSQLException {
        RecitalVariable rv = this.kal.evaluate("METADATA(6)");

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return atoi(rv.characterValue);
    }
    
    // Environment handle hooks; nothing to do here
    public void getEnv() throws RecitalSQLException{
    }

    public void freeEnv() {
    
    }

    public final String getURL() {
        return this.connectionURL;
    }

    public final String getUserName() {
        return this.UserName;
    }

    // Set the state of updatability on this connection.
    public final boolean setReadOnly(boolean newValue) {
        // Only stores the flag for later executeQuery calls; record sets opened before the call
        // keep the option they were opened with.
        this.readOnly = newValue;
        return newValue;
    }

    // Get the state of updatability from the server: read-only when it can't be updated.
    public final boolean getReadOnly() {
        // Ignores the readOnly field: the answer is the negation of kal.getUpdatable(), so a
        // server that reports updatable gives false even after setReadOnly(true).
        return (!this.kal.getUpdatable());
    }

    public final int setNullCharacter(int newValue) {
        // Any non-zero value switches getString to trimming character columns; the metadata
        // methods overwrite it after each query and close resets it.
        this.nullCharacter = newValue;
        return newValue;
    }

    public final int getNullCharacter() {
        return this.nullCharacter;
    }

    // Set auto-commit on this connection.
    public final boolean setAutoCommit(boolean newValue) {
        this.autoCommit = newValue;
        return newValue;
    }		

    // Get auto-commit state for this connection.
    public final boolean getAutoCommit() {
        // Returns the local flag only; beginTrans, commit and rollback do not consult it.
        return this.autoCommit;
    }

    // Get auto-close state for this connection.
    public final boolean getAutoClose() {
        // Like autoCommit, this flag is read and written only through these accessors and is not
        // passed to kal.
        return this.autoClose;
    }

    // Set auto-close on this connection.
    public final boolean setAutoClose(boolean newValue) {
        this.autoClose = newValue;
        return newValue;
    }		

    public final String getProductName() {
        // The returned name carries a trailing space.
        return "Recital ";
    }

    public final String getProductVersion() {
        // Comes from kal at each call, unlike getDriverVersion, which returns a fixed string.
        return this.kal.getVersion();
    }	

    public final String getDriverName() {
        return "Recital";
    }
  
    public final String getDriverVersion() {
        return "3.0";
    }	

    public final String getDatabaseName() {
        // No error check here: whatever the evaluation returns is converted with toString, so a
        // failed call does not throw a RecitalSQLException.
        RecitalVariable rv = this.kal.evaluate("METADATA(1)");
        return rv.toString();
    }	

    public final String getDatabaseVersion() {
        // Same unchecked evaluate-and-convert sequence as getDatabaseName, with a different
        // selector.
        RecitalVariable rv = this.kal.evaluate("METADATA(2)");
        return rv.toString();
    }	
  
    // Make a connection to the server. Throw exception if something goes wrong.
    public void connect(String url, String servername, String directory, String username, String password, String encryption)
            throws RecitalSQLException {
    
        // An open connection is closed first, so a second connect call replaces the earlier
        // session.
        if (this.kal.getConnected())
            this.closeConnection();
        
        this.connectionURL = url;
        this.UserName = username;
        // Only the string "true", in any letter case, turns encryption on; any other non-null
        // string turns it off, and null leaves kal's setting unchanged.
        if (encryption != null) this.kal.setEncryption(encryption.equalsIgnoreCase("true"));
        this.kal.connect(servername, username, password, directory);
        
        // Success is judged by getConnected afterwards rather than by getErr, and the reason comes
        // from getConnectErrorMessage.
        if (!this.kal.getConnected()) {
            throw new RecitalSQLException("Cannot connect to server, reason - " + this.kal.getConnectErrorMessage());
        }
    }

    // Disconnect from the server. Just close the ties.
    public void closeConnection() {
        // Does nothing when not connected, so calling it twice has no further effect.
        if (this.kal.getConnected()) this.kal.disconnect();
    }
    
    // Execute a statement; SELECT statements are passed on to executeQuery().
    public void execute(String query) throws RecitalSQLException {

        // Collects the leading run of letters after trimming: "  SELECT *" gives SELECT,
        // "select(*)" stops at the parenthesis and still gives select, and a statement starting
        // with a digit or symbol gives an empty word.
        String sql = query.trim();
        String word = "";
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (!Character.isLetter(ch)) break;
            word = word + ch;
        }
        // executeQuery computes the same word, so a SELECT handed to it goes down its record-set
        // path and never comes back here.
        this.wasSelect = word.equalsIgnoreCase("select");
        if (this.wasSelect) {
            executeQuery(query);
            return;
        }
        // Non-SELECT commands run with this object's record set current, so it is selected first
        // and checked before anything is sent.
        this.kal.selectRecordSet(this.recordSet);
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        // A statement beginning with "recital " (compared in lower case, followed by a space) is
        // evaluated as an expression instead of going to SQLexecute. The eight-character prefix is
        // cut off, so "RECITAL do myproc" evaluates "do myproc". A tab after the word does not
        // match, and such text goes to SQLexecute.
        if (query.trim().toLowerCase().startsWith("recital ")) {
            this.kal.evaluate(query.trim().substring(8));
            if (this.kal.getErr()) {
                throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
            }
            // The evaluated code may leave rows in a work area; openResultSet looks for them and,
            // if found, makes them current and sets wasSelect.
            openResultSet();
            return;
        }
        this.kal.SQLexecute(query);
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
    }

    // Execute SQL statement
    public void executeQuery(String query) throws RecitalSQLException {
        
        // Same first-word test as execute; a non-SELECT is handed to execute, which runs it
        // without opening a dynaset.
        String sql = query.trim();
        String word = "";
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (!Character.isLetter(ch)) break;
            word = word + ch;
        }
        this.wasSelect = word.equalsIgnoreCase("select");
        if (!this.wasSelect) {
            execute(query);
            return;
        }
        
        // Opens the SELECT as a dynaset, read-only when setReadOnly(true) was called. The returned
        // work-area number becomes current only after the error check, so a failed open keeps the
        // previous recordSet.
        int wka = this.kal.openRecordSet(query, "dbDynaset", (this.readOnly) ? "dbReadOnly" : "");
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to open recordset, reason - " + this.kal.getErrMessage());
        }

        this.recordSet = wka;
    }			

    // Execute an update statement.
    public void executeUpdate(String query) throws RecitalSQLException {
        // No first-word test here, unlike execute: even SELECT text goes straight to SQLexecute,
        // opens no record set and leaves wasSelect unchanged.
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        this.kal.SQLexecute(query);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
    }
    
    public void callStoredProcedure(String cmd) throws RecitalSQLException {
        // Cleared first so it stays false when the procedure leaves no rows; openResultSet sets it
        // back to true when it finds some.
        this.wasSelect = false;
        this.kal.selectRecordSet(this.recordSet);
        if (this.kal.getErr()) throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        // The command is evaluated as an expression. Its value is stored before the error check,
        // so the field is updated even when the check then throws.
        this.storedProcedureResult = this.kal.evaluate(cmd);
        if (this.kal.getErr()) throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        openResultSet();
    }

    // Open the rows that a server procedure left in the work area GETRESULTSET() names, if any.
    private void openResultSet() throws RecitalSQLException {
        // A value of zero or below means no rows were left, and the current record set and
        // wasSelect stay as they were.
        int wka = this.kal.evaluateInt("GETRESULTSET()");
        if (wka <= 0) return;
        this.recordSet = wka;
        // openStoredProcedure receives one less than the work-area number: a result in work area 3
        // becomes recordSet 3 and is opened with 2.
        wka--;
        this.wasSelect = true;
        // The alias of the server's current work area is read, checked for error, and passed with
        // the decremented number to openStoredProcedure.
        RecitalVariable rv = this.kal.evaluate("ALIAS()");            
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        this.kal.openStoredProcedure(rv.toString(), wka);
    }

    /** Return the result of the stored procedure call result.
     * Only result parameter 1 is supported.
     * @param parameterIndex The parameter index being retrieved. Only parameter 1 is supported right now.
     * @return The return value of the stored procedure as a string
     * @throws Recital.sql.RecitalSQLException
     */
    public String getParameterString(int parameterIndex) throws RecitalSQLException {
        // Any index other than 1 throws. With no stored result yet, the text False is returned
        // rather than null.
        if (parameterIndex != 1) throw new RecitalSQLException("Only the result parameter 1 is supported.");
        if (this.storedProcedureResult == null) return "False";
        return this.storedProcedureResult.toString();
    }

    // Cancel statement. This is not supported.
    public void cancel() throws RecitalSQLException {
        // Always throws; a running statement cannot be cancelled through this object.
        throw new RecitalSQLException("cancel() is not supported.");
    }

    // Begin a transaction.
    public void beginTrans() throws RecitalSQLException {
        // Transaction calls go straight to kal without selecting a record set first.
        this.kal.beginTrans();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("beginTrans() failed, reason - " + this.kal.getErrMessage());
        }
    }

    // End a transaction.
    public void endTrans() throws RecitalSQLException {
        this.kal.endTrans();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("endTrans() failed, reason - " + this.kal.getErrMessage());
        }
    }

    // Set a transaction.
    public void setTrans(String command) throws RecitalSQLException {
        // The caller's command text is passed unchanged to kal.execute; no quoting or validation
        // happens here.
        this.kal.execute(command);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("setTrans() failed, reason - " + this.kal.getErrMessage());
        }
    }

    // Get warnings.
    public String getWarning() throws RecitalSQLException {
        // The server's MESSAGE() value is read after making this record set current, and is
        // returned as a single string.
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        RecitalVariable rv = this.kal.evaluate("MESSAGE()");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return rv.toString();
    }
    
    // Rollback active transaction.
    public void rollback() throws RecitalSQLException {
        this.kal.rollbackTrans();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("rollback() failed, reason - " + this.kal.getErrMessage());
        }
    }  

    // Commit active transaction.
    public void commit() throws RecitalSQLException {
        // The error text names commitTrans(), while the public method is commit().
        this.kal.commitTrans();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("commitTrans() failed, reason - " + this.kal.getErrMessage());
        }
    }
    
    // Find column by name.
    public int findColumn(String name) {
        this.kal.selectRecordSet(this.recordSet);	// It should be selected, but just in case
        // Neither the select nor the lookup is followed by an error check, so a name that is not
        // found yields whatever kal.findColumn returns rather than an exception.
        return this.kal.findColumn(name);
    }

    // Return number of records in the current result set
    public int getRowCount() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // The count is checked for error before it is returned, so a failed count never reaches
        // the caller as a number.
        int n = this.kal.getRecordCount();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return n;
    }

    // Return the number of rows affected by the last command
    public int getUpdateCount() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // SQLCNT is evaluated on the server, and its numeric value is cast to int, which drops any
        // fraction: 3.0 gives 3.
        RecitalVariable rv = this.kal.evaluate("SQLCNT");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return (int)rv.numericValue;
    }

    // Return number of columns in the current result set
    public int getColumnCount() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        int n = this.kal.fieldCount();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return n;
    }

    // Is a column searchable
    public boolean colIsSearchable(int column) throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        // Only memo columns ('M') are reported unsearchable; every other type code, including
        // codes that colType rejects, gives true.
        boolean b = (this.kal.fieldType(column) != 'M');
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return b;
    }

    // Is the column auto increment
    public boolean colIsAutoIncrement(int column) throws RecitalSQLException {
        return false;
    }

    // Is the column case sensitive
    public boolean colIsCaseSensitive(int column) throws RecitalSQLException {
        return false;
    }

    // Get column precision
    public int colPrecision(int column) throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        // Precision is the field width, the same number colDisplaySize returns; for a numeric
        // field of width 10 and scale 2, this gives 10 and colScale gives 2.
        int n = this.kal.fieldWidth(column);
   
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return n;
    }

    // Get column scale
    public int colScale(int column) throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        // Scale comes from kal's fieldScale; it is read only after the record set is selected and
        // checked.
        int n = this.kal.fieldScale(column);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return n;
    }

    // Is column nullable
    public boolean colIsNullable(int column) throws RecitalSQLException {
        return false;
    }
    
    // Column display size
    public int colDisplaySize(int column) throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        int n = this.kal.fieldWidth(column);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return n;
    }

    // Catalog separator
    public String getCatalogSeparator() throws RecitalSQLException {
        // The separator is whatever text METADATA(0) evaluates to, returned without trimming.
        RecitalVariable rv = this.kal.evaluate("METADATA(0)");
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return rv.toString();
    }

    // Get column label
    // This is a suggested name for the column in printouts and displays, if one exists.
    public String colLabel(int column) throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        // The label is the field name itself, so colLabel and colName always agree.
        String s = this.kal.fieldName(column);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return s;
    }

    // Get column name
    public String colName(int column)  throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        String s = this.kal.fieldName(column);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
    
        return s;
    }
    
    // Get column schema name
    public String colSchemaName(int column) throws RecitalSQLException {
        return "";
    }
    
    // Get column table name
    public String colTableName(int column)  throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        // getTable takes no column argument, so every column index gives the same name, that of
        // the current record set.
        String s = this.kal.getTable();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return s;
    }
    
    // Get column catalog name
    public String colCatalogName(int column) throws RecitalSQLException {
        return "";
    }
    
    // Get column type
    public int colType(int column) throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        // The single-letter type code from kal drives the switch below; colTypeName and
        // colIsSigned switch on the same code.
        char ch = this.kal.fieldType(column);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        int type;
        // Maps each code to a java.sql.Types constant, for example 'N' to NUMERIC and 'Y' to
        // DECIMAL. A code outside these eight throws rather than falling back to a generic type.
        switch (ch) {
            case 'C':
                type = Types.CHAR;
                break;
            case 'N':
                type = Types.NUMERIC;
                break;
            case 'D':
                type = Types.DATE;
                break;
            case 'T':
                type = Types.TIMESTAMP;
                break;
            case 'L':
                type = Types.BIT;
                break;
            case 'M':
                type = Types.LONGVARCHAR;
                break;
            case 'Y':
                type = Types.DECIMAL;
                break;
            case 'G':
                type = Types.LONGVARBINARY;
                break;
            default:
                throw new RecitalSQLException("Unknown data type.");
        }

        return type;
    }
    
    // Get the name of a column's SQL type
    public String colTypeName(int column) throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        char ch = this.kal.fieldType(column);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        String type;
        // Same eight codes as colType, mapped to display names; an unknown code throws here too,
        // so both methods fail on the same columns.
        switch (ch) {
            case 'C':
                type = "Character";
                break;
            case 'N':
                type = "Numeric";
                break;
            case 'D':
                type = "Date";
                break;
            case 'T':
                type = "DateTime";
                break;
            case 'L':
                type = "Logical";
                break;
            case 'M':
                type = "Memo";
                break;
            case 'Y':
                type = "Currency";
                break;
            case 'G':
                type = "Object";
                break;
            default:
                throw new RecitalSQLException("Unknown data type.");
        }
 
        return type;
    }
    
    // Is the column signed
    public boolean colIsSigned(int column) throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        char ch = this.kal.fieldType(column);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        boolean type = false;
        // Only 'N' counts as signed; 'Y', which colType reports as DECIMAL, returns false.
        switch (ch) {
            case 'N':
                type = true;
                break;
            default:
        }
        
        return type;
    }
    
    // Is the column read only; columns are always reported as writable
    public boolean colIsReadOnly(int column) throws RecitalSQLException {
        return false;
    }

    // Is the column writable
    public boolean colIsWritable(int column) throws RecitalSQLException {
        // see colIsReadOnly()
        return true;
    }

    // Is the column definitely writable
    public boolean colIsDefinitelyWritable(int column) throws RecitalSQLException {
        // see colIsReadOnly()
        return true;
    }

    // Move record pointer to start of table.
    public boolean moveFirst() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        this.kal.moveFirst();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // True while a row is current after the move; for an empty result the pointer is at end of
        // file and false comes back.
        return ((this.kal.getEof()) ? false : true);
    }

    // Check for the end of table.
    public boolean getEof() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return this.kal.getEof();
    }	
  
    // Check for the start of table.
    public boolean getBof() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return this.kal.getBof();
    }

    // Check for current record deleted.
    public boolean getDeleted() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // The deleted flag is read for the current row of the selected record set; no row movement
        // happens here.
        return this.kal.deleted();
    }	
    
    // Move record pointer forward by one record.
    public boolean moveNext() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        this.kal.moveNext();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // After the last row the pointer reaches end of file and false is returned, which lets a
        // caller's loop stop.
        return ((this.kal.getEof()) ? false : true);
    }

    // Delete current row
    public boolean deleteRow() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // ado mode: a JDBC row is changed without an edit() lock first
        this.kal.delete(true);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // True is returned whenever kal reports no error; failures surface as exceptions, never as
        // false. updateRow, insertRow and cancelRowUpdates follow the same rule.
        return true;
    }
    
    // Update current row
    public boolean updateRow() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // true is passed here just as deleteRow passes it to delete; no separate edit call
        // precedes the update.
        this.kal.update(true);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return true;
    }
    
    // Insert a new row
    public boolean insertRow() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // Only starts the new row on kal; no column values are written here.
        this.kal.addNew();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return true;
    }
    
    // Set a column value
    public void setColumnValue(int column, Object o)  throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // The value object is passed to kal as given, with no type conversion here.
        this.kal.setColumnValue(column, o);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

    }
    
    // Cancel current row update
    public boolean cancelRowUpdates() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        this.kal.cancelUpdate();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return true;
    }

    // Move record pointer to current/saved record.
    public boolean moveCurrent() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        this.kal.moveCurrent();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // Only end of file is tested, so a pointer at beginning of file still gives true.
        return ((this.kal.getEof()) ? false : true);
    }

    // Move record pointer back by one record.
    public boolean movePrevious() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        this.kal.movePrevious();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // Unlike the other moves, the result comes from the beginning-of-file flag: stepping back
        // from the first row returns false.
        return ((this.kal.getBof()) ? false : true);
    }

    // Move record pointer to the end of table.
    public boolean moveLast() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        this.kal.moveLast();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return !this.kal.getEof();
    }

    // Move record pointer to given record number.
    public boolean moveBookmark(int recno) throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        // A bookmark move is a move of 0 rows with the record number passed as text: record 42
        // becomes move(0, "42").
        this.kal.move(0, String.valueOf(recno));

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return !this.kal.getEof();
    }

    // Move record pointer to new relative position.
    public boolean moveRelative(int newpos) throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        // The offset goes with a null bookmark, whereas moveBookmark passes 0 with a record
        // number.
        this.kal.move(newpos, null);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return !this.kal.getEof();
    }

    // Get the current record number
    public int getBookmark() throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        String s = this.kal.getBookmark();

        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // Integer.parseInt parses the bookmark text, so a non-numeric bookmark, or one with
        // surrounding spaces, throws NumberFormatException instead of RecitalSQLException.
        return Integer.parseInt(s);
    }	

    // Get column value
    public String getString(int column) throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        RecitalVariable rv = this.kal.getColumnValue(column);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        // Numeric values are always trimmed, so "    12.50" becomes "12.50". Character values are
        // trimmed only when nullCharacter is non-zero, which the metadata queries set. Values of
        // other types come back exactly as toString gives them.
        if (rv.dataType == 'N')
            return rv.toString().trim();

        if (this.nullCharacter != 0 && rv.dataType == 'C')
            return rv.toString().trim();

        return rv.toString();
    }	

    // Get column value as bytes
    public byte[] getBytes(int column) throws RecitalSQLException {
        this.kal.selectRecordSet(this.recordSet);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        // The column object is cast to byte[]; a column holding any other type throws
        // ClassCastException.
        byte[] b = (byte[])this.kal.getObject(column);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
        
        return b;
    }

    // Set cursor name
    public void setCursorName(String name) throws RecitalSQLException {
        this.kal.setCursorName(name);
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
    }

    // Get cursor name
    public String getCursorName() throws RecitalSQLException {
        // The cursor name comes from kal alone; no record set is selected first.
        String s = this.kal.getCursorName();
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }

        return s;
    }

    // Close statement
    public void close() throws RecitalSQLException {
        // The select is not checked before close, and nullCharacter is reset before the error
        // check, so it is back to zero even when close throws.
        this.kal.selectRecordSet(this.recordSet);
        this.kal.close();
        this.nullCharacter = 0;
        
        if (this.kal.getErr()) {
            throw new RecitalSQLException("Failed to execute command, reason - " + this.kal.getErrMessage());
        }
    }

    //**************************************************************
    //              Metadata methods support below
    //**************************************************************

    // Get Schemas.
    public ResultSet getSchemas() throws RecitalSQLException {        
        // Unfiltered listing; unlike the filtered metadata methods, it does not switch catalogs.
        String sql = "SELECT * from SYSSCHEMAS";
        try {
            this.executeQuery(sql);
            // The result set is built around this object, whose recordSet executeQuery has just
            // set to the new work area.
            ResultSet rs = new RecitalResultSet(this);
            // Set only after the query succeeds, so a failed query leaves nullCharacter as it was.
            this.nullCharacter = 32;
            return rs;
        } catch (RecitalSQLException e) {
            // Only the message is carried over, with a prefix; the caught exception is not
            // attached as the cause.
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get Catalogs.
    public ResultSet getCatalogs() throws RecitalSQLException {        
        String sql = "SELECT * from SYSCATALOGS";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            return rs;
        } catch (RecitalSQLException e) {
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Set catalog (Recital database)
    public void setCatalog(String catalog) throws RecitalSQLException {        
        // The name travels in the server variable jdbc_catalog, and the command refers to it in
        // parentheses, so the name is not spliced into the command text and needs no quoting. Only
        // the execute call is checked for error.
        this.kal.setMemoryVariable("jdbc_catalog", catalog);
        this.kal.execute("OPEN DATABASE (jdbc_catalog)");
        if (this.kal.getErr()) {
            throw new RecitalSQLException("setCatalog() failed, reason - " + this.kal.getErrMessage());
        }
    }	

    // Open the given database and return the previously open one
    public String select_db(String db) throws RecitalSQLException {        
        // The currently open database is read first, so a caller can restore it later by passing
        // the returned name back in.
        String old_db = this.kal.evaluateCharacter("DATABASE()");
        // A null catalog leaves the open database as it is.
        if (db == null) return old_db;
        // An empty name closes the database without an error check: select_db("") returns the old
        // name and leaves no database open.
        if (db.length() == 0) {
            this.kal.execute("CLOSE DATABASE");
            return old_db;
        }
        // A case-insensitive match skips reopening; the caller's spelling is returned, which
        // differs from the old name only in case.
        if (old_db.equalsIgnoreCase(db)) return db;
        
        this.setCatalog(db);
        return old_db;
    }	

    // Get Procedures.
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws RecitalSQLException {

        boolean additional = false;
        // The catalog is switched before escaping, since setCatalog passes the name through a
        // variable. The previous name is kept in old_db for the restore on both paths below.
        String old_db = this.select_db(catalog);

        String sql = "SELECT * from SYSPROCEDURES";
        // Doubling quotes keeps a name such as O'Neil intact inside its quoted literal
        // ('O''Neil'). Null values stay null and add no condition.
        catalog = escapeLiteral(catalog);
        schemaPattern = escapeLiteral(schemaPattern);
        procedureNamePattern = escapeLiteral(procedureNamePattern);
        // Each non-null argument adds one condition: the first opens with WHERE and sets
        // additional, and later ones join with AND. With catalog null, schema dbo and name p, the
        // text becomes SELECT * from SYSPROCEDURES WHERE ALLTRIM(PROCEDURE_SCHEM)=='dbo' AND
        // ALLTRIM(PROCEDURE_NAME)=='p' ORDER BY PROCEDURE_SCHEM+PROCEDURE_NAME.
        if (catalog != null) {
            // Stored values are trimmed with ALLTRIM before the == comparison, so leading or
            // trailing spaces in the column do not block a match.
            sql = sql + " WHERE ALLTRIM(PROCEDURE_CAT)=='" + catalog + "'";
            additional = true;
        }
        if (schemaPattern != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(PROCEDURE_SCHEM)=='" + schemaPattern + "'";
            else {
                sql = sql + " WHERE ALLTRIM(PROCEDURE_SCHEM)=='" + schemaPattern + "'";
                additional = true;
            }
        }
        if (procedureNamePattern != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(PROCEDURE_NAME)=='" + procedureNamePattern + "'";
            else {
                sql = sql + " WHERE ALLTRIM(PROCEDURE_NAME)=='" + procedureNamePattern + "'";
                additional = true;
            }
        }
        sql = sql + " ORDER BY PROCEDURE_SCHEM+PROCEDURE_NAME";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            // The restore sits inside the try, so a failed restore is caught below, tried once
            // more and rethrown with the prefix. An empty old_db makes the restore close the
            // database.
            this.select_db(old_db);
            return rs;
        } catch (RecitalSQLException e) {
            // If this restore throws, its exception escapes in place of the wrapped query error.
            this.select_db(old_db);
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get Procedure Columns.
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
            throws RecitalSQLException {
        
        boolean additional = false;
        // Same switch, escape, filter and restore sequence as getProcedures, with a fourth
        // optional condition on COLUMN_NAME.
        String old_db = this.select_db(catalog);

        String sql = "SELECT * from SYSPROCEDURECOLUMNS";
        catalog = escapeLiteral(catalog);
        schemaPattern = escapeLiteral(schemaPattern);
        procedureNamePattern = escapeLiteral(procedureNamePattern);
        columnNamePattern = escapeLiteral(columnNamePattern);
        if (catalog != null) {
            sql = sql + " WHERE ALLTRIM(PROCEDURE_CAT)=='" + catalog + "'";
            additional = true;
        }
        if (schemaPattern != null) {
            if (additional) 
                sql = sql + " AND ALLTRIM(PROCEDURE_SCHEM)=='" + schemaPattern + "'";
            else {
                sql = sql + " WHERE ALLTRIM(PROCEDURE_SCHEM)=='" + schemaPattern + "'";
                additional = true;
            }
        }
        if (procedureNamePattern != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(PROCEDURE_NAME)=='" + procedureNamePattern + "'";
            else { 
                sql = sql + " WHERE ALLTRIM(PROCEDURE_NAME)=='" + procedureNamePattern + "'";
                additional = true;
            }
        }
        if (columnNamePattern != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(COLUMN_NAME)=='" + columnNamePattern + "'";
            else {
                sql = sql + " WHERE ALLTRIM(COLUMN_NAME)=='" + columnNamePattern + "'";
                additional = true;
            }
        }
        // The sort key joins schema and procedure name only; column names are not part of it.
        sql = sql + " ORDER BY PROCEDURE_SCHEM+PROCEDURE_NAME";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            this.select_db(old_db);
            return rs;
        } catch (RecitalSQLException e) {
            this.select_db(old_db);
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get Tables.
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
        throws RecitalSQLException{
        
        boolean additional = false;
        // Prints the catalog and schema arguments to standard output on every call, before any
        // switching.
        System.out.println("catalog=" + catalog + ", schemePattern=" + schemaPattern);
        String old_db = this.select_db(catalog);

        String sql = "SELECT * FROM SYSTABLES";
        catalog = escapeLiteral(catalog);
        schemaPattern = escapeLiteral(schemaPattern);
        tableNamePattern = escapeLiteral(tableNamePattern);
        if (catalog != null) {
            sql = sql + " WHERE ALLTRIM(TABLE_CAT)=='" + catalog + "'";
            additional = true;
        }
        if (schemaPattern != null) {
            if (additional) 
                sql = sql + " AND ALLTRIM(TABLE_SCHEM)=='" + schemaPattern + "'";
            else {
                sql = sql + " WHERE ALLTRIM(TABLE_SCHEM)=='" + schemaPattern + "'";
                additional = true;
            }
        }
        if (tableNamePattern != null) {
            // TABLE_NAME is compared without ALLTRIM, unlike the catalog and schema conditions in
            // this method.
            if (additional)
                sql = sql + " AND TABLE_NAME=='" + tableNamePattern + "'";
            else {
                sql = sql + " WHERE TABLE_NAME=='" + tableNamePattern + "'";
                additional = true;
            }
        }
        // Builds a quoted, comma-separated list from the escaped type names: {"TABLE", "VIEW"}
        // gives 'TABLE','VIEW'. The comma is left off only after the last entry, and an empty
        // array gives an empty IN () list.
        if (types != null) {
            String tableTypes = "";
            for (int i = 0; i < types.length; i++) {
                if (i + 1 == types.length) 
                    tableTypes = tableTypes + "'" + escapeLiteral(types[i]) + "'";
                else
                    tableTypes = tableTypes + "'" + escapeLiteral(types[i]) + "',";
            }
            if (additional) 
                sql = sql + " AND ALLTRIM(TABLE_TYPE) IN (" + tableTypes + ")";
            else 
                sql = sql + " WHERE ALLTRIM(TABLE_TYPE) IN (" + tableTypes + ")";
        }
        sql = sql + " ORDER BY TABLE_TYPE+TABLE_SCHEM+TABLE_NAME";
        
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            this.select_db(old_db);
            return rs;
        } catch (RecitalSQLException e) {
            this.select_db(old_db);
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get Table privileges.
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
            throws RecitalSQLException {        
        
        boolean additional = false;
        String old_db = this.select_db(catalog);
        // Filters as getTables does, without a type list, and sorts by schema, table and
        // privilege.
        String sql = "SELECT * from SYSTABLEPRIVILEGES";
        catalog = escapeLiteral(catalog);
        schemaPattern = escapeLiteral(schemaPattern);
        tableNamePattern = escapeLiteral(tableNamePattern);
        if (catalog != null) {
            sql = sql + " WHERE ALLTRIM(TABLE_CAT)=='" + catalog + "'";
            additional = true;
        }
        if (schemaPattern != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(TABLE_SCHEM)=='" + schemaPattern + "'";
            else {
                sql = sql + " WHERE ALLTRIM(TABLE_SCHEM)=='" + schemaPattern + "'";
                additional = true;
            }
        }
        if (tableNamePattern != null) {
            if (additional)
                sql = sql + " AND TABLE_NAME=='" + tableNamePattern + "'";
            else {
                sql = sql + " WHERE TABLE_NAME=='" + tableNamePattern + "'";
                additional = true;
            }
        }
        sql = sql + " ORDER BY TABLE_SCHEM+TABLE_NAME+PRIVILEGE";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            this.select_db(old_db);
            return rs;
        } catch (RecitalSQLException e) {
            this.select_db(old_db);
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get Table types.
    public ResultSet getTableTypes()
            throws RecitalSQLException {        
        // No catalog switch, and nullCharacter is not set here, so unless an earlier call left it
        // non-zero, getString returns these values untrimmed.
        String sql = "SELECT * from SYSTABLETYPES";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            return rs;
        } catch (RecitalSQLException e) {
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get Columns.
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
            throws RecitalSQLException {

        boolean additional = false;
        String old_db = this.select_db(catalog);
        String sql = "SELECT * from SYSCOLUMNS";
        catalog = escapeLiteral(catalog);
        schemaPattern = escapeLiteral(schemaPattern);
        tableNamePattern = escapeLiteral(tableNamePattern);
        columnNamePattern = escapeLiteral(columnNamePattern);
        if (catalog != null) {
            sql = sql + " WHERE ALLTRIM(TABLE_CAT)=='" + catalog + "'";
            additional = true;
        }
        if (schemaPattern != null) {
            if (additional) 
                sql = sql + " AND ALLTRIM(TABLE_SCHEM)=='" + schemaPattern + "'";
            else {
                sql = sql + " WHERE ALLTRIM(TABLE_SCHEM)=='" + schemaPattern + "'";
                additional = true;
            }
        }
        if (tableNamePattern != null) {
            if (additional) 
                sql = sql + " AND ALLTRIM(TABLE_NAME)=='" + tableNamePattern + "'";
            else { 
                sql = sql + " WHERE ALLTRIM(TABLE_NAME)=='" + tableNamePattern + "'";
                additional = true;
            }
        }
        if (columnNamePattern != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(COLUMN_NAME)=='" + columnNamePattern + "'";
            else {
                sql = sql + " WHERE ALLTRIM(COLUMN_NAME)=='" + columnNamePattern + "'";
                additional = true;
            }
        }
        // STRZERO renders the numeric ORDINAL_POSITION as text so it can be concatenated into the
        // string sort key after schema and table.
        sql = sql + " ORDER BY TABLE_SCHEM+TABLE_NAME+STRZERO(ORDINAL_POSITION)";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            this.select_db(old_db);
            return rs;
        } catch (RecitalSQLException e) {
            this.select_db(old_db);
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get Columns Privileges.
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
            throws RecitalSQLException {

        boolean additional = false;
        // Filters on the parameters named schema and table are built and compared just like the
        // pattern arguments of getColumns.
        String old_db = this.select_db(catalog);
        String sql = "SELECT * from SYSCOLUMNPRIVILEGES";
        catalog = escapeLiteral(catalog);
        schema = escapeLiteral(schema);
        table = escapeLiteral(table);
        columnNamePattern = escapeLiteral(columnNamePattern);
        if (catalog != null) {
            sql = sql + " WHERE ALLTRIM(TABLE_CAT)=='" + catalog + "'";
            additional = true;
        }
        if (schema != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(TABLE_SCHEM)=='" + schema + "'";
            else {
                sql = sql + " WHERE ALLTRIM(TABLE_SCHEM)=='" + schema + "'";
                additional = true;
            }
        }
        if (table != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(TABLE_NAME)=='" + table + "'";
            else {
                sql = sql + " WHERE ALLTRIM(TABLE_NAME)=='" + table + "'";
                additional = true;
            }
        }
        if (columnNamePattern != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(COLUMN_NAME)=='" + columnNamePattern + "'";
            else {
                sql = sql + " WHERE ALLTRIM(COLUMN_NAME)=='" + columnNamePattern + "'";
                additional = true;
            }
        }
        sql = sql + " ORDER BY COLUMN_NAME+PRIVILEGE";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            this.select_db(old_db);
            return rs;
        } catch (RecitalSQLException e) {
            this.select_db(old_db);
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get Best Row Identifier
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
            throws RecitalSQLException {

        boolean additional = false;
        // additional starts false, so the scope always opens the WHERE clause: scope 1 gives
        // SELECT * from SYSBESTROWIDENTIFIER WHERE SCOPE=1. No catalog switch happens, and the
        // other arguments do not enter the query.
        String sql = "SELECT * from SYSBESTROWIDENTIFIER";
        if (additional)
            sql = sql + " AND SCOPE=" + scope;
        else {
            sql = sql + " WHERE SCOPE=" + scope;
            additional = true;
        }
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            return rs;
        } catch (RecitalSQLException e) {
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get Version Columns
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws RecitalSQLException {

        // Lists SYSVERSIONCOLUMNS with no condition and no catalog switch; the catalog, schema and
        // table arguments do not enter the query.
        String sql = "SELECT * from SYSVERSIONCOLUMNS";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            return rs;
        } catch (RecitalSQLException e) {
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get Primary Keys
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws RecitalSQLException {

        boolean additional = false;
        String old_db = this.select_db(catalog);
        String sql = "SELECT * from SYSPRIMARYKEYS";
        catalog = escapeLiteral(catalog);
        schema = escapeLiteral(schema);
        table = escapeLiteral(table);
        if (catalog != null) {
            sql = sql + " WHERE ALLTRIM(TABLE_CAT)=='" + catalog + "'";
            additional = true;
        }
        if (schema != null) {
            if (additional) 
                sql = sql + " AND ALLTRIM(TABLE_SCHEM)=='" + schema + "'";
            else {
                sql = sql + " WHERE ALLTRIM(TABLE_SCHEM)=='" + schema + "'";
                additional = true;
            }
        }
        if (table != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(TABLE_NAME)=='" + table + "'";
            else {
                sql = sql + " WHERE ALLTRIM(TABLE_NAME)=='" + table + "'";
                additional = true;
            }
        }
        // Rows are sorted by column name alone.
        sql = sql + " ORDER BY COLUMN_NAME";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            this.select_db(old_db);
            return rs;
        } catch (RecitalSQLException e) {
            this.select_db(old_db);
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    // Get Imported (foreign) Keys.
    public ResultSet getImportedKeys(String catalog, String schema, String table)
            throws RecitalSQLException {

        boolean additional = false;
        String old_db = this.select_db(catalog);
        // Catalog and schema filter the primary-key side (PKTABLE_ columns), while the table
        // argument filters FKTABLE_NAME.
        String sql = "SELECT * from SYSIMPORTEDKEYS";
        catalog = escapeLiteral(catalog);
        schema = escapeLiteral(schema);
        table = escapeLiteral(table);
        if (catalog != null) {
            sql = sql + " WHERE ALLTRIM(PKTABLE_CAT)=='" + catalog + "'";
            additional = true;
        }
        if (schema != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(PKTABLE_SCHEM)=='" + schema + "'";
            else {
                sql = sql + " WHERE ALLTRIM(PKTABLE_SCHEM)=='" + schema + "'";
                additional = true;
            }
        }
        if (table != null) {
            if (additional) 
                sql = sql + " AND ALLTRIM(FKTABLE_NAME)=='" + table + "'";
            else {
                sql = sql + " WHERE ALLTRIM(FKTABLE_NAME)=='" + table + "'";
                    additional = true;
            }
        }
        sql = sql + " ORDER BY PKTABLE_CAT+PKTABLE_SCHEM+PKTABLE_NAME+STRZERO(KEY_SEQ)";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            this.select_db(old_db);
            return rs;
        } catch (RecitalSQLException e) {
            this.select_db(old_db);
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get Exported Keys
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws RecitalSQLException {
        boolean additional = false;
        String old_db = this.select_db(catalog);
        // All three filters apply to the primary-key side here, so the table argument is matched
        // against PKTABLE_NAME.
        String sql = "SELECT * from SYSEXPORTEDKEYS";
        catalog = escapeLiteral(catalog);
        schema = escapeLiteral(schema);
        table = escapeLiteral(table);
        if (catalog != null) {
            sql = sql + " WHERE ALLTRIM(PKTABLE_CAT)=='" + catalog + "'";
            additional = true;
        }
        if (schema != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(PKTABLE_SCHEM)=='" + schema + "'";
            else {
                sql = sql + " WHERE ALLTRIM(PKTABLE_SCHEM)=='" + schema + "'";
                additional = true;
            }
        }
        if (table != null) {
            if (additional) 
                sql = sql + " AND ALLTRIM(PKTABLE_NAME)=='" + table + "'";
            else {
                sql = sql + " WHERE ALLTRIM(PKTABLE_NAME)=='" + table + "'";
                    additional = true;
            }
        }
        sql = sql + " ORDER BY PKTABLE_CAT+PKTABLE_SCHEM+PKTABLE_NAME+STRZERO(KEY_SEQ)";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            this.select_db(old_db);
            return rs;
        } catch (RecitalSQLException e) {
            this.select_db(old_db);
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    // Get Cross Reference
    public ResultSet getCrossReference(String primaryCatalog, String primarySchema, String primaryTable,
               String foreignCatalog, String foreignSchema, String foreignTable)
               throws RecitalSQLException{

        boolean additional = false;
        // No catalog switch here. The six arguments are escaped and filter the primary side first,
        // then the foreign side, each joining with WHERE or AND as in the other builders.
        String sql = "SELECT * from SYSCROSSREFERENCE";
        primaryCatalog = escapeLiteral(primaryCatalog);
        primarySchema = escapeLiteral(primarySchema);
        primaryTable = escapeLiteral(primaryTable);
        foreignCatalog = escapeLiteral(foreignCatalog);
        foreignSchema = escapeLiteral(foreignSchema);
        foreignTable = escapeLiteral(foreignTable);
        if (primaryCatalog != null) {
            sql = sql + " WHERE ALLTRIM(PKTABLE_CAT)=='" + primaryCatalog + "'";
            additional = true;
        }
        if (primarySchema != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(PKTABLE_SCHEM)=='" + primarySchema + "'";
            else {
                sql = sql + " WHERE ALLTRIM(PKTABLE_SCHEM)=='" + primarySchema + "'";
                additional = true;
            }
        }
        if (primaryTable != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(PKTABLE_NAME)=='" + primaryTable + "'";
            else {
                sql = sql + " WHERE ALLTRIM(PKTABLE_NAME)=='" + primaryTable + "'";
                additional = true;
            }
        }
        if (foreignCatalog != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(FKTABLE_CAT)=='" + foreignCatalog + "'";
            else {
                sql = sql + " WHERE ALLTRIM(FKTABLE_CAT)=='" + foreignCatalog + "'";
                additional = true;
            }
        }
        if (foreignSchema != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(FKTABLE_SCHEM)=='" + foreignSchema + "'";
            else {
                sql = sql + " WHERE ALLTRIM(FKTABLE_SCHEM)=='" + foreignSchema + "'";
                additional = true;
            }
        }
        if (foreignTable != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(FKTABLE_NAME)=='" + foreignTable + "'";
            else {
                sql = sql + " WHERE ALLTRIM(FKTABLE_NAME)=='" + foreignTable + "'";
                additional = true;
            }
        }
        sql = sql + " ORDER BY FKTABLE_CAT+FKTABLE_SCHEM+FKTABLE_NAME+STRZERO(KEY_SEQ)";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            return rs;
        } catch (RecitalSQLException e) {
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    //  Get Type Info
    public ResultSet getTypeInfo()
            throws RecitalSQLException {        
        // Unfiltered like getSchemas, but nullCharacter is set afterwards, so character columns
        // come back trimmed.
        String sql = "SELECT * from SYSTYPEINFO";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            return rs;
        } catch (RecitalSQLException e) {
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get Index Info
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws RecitalSQLException {
        
        boolean additional = false;
        String old_db = this.select_db(catalog);
        String sql = "SELECT * from SYSINDEXINFO";
        catalog = escapeLiteral(catalog);
        schema = escapeLiteral(schema);
        table = escapeLiteral(table);
        if (catalog != null) {
            sql = sql + " WHERE ALLTRIM(TABLE_CAT)=='" + catalog + "'";
            additional = true;
        }
        if (schema != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(TABLE_SCHEM)=='" + schema + "'";
            else {
                sql = sql + " WHERE ALLTRIM(TABLE_SCHEM)=='" + schema + "'";
                additional = true;
            }
        }
        if (table != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(TABLE_NAME)=='" + table + "'";
            else {
                sql = sql + " WHERE ALLTRIM(TABLE_NAME)=='" + table + "'";
                additional = true;
            }
        }
        // unique=true adds NOT NON_UNIQUE, and false adds nothing; the approximate flag does not
        // enter the query.
        if (unique) {
            if (additional)
                sql = sql + " AND NOT NON_UNIQUE";
            else {
                sql = sql + " WHERE NOT NON_UNIQUE";
                additional = true;
            }
        }
        sql = sql + " ORDER BY LTOS(NON_UNIQUE)+STRZERO(TYPE)+INDEX_NAME";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            this.select_db(old_db);
            return rs;
        } catch (RecitalSQLException e) {
            this.select_db(old_db);
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    // Get UDT info.
    public ResultSet getUDTs(String catalog, String schemaPattern, String tableNamePattern, int[] types)
            throws RecitalSQLException {
        
        boolean additional = false;
        String old_db = this.select_db(catalog);
        String sql = "SELECT * from SYSUDTS";
        catalog = escapeLiteral(catalog);
        schemaPattern = escapeLiteral(schemaPattern);
        tableNamePattern = escapeLiteral(tableNamePattern);
        if (catalog != null) {
            sql = sql + " WHERE ALLTRIM(TYPE_CAT)=='" + catalog + "'";
            additional = true;
        }
        if (schemaPattern != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(TYPE_SCHEM)=='" + schemaPattern + "'";
            else {
                sql = sql + " WHERE ALLTRIM(TYPE_SCHEM)=='" + schemaPattern + "'";
                additional = true;
            }
        }
        if (tableNamePattern != null) {
            if (additional)
                sql = sql + " AND ALLTRIM(TYPE_NAME)=='" + tableNamePattern + "'";
            else {
                sql = sql + " WHERE ALLTRIM(TYPE_NAME)=='" + tableNamePattern + "'";
                additional = true;
            }
        }
        // The type codes are ints, so they are quoted without escaping: {2000, 2002} gives
        // '2000','2002', compared with the trimmed DATA_TYPE.
        if (types != null) {
            String tableTypes = "";
            for (int i = 0; i < types.length; i++) {
                if (i + 1 == types.length) 
                    tableTypes = tableTypes + "'" + types[i] + "'";
                else
                    tableTypes = tableTypes + "'" + types[i] + "'," ;     
            }
            if (additional) 
                sql = sql + " AND ALLTRIM(DATA_TYPE)" + " IN (" + tableTypes + ")";
            else 
                sql = sql + " WHERE ALLTRIM(DATA_TYPE)" + " IN (" + tableTypes + ")";
        }
        sql = sql + " ORDER BY STRZERO(DATA_TYPE)+TYPE_SCHEM+TYPE_NAME";
        try {
            this.executeQuery(sql);
            ResultSet rs = new RecitalResultSet(this);
            this.nullCharacter = 32;
            this.select_db(old_db);
            return rs;
        } catch (RecitalSQLException e) {
            this.select_db(old_db);
            throw new RecitalSQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }	

    /**
     * Doubles each single quote for use inside a quoted literal, so O'Neil becomes O''Neil. Null
     * passes through so that callers can skip the condition.
     */
    private static String escapeLiteral(String value) {
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * Parses only the leading run of decimal digits after trimming: " 128 " gives 128, "64K" gives
     * 64, and "-1" and "" give 0. A null argument throws NullPointerException from trim, and a
     * value past the int range wraps silently.
     */
    private static int atoi(String buf) {
        String s = buf.trim();
        int len = s.length();
        int val = 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            if (ch < '0' || ch > '9') break;
            val = val * 10 + ch - '0';
        }
        return val;
    }

    /** Print the caller's location with an associated message.
     * @param msg A message that you want to display with the location.
     */
    public static void showTrace(String msg) {
        // An empty message prints only the trace line; a null message throws NullPointerException.
        if (msg.length() > 0) System.out.println(msg);
        // Index 1 of a fresh stack trace is the method that called showTrace, so the line shows
        // the caller's file, class, method and line number; a new Throwable is built for each of
        // the four parts.
        System.out.println("Trace: file " + (new java.lang.Throwable()).getStackTrace()[1].getFileName() + 
                " class " + (new java.lang.Throwable()).getStackTrace()[1].getClassName() + 
                " method " + (new java.lang.Throwable()).getStackTrace()[1].getMethodName() + 
                " line " + (new java.lang.Throwable()).getStackTrace()[1].getLineNumber());
    }
}
