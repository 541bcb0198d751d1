/*
 * Adapts a RecitalSQL object to the JDBC ResultSetMetaData interface. Each metadata query passes
 * its column argument straight to the matching rsql accessor and returns that answer. Any failure
 * from rsql is rethrown as SQLException carrying the original message, so callers only ever see
 * the JDBC exception type. Many methods first hand the column number, or an empty string, to
 * rsql.showTrace before the lookup. The object keeps no state beyond the rsql reference given at
 * construction, so every answer reflects whatever that RecitalSQL reports at call time.
 */
package Recital.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;

//Recital JDBC ResultSetMetaData Implementation

public class RecitalResultSetMetaData 
implements ResultSetMetaData 
{
    /**
     * Every answer is read from this object when asked; nothing is cached here.
     */
    private RecitalSQL rsql;

    /**
     * Takes the RecitalSQL whose current result the other methods describe; the argument is stored
     * without a null check.
     */
    public RecitalResultSetMetaData (RecitalSQL rsql)
    {
        this.rsql = rsql;    
    }

    /**
     * Not part of ResultSetMetaData; it exposes the row count that rsql reports.
     */
    public int getRowCount()
            throws SQLException
    {
        // An empty string is traced because no column applies to a row count.
        rsql.showTrace ("");
        try
        {
            return rsql.getRowCount();
        }
        catch (RecitalSQLException e)
        {
            // Only RecitalSQLException is caught here, and its message gains a "Recital JDBC
            // driver exception: " prefix; the other methods catch every Exception and pass the
            // message through unprefixed.
            throw new SQLException("Recital JDBC driver exception: " + 
                    e.getMessage ());
        }
    }

    //getColumnCount
    @Override
    public int getColumnCount()
            throws SQLException
    {
        rsql.showTrace ("");
        try
        {
            return rsql.getColumnCount();
        }
        catch (Exception e)
        {
            // Catching Exception turns runtime errors from rsql into SQLException as well; only
            // the message is kept and the cause is not attached.
            throw new SQLException(e.getMessage ());
        }
    }

    //isAutoIncrement
    @Override
    public boolean isAutoIncrement(int column)
            throws SQLException 
    {
        // The column predicates skip the trace and forward the column index unchanged; no range
        // check happens here, so a bad index fails inside rsql and surfaces as SQLException.
        try
        {
            return rsql.colIsAutoIncrement(column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //isCaseSensitive
    @Override
    public boolean isCaseSensitive(int column)
            throws SQLException
    {
        try
        {
            return rsql.colIsCaseSensitive (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //isSearchable
    @Override
    public boolean isSearchable(int column)
            throws SQLException
    {
        try
        {
            return rsql.colIsSearchable(column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //isCurrency
    @Override
    public boolean isCurrency(int column)
            throws SQLException
    {
        // No currency detection is done; every column reports false, whatever its type.
        return false;
    }

    //isNullable
    @Override
    public int isNullable(int column)
            throws SQLException
    {
        try
        {
            // Maps the boolean from rsql onto the JDBC constants, so columnNullableUnknown is
            // never returned.
            if (rsql.colIsNullable (column) == false)
                return columnNoNulls;
            else
                return columnNullable;
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //isSigned
    @Override
    public boolean isSigned(int column)
            throws SQLException
    {
        try
        {
            if (rsql.colIsSigned (column) == false)
                return false;
            else
                return true;
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //getColumnDisplaySize
    @Override
    public int getColumnDisplaySize(int column)
            throws SQLException
    {
        // The trace records the requested column as text; for example, column 3 is traced as "3".
        rsql.showTrace (String.valueOf(column));
        try
        {
            return rsql.colDisplaySize (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //getColumnLabel
    @Override
    public String getColumnLabel(int column)
            throws SQLException
    {
        rsql.showTrace (String.valueOf(column));
        try
        {
            return rsql.colLabel (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //getColumnName
    @Override
    public String getColumnName(int column)
            throws SQLException
    {
        rsql.showTrace (String.valueOf(column));
        try
        {
            // colName is called twice, once for the trace and once for the result, so the rsql
            // lookup runs twice on each call.
            rsql.showTrace (rsql.colName (column));
            return rsql.colName (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //getSchemaName
    @Override
    public String getSchemaName(int column)
            throws SQLException
    {
        rsql.showTrace (String.valueOf(column));
        try
        {
            return rsql.colSchemaName (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //getPrecision
    @Override
    public  int getPrecision(int column)
            throws SQLException
    {
        try
        {
            return rsql.colPrecision (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //getScale
    @Override
    public  int getScale(int column)
            throws SQLException
    {
        try
        {
            return rsql.colScale (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //getTableName
    @Override
    public String getTableName(int column)
            throws SQLException
    {
        rsql.showTrace (String.valueOf(column));
        try
        {
            return rsql.colTableName (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //getCatalogName
    @Override
    public String getCatalogName(int column)
            throws SQLException
    {
        rsql.showTrace (String.valueOf(column));
        try
        {
            return rsql.colCatalogName (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //getColumnType
    @Override
    public int getColumnType(int column)
            throws SQLException
    {
        rsql.showTrace (String.valueOf(column));
        try
        {
            return rsql.colType (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //getColumnTypeName
    @Override
    public String getColumnTypeName(int column)
            throws SQLException
    {
        rsql.showTrace (String.valueOf(column));
        try
        {
            return rsql.colTypeName (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //isReadOnly
    @Override
    public boolean isReadOnly(int column)
            throws SQLException
    {
        try
        {
            return rsql.colIsReadOnly (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //isWritable
    @Override
    public boolean isWritable(int column)
            throws SQLException
    {
        try
        {
            return rsql.colIsWritable (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }

    //isDefinitelyWritable
    @Override
    public boolean isDefinitelyWritable(int column)
            throws SQLException
    {
        try
        {
            return rsql.colIsDefinitelyWritable (column);
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage ());
        }
    }
    
    @Override
    public String getColumnClassName(int column)
            throws SQLException
    {
        rsql.showTrace (String.valueOf(column));
        // Always throws after tracing the column number; no class name is ever returned.
        throw new SQLException ("Recital JDBC driver exception:\n" + 
                " Not supported.");
    }

    /**
     * No wrapped implementation is exposed; this object answers for the interfaces it implements.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLClientInfoException 
    {
        // True only when this object is an instance of iface, for example ResultSetMetaData.class
        // or RecitalResultSetMetaData.class.
        return iface.isInstance(this);
    }

    /**
     * Hands back this same object, typed as iface, in exactly the cases where isWrapperFor(iface)
     * is true.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLClientInfoException 
    {
        // Returns null for any other interface, so callers get no exception and must check for null.
        return iface.isInstance(this) ? iface.cast(this) : null;
    }
}
