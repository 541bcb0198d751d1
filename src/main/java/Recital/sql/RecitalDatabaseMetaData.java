/*
 * Answers JDBC metadata questions in three ways: capability flags and terms are fixed constants,
 * names, limits and catalogue look-ups are forwarded to one RecitalSQL object, and a small group
 * of newer features throws SQLFeatureNotSupportedException. Each forwarding call that catches
 * RecitalSQLException rethrows a plain SQLException built from the prefix "Recital JDBC driver
 * exception: " and the caught message, so only the message text reaches the caller. The only state
 * is the RecitalSQL reference, so every answer that comes from it is read again on each call and
 * follows the connection's current state.
 */
package Recital.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * JDBC DatabaseMetaData: names, versions and limits come from RecitalSQL, and the look-ups are
 * the SQL queries that RecitalSQL sends to the server's SYS... tables.
 */
public class RecitalDatabaseMetaData implements DatabaseMetaData
{
    /**
     * The object every forwarding method calls; it is assigned only in the constructor, so all
     * answers come from the same RecitalSQL for this object's whole life.
     */
    private RecitalSQL rsql;

    /**
     * No null check is made here, so a null argument is accepted and fails with a
     * NullPointerException only at the first method that calls through it.
     */
    public RecitalDatabaseMetaData(RecitalSQL rsql)
    {
        this.rsql = rsql;
    }

