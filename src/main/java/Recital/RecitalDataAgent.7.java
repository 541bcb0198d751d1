package Recital;

import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Date;

public abstract class RecitalDataAgent
{
	private RecitalVariable[]	boundVariables;
	private RecitalWorkarea[]	workarea;
	public  RecitalServerInterface rsi;
	private int					port;				// Port used for active connection
	private int					numBoundVariables;
	private int					boundfieldpos;
	private boolean				reportError;

	private String	errMessage;
	private String	table;
	private String	field;
	private RecitalVariable value = null;

	private int		current;

	private boolean	logging;
	private String	logfile;
	private boolean	autorefresh;
	private boolean	autobind;
	private boolean	lockwait;
	private boolean autolock;
	private boolean lockedits;

	private boolean	timerenabled;
	private int		timerinterval;

	static byte[]	tmp_byte_buffer = new byte[80];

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
			errMessage = "Not connected to a server";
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
		for (int tmpfi = 0; tmpfi < 255; tmpfi++)
		{
			RecitalField tf = new RecitalField();
			tmpfields[tmpfi] = tf;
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
		for (int tmpfi = 0; tmpfi < fcount + 1; tmpfi++)
		{
			RecitalField tf = new RecitalField();
			fields[tmpfi] = tf;
		}

		editfields = new RecitalField[fcount + 1];
		for (int tmpfi = 0; tmpfi < fcount + 1; tmpfi++)
		{
			RecitalField tf = new RecitalField();
			editfields[tmpfi] = tf;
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
		workarea[rc].recordset = 2;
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
		// only the part before the first dot.
		if (alias.length() == 0)
			workarea[rc].alias = new String(rsi.basetablename);
		else
			workarea[rc].alias = new String(alias);

		/* Remove database name if necessary */
		int i = workarea[rc].alias.indexOf('.');
		if (i >= 0)
			workarea[rc].alias = workarea[rc].alias.substring(0, i);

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
		if (workarea[current].autobind) autobindFields(rc);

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
			// The length check is skipped when the source value is null, but the byte compare
			// below still runs.
			if (from[i].value != null)
				if (RecitalMinLibrary.strlen(to[i].value) != RecitalMinLibrary.strlen(from[i].value)) return -2;
			if (RecitalMinLibrary.memcmp(to[i].value, from[i].value, RecitalMinLibrary.strlen(to[i].value)) != 0) return -3;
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
		onError();
	}

	public final boolean getTimerEnabled()
	{
		return timerenabled;
	}

	public final void setTimerEnabled(boolean newValue)
	{
		timerenabled = newValue;
		setErr(false);
	}

	public final int getTimerInterval()
	{
		return timerinterval;
	}

	public final void setTimerInterval(int newValue)
	{
		timerinterval = newValue;
		setErr(false);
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
			errMessage = "Not connected to a server";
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
		rsi.logmsg(msgtext, msgident);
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
			errMessage = "Not connected to a server";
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

						if (RecitalMinLibrary.strlen(tmpbuf, pos) < 4)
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
			errMessage = "Not connected to a server";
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
			errMessage = "Not connected to a server";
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
			errMessage = "Not connected to a server";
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
		int local_l = f.length;
		RecitalMinLibrary.memcpy(f.value, buf, local_l);
		f.value[local_l] = 0x00;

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
			errMessage = "Not connected to a server";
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
			errMessage = "Not connected to a server";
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
			errMessage = "Bound variable not found: " + s;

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
			errMessage = "Not connected to a server";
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
			errMessage = "Not connected to a server";
			reportError();
			return;
		}

		if (table.length() == 0)
		{
			// No selected table
			errMessage = "No RecordSet selected";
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
			errMessage = "Argument out of bounds";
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
			errMessage = "Not connected to a server";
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
			errMessage = "Not connected to a server";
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
			errMessage = "Not connected to a server";
			reportError();
			return;
		}

		if (workarea[current].alias.length() == 0)
		{
			// No selected table
			errMessage = "No RecordSet selected";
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
}
