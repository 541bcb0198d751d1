package Recital;
import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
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
	private RecitalVariable[] boundVariables;
    public RecitalServerInterface rsi;
    private int port;
    private int numBoundVariables;
    private boolean reportError;
    protected boolean err;
    private String errMessage;
	private RecitalVariable value;
    private int current;
        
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
            errMessage = "Bound variable not found: " + name;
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
            errMessage = "Not connected to a server";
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
            errMessage = "Remote 4GL command execution failed";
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
            errMessage = "Not connected to a server";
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
            errMessage = "Remote 4GL command execution failed";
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
            errMessage = "Not connected to a server";
            reportError();
            return -1;
        }

        onTransmit();
        // Every server call is bracketed by onTransmit or onReceive and then onIdle. onIdle runs
        // whatever rc turns out to be.
        int rc=rsi.setMemoryVariable(port, memvarname, newValue);
        onIdle();

        if (rc!=0) {
            errMessage = "Remote 4GL command execution failed";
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
            errMessage = "Not connected to a server";
            reportError();
            return -1;
        }

        // Dispatch is by runtime type. A Timestamp is a Date, so it falls through to the Date
        // branch. Short is widened to int. Null, Long, Float and any other type reach the "Invalid
        // data type" branch.
        if (newValue instanceof String) {
            return setMemoryVariable(memvarname, new RecitalVariable((String)(newValue))); 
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
            errMessage = "Invalid data type";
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
            errMessage = "Not connected to a server";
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
            errMessage = "Remote 4GL command execution failed";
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
            errMessage = "Not connected to a server";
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
            errMessage = "Remote 4GL command execution failed";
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
            errMessage = "Not connected to a server";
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
            errMessage = "Remote 4GL command execution failed";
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
            errMessage = "Not connected to a server";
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
            errMessage = "Remote 4GL command execution failed";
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
            errMessage = "Not connected to a server";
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
            errMessage = "Remote 4GL command execution failed";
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
            errMessage = "Not connected to a server";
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
            errMessage = "Remote 4GL command execution failed";
            reportError();
            return null;
        }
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
            errMessage = "Not connected to a server";
            reportError();
            // When there is no connection, an empty string is returned rather than null.
            return "";
        }
       
        rv = new RecitalVariable();

        onReceive();
        int rc=rsi.evaluate(port, "M->"+memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = "Remote expression evaluation failed";
            reportError();
            return "";
        }
        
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
            errMessage = "Not connected to a server";
            reportError();
            return 0;
        }
        
        rv = new RecitalVariable();

        onReceive();
        int rc=rsi.evaluate(port, "M->"+memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = "Remote expression evaluation failed";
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
            errMessage = "Not connected to a server";
            reportError();
            return null;
        }
        
        rv = new RecitalVariable();

        onReceive();
        int rc=rsi.evaluate(port, "M->"+memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = "Remote expression evaluation failed";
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
            errMessage = "Not connected to a server";
            reportError();
            return null;
        }

        rv = new RecitalVariable();

        onReceive();
        int rc=rsi.evaluate(port, "M->"+memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = "Remote expression evaluation failed";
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
            errMessage = "Not connected to a server";
            reportError();
            return false;
        }

        rv = new RecitalVariable();

        onReceive();
        int rc=rsi.evaluate(port, "M->"+memvarname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = "Remote expression evaluation failed";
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
            errMessage = "Not connected to a server";
            reportError();
            return -1;
        }

        onTransmit();
        int objid=rsi.createObject(port, classname);
        onIdle();

        // The server returns 0 for a failed creation. This is mapped to -1 so callers can test
        // objid>=0, as in the class example.
        if (objid==0) {
            errMessage = "Couldn't create remote object for class: " + classname;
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
            errMessage = "Not connected to a server";
            reportError();
            return -1;
        }

        onTransmit();
        // objid must be an id returned by createObject. Calling this on an already released id is
        // up to the server to reject with a non-zero rc.
        int rc=rsi.releaseObject(port, objid);
        onIdle();

        if (rc!=0) {
            errMessage = "Couldn't release remote object";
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
            errMessage = "Not connected to a server";
            reportError();
            return -1;
        }
        onTransmit();
        int rc=rsi.setProperty(port, objid, propname, propvalue);
        onIdle();

        if (rc!=0) {
            errMessage = "Couldn't set property on remote object: " + propname;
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
            errMessage = "Not connected to a server";
            reportError();
            return -1;
        }
        propvalue = new RecitalVariable("", value);
        
        onTransmit();
        int rc=rsi.setProperty(port, objid, propname, propvalue);
        onIdle();

        if (rc!=0) {
            errMessage = "Couldn't set property on remote object: " + propname;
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
            errMessage = "Not connected to a server";
            reportError();
            return -1;
        }
        propvalue = new RecitalVariable("", value, width, decimals);
        
        onTransmit();
        int rc=rsi.setProperty(port, objid, propname, propvalue);
        onIdle();

        if (rc!=0) {
            errMessage = "Couldn't set property on remote object: " + propname;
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
            errMessage = "Not connected to a server";
            reportError();
            return -1;
        }
        propvalue = new RecitalVariable("", value);
        
        onTransmit();
        int rc=rsi.setProperty(port, objid, propname, propvalue);
        onIdle();

        if (rc!=0) {
            errMessage = "Couldn't set property on remote object: " + propname;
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
            errMessage = "Not connected to a server";
            reportError();
            return -1;
        }
        propvalue = new RecitalVariable("", value);
        
        onTransmit();
        int rc=rsi.setProperty(port, objid, propname, propvalue);
        onIdle();

        if (rc!=0) {
            errMessage = "Couldn't set property on remote object: " + propname;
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
            errMessage = "Not connected to a server";
            reportError();
            return null;
        }
        rv = new RecitalVariable();
        
        onTransmit();
        int rc=rsi.getProperty(port, objid, propname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = "Couldn't get property on remote object: " + propname;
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
            errMessage = "Not connected to a server";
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
            errMessage = "Couldn't get property on remote object: " + propname;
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
            errMessage = "Not connected to a server";
            reportError();
            return 0;
        }

        rv = new RecitalVariable();
        
        onReceive();
        int rc=rsi.getProperty(port, objid, propname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = "Couldn't get property on remote object: " + propname;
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
            errMessage = "Not connected to a server";
            reportError();
            return null;
        }
        rv = new RecitalVariable();
        onReceive();
        int rc=rsi.getProperty(port, objid, propname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = "Couldn't get property on remote object: " + propname;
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
            errMessage = "Not connected to a server";
            reportError();
            return null;
        }
        rv = new RecitalVariable();
        onReceive();
        int rc=rsi.getProperty(port, objid, propname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = "Couldn't get property on remote object: " + propname;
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
            errMessage = "Not connected to a server";
            reportError();
            return false;
        }

        rv = new RecitalVariable();
        onReceive();
        int rc=rsi.getProperty(port, objid, propname, rv);
        onIdle();

        if (rc!=0) {
            errMessage = "Couldn't get property on remote object: " + propname;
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
            errMessage = "Not connected to a server";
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
            errMessage = "Couldn't invoke method on remote object: " + methodname;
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
            errMessage = "Not connected to a server";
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
            errMessage = "Couldn't invoke method on remote object: " + methodname;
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
            errMessage = "Not connected to a server";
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
            errMessage = "Not connected to a server";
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



}
