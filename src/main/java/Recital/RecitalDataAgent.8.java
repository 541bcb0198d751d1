package Recital;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

public abstract class RecitalDataAgent {
private RecitalVariable[]	boundVariables;
private RecitalWorkarea[]	workarea;
public RecitalServerInterface	rsi;
private int	port;
private int	boundfieldpos;
private boolean	reportError;
protected boolean	err;
private String	errMessage;
private RecitalVariable	value;
private int	current;
private boolean	autorefresh;
private boolean	lockedits;
private boolean	cancel;
private int	cachesize;
private int	cachestart;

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
		errMessage = "Not connected to a server";

		reportError();

		return;
	}

	if ( workarea[ current ].alias.length() == 0 )
	{
		errMessage = "No RecordSet selected";

		return;
	}

	// Setting an index is only allowed when recordset is 0. Any other RecordSet type is rejected
	// without calling reportError.
	if ( workarea[ current ].recordset != 0 )
	{
		errMessage = "Only valid with 'dbOpenTable' RecordSets";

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

	dpos = (double)moveBookmark(0);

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
		errMessage = "Not connected to a server";

		reportError();

		// When there is no connection the result is an empty string, while the other failures
		// below return null.
		return( "" );
	}

	if ( workarea[ current ].alias.length() == 0 )
	{
		errMessage = "No RecordSet selected";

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
		errMessage = "Not connected to a server";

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
	return( (double)getFieldValueNumeric(name) );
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

		// A failed write returns -1 straight away, leaving the handle from createField unclosed.
		if ( rc < 0 )
			return -1;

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

	// A first read of zero bytes or an error returns null, so an empty field reads back as null
	// rather than an empty array.
	len = readField(fd,b,1024);

	if ( len <= 0 )
		return null;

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
		errMessage = "Not connected to a server";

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
		errMessage = "Couldn't open the field: "+fieldname;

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
		errMessage = "Not connected to a server";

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
		errMessage = "Couldn't open the field: "+fieldname;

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
		errMessage = "Not connected to a server";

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
		errMessage = "Couldn't read the field: ";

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
		errMessage = "Not connected to a server";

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
		errMessage = "Couldn't write the field: ";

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
		errMessage = "Not connected to a server";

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
		errMessage = "Remote 4GL command execution failed";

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
		if ( errMessage.equalsIgnoreCase( "Remote 4GL command execution failed" ) ||
		errMessage.equalsIgnoreCase( "Remote SQL command execution failed" ) ||
		errMessage.equalsIgnoreCase( "Remote expression evaluation failed" ) )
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

}
