/*
 * Implements JDBC PreparedStatement by splicing bound values into the SQL text and passing the
 * finished string to a shared RecitalSQL object. The setXxx methods store each value in a 1-based
 * slot as a tagged string such as "N:42" or "C:abc". substituteParameters later replaces each '?'
 * in order with the literal form of its slot. Text beginning with '{' is treated as a stored
 * procedure call: only the execute methods accept it, and they rewrite it through
 * convertStoredProcedure before substitution. Every execute path first closes the previous result
 * set, then wraps rsql in a new RecitalResultSet when rsql reports a select.
 */
package Recital.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Holds one SQL text and up to max_parameters bound values. The same rsql object runs every
 * command and backs each result set created here.
 */
public class RecitalPreparedStatement implements PreparedStatement
{
	/**
	 * Result set from the latest execution that produced one. close() and every execute path
	 * release it before a new command runs.
	 */
	private RecitalResultSet result;
	protected RecitalSQL rsql;
	/**
	 * Bound values indexed by slot, where slot = parameterIndex - 1. Each entry is a one-letter
	 * tag, a colon, then the value text; null means unset. The tag picks the literal form used by
	 * substituteParameters.
	 */
	protected String [] sql_parameters;
	protected int [] sql_parameter_types;
	protected int [] sql_parameter_scale;
	protected String sql;
	protected boolean isStoredProcedure;
	protected boolean wasNull;
	/**
	 * Upper bound for parameterIndex and for the number of '?' markers replaced in one command.
	 * The arrays get one spare entry beyond it.
	 */
	protected int max_parameters = 128;
	
	private int max_field_size = 256;
	private int max_rows = Integer.MAX_VALUE;
	private int timeout = 0;

	public RecitalPreparedStatement (RecitalConnection conn, RecitalSQL rsql, String sqlcmd) 
	
	{
		this.rsql = rsql;
		this.sql = sqlcmd;
		// Trimming matters because every execute path tests charAt(0) for '{' to spot a stored
		// procedure call, and leading blanks would hide it.
		this.sql = this.sql.trim();
		// Arrays hold max_parameters + 1 entries, 129 by default. Slots start null, so running
		// text that contains a '?' before binding it throws "insufficient parameters".
		this.sql_parameters = new String[this.max_parameters+1];
		this.sql_parameter_types = new int[this.max_parameters+1];
		this.sql_parameter_scale = new int[this.max_parameters+1];
		this.wasNull = false;
	}

	/**
	 * Runs the prepared text as a query. Empty text returns null without touching rsql, and text
	 * starting with '{' is refused here and must go through execute(). A result set is returned
	 * only when rsql reports a select, so a non-select command sent here yields null.
	 */
	@Override
	public ResultSet executeQuery() throws SQLException 
	{
		// Only this entry point resets nullCharacter on rsql before running.
		rsql.nullCharacter = 0;
		// Closing first releases the previous result set before rsql runs a new command, so this
		// statement never holds two.
		close() ;
		if(sql.length() == 0)
			return null;
		isStoredProcedure = sql.charAt(0) == '{';
		if(isStoredProcedure)
			throw new SQLException ("Recital JDBC driver exception: executeQuery() is invalid on stored procedures, use execute().");
		try 
		{
			// With the text select * from t where id = ? and slot 0 holding "N:7", cmd becomes
			// select * from t where id = 7.
			final String cmd = substituteParameters(sql);
			rsql.executeQuery(cmd);
			final RecitalResultSet set;
			if(rsql.wasSelect)
				result = set = new RecitalResultSet (rsql);
			else
			{
				set = null;
				result = null;
			}
			return set;
		}
		catch (RecitalSQLException e) 
		{
			// A RecitalSQLException is rewrapped as a plain SQLException that carries only its
			// message.
			throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
		}
	}

