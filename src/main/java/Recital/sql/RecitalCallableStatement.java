/*
 * Implements the JDBC callable-statement interface on top of the prepared-statement base, with
 * output parameters addressed by position only. registerOutParameter records a SQL type and scale
 * for a 1-based parameter index in inherited per-parameter arrays, and getObject later reads those
 * arrays to pick a typed getter. Each positional getter checks the index against the inherited
 * max_parameters bound, fetches the parameter's value as text through rsql.getParameterString, and
 * converts that text with standard Java parsing, rewrapping any RecitalSQLException as an
 * SQLException. A type must be registered for an index before getObject is called for it.
 * Name-based access, streams, large objects, Calendar variants and typed getObject all throw
 * instead of doing work.
 */
package Recital.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * Positional indexes are 1-based here and are turned into 0-based slots only when the inherited
 * type and scale arrays are touched, so index 1 maps to slot 0 and index max_parameters maps to
 * the last slot.
 */
public class RecitalCallableStatement extends RecitalPreparedStatement implements CallableStatement {

/**
 * Adds no state of its own: the connection, the rsql handle that supplies parameter values, and
 * the command text all go to the prepared-statement constructor, which owns them.
 */
public RecitalCallableStatement(RecitalConnection conn, RecitalSQL rsql, String sqlcmd) {
super(conn, rsql, sqlcmd);
}



/**
 * This block of national-character, character-stream, row id and XML getters throws
 * SQLFeatureNotSupportedException, a subclass of SQLException, so callers catching SQLException
 * also catch these.
 */
public NClob getNClob(String parameterName) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public NClob getNClob(int parameterIndex) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public String getNString(String parameterName) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public String getNString(int parameterIndex) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public Reader getCharacterStream(String parameterName) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public Reader getCharacterStream(int parameterIndex) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public Reader getNCharacterStream(String parameterName) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public Reader getNCharacterStream(int parameterIndex) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}



/**
 * Row id and XML values have no conversion from the parameter text, so both the name and index
 * forms are rejected outright.
 */
public RowId getRowId(String parameterName) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public RowId getRowId(int parameterIndex) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public SQLXML getSQLXML(String parameterName) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public SQLXML getSQLXML(int parameterIndex) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

/**
 * Every name-based setter in this run, covering streams, blobs, clobs, national strings, row ids
 * and XML, throws SQLFeatureNotSupportedException because parameters can only be bound by
 * position.
 */