    /**
     * False tells tools not to assume that every procedure getProcedures lists can be called by
     * the current user.
     */
    @Override
    public boolean allProceduresAreCallable() throws SQLException
    {
        return false;
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException
    {
        return true;
    }

    /**
     * These getters call RecitalSQL without a try block, so none of them converts a
     * RecitalSQLException the way the limit and look-up methods do.
     */
    @Override
    public String getURL() throws SQLException
    {
        return rsql.getURL();
    }

    @Override
    public String getUserName() throws SQLException
    {
        return rsql.getUserName();
    }

    /**
     * Read from RecitalSQL on each call, so a change to the connection's read-only setting shows
     * up here at once.
     */
    @Override
    public boolean isReadOnly() throws SQLException
    {
        return rsql.getReadOnly();
    }

    /**
     * Of the four null-ordering answers only nullsAreSortedLow is true, meaning nulls sort as the
     * smallest value: first in an ascending ORDER BY and last in a descending one.
     */
    @Override
    public boolean nullsAreSortedHigh() throws SQLException
    {
        return false;
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException
    {
        return true;
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException
    {
        return false;
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException
    {
        return false;
    }

    @Override
    public String getDatabaseProductName() throws SQLException
    {
        return rsql.getProductName();
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException
    {
        return rsql.getProductVersion();
    }

    @Override
    public String getDriverName() throws SQLException
    {
        return rsql.getDriverName();
    }

    /**
     * The string comes from RecitalSQL, while the numeric major and minor versions below are
     * constants, so the two are not derived from each other.
     */
    @Override
    public String getDriverVersion() throws SQLException
    {
        return rsql.getDriverVersion();
    }

    /**
     * Fixed at 2.0 rather than parsed from getDriverVersion; changing one of them leaves the other
     * as it was.
     */
    @Override
    public int getDriverMajorVersion()
    {
        return 2;
    }

    @Override
    public int getDriverMinorVersion()
    {
        return 0;
    }

    @Override
    public boolean usesLocalFiles() throws SQLException
    {
        return false;
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException
    {
        return true;
    }

    /**
     * Unquoted identifiers are accepted in any case and stored in upper case, so a table created
     * as "Orders" is reported by the look-ups as ORDERS; all the quoted-identifier flags below are
     * false.
     */
    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException
    {
        return true;
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException
    {
        return true;
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException
    {
        return false;
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
    {
        return false;
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
    {
        return false;
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
    {
        return false;
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
    {
        return false;
    }

    /**
     * A single space is the JDBC signal that identifier quoting is not supported, so tools that
     * read it will emit names without quotes.
     */
    @Override
    public String getIdentifierQuoteString() throws SQLException
    {
        return " ";
    }

    /**
     * Each of these lists is empty, so tools find no extra keywords or function names to offer
     * beyond their own defaults.
     */
    @Override
    public String getSQLKeywords() throws SQLException
    {
        return "";
    }

    @Override
    public String getNumericFunctions() throws SQLException
    {
        return "";
    }

    @Override
    public String getStringFunctions() throws SQLException
    {
        return "";
    }

    @Override
    public String getSystemFunctions() throws SQLException
    {
        return "";
    }

    @Override
    public String getTimeDateFunctions() throws SQLException
    {
        return "";
    }

    /**
     * The backslash is the escape callers put before _ or % in the pattern arguments of the
     * look-ups, for example "MY\_TABLE" to ask for a literal underscore instead of any single
     * character.
     */
    @Override
    public String getSearchStringEscape() throws SQLException
    {
        return "\\";
    }

    /**
     * The underscore is reported as the only character allowed in unquoted names besides letters
     * and digits.
     */
    @Override
    public String getExtraNameCharacters() throws SQLException
    {
        return "_";
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException
    {
        return true;
    }

    /**
     * True means an expression such as 1 + NULL evaluates to NULL.
     */
    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsConvert() throws SQLException
    {
        return false;
    }

    /**
     * Returns false for every pair of type codes, which agrees with the no-argument
     * supportsConvert above.
     */
    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException
    {
        return true;
    }

    /**
     * False means a correlation name is not required to differ from the table names in the
     * statement.
     */
    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsGroupBy() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException
    {
        return true;
    }

    /**
     * The grammar answers claim the minimum and core levels and ANSI-92 entry level only;
     * extended, intermediate and full levels are all reported as absent.
     */
    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException
    {
        return false;
    }

    /**
     * Together with the two answers below this describes left and right outer joins without FULL
     * OUTER JOIN.
     */
    @Override
    public boolean supportsOuterJoins() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException
    {
        return true;
    }

    /**
     * A catalog is called "database", comes before the table in a qualified name because
     * isCatalogAtStart is true, and is joined to it with the separator RecitalSQL supplies.
     */
    @Override
    public String getSchemaTerm() throws SQLException
    {
        return "schema";
    }

    @Override
    public String getProcedureTerm() throws SQLException
    {
        return "procedure";
    }

    @Override
    public String getCatalogTerm() throws SQLException
    {
        return "database";
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException
    {
        return true;
    }

    /**
     * Asked of RecitalSQL on every call; a RecitalSQLException there becomes a SQLException
     * carrying the same message after the driver prefix.
     */
    @Override
    public String getCatalogSeparator() throws SQLException
    {
        try
        {
            return rsql.getCatalogSeparator();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    /**
     * Schema names are reported as usable in no kind of statement, while catalog names are
     * reported for data manipulation and table definitions only.
     */
    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
    {
        return false;
    }

    /**
     * With positioned delete, positioned update and SELECT FOR UPDATE all false, tools must change
     * rows through key-based statements rather than through a cursor.
     */
    @Override
    public boolean supportsPositionedDelete() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsUnion() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsUnionAll() throws SQLException
    {
        return true;
    }

    /**
     * All four are false, so statements and cursors are reported as closed by a commit or
     * rollback, which matches the CLOSE_CURSORS_AT_COMMIT holdability reported further down.
     */
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException
    {
        return false;
    }

    /**
     * Each limit here is asked of RecitalSQL on every call and returned unchanged; under the JDBC
     * contract a value of 0 means no limit or unknown.
     */
    @Override
    public int getMaxBinaryLiteralLength() throws SQLException
    {
        try
        {
            return rsql.getMaxBinaryLiteralLength();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException
    {
        try
        {
            return rsql.getMaxCharLiteralLength();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException
    {
        try
        {
            return rsql.getMaxColumnNameLength();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException
    {
        try
        {
            return rsql.getMaxColumnsInGroupBy();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException
    {
        try
        {
            return rsql.getMaxColumnsInIndex();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException
    {
        try
        {
            return rsql.getMaxColumnsInOrderBy();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException
    {
        try
        {
            return rsql.getMaxColumnsInSelect();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException
    {
        try
        {
            return rsql.getMaxColumnsInTable();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    /**
     * The connection limit comes from the same RecitalSQL object, so it reflects whatever that
     * object reports at the moment of the call.
     */
    @Override
    public int getMaxConnections() throws SQLException
    {
        try
        {
            return rsql.getMaxConnections();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException
    {
        try
        {
            return rsql.getMaxCursorNameLength();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxIndexLength() throws SQLException
    {
        try
        {
            return rsql.getMaxIndexLength();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException
    {
        try
        {
            return rsql.getMaxSchemaNameLength();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException
    {
        try
        {
            return rsql.getMaxProcedureNameLength();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException
    {
        try
        {
            return rsql.getMaxCatalogNameLength();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxRowSize() throws SQLException
    {
        try
        {
            return rsql.getMaxRowSize();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    /**
     * A boolean answer that is still asked of RecitalSQL and wrapped in the same exception
     * conversion as the numeric limits.
     */
    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
    {
        try
        {
            return rsql.doesMaxRowSizeIncludeBlobs();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxStatementLength() throws SQLException
    {
        try
        {
            return rsql.getMaxStatementLength();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxStatements() throws SQLException
    {
        try
        {
            return rsql.getMaxStatements();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxTableNameLength() throws SQLException
    {
        try
        {
            return rsql.getMaxTableNameLength();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException
    {
        try
        {
            return rsql.getMaxTablesInSelect();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public int getMaxUserNameLength() throws SQLException
    {
        try
        {
            return rsql.getMaxUserNameLength();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    /**
     * Only REPEATABLE_READ is reported, and the support check below accepts just that level, so a
     * request for TRANSACTION_SERIALIZABLE is answered false even though it is stricter.
     */
    @Override
    public int getDefaultTransactionIsolation() throws SQLException
    {
        return Connection.TRANSACTION_REPEATABLE_READ;
    }

    @Override
    public boolean supportsTransactions() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException
    {
        return level == Connection.TRANSACTION_REPEATABLE_READ;
    }

    /**
     * Data definition and data manipulation may share a transaction, a definition statement does
     * not force a commit, and it is not ignored.
     */
    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException
    {
        return false;
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException
    {
        return false;
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException
    {
        return false;
    }

    /**
     * Each look-up passes its arguments unchanged, nulls and pattern strings included, and returns
     * the ResultSet that RecitalSQL builds; any filtering of catalog or schema is left to
     * RecitalSQL.
     */
    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
    {
        try
        {
            return rsql.getProcedures(catalog, schemaPattern, procedureNamePattern);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
    {
        try
        {
            return rsql.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    /**
     * The types array is forwarded as given, so a null array or an unknown table type is handled
     * entirely inside RecitalSQL.
     */
    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
    {
        try
        {
            return rsql.getTables(catalog, schemaPattern, tableNamePattern, types);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    /**
     * The no-argument form is forwarded to RecitalSQL, whereas the two-argument getSchemas further
     * down always throws.
     */
    @Override
    public ResultSet getSchemas() throws SQLException
    {
        try
        {
            return rsql.getSchemas();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public ResultSet getCatalogs() throws SQLException
    {
        try
        {
            return rsql.getCatalogs();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public ResultSet getTableTypes() throws SQLException
    {
        try
        {
            return rsql.getTableTypes();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    /**
     * Column patterns use the backslash escape that getSearchStringEscape reports when callers
     * need a literal _ or %.
     */
    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        try
        {
            return rsql.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
    {
        try
        {
            return rsql.getColumnPrivileges(catalog, schema, table, columnNamePattern);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        try
        {
            return rsql.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    /**
     * scope and nullable are forwarded unchanged, so their meaning and any range check are decided
     * by RecitalSQL.
     */
    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
    {
        try
        {
            return rsql.getBestRowIdentifier(catalog, schema, table, scope, nullable);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
    {
        try
        {
            return rsql.getVersionColumns(catalog, schema, table);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
    {
        try
        {
            return rsql.getPrimaryKeys(catalog, schema, table);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
    {
        try
        {
            return rsql.getImportedKeys(catalog, schema, table);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
    {
        try
        {
            return rsql.getExportedKeys(catalog, schema, table);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    /**
     * All six names are forwarded in the parent-then-foreign order the interface defines.
     */
    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
    {
        try
        {
            return rsql.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException
    {
        try
        {
            return rsql.getTypeInfo();
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    /**
     * unique and approximate are forwarded as given; this method adds no filtering of its own.
     */
    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
    {
        try
        {
            return rsql.getIndexInfo(catalog, schema, table, unique, approximate);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    /**
     * The test only excludes TYPE_FORWARD_ONLY, so both scrollable types answer true, and so does
     * any other int that is not the forward-only constant.
     */
    @Override
    public boolean supportsResultSetType(int type) throws SQLException
    {
        return type != ResultSet.TYPE_FORWARD_ONLY;
    }

    /**
     * The concurrency argument is ignored: CONCUR_READ_ONLY and CONCUR_UPDATABLE get the same
     * answer as the type check alone.
     */
    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
    {
        return supportsResultSetType(type);
    }

    /**
     * The argument is the result-set type and is ignored by all nine visibility methods: own
     * updates, deletes and inserts are always visible, changes by others never are, and no change
     * is detected row by row.
     */
    @Override
    public boolean ownUpdatesAreVisible(int x) throws SQLException
    {
        return true;
    }

    @Override
    public boolean ownDeletesAreVisible(int x) throws SQLException
    {
        return true;
    }

    @Override
    public boolean ownInsertsAreVisible(int x) throws SQLException
    {
        return true;
    }

    @Override
    public boolean othersUpdatesAreVisible(int x) throws SQLException
    {
        return false;
    }

    @Override
    public boolean othersDeletesAreVisible(int x) throws SQLException
    {
        return false;
    }

    @Override
    public boolean othersInsertsAreVisible(int x) throws SQLException
    {
        return false;
    }

    @Override
    public boolean updatesAreDetected(int x) throws SQLException
    {
        return false;
    }

    @Override
    public boolean deletesAreDetected(int x) throws SQLException
    {
        return false;
    }

    @Override
    public boolean insertsAreDetected(int x) throws SQLException
    {
        return false;
    }

    /**
     * False, so tools that check first will send statements one at a time instead of using
     * addBatch.
     */
    @Override
    public boolean supportsBatchUpdates() throws SQLException
    {
        return false;
    }

    /**
     * Forwarded like the other look-ups, with the types array passed on unchanged.
     */
    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
    {
        try
        {
            return rsql.getUDTs(catalog, schemaPattern, typeNamePattern, types);
        }
        catch (RecitalSQLException e)
        {
            throw new SQLException("Recital JDBC driver exception: " + e.getMessage());
        }
    }

    /**
     * This object keeps only its RecitalSQL, not the Connection that created it, so there is
     * nothing to return and the call always throws.
     */
    @Override
    public Connection getConnection() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
    }

    /**
     * Savepoints, named parameters, multiple open results and generated keys are all reported as
     * unsupported.
     */
    @Override
    public boolean supportsSavepoints() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException
    {
        return false;
    }

    /**
     * These newer look-ups throw SQLFeatureNotSupportedException instead of returning an empty
     * ResultSet, so callers must catch the exception rather than test for no rows.
     */
    @Override
    public ResultSet getSuperTypes(String x, String y, String z) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
    }

    @Override
    public ResultSet getSuperTables(String x, String y, String z) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
    }

    @Override
    public ResultSet getAttributes(String x, String y, String z, String w) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
    }

    /**
     * Only CLOSE_CURSORS_AT_COMMIT is accepted, matching getResultSetHoldability and the commit
     * and rollback answers above.
     */
    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /**
     * Takes the first dot-separated part of the trimmed product version; for example "9.0.4" gives
     * 9, and a first part that is not digits raises a NumberFormatException instead of a
     * SQLException.
     */
    @Override
    public int getDatabaseMajorVersion() throws SQLException
    {
        String[] version = rsql.getProductVersion().trim().split("\\.");
        return Integer.parseInt(version[0]);
    }

    /**
     * Takes the second dot-separated part, so "9.0.4" gives 0; a version string with no dot raises
     * an ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getDatabaseMinorVersion() throws SQLException
    {
        String[] version = rsql.getProductVersion().trim().split("\\.");
        return Integer.parseInt(version[1]);
    }

    /**
     * Fixed at 4.1 regardless of the driver version reported by getDriverMajorVersion and
     * getDriverMinorVersion.
     */
    @Override
    public int getJDBCMajorVersion() throws SQLException
    {
        return 4;
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException
    {
        return 1;
    }

    /**
     * States that SQLSTATE values in this driver's exceptions follow the SQL standard's
     * convention.
     */
    @Override
    public int getSQLStateType() throws SQLException
    {
        return DatabaseMetaData.sqlStateSQL;
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException
    {
        return false;
    }

    /**
     * RowId is reported as unsupported, so tools should not call getRowId on this driver's result
     * sets.
     */
    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException
    {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    /**
     * Unlike the no-argument getSchemas, which is forwarded to RecitalSQL, this filtered form
     * always throws.
     */
    @Override
    public ResultSet getSchemas(String x, String y) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
    {
        return true;
    }

    /**
     * False tells callers that a failed auto-commit is not reported as closing their open result
     * sets.
     */
    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
    {
        return false;
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
    }

    @Override
    public ResultSet getFunctions(String x, String y, String z) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
    }

    @Override
    public ResultSet getFunctionColumns(String x, String y, String z, String w) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
    }

    @Override
    public ResultSet getPseudoColumns(String x, String y, String z, String w) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Recital JDBC driver exception:\n Not supported.");
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        return false;
    }

    /**
     * True for any class or interface this object is an instance of, for example
     * DatabaseMetaData.class or RecitalDatabaseMetaData.class.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this);
    }

    /**
     * Returns this object cast to iface when isWrapperFor would answer true, and null in every
     * other case.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return iface.isInstance(this) ? iface.cast(this) : null;
    }
}