	/**
	 * Substitutes parameters, runs the text as an update and returns rsql's update count.
	 * Precondition: the text is non-empty, because charAt(0) is read with no length check, and an
	 * empty string throws StringIndexOutOfBoundsException.
	 */
	@Override
	public int executeUpdate() throws SQLException 
	{
		close() ;
		isStoredProcedure = sql.charAt(0) == '{';
		if(isStoredProcedure)
			throw new SQLException ("Recital JDBC driver exception: executeUpdate() is invalid on stored procedures, use execute().");
		try 
		{
			final String cmd = substituteParameters(sql);
			rsql.executeUpdate(cmd);
			return rsql.getUpdateCount();
		}
		catch (RecitalSQLException e) 
		{
			throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
		}
	}

	/**
	 * Returns true when the command produced a result set, which getResultSet() then returns. A
	 * '{' call is rewritten first and its '?' markers are filled afterwards, so binding indices
	 * count the argument markers only. Any other text runs through rsql.executeQuery, even for
	 * non-select commands.
	 */
	@Override
	public boolean execute() throws SQLException 
	{
		close() ;
		isStoredProcedure = sql.charAt(0) == '{';
		if(isStoredProcedure)
		{
			try 
			{
				// The text {call p ?, ?} becomes p(?,?) here. With slots "N:1" and "C:a",
				// substituteParameters then yields p(1,"a").
				final String procCall = convertStoredProcedure(sql);
				final String cmd = substituteParameters(procCall);
				rsql.callStoredProcedure(cmd);
				result = rsql.wasSelect ? new RecitalResultSet (rsql) : null;
				return rsql.wasSelect;
			}
			catch (RecitalSQLException e) 
			{
				throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
			}
		}
		else
		{
			try 
			{
				final String cmd = substituteParameters(sql);
				rsql.executeQuery(cmd);
				if(rsql.wasSelect)
				{
					result = new RecitalResultSet (rsql);
					return true;
				}
				else
				{
					result = null;
					return false;
				}
			}
			catch (RecitalSQLException e) 
			{
				throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
			}			
		}
	}

	/**
	 * Runs the given text verbatim. Unlike execute(String), it does no '?' substitution, and the
	 * prepared text is left untouched. The text is not trimmed, so a leading blank before '{'
	 * hides a call.
	 */
	@Override
	public ResultSet executeQuery(String sql) throws SQLException 
	{
		close() ;
		isStoredProcedure = sql.charAt(0) == '{';
		if(isStoredProcedure)
			throw new SQLException ("Recital JDBC driver exception: executeQuery() is invalid on stored procedures, use execute().");
		try 
		{
			rsql.executeQuery(sql);
			final RecitalResultSet set;
			if(rsql.wasSelect)
				result = set = new RecitalResultSet (rsql);
			else
			{
				set = null;
				result = null;
			}
			return set;
		}
		catch (RecitalSQLException e) 
		{
			throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
		}
	}

	/**
	 * Runs the given text verbatim with no parameter substitution and returns rsql's update count.
	 * As in executeQuery(String), a leading blank before '{' hides a call.
	 */
	@Override
	public int executeUpdate(String sql) throws SQLException 
	{
		close() ;
		isStoredProcedure = sql.charAt(0) == '{';
		if(isStoredProcedure)
			throw new SQLException ("Recital JDBC driver exception: executeUpdate() is invalid on stored procedures, use execute().");
		try 
		{
			rsql.executeUpdate(sql);
			return rsql.getUpdateCount();
		}
		catch (RecitalSQLException e) 
		{
			throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
		}
	}

	/**
	 * Same flow as execute() but on the given text. Unlike the other String overloads, it fills
	 * '?' markers from the bound slots.
	 */
	@Override
	public boolean execute(String sql) throws SQLException 
	{
		close() ;
		isStoredProcedure = sql.charAt(0) == '{';
		if(isStoredProcedure)
		{
			try 
			{
				final String procCall = convertStoredProcedure(sql);
				final String cmd = substituteParameters(procCall);
				rsql.callStoredProcedure(cmd);
				if(rsql.wasSelect)
				{
					result = new RecitalResultSet (rsql);
					return true;
				}
				else
				{
					result = null;
					return false;
				}
			}
			catch (RecitalSQLException e) 
			{
				throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
			}
		}
		else
		{
			try 
			{
				final String cmd = substituteParameters(sql);
				rsql.executeQuery(cmd);
				if(rsql.wasSelect)
				{
					result = new RecitalResultSet (rsql);
					return true;
				}
				else
				{
					result = null;
					return false;
				}
			}
			catch (RecitalSQLException e) 
			{
				throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
			}			
		}
	}