public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setAsciiStream(String parameterName, InputStream x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setBinaryStream(String parameterName, InputStream x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setBlob(String parameterName, Blob x, long length) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setBlob(String parameterName, InputStream x, long length) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setBlob(String parameterName, InputStream x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setBlob(String parameterName, Blob x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setCharacterStream(String parameterName, Reader x, long length) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setCharacterStream(String parameterName, Reader x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setClob(String parameterName, Reader x, long length) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setClob(String parameterName, Clob x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setClob(String parameterName, Reader x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setNCharacterStream(String parameterName, Reader x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setNClob(String parameterName, Reader x, long length) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setNClob(String parameterName, Reader x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setNClob(String parameterName, NClob x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setNClob(String parameterName, String x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setNString(String parameterName, String x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setRowId(String parameterName, RowId x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public void setSQLXML(String parameterName, SQLXML x) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

/**
 * Stores the type and resets the scale to 0, so a later getObject for DECIMAL or NUMERIC passes
 * scale 0 to getNumeric. Example: registerOutParameter(3, Types.INTEGER) writes Types.INTEGER into
 * slot 2. Index 0 or any index above max_parameters throws before either array is written.
 */
public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters)) {
// Converts to the 0-based slot; the bounds check above runs on the 1-based value, so this
// decrement cannot go below 0.
parameterIndex--;
sql_parameter_types[parameterIndex] = sqlType;
sql_parameter_scale[parameterIndex] = 0;
}
else
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}



/**
 * Behaves the same as the two-argument form; the typeName argument is accepted for the interface
 * but is not stored anywhere, and the scale is again reset to 0.
 */
public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters)) {
parameterIndex--;
sql_parameter_types[parameterIndex] = sqlType;
sql_parameter_scale[parameterIndex] = 0;
}
else
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}



/**
 * The only overload that keeps a caller-chosen scale; getObject passes that scale on when the
 * registered type is DECIMAL or NUMERIC.
 */
public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters)) {
parameterIndex--;
sql_parameter_types[parameterIndex] = sqlType;
sql_parameter_scale[parameterIndex] = scale;
}
else
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}



/**
 * Always answers false without looking at any parameter; it does not read the wasNull field that
 * getString sets.
 */
public boolean wasNull() throws SQLException {
return false;
}



/**
 * Base getter that several other methods call, including getByte and getBytes, so its bounds check
 * and error wrapping carry over to them. A null from the server is returned as null rather than
 * turned into an empty string.
 */
public String getString(int parameterIndex) throws SQLException {
String ret = null;
if((parameterIndex >= 1) && (parameterIndex <= max_parameters))
try {
ret = rsql.getParameterString(parameterIndex);
// Records whether the last positional string read came back null, in a field inherited from the
// base class.
wasNull = ret == null;

}
catch(RecitalSQLException e) {
// The original RecitalSQLException is not kept as the cause; only its message text is copied into
// the new SQLException.
throw
        new SQLException("Recital JDBC driver exception: " + e.getMessage());
}
else
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
return ret;
}




/**
 * Reads the raw text and treats null, the empty string, "0", "F" and "f" as false, with any other
 * text counting as true. Example: "T" or "1" gives true, "0" gives false, and a null value gives
 * false rather than an exception.
 */
public boolean getBoolean(int parameterIndex) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters)) {
String bool;
try {
bool = rsql.getParameterString(parameterIndex);
}
catch(RecitalSQLException e) {
throw
        new SQLException("Recital JDBC driver exception: " + e.getMessage());
}
// The null check comes first so the equals calls after it never run on a null reference.
return((bool != null) && (!bool.equals("")) && (!bool.equals("0")) && (!bool.equals("F")) && (!bool.equals("f")));
}
else {
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}
}



/**
 * Goes through getString, so an out-of-range index is rejected twice with the same message. Null
 * or empty text gives 0; a single character gives that character's code cast to byte, for example
 * "A" gives 65; text of two or more characters, even "12", throws a data-format SQLException.
 */
public byte getByte(int parameterIndex) throws SQLException {
String str;
if((parameterIndex >= 1) && (parameterIndex <= max_parameters)) {
str = getString(parameterIndex);
if((str == null) || (str.length() == 0))
return 0;
else if(str.length() == 1)
return(byte) str.charAt(0);
else
throw
        new SQLException("Data format error: cannot convert string to byte.");
}
else
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}



/**
 * Parses the text as an int and then narrows it to short, so a value outside the short range wraps
 * instead of failing: "70000" parses to 70000 and comes back as 4464. Text that is not a whole
 * number, or a null value, makes Integer.parseInt throw NumberFormatException, which is not
 * wrapped as an SQLException.
 */
public short getShort(int parameterIndex) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters))
try {
return(short) Integer.parseInt(rsql.getParameterString(parameterIndex));
}
catch(RecitalSQLException e) {
throw
        new SQLException("Recital JDBC driver exception: " + e.getMessage());
}
else {
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}
}



/**
 * Integer.parseInt accepts an optional sign and decimal digits only, so text such as "12.0" or "
 * 12" throws NumberFormatException, which propagates unwrapped.
 */
public int getInt(int parameterIndex) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters))
try {
return Integer.parseInt(rsql.getParameterString(parameterIndex));
}
catch(RecitalSQLException e) {
throw
        new SQLException("Recital JDBC driver exception: " + e.getMessage());
}
else {
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}
}



/**
 * Same conversion as getInt but with Long.parseLong, so values up to about 9.2e18 fit. Non-numeric
 * or null text throws NumberFormatException unwrapped.
 */
public long getLong(int parameterIndex) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters))
try {
return Long.parseLong(rsql.getParameterString(parameterIndex));
}
catch(RecitalSQLException e) {
throw
        new SQLException("Recital JDBC driver exception: " + e.getMessage());
}
else {
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}
}



/**
 * The Float constructor parses the text with the rules of Float.parseFloat, which trims
 * surrounding whitespace and accepts forms such as "1.5" or "2e3". The boxed result is unboxed on
 * return. Null text throws NullPointerException and malformed text throws NumberFormatException;
 * neither is turned into an SQLException.
 */
public float getFloat(int parameterIndex) throws SQLException {
Float ret;
if((parameterIndex >= 1) && (parameterIndex <= max_parameters))
try {
ret = new Float(rsql.getParameterString(parameterIndex));
}
catch(RecitalSQLException e) {
throw
        new SQLException("Recital JDBC driver exception: " + e.getMessage());
}
else {
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}
return ret;
}



/**
 * Same pattern as getFloat but with double precision, so "0.1" keeps more digits. Null or
 * malformed text throws the same unchecked exceptions, again without being wrapped.
 */
public double getDouble(int parameterIndex) throws SQLException {
Double ret;
if((parameterIndex >= 1) && (parameterIndex <= max_parameters))
try {
ret = new Double(rsql.getParameterString(parameterIndex));
}
catch(RecitalSQLException e) {
throw
        new SQLException("Recital JDBC driver exception: " + e.getMessage());
}
else {
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}
return ret;
}



/**
 * Builds the result directly from the parameter text, so the BigDecimal keeps the scale that text
 * carries, for example "12.50" yields scale 2. Malformed or null text makes the BigDecimal
 * constructor throw an unchecked exception.
 */
