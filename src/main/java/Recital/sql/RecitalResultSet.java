/*
 * Adapts a record set, reached through a RecitalSQL object, to the JDBC ResultSet interface.
 * Cursor moves and column reads are passed on to RecitalSQL. This class keeps its own flags for
 * the spot before the first row, the insert row, whether the last read was null, and whether it is
 * closed. Most reads start from the column's text and convert it here: numbers go through
 * BigDecimal, dates and timestamps are parsed, and blank text counts as SQL NULL. Updates write
 * column values into RecitalSQL and are saved by updateRow or insertRow, and insertRow needs a
 * moveToInsertRow call before it.
 */
package Recital.sql;

import Recital.RecitalVariable;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * JDBC ResultSet over the record set that its RecitalSQL has open. The cursor starts before the
 * first row; every move and read goes through RecitalSQL, which selects the record set first.
 */
public class RecitalResultSet implements ResultSet
{
    /**
     * Source of every move, read and write; set once by the constructor.
     */
    private RecitalSQL rsql;
    /**
     * Returned by getStatement; it stays null until setStatement is called.
     */
    private Statement statement;
    /**
     * True while the cursor is before the first row, so the next next() calls moveFirst instead of
     * moveNext; RecitalSQL itself has no such position.
     */
    private boolean beforeFirst;
    /**
     * Set by moveToInsertRow and cleared by insertRow or cancelRowUpdates; insertRow refuses to
     * run while it is false.
     */
    private boolean onInsertRow;
    /**
     * Result of the latest getString, getBytes or getValue call, reported by wasNull(); the typed
     * getters all pass through one of these.
     */
    private boolean wasNull;
    /**
     * Set by the first close() so later calls return at once and isClosed() can report it.
     */
    private boolean closed;

    /**
     * The result set starts before the first row, with no statement, not on the insert row and
     * open.
     */
    public RecitalResultSet(RecitalSQL rsql)
    {
        this.rsql = rsql;
        statement = null;
        beforeFirst = true;
        onInsertRow = false;
        wasNull = false;
        closed = false;
    }

    /**
     * Lets the creating statement register itself so getStatement can hand it back.
     */
    public void setStatement(Statement stmt)
    {
        statement = stmt;
    }

    /**
     * Turns a driver-level failure into the SQLException the JDBC interface declares; only the
     * message text is carried over, behind a fixed prefix.
     */
    private static SQLException driverException(RecitalSQLException e)
    {
        return new SQLException("Recital JDBC driver exception: " + e.getMessage());
    }

    /**
     * Builds the exception that every member in the unsupported section throws.
     */
    private static SQLFeatureNotSupportedException notSupported()
    {
        return new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
    }

    //**************************************************************
    //              Moving
    //**************************************************************