	/**
	 * The key flag is not read; this delegates to execute(String), so '?' markers are still
	 * substituted.
	 */
	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException 
	{
		return execute(sql) ;
	}

	/**
	 * Delegates to execute(String); the index array has no effect.
	 */
	@Override
	public boolean execute(String sql, int[] autoGeneratedKeys)
			throws SQLException 
	{
		return execute(sql) ;
	}

	/**
	 * Delegates to execute(String); the column names have no effect.
	 */
	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException 
	{
		return execute(sql) ;
	}

	/**
	 * Same as executeUpdate(String); the generated-key argument has no effect.
	 */
	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException 
	{
		close() ;
		isStoredProcedure = sql.charAt(0) == '{';
		if(isStoredProcedure)
			throw new SQLException ("Recital JDBC driver exception: executeUpdate() is invalid on stored procedures, use execute().");
		try 
		{
			rsql.executeUpdate(sql);
			return rsql.getUpdateCount();
		}
		catch (RecitalSQLException e) 
		{
			throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
		}
	}

	/**
	 * Same as executeUpdate(String); the column indexes have no effect.
	 */
	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException 
	{
		close() ;
		isStoredProcedure = sql.charAt(0) == '{';
		if(isStoredProcedure)
			throw new SQLException ("Recital JDBC driver exception: executeUpdate() is invalid on stored procedures, use execute().");
		try 
		{
			rsql.executeUpdate(sql);
			return rsql.getUpdateCount();
		}
		catch (RecitalSQLException e) 
		{
			throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
		}
	}

	/**
	 * Same as executeUpdate(String); the column names have no effect.
	 */
	@Override
	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException 
	{
		close() ;
		isStoredProcedure = sql.charAt(0) == '{';
		if(isStoredProcedure)
			throw new SQLException ("Recital JDBC driver exception: executeUpdate() is invalid on stored procedures, use execute().");
		try 
		{
			rsql.executeUpdate(sql);
			return rsql.getUpdateCount();
		}
		catch (RecitalSQLException e) 
		{
			throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
		}
	}

	/**
	 * Resets slots 0 to max_parameters - 1 to unset. After this, any '?' reached by
	 * substituteParameters throws until a value is bound again.
	 */
	@Override
	public void clearParameters() throws SQLException 
	{
		int i;
		for(i=0;i<this.max_parameters;i++)
			this.sql_parameters[i] = null;
		for(i=0;i<this.max_parameters;i++)
			this.sql_parameter_types[i] = -1;
		for(i=0;i<this.max_parameters;i++)
			this.sql_parameter_scale[i] = 0;
	}