public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters)) {
try {
return new BigDecimal(rsql.getParameterString(parameterIndex));
}
catch(RecitalSQLException e) {
throw
        new SQLException("Recital JDBC driver exception: " + e.getMessage());
}
}
else {
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}
}



/**
 * Single-argument form forwards with scale 0 to the two-argument method above.
 */
public BigDecimal getBigDecimal(int column) throws SQLException {
return getBigDecimal(column,0);
}



/**
 * Returns null when getString reports a null value. Otherwise the characters are copied with the
 * legacy String.getBytes(int, int, byte[], int), which keeps only the low eight bits of each char.
 * The array is sized to the string length plus 10, so for "abc" the result has 13 bytes: 97, 98
 * and 99 followed by ten zero bytes.
 */
public byte[] getBytes(int parameterIndex) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters)) {
String str = getString(parameterIndex);
if(str == null)
return null;
else {
byte[] b = new byte[str.length()+10];
str.getBytes(0, str.length(), b, 0);
return b;
}
}
else
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}



/**
 * Date.valueOf requires the yyyy-[m]m-[d]d form, so "2001-2-3" parses but text in any other layout
 * throws IllegalArgumentException, which is not wrapped as an SQLException.
 */
public Date getDate(int parameterIndex) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters))
try {
return Date.valueOf(rsql.getParameterString(parameterIndex));
}
catch(RecitalSQLException e) {
throw
        new SQLException("Recital JDBC driver exception: " + e.getMessage());
}
else
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}



/**
 * Time.valueOf requires hh:mm:ss, so "10:30" without seconds throws IllegalArgumentException,
 * which propagates unwrapped.
 */
public Time getTime(int parameterIndex) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters))
try {
return Time.valueOf(rsql.getParameterString(parameterIndex));
}
catch(RecitalSQLException e) {
throw
        new SQLException("Recital JDBC driver exception: " + e.getMessage());
}
else {
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}
}



/**
 * Timestamp.valueOf requires yyyy-[m]m-[d]d hh:mm:ss with optional fractional seconds; a date with
 * no time part throws IllegalArgumentException.
 */
public Timestamp getTimestamp(int parameterIndex) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters))
try {
return Timestamp.valueOf(rsql.getParameterString(parameterIndex));
}
catch(RecitalSQLException e) {
throw
        new SQLException("Recital JDBC driver exception: " + e.getMessage());
}
else {
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}
}



/**
 * Chooses a conversion from the type last stored by registerOutParameter for this index, so the
 * value is only as typed as that registration. Example: after registerOutParameter(2,
 * Types.BIGINT), getObject(2) calls getLong(2) and boxes the result as a Long. ARRAY, BLOB, CLOB,
 * DISTINCT, OTHER, REF and any type with no case return null without reading the parameter.
 */
public Object getObject(int parameterIndex) throws SQLException {
if((parameterIndex >= 1) && (parameterIndex <= max_parameters)) {
// Both lookups use the 0-based slot, so these reads match the slot that registerOutParameter wrote
// for the same 1-based index.
int type = sql_parameter_types[parameterIndex - 1];
int scale = sql_parameter_scale[parameterIndex - 1];
switch(type) {
case Types.ARRAY:
return null;
case Types.BIGINT:
return new Long(getLong(parameterIndex));
case Types.BINARY:
return getBytes(parameterIndex);
case Types.BIT:
return new Boolean(getBoolean(parameterIndex));
// DECIMAL and NUMERIC both pass the registered scale through getNumeric to getBigDecimal.
case Types.DECIMAL:
return getNumeric(parameterIndex,scale);
case Types.NUMERIC:
return getNumeric(parameterIndex,scale);
case Types.BLOB:
return null;
case Types.CHAR:
return getString(parameterIndex);
case Types.CLOB:
return null;
case Types.DATE:
return getDate(parameterIndex);
case Types.DISTINCT:
return null;
case Types.DOUBLE:
return new Double(getDouble(parameterIndex));
case Types.FLOAT:
return new Float(getFloat(parameterIndex));
case Types.INTEGER:
return new Integer(getInt(parameterIndex));
case Types.OTHER:
return null;
case Types.REAL:
return new Float(getFloat(parameterIndex));
case Types.REF:
return null;
// SMALLINT is read with getInt and boxed as Integer, so the short-narrowing step in getShort is
// not applied here.
case Types.SMALLINT:
return new Integer(getInt(parameterIndex));
case Types.TIME:
return getTime(parameterIndex);
case Types.TIMESTAMP:
return getTimestamp(parameterIndex);
// TINYINT goes through getByte, so only null, empty or one-character text succeeds, and the result
// is boxed as a Character made from that byte.
case Types.TINYINT:
return new Character((char) getByte(parameterIndex));
case Types.VARBINARY:
return getBytes(parameterIndex);
case Types.VARCHAR:
return getString(parameterIndex);
case Types.LONGVARBINARY:
return getBytes(parameterIndex);
case Types.LONGVARCHAR:
return getString(parameterIndex);
default:
return null;
}
}
else {
throw
        new SQLException("Recital JDBC driver exception: parameterIndex out of bounds.");
}
}




