/*
 * Exercises the Recital JDBC driver through DriverManager and the java.sql interfaces. It covers
 * connecting by URL or by Properties, catalogs, plain, prepared and callable statements, metadata,
 * transactions, updatable result sets and packet logging. The server is started once, before any
 * test runs, and the driver class is loaded so that DriverManager can find it. Each test creates
 * tables under its own names.
 */
package jdbc;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The JDBC driver, loaded and used as its users do, against the stand-in.
 */
class JdbcTest
{
    /**
     * Settings are KEY=VALUE pairs after the jdbc:recital: prefix, separated by semicolons; other
     * tests append to this string.
     */
    static final String URL = "jdbc:recital:SERVERNAME=localhost;USERNAME=recital;PASSWORD=recital;LOGGING=false";

    @BeforeAll
    static void load() throws Exception
    {
        StandInServer.start();
        // Loading the class by name lets the driver register itself with DriverManager, as JDBC
        // drivers do when their class initializes.
        Class.forName("Recital.sql.RecitalDriver");
    }

    private static Connection connect() throws SQLException
    {
        return DriverManager.getConnection(URL);
    }

    @Test
    void connectsWithAUrlAndWithPropertiesAndCloses() throws Exception
    {
        Connection url = connect();
        assertNotSame(System.out, System.err, "stdout and stderr go to a debugging file only when it is asked for");
        assertFalse(url.isClosed());
        assertFalse(url.isReadOnly());
        url.close();
        assertTrue(url.isClosed());
        // A second close on a connection that is already closed is expected not to throw.
        url.close();

        Properties info = new Properties();
        info.setProperty("servername", "localhost");
        info.setProperty("username", "recital");
        info.setProperty("password", "recital");
        info.setProperty("database", "jp_db");
        // With nothing after the prefix, every setting comes from the Properties, whose keys here
        // are lower case; the database name is reported back upper-cased.
        Connection properties = DriverManager.getConnection("jdbc:recital:", info);
        assertFalse(properties.isClosed());
        assertEquals("JP_DB", database(properties));
        properties.close();
    }

    private static String database(Connection c) throws SQLException
    {
        // JDBC escape syntax for a function call; the result is parameter 1 and may be padded,
        // hence the trim.
        CallableStatement call = c.prepareCall("{?= call DATABASE}");
        call.execute();
        return call.getString(1).trim();
    }

