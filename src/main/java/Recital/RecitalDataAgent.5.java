package Recital;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

public abstract class RecitalDataAgent
{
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
			errMessage = "Not connected to a server";
			reportError();
			return;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = "No RecordSet selected";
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
			errMessage = "Not connected to a server";
			reportError();
			return;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = "No RecordSet selected";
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
			errMessage = "Not connected to a server";
			reportError();
			return;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = "No RecordSet selected";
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
			errMessage = "Not connected to a server";
			reportError();
			return;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = "No RecordSet selected";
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
			errMessage = "Not connected to a server";
			reportError();
			return;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = "No RecordSet selected";
			reportError();
			return;
		}
		// Seeking is only possible on a table RecordSet
		if (workarea[current].recordset != 0) {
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
			errMessage = "Not connected to a server";
			reportError();
			return null;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = "No RecordSet selected";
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
		// back on below. The early return at row zero leaves this flag set.
		disablestatus = true;
		// Reading stops at the first error, usually when moveNext runs past the last record, so a
		// request for more rows than remain returns a shorter array rather than padding it with
		// empty entries.
		for (i = 0; i < nrecs; i++) {
			if (err) {
				// No row was read before the error, so the caller gets null rather than an array
				// with zero rows.
				if (i == 0) return null;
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
			errMessage = "Not connected to a server";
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
			errMessage = "Not connected to a server";
			reportError();
			return;
		}
		if (workarea[current].alias.length() == 0) {
			errMessage = "No RecordSet selected";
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
		if (workarea[j].recordset == 0) {
			onTransmit();
			rc = rsi.close_table(port,j);
			onIdle();
		} else if (workarea[j].recordset == 1) {
			onTransmit();
			rc = rsi.close_dynaset(port,j);
			onIdle();
		} else if (workarea[j].recordset == 2) {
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
			errMessage = "Not connected to a server";
			reportError();
			return;
		}
		int i;
		// Workareas 0 to 99 are scanned. Each open one is made current so that close() acts on it,
		// and current is left at 0 afterwards.
		for (i = 0; i < 100; i++) {
			if (workarea[i].alias.length() != 0) {
				errMessage = "No RecordSet selected";
				current = i;
				close();
			}
		}
		setErr(false);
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
	private RecitalWorkarea[] workarea; // holds RecordSets referrenced by workarea
	public RecitalServerInterface rsi;
	protected boolean err; // holds current error code for RecordSets
	private String errMessage; // holds current error message string for RecordSets
	private String table; // Holds current table name
		
	/** Holds current workarea number. */
	private int current;
	
	/** Holds port of connection to server. */
	private int port;
	
	/** Used to disable status updates during lengthy processes like getting rows */
	private boolean disablestatus;
	private int rowcount;
	private int columncount;
	private boolean reportError;
	public final void fullConnect() {
		setErr(true);

	}
	private String username;
	private String password;
	private String servername;
	private String directory;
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
			errMessage = "Not connected to a server";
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
			rv.datetimeValue = Timestamp.valueOf(new String(rv.value,0,0,RecitalMinLibrary.strlen(rv.value)));
		}
	}
	private final void convertVariableToValue(RecitalVariable rv) {
		if (rv.dataType == 'N') {
			// The buffer is sized only when it is absent. An existing buffer is written into as it
			// is.
			if (rv.value == null) rv.value = new byte[String.valueOf(rv.numericValue).length()+1];
			RecitalMinLibrary.strcpy(rv.value,String.valueOf(rv.numericValue));
		} else if (rv.dataType == 'L') {
			// Six bytes holds "False" plus its terminator.
			if (rv.value == null) rv.value = new byte[6];
			RecitalMinLibrary.strcpy(rv.value, rv.logicalValue ? "True" : "False");
		}
		else if (rv.dataType == 'C') {
			if (rv.value == null) rv.value = new byte[rv.characterValue.length()+1];
			RecitalMinLibrary.strcpy(rv.value,rv.characterValue);			
		} else if (rv.dataType == 'D') {
			if (rv.value == null) rv.value = new byte[rv.dateToAnsii().length()+1];
			RecitalMinLibrary.strcpy(rv.value,rv.dateToAnsii());
		} else if (rv.dataType == 'T') {
			// Twenty bytes holds the 19-character date-time text, yyyy-mm-dd hh:mm:ss, plus a
			// terminator. The fractional seconds are cut off.
			if (rv.value == null) rv.value = new byte[20];
			RecitalMinLibrary.strcpy(rv.value,rv.datetimeValue.toString().substring(0,19));
		} else {
			if (rv.value == null) rv.value = new byte[1];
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
		} else if (rv.dataType == 'C') return rv.characterValue;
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
			String.valueOf(rv.characterValue);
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
	}
	private Vector<Object> dataBoundVariable = new Vector<Object>(); // Used to hold bound memory variable object references
	private Vector<Object> dataBoundVariableTarget = new Vector<Object>();	
	private Vector<String> dataMemoryVariable = new Vector<String>(); // Used to hold memory variable object references
	private Vector<RecitalDataBoundInterface> dataMemoryVariableTarget = new Vector<RecitalDataBoundInterface>();
	private int numBoundVariables;
	private RecitalVariable[] boundVariables;
	private RecitalDataBoundInterface[] boundComponents;
}