/**
 * Thin alias that forwards both arguments unchanged to getBigDecimal.
 */
public BigDecimal getNumeric(int column,int scale) throws SQLException {
return getBigDecimal(column,scale);
}




/**
 * Resolves the name to a number through findColumn before delegating, so an unknown name throws
 * before any value is read.
 */
public BigDecimal getNumeric(String fieldname,int scale) throws SQLException {
return getBigDecimal(findColumn(fieldname),scale);
}




/**
 * Empty body that takes the index and value and returns without storing anything.
 */
public void setBigDecimal(int parameterIndex, BigDecimal x) {}



/**
 * Asks rsql for the number that goes with the name and treats any result below 1 as not found.
 * Example: a return of 0 raises "Invalid column name: " followed by the name, while a return of 3
 * is passed back unchanged.
 */
public int findColumn(String name) throws SQLException {
int num;
num = rsql.findColumn(name);
if (num < 1)
throw
        new SQLException("Invalid column name: " + name);
return num;
}



/**
 * From here on, the type-map getObject and the ref, blob, clob and array getters reject every call
 * with a plain SQLException, not with the feature-not-supported subclass used near the top of the
 * class.
 */
public Object getObject(int x, Map map) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Ref getRef(int columnIndex) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Blob getBlob(int columnIndex) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Clob getClob(int columnIndex) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Array getArray(int columnIndex) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}




/**
 * The Calendar variants throw rather than falling back to the plain getDate, getTime or
 * getTimestamp without a Calendar.
 */
public Date getDate(int columnIndex, Calendar cal) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}




public Time getTime(int columnIndex, Calendar cal) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}




public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



/**
 * Name-based registration throws, so only positional indexes ever reach the type and scale arrays
 * that getObject depends on.
 */
public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}




/**
 * URL values are rejected by position as well as by name, since nothing in this class converts
 * parameter text to a URL.
 */
public URL getURL(int columnIndex) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



/**
 * This run of name-based setters, from URL through Calendar-aware timestamps, throws a plain
 * SQLException because the class binds values only by index.
 */
public void setURL(String parameterName, URL x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setNull(String parameterName, int sqlType) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setBoolean(String parameterName, boolean x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setByte(String parameterName, byte x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setShort(String parameterName, short x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setInt(String parameterName, int x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setLong(String parameterName, long x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setFloat(String parameterName, float x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setDouble(String parameterName, double x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setString(String parameterName, String x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setBytes(String parameterName, byte[] x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setDate(String parameterName, Date x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setTime(String parameterName, Time x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



/**
 * All three name-based setObject forms throw before looking at the value, the target type or the
 * scale.
 */
public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setObject(String parameterName, Object x) throws SQLException {
throw
        new SQLException("Recital JDBC driver exception:\n Not supported.");
}




public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



/**
 * The typed-null setter by name follows the same rule as the other name-based setters and throws
 * without reading its arguments.
 */
public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



/**
 * Each name-based getter from here to the end throws unconditionally; findColumn is used only by
 * getNumeric(String, int), not by these methods.
 */
public String getString(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public boolean getBoolean(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public byte getByte(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public short getShort(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public int getInt(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public long getLong(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public float getFloat(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public double getDouble(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public byte[] getBytes(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Date getDate(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Time getTime(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Timestamp getTimestamp(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



/**
 * getObject by name throws even when a type has been registered for the matching position, because
 * names are never mapped to indexes here.
 */
public Object getObject(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public BigDecimal getBigDecimal(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Object getObject(String parameterName, Map map) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Ref getRef(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Blob getBlob(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Clob getClob(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Array getArray(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



/**
 * Name plus Calendar getters fail the same way as the positional Calendar getters above.
 */
public Date getDate(String parameterName, Calendar cal) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Time getTime(String parameterName, Calendar cal) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}



/**
 * The last name-based getter; like the others it never calls rsql.
 */
public URL getURL(String parameterName) throws SQLException {
throw new SQLException("Recital JDBC driver exception:\n Not supported.");
}


/**
 * Both typed getObject forms throw SQLFeatureNotSupportedException, so a caller that wants a typed
 * result has to call getObject(int) and cast, which relies on a type having been registered first.
 */
public <T> T getObject(int parameterIndex, Class<T> type) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

public <T> T getObject(String parameterName, Class<T> type) throws SQLFeatureNotSupportedException {throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");}

}