    @Override
    public boolean next() throws SQLException
    {
        // The flag is cleared before the move, so even if moveFirst throws, the next call goes on
        // with moveNext; the returned boolean comes straight from RecitalSQL.
        try
        {
            // The first next() goes to the first row; later ones step forward.
            if (beforeFirst)
            {
                beforeFirst = false;
                return rsql.moveFirst();
            }
            return rsql.moveNext();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    /**
     * Moving back from the first row puts RecitalSQL at its beginning-of-file mark, and the getBof
     * check turns that into false, as JDBC expects when the cursor leaves the rows.
     */
    @Override
    public boolean previous() throws SQLException
    {
        // The before-first flag is cleared even when previous() is called from before the first
        // row, so a later next() steps forward from wherever RecitalSQL now stands.
        try
        {
            beforeFirst = false;
            return rsql.movePrevious() && !rsql.getBof();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    /**
     * Clears the before-first flag, so the next next() steps to the second row rather than back to
     * the first.
     */
    @Override
    public boolean first() throws SQLException
    {
        try
        {
            beforeFirst = false;
            return rsql.moveFirst();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    /**
     * Returns moveLast's result, so a set with no rows gives false; the before-first flag is
     * cleared either way.
     */
    @Override
    public boolean last() throws SQLException
    {
        try
        {
            beforeFirst = false;
            return rsql.moveLast();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    /**
     * Absolute positions are reached by jumping to one end and then stepping with relative().
     */
    @Override
    public boolean absolute(int row) throws SQLException
    {
        // Row 1 is the first row and row -1 the last; row 0 goes before the first row.
        if (row == 0)
        {
            beforeFirst();
            return false;
        }
        // Example: row 3 calls first() and then relative(2), reaching row three; row -2 calls
        // last() and then relative(-1), reaching the next to last row. Rows 1 and -1 need no step,
        // and a false from first() or last() means an empty set, so no step is tried.
        boolean found = (row > 0) ? first() : last();
        if (found && row != 1 && row != -1)
            return relative((row > 0) ? row - 1 : row + 1);
        return found;
    }

    /**
     * Moves by a signed count from the current row; like previous(), it reports false when the
     * move ends at the beginning-of-file mark.
     */
    @Override
    public boolean relative(int rows) throws SQLException
    {
        try
        {
            beforeFirst = false;
            // Example: relative(-2) from row 1 goes past the start, so getBof makes the result
            // false even if moveRelative reports success.
            return rsql.moveRelative(rows) && !rsql.getBof();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    /**
     * RecitalSQL has no position before the first row, so the cursor is put on the first row and
     * the flag makes the next next() call moveFirst again instead of stepping to row two.
     */
    @Override
    public void beforeFirst() throws SQLException
    {
        first();
        beforeFirst = true;
    }

    /**
     * last() then next() pushes RecitalSQL past the final row to its end-of-file mark; because
     * last() clears the flag, that next() calls moveNext. On an empty set last() is false and
     * nothing moves.
     */
    @Override
    public void afterLast() throws SQLException
    {
        if (last())
            next();
    }

    /**
     * A set with no rows is never before its first row, as the JDBC contract requires, so the flag
     * alone is not enough.
     */
    @Override
    public boolean isBeforeFirst() throws SQLException
    {
        try
        {
            return beforeFirst && rsql.getRowCount() > 0;
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    /**
     * True only when the cursor has moved at least once, RecitalSQL is at end of file and the set
     * has rows, so an empty set reports false.
     */
    @Override
    public boolean isAfterLast() throws SQLException
    {
        try
        {
            return !beforeFirst && rsql.getEof() && rsql.getRowCount() > 0;
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    /**
     * Returns 0 both before the first row and past the last row; on a row, RecitalSQL's bookmark
     * is used as the row number.
     */
    @Override
    public int getRow() throws SQLException
    {
        try
        {
            if (beforeFirst || rsql.getEof())
                return 0;
            return rsql.getBookmark();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    //**************************************************************
    //              Reading columns
    //**************************************************************

    @Override
    public boolean wasNull() throws SQLException
    {
        // Reflects only the latest column read, so it must be called right after the getter it
        // refers to.
        return wasNull;
    }

    @Override
    public String getString(int columnIndex) throws SQLException
    {
        try
        {
            // Text comes back as RecitalSQL gives it, untrimmed; a blank string here is not null,
            // unlike the numeric and date getters.
            String s = rsql.getString(columnIndex);
            wasNull = (s == null);
            return s;
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    /**
     * The text of a column that is not character data, or null where it is blank.
     */
    private String getValue(int columnIndex) throws SQLException
    {
        // getString has already set wasNull from a real null; it is set again below because blank
        // text also counts as null here.
        String s = getString(columnIndex);
        // Example: "  42 " becomes "42", while "   " or "" becomes null and sets wasNull to true.
        if (s != null && s.trim().length() == 0)
            s = null;
        wasNull = (s == null);
        return (s == null) ? null : s.trim();
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException
    {
        // Example: "T", "true", "TRUE" and "1" give true; "F", "0", "yes" and a blank column give
        // false, and a blank column also sets wasNull.
        String s = getValue(columnIndex);
        return (s != null) && (s.equalsIgnoreCase("True") || s.equalsIgnoreCase("T") || s.equals("1"));
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException
    {
        // A plain narrowing cast from the long value: 300 comes back as 44, because only the low
        // eight bits are kept.
        return (byte) getLong(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) throws SQLException
    {
        // Narrowing cast, so values outside the short range wrap instead of raising an error.
        return (short) getLong(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) throws SQLException
    {
        // Narrowing cast, so values outside the int range wrap instead of raising an error.
        return (int) getLong(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException
    {
        // BigDecimal.longValue drops any fraction, so "12.7" gives 12 and "-3.9" gives -3; a blank
        // column gives 0 with wasNull set.
        BigDecimal d = getBigDecimal(columnIndex);
        return (d == null) ? 0 : d.longValue();
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException
    {
        // Goes through double, so a value too large for float becomes infinity.
        return (float) getDouble(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException
    {
        // A blank column gives 0.0, and wasNull tells it apart from a stored zero.
        BigDecimal d = getBigDecimal(columnIndex);
        return (d == null) ? 0 : d.doubleValue();
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        // The text is already trimmed by getValue, since BigDecimal would reject surrounding
        // spaces.
        String s = getValue(columnIndex);
        try
        {
            // Accepts plain and exponent forms such as "1.5" or "1E3"; anything else is caught
            // below.
            return (s == null) ? null : new BigDecimal(s);
        }
        catch (NumberFormatException e)
        {
            // Example: a column holding "abc" raises this SQLException with that text in the
            // message instead of a NumberFormatException.
            throw new SQLException("Data format error: cannot convert " + s + " to a number.");
        }
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
    {
        BigDecimal d = getBigDecimal(columnIndex);
        // Rounds half up to the given scale: "2.345" with scale 2 gives 2.35 and "2.344" gives
        // 2.34, while "2.3" gives 2.30.
        return (d == null) ? null : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException
    {
        try
        {
            // Bytes are taken as RecitalSQL gives them, with none of the blank-to-null rule the
            // text getters apply.
            byte[] b = rsql.getBytes(columnIndex);
            wasNull = (b == null);
            return b;
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException
    {
        String s = getValue(columnIndex);
        // The trimmed text is parsed by RecitalVariable.stringToDate and only its millisecond
        // value is kept in the java.sql.Date.
        return (s == null) ? null : new Date(RecitalVariable.stringToDate(s).getTime());
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException
    {
        // Reuses the timestamp parsing, so both text forms that getTimestamp accepts also work
        // here, and the millisecond value is carried over as it is.
        Timestamp t = getTimestamp(columnIndex);
        return (t == null) ? null : new Time(t.getTime());
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        String s = getValue(columnIndex);
        if (s == null)
            return null;
        // Exactly 19 characters with a dash at index 4 matches the yyyy-mm-dd hh:mm:ss layout,
        // which Timestamp.valueOf parses directly; a malformed string of that shape raises its
        // IllegalArgumentException.
        if (s.length() == 19 && s.charAt(4) == '-')
            return Timestamp.valueOf(s);
        // Any other text, such as a date with no time part, is left to
        // RecitalVariable.stringToDate.
        return new Timestamp(RecitalVariable.stringToDate(s).getTime());
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException
    {
        try
        {
            // The Java type is chosen by the column's SQL type code from RecitalSQL; colType
            // failures are turned into SQLException below.
            switch (rsql.colType(columnIndex))
            {
                case Types.NUMERIC:
                case Types.DECIMAL:
                    return getBigDecimal(columnIndex);
                case Types.DATE:
                    return getDate(columnIndex);
                case Types.TIMESTAMP:
                    return getTimestamp(columnIndex);
                case Types.BIT:
                    // Comes back as a boxed Boolean, so a blank column gives false, not null.
                    return getBoolean(columnIndex);
                case Types.LONGVARBINARY:
                    return getBytes(columnIndex);
                default:
                    // Every other type code, character columns included, comes back as raw
                    // untrimmed text from getString.
                    return getString(columnIndex);
            }
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException
    {
        // Any value below 1 is treated as not found, since JDBC column numbers start at 1.
        int column = rsql.findColumn(columnLabel);
        if (column < 1)
            throw new SQLException("Recital JDBC driver exception: column not found: " + columnLabel);
        return column;
    }

    /**
     * Each label overload resolves the column with findColumn first, so an unknown label throws
     * before any read happens.
     */
    @Override public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
    @Override public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
    @Override public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
    @Override public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
    @Override public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
    @Override public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
    @Override public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
    @Override public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
    @Override public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
    @Override public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }
    @Override public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }
    @Override public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
    @Override public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
    @Override public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
    @Override public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        // Builds a new metadata object over the same RecitalSQL on every call.
        return new RecitalResultSetMetaData(rsql);
    }

    @Override
    public Statement getStatement() throws SQLException
    {
        return statement;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        // No warnings are ever collected, so this is always null and clearWarnings has nothing to
        // clear.
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException
    {}

    @Override
    public String getCursorName() throws SQLException
    {
        try
        {
            return rsql.getCursorName();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    @Override
    public int getType() throws SQLException
    {
        // Fixed type, whatever RecitalSQL can actually do.
        return ResultSet.TYPE_SCROLL_SENSITIVE;
    }

    @Override
    public int getConcurrency() throws SQLException
    {
        // Fixed concurrency, matching the update methods below that write through to RecitalSQL.
        return ResultSet.CONCUR_UPDATABLE;
    }

    @Override
    public void close() throws SQLException
    {
        // A second close does nothing.
        if (closed)
            return;
        // The flag is set before RecitalSQL is closed, so if that close throws, later calls still
        // return at once and do not try again.
        closed = true;
        try
        {
            rsql.close();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        // Reports only this object's own flag.
        return closed;
    }

    //**************************************************************
    //              Updating
    //**************************************************************

    private void update(int columnIndex, Object x) throws SQLException
    {
        // Every update method ends here, handing the converted value to RecitalSQL for the current
        // row or the row being inserted.
        try
        {
            rsql.setColumnValue(columnIndex, x);
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    @Override
    public void updateRow() throws SQLException
    {
        try
        {
            // Saves the values set by the update methods; insertRow also saves through this call.
            rsql.updateRow();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    @Override
    public void moveToInsertRow() throws SQLException
    {
        try
        {
            // The new row is filled by the updateX methods and saved by insertRow().
            rsql.insertRow();
            // Set only after RecitalSQL has started the new row, so a failure there leaves the
            // flag false and insertRow will refuse.
            onInsertRow = true;
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    @Override
    public void insertRow() throws SQLException
    {
        // Guards against saving without a prior moveToInsertRow.
        if (!onInsertRow)
            throw new SQLException("Recital JDBC driver exception: not on the insert row.");
        // Cleared before saving, so even if updateRow fails, the cursor no longer counts as on the
        // insert row.
        onInsertRow = false;
        updateRow();
    }

    @Override
    public void moveToCurrentRow() throws SQLException
    {
        // Leaving the insert row throws away its values; on an ordinary row this does nothing.
        if (onInsertRow)
            cancelRowUpdates();
    }

    @Override
    public void deleteRow() throws SQLException
    {
        try
        {
            // Deletes the row the cursor stands on; rowDeleted then reports RecitalSQL's deleted
            // flag.
            rsql.deleteRow();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    @Override
    public void cancelRowUpdates() throws SQLException
    {
        try
        {
            // Cleared first, so a failing cancel still takes the cursor off the insert row.
            onInsertRow = false;
            rsql.cancelRowUpdates();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    @Override
    public void refreshRow() throws SQLException
    {
        try
        {
            // Refresh is done by RecitalSQL's moveCurrent on the row the cursor already holds.
            rsql.moveCurrent();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    /**
     * Neither change is tracked, so both methods always return false.
     */
    @Override public boolean rowUpdated() throws SQLException { return false; }
    @Override public boolean rowInserted() throws SQLException { return false; }

    @Override
    public boolean rowDeleted() throws SQLException
    {
        try
        {
            // Reads RecitalSQL's deleted flag for the current row.
            return rsql.getDeleted();
        }
        catch (RecitalSQLException e)
        {
            throw driverException(e);
        }
    }

    /**
     * A null is written as an empty string, which the text-based getters above read back as null.
     */
    @Override public void updateNull(int columnIndex) throws SQLException { update(columnIndex, ""); }
    @Override public void updateBoolean(int columnIndex, boolean x) throws SQLException { update(columnIndex, x); }
    /**
     * Bytes and shorts are widened to Integer, so RecitalSQL sees the same boxed type as
     * updateInt.
     */
    @Override public void updateByte(int columnIndex, byte x) throws SQLException { update(columnIndex, (int) x); }
    @Override public void updateShort(int columnIndex, short x) throws SQLException { update(columnIndex, (int) x); }
    @Override public void updateInt(int columnIndex, int x) throws SQLException { update(columnIndex, x); }
    @Override public void updateLong(int columnIndex, long x) throws SQLException { update(columnIndex, x); }
    /**
     * Widened to Double, so floats reach RecitalSQL the same way as doubles.
     */
    @Override public void updateFloat(int columnIndex, float x) throws SQLException { update(columnIndex, (double) x); }
    @Override public void updateDouble(int columnIndex, double x) throws SQLException { update(columnIndex, x); }
    /**
     * Converted to double, so digits beyond double precision are rounded before they are stored.
     */
    @Override public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { update(columnIndex, x.doubleValue()); }
    @Override public void updateString(int columnIndex, String x) throws SQLException { update(columnIndex, x); }
    @Override public void updateBytes(int columnIndex, byte[] x) throws SQLException { update(columnIndex, x); }
    /**
     * Passed on as a java.util.Date with the same millisecond value.
     */
    @Override public void updateDate(int columnIndex, Date x) throws SQLException { update(columnIndex, new java.util.Date(x.getTime())); }
    @Override public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { update(columnIndex, x); }
    @Override public void updateObject(int columnIndex, Object x) throws SQLException { update(columnIndex, x); }
    /**
     * The scale or length argument is ignored; the value goes through as given.
     */
    @Override public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { update(columnIndex, x); }

    /**
     * Each label overload resolves the column with findColumn first, so an unknown label throws
     * before any value is written.
     */
    @Override public void updateNull(String columnLabel) throws SQLException { updateNull(findColumn(columnLabel)); }
    @Override public void updateBoolean(String columnLabel, boolean x) throws SQLException { updateBoolean(findColumn(columnLabel), x); }
    @Override public void updateByte(String columnLabel, byte x) throws SQLException { updateByte(findColumn(columnLabel), x); }
    @Override public void updateShort(String columnLabel, short x) throws SQLException { updateShort(findColumn(columnLabel), x); }
    @Override public void updateInt(String columnLabel, int x) throws SQLException { updateInt(findColumn(columnLabel), x); }
    @Override public void updateLong(String columnLabel, long x) throws SQLException { updateLong(findColumn(columnLabel), x); }
    @Override public void updateFloat(String columnLabel, float x) throws SQLException { updateFloat(findColumn(columnLabel), x); }
    @Override public void updateDouble(String columnLabel, double x) throws SQLException { updateDouble(findColumn(columnLabel), x); }
    @Override public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { updateBigDecimal(findColumn(columnLabel), x); }
    @Override public void updateString(String columnLabel, String x) throws SQLException { updateString(findColumn(columnLabel), x); }
    @Override public void updateBytes(String columnLabel, byte[] x) throws SQLException { updateBytes(findColumn(columnLabel), x); }
    @Override public void updateDate(String columnLabel, Date x) throws SQLException { updateDate(findColumn(columnLabel), x); }
    @Override public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { updateTimestamp(findColumn(columnLabel), x); }
    @Override public void updateObject(String columnLabel, Object x) throws SQLException { updateObject(findColumn(columnLabel), x); }
    /**
     * The scale or length argument is dropped here as well.
     */
    @Override public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { updateObject(findColumn(columnLabel), x); }

    //**************************************************************
    //              Members that RecitalSQL has nothing for
    //**************************************************************

    @Override public InputStream getAsciiStream(int columnIndex) throws SQLException { throw notSupported(); }
    /**
     * Like the line above, each member in this section throws SQLFeatureNotSupportedException,
     * including the Calendar overloads, the stream getters, isFirst and isLast.
     */
    @Override public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public InputStream getBinaryStream(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public InputStream getAsciiStream(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public InputStream getBinaryStream(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public Reader getCharacterStream(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public Reader getCharacterStream(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public boolean isFirst() throws SQLException { throw notSupported(); }
    @Override public boolean isLast() throws SQLException { throw notSupported(); }
    @Override public void setFetchDirection(int x) throws SQLException { throw notSupported(); }
    @Override public int getFetchDirection() throws SQLException { throw notSupported(); }
    @Override public void setFetchSize(int x) throws SQLException { throw notSupported(); }
    @Override public int getFetchSize() throws SQLException { throw notSupported(); }
    @Override public void updateTime(int columnIndex, Time x) throws SQLException { throw notSupported(); }
    @Override public void updateAsciiStream(int columnIndex, InputStream x, int y) throws SQLException { throw notSupported(); }
    @Override public void updateBinaryStream(int columnIndex, InputStream x, int y) throws SQLException { throw notSupported(); }
    @Override public void updateCharacterStream(int columnIndex, Reader x, int y) throws SQLException { throw notSupported(); }
    @Override public void updateTime(String columnLabel, Time x) throws SQLException { throw notSupported(); }
    @Override public void updateAsciiStream(String columnLabel, InputStream x, int y) throws SQLException { throw notSupported(); }
    @Override public void updateBinaryStream(String columnLabel, InputStream x, int y) throws SQLException { throw notSupported(); }
    @Override public void updateCharacterStream(String columnLabel, Reader x, int y) throws SQLException { throw notSupported(); }
    @Override public Object getObject(int columnIndex, Map<String, Class<?>> x) throws SQLException { throw notSupported(); }
    @Override public Ref getRef(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public Blob getBlob(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public Clob getClob(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public Array getArray(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public Object getObject(String columnLabel, Map<String, Class<?>> x) throws SQLException { throw notSupported(); }
    @Override public Ref getRef(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public Blob getBlob(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public Clob getClob(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public Array getArray(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public Date getDate(int columnIndex, Calendar x) throws SQLException { throw notSupported(); }
    @Override public Date getDate(String columnLabel, Calendar x) throws SQLException { throw notSupported(); }
    @Override public Time getTime(int columnIndex, Calendar x) throws SQLException { throw notSupported(); }
    @Override public Time getTime(String columnLabel, Calendar x) throws SQLException { throw notSupported(); }
    @Override public Timestamp getTimestamp(int columnIndex, Calendar x) throws SQLException { throw notSupported(); }
    @Override public Timestamp getTimestamp(String columnLabel, Calendar x) throws SQLException { throw notSupported(); }
    @Override public URL getURL(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public URL getURL(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public void updateRef(int columnIndex, Ref x) throws SQLException { throw notSupported(); }
    @Override public void updateRef(String columnLabel, Ref x) throws SQLException { throw notSupported(); }
    @Override public void updateBlob(int columnIndex, Blob x) throws SQLException { throw notSupported(); }
    @Override public void updateBlob(String columnLabel, Blob x) throws SQLException { throw notSupported(); }
    @Override public void updateClob(int columnIndex, Clob x) throws SQLException { throw notSupported(); }
    @Override public void updateClob(String columnLabel, Clob x) throws SQLException { throw notSupported(); }
    @Override public void updateArray(int columnIndex, Array x) throws SQLException { throw notSupported(); }
    @Override public void updateArray(String columnLabel, Array x) throws SQLException { throw notSupported(); }
    @Override public RowId getRowId(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public RowId getRowId(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public void updateRowId(int columnIndex, RowId x) throws SQLException { throw notSupported(); }
    @Override public void updateRowId(String columnLabel, RowId x) throws SQLException { throw notSupported(); }
    @Override public int getHoldability() throws SQLException { throw notSupported(); }
    @Override public void updateNString(int columnIndex, String x) throws SQLException { throw notSupported(); }
    @Override public void updateNString(String columnLabel, String x) throws SQLException { throw notSupported(); }
    @Override public void updateNClob(int columnIndex, NClob x) throws SQLException { throw notSupported(); }
    @Override public void updateNClob(String columnLabel, NClob x) throws SQLException { throw notSupported(); }
    @Override public NClob getNClob(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public NClob getNClob(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public SQLXML getSQLXML(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public SQLXML getSQLXML(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw notSupported(); }
    @Override public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw notSupported(); }
    @Override public String getNString(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public String getNString(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public Reader getNCharacterStream(int columnIndex) throws SQLException { throw notSupported(); }
    @Override public Reader getNCharacterStream(String columnLabel) throws SQLException { throw notSupported(); }
    @Override public void updateNCharacterStream(int columnIndex, Reader x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateNCharacterStream(String columnLabel, Reader x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateAsciiStream(int columnIndex, InputStream x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateBinaryStream(int columnIndex, InputStream x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateCharacterStream(int columnIndex, Reader x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateAsciiStream(String columnLabel, InputStream x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateBinaryStream(String columnLabel, InputStream x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateCharacterStream(String columnLabel, Reader x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateBlob(int columnIndex, InputStream x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateBlob(String columnLabel, InputStream x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateClob(int columnIndex, Reader x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateClob(String columnLabel, Reader x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateNClob(int columnIndex, Reader x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateNClob(String columnLabel, Reader x, long y) throws SQLException { throw notSupported(); }
    @Override public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw notSupported(); }
    @Override public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw notSupported(); }
    @Override public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw notSupported(); }
    @Override public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw notSupported(); }
    @Override public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw notSupported(); }
    @Override public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw notSupported(); }
    @Override public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw notSupported(); }
    @Override public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw notSupported(); }
    @Override public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw notSupported(); }
    @Override public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw notSupported(); }
    @Override public void updateClob(int columnIndex, Reader x) throws SQLException { throw notSupported(); }
    @Override public void updateClob(String columnLabel, Reader x) throws SQLException { throw notSupported(); }
    @Override public void updateNClob(int columnIndex, Reader x) throws SQLException { throw notSupported(); }
    @Override public void updateNClob(String columnLabel, Reader x) throws SQLException { throw notSupported(); }
    @Override public <T> T getObject(int columnIndex, Class<T> x) throws SQLException { throw notSupported(); }
    @Override public <T> T getObject(String columnLabel, Class<T> x) throws SQLException { throw notSupported(); }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLClientInfoException
    {
        // True for any interface or class this object is an instance of, such as ResultSet.
        return iface.isInstance(this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLClientInfoException
    {
        // Returns this object cast to the asked type, or null when it is not an instance of it,
        // with no exception.
        return iface.isInstance(this) ? iface.cast(this) : null;
    }
}
