package Recital;

public abstract class RecitalDataAgent
{
   // DataAgent Variables
   private RecitalVariable[]		boundVariables;
   private RecitalWorkarea[]		workarea;
   private boolean				reportError;
   protected boolean				err;
   private String					errMessage;
   public RecitalServerInterface	rsi;
   private int						port;
   private int						numBoundVariables;
   private String					table;
   private int						current;
   private boolean					autobind;
   private boolean					autolock;
   private boolean					lockwait;
   private boolean					autorefresh;
   private boolean					lockedits;
   private boolean					disablestatus;
   private String					typebuf; // used to force a particular fetch method for a workarea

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
		// Uses the createBoundField result as an index with no -1 check, so binding past the 1024
		// limit throws here.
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
	if (numBoundVariables == 1024) return -1;
	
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
   // A stored-procedure result set uses the ODBC fetch; typebuf is set to this value only by
   // openStoredProcedure.
   if (typebuf.equalsIgnoreCase("dbOpenStoredProcedure"))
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
		errMessage = "Not connected to a server";
		reportError();
		return -1;
		}
	if (workarea[current].alias.length() == 0) 
		{
		errMessage = "No RecordSet selected";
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
		RecitalField tf = new RecitalField();
		saved_fields[i] = tf;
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
		errMessage = "Not connected to a server";
		reportError();
		return -1;
		}
	if (workarea[current].alias.length()==0) 
		{
		errMessage = "No RecordSet selected";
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
		errMessage = "Not connected to a server";
		reportError();
		return -1;
		}
	if (workarea[current].alias.length()==0) 
		{
		errMessage = "No RecordSet selected";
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
		errMessage = "Not connected to a server";
		reportError();
		return -1;
		}
	if (workarea[current].alias.length()==0) 
		{
		errMessage = "No RecordSet selected";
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
		errMessage = "Not connected to a server";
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
		RecitalField tmpfield = new RecitalField();
		tmpfields[i] = tmpfield;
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
		RecitalField rf = new RecitalField();
		fields[i] = rf;
		}

	editfields  = new RecitalField[fcount+1];
	for (i = 0; i < fcount+1; i++)
		{
		RecitalField rf = new RecitalField();
		editfields[i] = rf;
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
	workarea[rc].recordset   = 0;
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

	// checks the autobind flag of the previously selected workarea
	// create the new set of fields
	if (workarea[current].autobind) 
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
		errMessage = "Not connected to a server";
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
		RecitalField tmpfield = new RecitalField();
		tmpfields[i] = tmpfield;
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
		RecitalField field = new RecitalField();
		fields[i] = field;
	}
	
	for (i = 0; i < fcount+1; i++)
	{
		RecitalField field = new RecitalField();
		editfields[i] = field;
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
	workarea[rc].recordset   = 1;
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
	if (workarea[current].autobind) 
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
		errMessage = "Not connected to a server";
		return -1;
	}

	// get an available field array
	tmpfields = new RecitalField[255 + 1];

	for (i = 0; i < 255; i++)
	{
		RecitalField tmpfield = new RecitalField();
		tmpfields[i] = tmpfield;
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
		RecitalField rf = new RecitalField();
		fields[i] = rf;
	}

	editfields  = new RecitalField[fcount+1];
	for (i = 0; i < fcount+1; i++)
	{
		RecitalField rf = new RecitalField();
		editfields[i] = rf;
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
	workarea[rc].recordset   = 1;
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
	if (workarea[current].autobind) autobindFields(rc);

	current = rc;
	table   = workarea[rc].alias;

	// Sets the fetch method for the whole agent, not only this workarea, so later fetches on any
	// workarea use the ODBC path.
	typebuf = "dbOpenStoredProcedure";
	
	setErr(false);

	return rc + 1;
}

	}