    @Test
    void aCatalogIsOpenedByItsName() throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL + ";DATABASE=jc_db"))
        {
            assertEquals("JC_DB", database(c));
            c.getMetaData().getTables("", null, "J_NONE", null);
            assertEquals("JC_DB", database(c), "a look-up in no catalog gives the open database back");
            // Naming another catalog finds nothing for J_NONE, and the next check shows that the
            // open database is unchanged afterwards.
            assertFalse(c.getMetaData().getTables("jc_other", null, "J_NONE", null).next());
            assertEquals("JC_DB", database(c));
        }
    }

    @Test
    void aRefusedLoginGivesItsReason()
    {
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("jdbc:recital:SERVERNAME=localhost;USERNAME=recital;PASSWORD=wrong;LOGGING=false"));
        // The message is expected to carry the server's reason for the refusal, not only a general
        // failure.
        assertTrue(e.getMessage().contains("Invalid username or password"), e.getMessage());
    }

    @Test
    void statementsQueryUpdateAndExecute() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("CREATE TABLE j_people (id INT, name VARCHAR(10), born DATE, score DECIMAL(8,2), active BOOLEAN)");
            assertEquals(2, s.executeUpdate("INSERT INTO j_people VALUES (1, 'Ann', DATE '1990-01-02', 12.5, TRUE), (2, 'Bob', NULL, 3, FALSE)"));

            ResultSet rs = s.executeQuery("SELECT * FROM j_people ORDER BY id");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertEquals("Ann", rs.getString("name").trim());
            assertEquals(Date.valueOf("1990-01-02"), rs.getDate("born"));
            // BigDecimal.equals also compares scale, so DECIMAL(8,2) must come back with two
            // decimals: 12.5 as 12.50.
            assertEquals(new BigDecimal("12.50"), rs.getBigDecimal("score"));
            assertTrue(rs.getBoolean("active"));
            assertTrue(rs.next());
            assertNull(rs.getDate("born"));
            assertTrue(rs.wasNull());
            assertFalse(rs.next());
            assertThrows(SQLException.class, () -> rs.findColumn("no_such_column"));

            assertTrue(s.execute("SELECT name FROM j_people"));
            assertNotNull(s.getResultSet());
            // execute gives false for an update, after which there is no result set and the update
            // count is 2, since the UPDATE has no WHERE and changes both rows.
            assertFalse(s.execute("UPDATE j_people SET score = 1"));
            assertNull(s.getResultSet());
            assertEquals(2, s.getUpdateCount());
            assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO no_such_table VALUES (1)"));
        }
    }

    @Test
    void preparedStatementsTakeParameters() throws Exception
    {
        try (Connection c = connect())
        {
            c.createStatement().executeUpdate("CREATE TABLE j_params (id INT, name VARCHAR(10), born DATE, score DECIMAL(8,2))");
            PreparedStatement insert = c.prepareStatement("INSERT INTO j_params VALUES (?, ?, ?, ?)");
            insert.setInt(1, 1);
            // The name holds a single quote, so the driver must pass it through intact; the query
            // below matches on it.
            insert.setString(2, "O'Neil");
            insert.setDate(3, Date.valueOf("2000-02-03"));
            insert.setNull(4, Types.NUMERIC);
            assertEquals(1, insert.executeUpdate());

            PreparedStatement query = c.prepareStatement("SELECT name, born FROM j_params WHERE id = ? AND name = ?");
            query.setInt(1, 1);
            query.setString(2, "O'Neil");
            ResultSet rs = query.executeQuery();
            assertTrue(rs.next());
            assertEquals("O'Neil", rs.getString(1).trim());
            assertEquals(Date.valueOf("2000-02-03"), rs.getDate(2));

            PreparedStatement missing = c.prepareStatement("SELECT name FROM j_params WHERE id = ?");
            // The one parameter is never set, so executing is expected to fail.
            assertThrows(SQLException.class, missing::executeQuery);

            // Parameters 3 and 4 are not set again, so this insert relies on them keeping the
            // first row's values.
            insert.setObject(1, (byte) 2, Types.TINYINT);
            // Only the first 3 bytes of the stream count, so the name stored is Ray.
            insert.setAsciiStream(2, new java.io.ByteArrayInputStream("Ray and more".getBytes()), 3);
            insert.executeUpdate();
            ResultSet ray = c.createStatement().executeQuery("SELECT name FROM j_params WHERE id = 2");
            assertTrue(ray.next());
            assertEquals("Ray", ray.getString(1).trim());
        }
    }

    @Test
    void aCallableStatementGivesItsResultParameter() throws Exception
    {
        try (Connection c = connect())
        {
            // The escape has blanks before the brace and before call, which the driver is expected
            // to accept; parameter 1 is both the argument and the registered result.
            CallableStatement call = c.prepareCall(" { call UPPER(?)}");
            call.setString(1, "abc");
            call.registerOutParameter(1, Types.VARCHAR);
            // execute is false because the call gives a value, not a result set.
            assertFalse(call.execute());
            assertEquals("ABC", call.getString(1));
            assertThrows(SQLException.class, () -> call.getString(2));
        }
    }

    @Test
    void aProcedureThatReturnsRowsGivesThemAsAResultSet() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("CREATE TABLE j_proc (id INT, name VARCHAR(10))");
            s.executeUpdate("INSERT INTO j_proc VALUES (1, 'one'), (2, 'two'), (3, 'three')");
            // H2's CREATE ALIAS with Java source defines j_upto, which returns the rows with id up
            // to n; H2 supplies the Connection argument itself, so callers pass only n.
            s.executeUpdate("CREATE ALIAS j_upto AS 'ResultSet upto(Connection c, int n) throws SQLException {"
                + " PreparedStatement ps = c.prepareStatement(\"SELECT * FROM j_proc WHERE id <= ? ORDER BY id\"); ps.setInt(1, n); return ps.executeQuery(); }'");

            // A statement starting with recital is expected to run j_upto and give its rows as a
            // result set, so execute returns true.
            assertTrue(s.execute("recital j_upto(2)"));
            ResultSet rs = s.getResultSet();
            assertTrue(rs.next());
            assertEquals(1, rs.getInt("id"));
            assertTrue(rs.next());
            assertEquals("two", rs.getString(2).trim());
            assertFalse(rs.next());

            CallableStatement call = c.prepareCall("{call j_upto(?)}");
            call.setInt(1, 3);
            assertTrue(call.execute());
            ResultSet rows = call.getResultSet();
            for (int id = 1; id <= 3; id++)
            {
                assertTrue(rows.next());
                assertEquals(id, rows.getInt(1));
            }
            assertFalse(rows.next());
        }
    }

    @Test
    void resultSetAndDatabaseMetaData() throws Exception
    {
        try (Connection c = connect())
        {
            c.createStatement().executeUpdate("CREATE TABLE j_meta (id INT PRIMARY KEY, name VARCHAR(10))");
            c.createStatement().executeUpdate("CREATE UNIQUE INDEX j_meta_name ON j_meta (name)");
            ResultSetMetaData md = c.createStatement().executeQuery("SELECT id, name FROM j_meta").getMetaData();
            assertEquals(2, md.getColumnCount());
            assertEquals("NAME", md.getColumnName(2));
            // The query's metadata reports the VARCHAR column as CHAR and the INT column as
            // NUMERIC, while getColumns below reports VARCHAR for the same column.
            assertEquals(Types.CHAR, md.getColumnType(2));
            assertEquals(Types.NUMERIC, md.getColumnType(1));
            assertEquals(10, md.getColumnDisplaySize(2));

            DatabaseMetaData dm = c.getMetaData();
            assertEquals("Recital", dm.getDriverName());
            assertEquals("3.0", dm.getDriverVersion());
            assertEquals(255, dm.getMaxColumnsInTable());
            assertEquals(".", dm.getCatalogSeparator());

            // A null catalog and a null schema do not narrow the search, per JDBC, so only the
            // name pattern selects.
            ResultSet tables = dm.getTables(null, null, "J_META", null);
            assertTrue(tables.next());
            assertEquals("TABLE", tables.getString("TABLE_TYPE"));
            ResultSet columns = dm.getColumns(null, null, "J_META", "NAME");
            assertTrue(columns.next());
            assertEquals(Types.VARCHAR, columns.getInt("DATA_TYPE"));
            assertEquals(10, columns.getInt("COLUMN_SIZE"));
            ResultSet keys = dm.getPrimaryKeys(null, null, "J_META");
            assertTrue(keys.next());
            assertEquals("ID", keys.getString("COLUMN_NAME"));
            // unique true asks only for unique indexes and approximate false asks for exact
            // values; the UNIQUE INDEX on name or the primary key gives at least one row.
            ResultSet index = dm.getIndexInfo(null, null, "J_META", true, false);
            assertTrue(index.next());
            c.createStatement().executeUpdate("CREATE TABLE j_authors (aid INT PRIMARY KEY)");
            c.createStatement().executeUpdate("CREATE TABLE j_titles (tid INT, aid INT REFERENCES j_authors(aid))");
            // Exported keys are columns in other tables that refer to this table's primary key, so
            // J_TITLES.AID is expected.
            ResultSet exported = dm.getExportedKeys(null, null, "J_AUTHORS");
            assertTrue(exported.next());
            assertEquals("J_TITLES", exported.getString("FKTABLE_NAME").trim());
            assertEquals("AID", exported.getString("FKCOLUMN_NAME").trim());
            ResultSet types = dm.getTypeInfo();
            assertTrue(types.next());
            assertEquals("CHARACTER", types.getString("TYPE_NAME"));
        }
    }

    @Test
    void transactionsCommitAndRollBack() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("CREATE TABLE j_tx (id INT)");
            // With autocommit off, the first insert stays uncommitted until rollback drops it;
            // only the second insert is committed.
            c.setAutoCommit(false);
            s.executeUpdate("INSERT INTO j_tx VALUES (1)");
            c.rollback();
            s.executeUpdate("INSERT INTO j_tx VALUES (2)");
            c.commit();
            c.setAutoCommit(true);
        }
        try (Connection other = connect())
        {
            ResultSet rs = other.createStatement().executeQuery("SELECT id FROM j_tx");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
        }
    }

    @Test
    void anUpdatableResultSetUpdatesInsertsAndDeletesRows() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("CREATE TABLE j_rows (id INT, name VARCHAR(10))");
            s.executeUpdate("INSERT INTO j_rows VALUES (1, 'one'), (2, 'two')");
            // The result set of a plain statement is expected to accept updates, inserts and
            // deletes.
            ResultSet rs = s.executeQuery("SELECT * FROM j_rows");
            rs.next();
            rs.updateString("name", "uno");
            rs.updateRow();
            rs.moveToInsertRow();
            rs.updateInt(1, 3);
            rs.updateString(2, "three");
            rs.insertRow();
            // absolute(2) moves to the query's second row, two, which is the row deleted.
            rs.absolute(2);
            rs.deleteRow();
            rs.close();

            // After the update, insert and delete, ids 1 and 3 remain, and id 1 now has the name
            // uno.
            ResultSet after = s.executeQuery("SELECT id, name FROM j_rows ORDER BY id");
            assertTrue(after.next());
            assertEquals("uno", after.getString(2).trim());
            assertTrue(after.next());
            assertEquals(3, after.getInt(1));
            assertFalse(after.next());
        }
    }

    @Test
    void loggingWritesThePacketLog(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception
    {
        // The file name holds a #, so the LOGFILE value must reach the file system unaltered for
        // the file to be found.
        Path log = dir.resolve("jdbc#1.log");
        Connection c = DriverManager.getConnection("jdbc:recital:SERVERNAME=localhost;USERNAME=recital;PASSWORD=recital;LOGGING=true;LOGFILE=" + log);
        c.close();
        String text = Files.readString(log);
        assertTrue(text.contains("PKT_TYPE_START"), text);
    }
}