	/**
	 * There is no null literal: each SQL type gets a typed placeholder value instead. Number types
	 * become 0, BIT becomes false, and character types become an empty string. Types not listed,
	 * such as TIME or BOOLEAN, throw.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException 
	{
		// Indices are 1-based. Zero, negatives and anything above max_parameters (128 by default)
		// are rejected before any slot is touched.
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		// Index 1 maps to entry 0.
		parameterIndex--;
		switch(sqlType)
		{
		case Types.BIGINT:
			this.sql_parameters[parameterIndex] = "N:0";
			break;
		case Types.BINARY:
			// G has no branch of its own in substituteParameters, so it falls to the default and
			// is spliced as a quoted empty string.
			this.sql_parameters[parameterIndex] = "G:";
			break;
		case Types.BIT:
			this.sql_parameters[parameterIndex] = "L:F";
			break;
		case Types.CHAR:
			this.sql_parameters[parameterIndex] = "C:";
			break;
		case Types.CLOB:
			this.sql_parameters[parameterIndex] = "C:";
			break;
		case Types.DATE:
			// A D tag with no digits is spliced as stod('').
			this.sql_parameters[parameterIndex] = "D:";
			break;
		case Types.DECIMAL:
			this.sql_parameters[parameterIndex] = "N:0";
			break;
		case Types.DOUBLE:
			this.sql_parameters[parameterIndex] = "N:0";
			break;
		case Types.FLOAT:
			this.sql_parameters[parameterIndex] = "N:0";
			break;
		case Types.INTEGER:
			this.sql_parameters[parameterIndex] = "N:0";
			break;
		case Types.LONGVARBINARY:
			this.sql_parameters[parameterIndex] = "G:";
			break;
		case Types.LONGVARCHAR:
			this.sql_parameters[parameterIndex] = "C:";
			break;
		case Types.NUMERIC:
			this.sql_parameters[parameterIndex] = "N:0";
			break;
		case Types.REAL:
			this.sql_parameters[parameterIndex] = "N:0";
			break;
		case Types.SMALLINT:			
			this.sql_parameters[parameterIndex] = "N:0";
			break;			
		case Types.TIMESTAMP:
			// This is the only place that produces the T tag; it is spliced as stot('').
			this.sql_parameters[parameterIndex] = "T:";
			break;
		case Types.TINYINT:
			this.sql_parameters[parameterIndex] = "N:0";
			break;
		case Types.VARBINARY:
			this.sql_parameters[parameterIndex] = "G:";
			break;
		case Types.VARCHAR:
			this.sql_parameters[parameterIndex] = "C:";
			break;
        default:
        	throw new SQLException("Recital JDBC driver exception: unknown SqlType.");
		}
	}

	/**
	 * Stored as L:T or L:F, which substituteParameters writes as .T. or .F.
	 */
	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		this.sql_parameters[parameterIndex] = x ? "L:T" : "L:F";
	}

	/**
	 * The numeric setters store the decimal text from String.valueOf and splice it unquoted, so -5
	 * becomes "N:-5" and then -5.
	 */
	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		this.sql_parameters[parameterIndex] = "N:" + String.valueOf(x);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		this.sql_parameters[parameterIndex] = "N:" + String.valueOf(x);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		this.sql_parameters[parameterIndex] = "N:" + String.valueOf(x);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		this.sql_parameters[parameterIndex] = "N:" + String.valueOf(x);
	}

	/**
	 * String.valueOf can give exponent form: 1.0E10f is stored as "N:1.0E10" and spliced that way.
	 */
	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		this.sql_parameters[parameterIndex] = "N:" + String.valueOf(x);
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		this.sql_parameters[parameterIndex] = "N:" + String.valueOf(x);
	}

	/**
	 * Not part of PreparedStatement; setObject uses it for DECIMAL and NUMERIC.
	 * BigDecimal.toString may use exponent notation, so new BigDecimal("1E+3") is stored as
	 * "N:1E+3". A null x throws NullPointerException.
	 */
	public void setNumeric(int parameterIndex, BigDecimal x) throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		this.sql_parameters[parameterIndex] = "N:" + x.toString();
	}

	/**
	 * The raw string is kept and only quoted at substitution time, by quoteString. A null x is
	 * concatenated as the text null and spliced as the quoted word "null".
	 */
	@Override
	public void setString(int parameterIndex, String x) throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		this.sql_parameters[parameterIndex] = "C:" + x;
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException 
	{
		throw new SQLException("Recital JDBC driver exception: setBytes() is not supported.");
	}

	/**
	 * Drops every '-' from Date.toString(), turning the yyyy-mm-dd form into yyyymmdd.
	 * substituteParameters then wraps it as stod('yyyymmdd').
	 */
	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		final String xs = x.toString();
		String s;
		s = "";
		for(int i=0;i<xs.length();i++)
			if(xs.charAt(i) != '-')
				s = s + xs.charAt(i);
		this.sql_parameters[parameterIndex] = "D:" + s;
	}

	/**
	 * Times are tagged C, so they are spliced as quoted strings in hh:mm:ss form rather than
	 * through a conversion call.
	 */
	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		this.sql_parameters[parameterIndex] = "C:" + x.toString();
	}

	/**
	 * Also tagged C: the Timestamp.toString text is spliced as a quoted string, not through stot.
	 */
	@Override
	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		this.sql_parameters[parameterIndex] = "C:" + x.toString();
	}

	/**
	 * Reads at most length bytes. readNBytes stops early at end of stream, and n is the count
	 * actually read. A negative length makes the array allocation throw
	 * NegativeArraySizeException, which is not caught here.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		try 
		{
			final byte[] buf = new byte[length];
			final int n = x.readNBytes(buf, 0, length);
			// The four-argument String constructor with high byte 0 maps each byte to the char of
			// the same value, 0 to 255, with no charset decoding.
			this.sql_parameters[parameterIndex] = "C:" + (new String(buf, 0, 0, n));
		}
		catch (IOException e) 
		{
			throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
		}
	}

	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException 
	{
		throw new SQLException("Recital JDBC driver exception: setUnicodeStream() is not supported.");
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException 
	{
		throw new SQLException("Recital JDBC driver exception: setBinaryStream() is not supported.");
	}

	/**
	 * Dispatches on targetSqlType to the matching typed setter. x is cast to the wrapper that
	 * setter expects, so a mismatched type throws ClassCastException and a null wrapper throws
	 * NullPointerException on unboxing. Binary types reach setBytes and fail there.
	 */
	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws SQLException 
	{
		switch(targetSqlType)
		{
		case Types.BIGINT:
			this.setLong(parameterIndex, (Long) x);
			break;
		case Types.BINARY:
			this.setBytes(parameterIndex, (byte[]) x);
			break;
		case Types.BIT:
			this.setBoolean(parameterIndex, (Boolean) x);
			break;
		case Types.CHAR:
			this.setString(parameterIndex, (String) x);
			break;
		case Types.DATE:
			this.setDate(parameterIndex, (Date) x);
			break;
		case Types.DECIMAL:
			this.setNumeric(parameterIndex, (BigDecimal) x);
			break;
		case Types.DOUBLE:
			this.setDouble(parameterIndex, (Double) x);
			break;
		case Types.FLOAT:
			this.setFloat(parameterIndex, (Float) x);
			break;
		case Types.INTEGER:
			this.setInt(parameterIndex, (Integer) x);
			break;
		case Types.LONGVARBINARY:
			this.setBytes(parameterIndex, (byte[]) x);
			break;
		case Types.LONGVARCHAR:
			this.setString(parameterIndex, (String) x);
			break;
		case Types.NUMERIC:
			this.setNumeric(parameterIndex, (BigDecimal) x);
			break;
		case Types.REAL:
			this.setFloat(parameterIndex, (Float) x);
			break;
		case Types.SMALLINT:
			// SMALLINT and TINYINT accept any Number and narrow it, so an Integer 300 sent as
			// TINYINT becomes byte 44.
			this.setShort(parameterIndex, ((Number) x).shortValue());
			break;
		case Types.TIME:
			this.setTime(parameterIndex, (Time) x);
			break;
		case Types.TIMESTAMP:
			this.setTimestamp(parameterIndex, (Timestamp) x);
			break;
		case Types.TINYINT:
			this.setByte(parameterIndex, ((Number) x).byteValue());
			break;
		case Types.VARBINARY:
			this.setBytes(parameterIndex, (byte[]) x);
			break;
		case Types.VARCHAR:
			this.setString(parameterIndex, (String) x);
			break;
        default:
        	throw new SQLException("Recital JDBC driver exception: unknown targetSqlType.");
		}
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException 
	{
		// Delegates with scale 0.
		this.setObject(parameterIndex, x, targetSqlType, 0);
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException 
	{
		// Without a target type nothing is bound; this always throws.
		throw new SQLException("Recital JDBC driver exception: setObject() on user defined object types is not supported.");
	}

	/**
	 * An empty warning text from rsql means there is no warning and yields null.
	 */
	@Override
	public final SQLWarning getWarnings() throws SQLException 
	{
		try 
		{
			final String warning = rsql.getWarning();
			return (warning.length() == 0) ? null : new SQLWarning (warning) ;
		} catch (RecitalSQLException e) 
		{
			throw new SQLException("Recital JDBC driver exception:" + '\n' + " " + e.getMessage());
		}
	}

	@Override
	public void clearWarnings() throws SQLException 
	{
		// No-op
	}

	/**
	 * Forwards to rsql, the same object that runs the commands.
	 */
	@Override
	public void cancel() throws SQLException 
	{
		try 
		{
			rsql.cancel();
		} 
		catch (RecitalSQLException e) 
		{
			throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
		}
	}

	@Override
	public void setCursorName(String name) throws SQLException 
	{
		try 
		{
			rsql.setCursorName(name);
		} 
		catch (RecitalSQLException e) 
		{
			throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
		}
	}

	@Override
	public int getUpdateCount() throws SQLException 
	{
		try {
			return rsql.getUpdateCount();
		} 
		catch (RecitalSQLException e) 
		{
			throw new SQLException ("Recital JDBC driver exception: " + e.getMessage());
		}
	}

	@Override
	public int getMaxRows() throws SQLException 
	{
		// max_rows, max_field_size and timeout are held in this object. Their setters accept any
		// int without range checks.
		return max_rows ;
	}

	@Override
	public void setMaxRows(int max) throws SQLException 
	{
		max_rows = max ;
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException 
	{
		throw new SQLException ("No support for escape processing.");
	}
	
	@Override
	public int getQueryTimeout() throws SQLException 
	{
		return timeout  ;
	}

	@Override
	public void setQueryTimeout(int x) throws SQLException 
	{
		timeout = x ;		
	}

	@Override
	public boolean getMoreResults() throws SQLException 
	{
		throw new SQLException ("No support for multiple result sets.");
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException 
	{
		throw new SQLException ("No support for multiple result sets.");
	}

	@Override
	public int getMaxFieldSize() throws SQLException 
	{
		return max_field_size  ;
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException 
	{
		max_field_size = max ;	
	}

	@Override
	public ResultSet getResultSet() throws SQLException 
	{
		// Returns the set created by the last execute, or null after close() or after a
		// non-select.
		return result  ;
	}

	/**
	 * Closes only the current result set, so the statement stays usable. A second call does
	 * nothing because result is already null.
	 */
	@Override
	public void close() throws SQLException 
	{
		if(result != null)
			result.close();
		result = null;
	}

	/**
	 * Rewrites JDBC call escape syntax into a bare procedure call: {call p ?, ?} becomes p(?,?),
	 * {call p(?)} becomes p(?), and {call p} becomes p(). A leading ?= return marker is stripped,
	 * so it takes no parameter slot. Braces and the call keyword are checked, and a malformed call
	 * throws RecitalSQLException.
	 */
	private String convertStoredProcedure (String sql) throws RecitalSQLException
	{
		String s = sql.trim();
		if(s.charAt(0) != '{')
			throw new RecitalSQLException("stored procedure call has invalid syntax");
		if(s.charAt(s.length() - 1) != '}')
			throw new RecitalSQLException("stored procedure call has invalid syntax"); 
		// The '=' must directly follow the '?': {?=call p} passes, but {? = call p} fails the
		// charAt(2) test.
		final boolean hasResult = s.charAt(1) == '?';
		if(hasResult)
		{
			if(s.charAt(2) != '=')
				throw new RecitalSQLException("stored procedure call has invalid syntax");
			s = s.substring(3);
		}
		else
			s = s.substring(1);
		s = s.trim();
		// Needs at least five characters after the prefix. "call " with its trailing space is
		// matched case-insensitively.
		final String call = s.substring(0, 5);
		if(!call.equalsIgnoreCase("call "))
			throw new RecitalSQLException("stored procedure call has invalid syntax");
		s = s.substring(5, s.length());
		boolean addedBracket = false;
		String cmd = "";		
		s = s.trim();
		boolean hasBracket = false;
		// The first space, or the closing brace, opens a bracket if none exists yet. Every space
		// is then dropped, and an explicit '(' suppresses the added one.
		for(int i=0;i<s.length();i++)
		{
			if(s.charAt(i) == ' ')
			{
				if(!addedBracket)
					cmd = cmd + "(";
				addedBracket = true;
			}
			else if(s.charAt(i) == '}')
			{
				if(!addedBracket)
					cmd = cmd + "(";
				addedBracket = true;
			}
			else if(s.charAt(i) == '(')
			{
				hasBracket = true;
				addedBracket = true;
				cmd = cmd + s.charAt(i);
			}
			else 
				cmd = cmd + s.charAt(i);				
		}
		// If a bracket was added, a matching ')' is appended. When the caller wrote '('
		// themselves, their own ')' is already in cmd.
		if(!hasBracket)
			cmd = cmd + ")";
		return(cmd);
	}
	
	/**
	 * Picks delimiters the value does not contain: double quotes by default, single quotes when
	 * the value has a double quote but no single quote. With both kinds present it stays
	 * double-quoted and splits at each double quote, so He said "hi" it's becomes "He said
	 * "+'"'+"hi"+'"'+" it's".
	 */
	private static String quoteString(String v)
	{
		if(v.indexOf('"') < 0)
			return "\"" + v + "\"";
		if(v.indexOf('\'') < 0)
			return "'" + v + "'";
		return "\"" + v.replace("\"", "\"+'\"'+\"") + "\"";
	}

	/**
	 * Fills each '?' left to right from slots 0, 1, 2 and so on, up to max_parameters markers.
	 * Quotes in the text are not considered, so a '?' inside a literal also takes a slot. Slots
	 * beyond the last marker are ignored, and reaching any unset slot throws.
	 */
	private String substituteParameters(String sql) throws SQLException
	{
		int j, i;
		int pos;
		int lastpos;
		String s = "";
		lastpos = 0;
		for(i=0;i<this.max_parameters;i++)
		{
			pos = sql.indexOf('?', lastpos);
			if(pos < 0)
				break;
			for(j=lastpos;j<pos;j++)
				s = s + sql.charAt(j);
			lastpos = pos + 1;
			if(this.sql_parameters[i] == null)
				throw new SQLException ("Recital JDBC driver exception: insufficient parameters given.");
			// Tag N is spliced bare, L between dots, D and T inside stod('...') or stot('...'),
			// and C or any other tag through quoteString. Example: a=? and b=? with "N:5" and
			// "L:T" gives a=5 and b=.T.
			switch(this.sql_parameters[i].charAt(0))
			{
			case 'N':
				s = s + this.sql_parameters[i].substring(2);
				break;
			case 'L':
				s = s + '.'; 
				s = s + this.sql_parameters[i].substring(2); 
				s = s + '.';
				break;
			case 'D':
				s = s + "stod('"; 
				s = s + this.sql_parameters[i].substring(2);
				s = s + "')";
				break;
			case 'T':
				s = s + "stot('"; 
				s = s + this.sql_parameters[i].substring(2);
				s = s + "')";
				break;
			case 'C':
			default:
				s = s + quoteString(this.sql_parameters[i].substring(2));
				break;
			}
		}
		// i stays 0 when no '?' was found, and the text is then returned unchanged. Otherwise the
		// tail after the last replaced marker is copied. If all max_parameters markers were
		// filled, any further '?' is copied as is.
		if(i != 0)
		{
			for(j=lastpos;j<sql.length();j++)
				s = s + sql.charAt(j);
		}
		else
			s = sql;
		return(s);
	}

	/**
	 * Stores the same form as setNumeric, with the same exponent notation and null behavior.
	 */
	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException 
	{
		if(parameterIndex < 1 || parameterIndex > this.max_parameters)
			throw new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
		parameterIndex--;
		this.sql_parameters[parameterIndex] = "N:" + x.toString();
	}

	/**
	 * The fetch tuning and result set type methods always throw.
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException 
	{
		throw new SQLException("RecitalConnection.setCatalog() is not supported.");
	}

	@Override
	public int getFetchDirection() throws SQLException
	{
		throw new SQLException("RecitalConnection.setCatalog() is not supported.");
	}

	@Override
	public void setFetchSize(int rows) throws SQLException 
	{
		throw new SQLException("RecitalConnection.setCatalog() is not supported.");
	}

	@Override
	public int getFetchSize() throws SQLException 
	{
		throw new SQLException("RecitalConnection.setCatalog() is not supported.");
	}

	@Override
	public int getResultSetConcurrency() throws SQLException
	{
		throw new SQLException("RecitalConnection.setCatalog() is not supported.");
	}

	@Override
	public int getResultSetType() throws SQLException
	{
		throw new SQLException("RecitalConnection.setCatalog() is not supported.");
	}

	/**
	 * Batch execution is not offered; each batch method throws.
	 */
	@Override
	public void addBatch(String sql) throws SQLException 
	{
		throw new SQLException("RecitalJDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void clearBatch() throws SQLException 
	{
		throw new SQLException("RecitalJDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public int[] executeBatch() throws SQLException 
	{
		throw new SQLException("RecitalJDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	/**
	 * The constructor does not keep its connection argument, and this always throws.
	 */
	@Override
	public Connection getConnection() throws SQLException 
	{
		throw new SQLException("RecitalJDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException 
	{
		throw new SQLException("RecitalJDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public int getResultSetHoldability() throws SQLException 
	{
		throw new SQLException("RecitalJDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void addBatch() throws SQLException 
	{
		throw new SQLException("RecitalJDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	/**
	 * Binds nothing, so the slot keeps its earlier value or stays unset.
	 */
	@Override
	public void setCharacterStream(int col, Reader reader, int length) {
		// Ignored
	}

	@Override
	public void setRef(int i, Ref ref) throws SQLException 
	{
		throw new SQLException("RecitalJDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setBlob(int i, Blob x) throws SQLException 
	{
		throw new SQLException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setClob(int i, Clob x) throws SQLException 
	{
		throw new SQLException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setArray(int i, Array x) throws SQLException 
	{
		throw new SQLException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException 
	{
		throw new SQLException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	/**
	 * The Calendar variants throw instead of falling back to the two-argument setters.
	 */
	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException 
	{
		throw new SQLException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException 
	{
		throw new SQLException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException 
	{
		throw new SQLException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	/**
	 * typeName is not read; the placeholder depends only on sqlType.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException 
	{
		setNull(parameterIndex, sqlType);
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException 
	{
		throw new SQLException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");		
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		throw new SQLException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	/**
	 * The newer stream, LOB and national-character setters throw SQLFeatureNotSupportedException,
	 * unlike the older setters above, which throw plain SQLException.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader,
			long length) throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setClob(int parameterIndex, Reader reader)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value,
			long length) throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setNClob(int parameterIndex, NClob value)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setNString(int parameterIndex, String value)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setRowId(int parameterIndex, RowId x)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject)
			throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	/**
	 * The closed state is not tracked, so this throws rather than answering.
	 */
	@Override
	public boolean isClosed() throws SQLFeatureNotSupportedException 
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public boolean isPoolable() throws SQLFeatureNotSupportedException 
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLFeatureNotSupportedException 
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	/**
	 * Reports true for any class or interface this object is an instance of, such as
	 * PreparedStatement or Statement.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLClientInfoException 
	{
		return iface.isInstance(this);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLClientInfoException 
	{
		// Returns this object cast to iface, or null instead of throwing when the cast does not
		// apply.
		return iface.isInstance(this) ? iface.cast(this) : null;
	}

	/**
	 * The close-on-completion methods always throw.
	 */
	@Override
	public void closeOnCompletion() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:" + '\n' + " " + "Not supported.");
	}
}
