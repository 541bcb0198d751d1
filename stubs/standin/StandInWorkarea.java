/*
 * Stand-in server (tests and tries only): one open work area, the rows of an H2 query with their
 * record numbers (1, 2, ... in the query's order) and, where the rows come from one table, each
 * row's H2 _ROWID_, so that changes can be written back to that table.
 */
package standin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInWorkarea
{
    /** A SELECT of one table, whose rows can be written back to it where it has no function, DISTINCT or grouping. */
    private static final Pattern ONE_TABLE = Pattern.compile("(?is)\\s*SELECT\\s+(.*?)\\s+FROM\\s+(\\w+)(\\s+(WHERE|ORDER)\\b.*)?\\s*");

    final String kind;        // TABLE, DYNASET or SNAPSHOT
    String alias;
    final String sql;         // the query as the client sent it
    final String table;       // the base table, or "" where there is none
    private final String selectList;
    String order = "";        // ORDER BY of an index tag or of ODBC_ORDERBY, or ""
    String filter = "";       // SETFILTER's expression
    String validation = "";   // SETVALIDATIONRULE's expression
    String cursorName = "";
    final List<Column> columns = new ArrayList<>();
    final List<Object[]> rows = new ArrayList<>();
    final List<Long> rowids = new ArrayList<>();
    int pos = -1;             // index of the current row; -1 before the first, rows.size() past the last

    static final class Column
    {
        String name;
        char type;
        int length;
        int decimals;
    }

    StandInWorkarea(Connection connection, String kind, String sql, String alias) throws SQLException
    {
        this.kind = kind;
        this.sql = sql;
        Matcher m = ONE_TABLE.matcher(sql);
        boolean plain = m.matches() && !m.group(1).contains("(") && !m.group(1).toUpperCase(Locale.ROOT).startsWith("DISTINCT")
                     && (m.group(3) == null || !m.group(3).toUpperCase(Locale.ROOT).matches("(?s).*\\b(GROUP|HAVING|UNION)\\b.*"));
        this.table = (!kind.equals("SNAPSHOT") && plain && isTable(connection, m.group(2))) ? m.group(2).toUpperCase(Locale.ROOT) : "";
        this.selectList = (table.length() > 0) ? m.group(1) : "";
        this.alias = (alias.length() > 0) ? alias : m.matches() ? m.group(2).toUpperCase(Locale.ROOT) : "QUERY";
    }

    private static boolean isTable(Connection connection, String name) throws SQLException
    {
        try (ResultSet rs = connection.getMetaData().getTables(null, connection.getSchema(), name.toUpperCase(Locale.ROOT), new String[] {"TABLE", "BASE TABLE"}))
        {
            return rs.next();
        }
    }

    /**
     * Reads the rows again from H2, with _ROWID_ first where there is a base table.
     */
    void query(Connection connection) throws SQLException
    {
        String q = sql;
        Matcher m = ONE_TABLE.matcher(sql);
        if (table.length() > 0 && m.matches())
        {
            String rest = (m.group(3) == null) ? "" : m.group(3);
            if (order.length() > 0)
                rest = rest.replaceAll("(?is)\\s+ORDER\\s+BY\\b.*", "") + " ORDER BY " + order;
            else if (!rest.toUpperCase(Locale.ROOT).contains("ORDER BY"))
                rest += " ORDER BY _ROWID_";
            q = "SELECT _ROWID_, " + selectList + " FROM " + table + rest;
        }
        else if (order.length() > 0)
            q = "SELECT * FROM (" + sql + ") ORDER BY " + order;
        rows.clear();
        rowids.clear();
        columns.clear();
        try (Statement s = connection.createStatement(); ResultSet rs = s.executeQuery(q))
        {
            ResultSetMetaData md = rs.getMetaData();
            int first = (table.length() > 0) ? 2 : 1;
            for (int i = first; i <= md.getColumnCount(); i++)
                columns.add(column(md, i));
            while (rs.next())
            {
                Object[] row = new Object[columns.size()];
                for (int i = 0; i < row.length; i++)
                    row[i] = StandInEvaluator.normalize(rs.getObject(i + first));
                rows.add(row);
                rowids.add((first == 2) ? rs.getLong(1) : 0L);
            }
        }
    }

    /**
     * Reads one row again from its table, so that a change by another user is seen.
     */
    void reread(Connection connection, int index) throws SQLException
    {
        if (table.length() == 0)
            return;
        try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT " + selectList + " FROM " + table + " WHERE _ROWID_ = ?"))
        {
            ps.setLong(1, rowids.get(index));
            try (ResultSet rs = ps.executeQuery())
            {
                if (rs.next())
                    for (int i = 0; i < columns.size(); i++)
                        rows.get(index)[i] = StandInEvaluator.normalize(rs.getObject(i + 1));
            }
        }
    }

    /**
     * The row as a map of column names to values, for expressions on it.
     */
    java.util.Map<String, Object> row(int index)
    {
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        for (int i = 0; i < columns.size(); i++)
            map.put(columns.get(i).name, rows.get(index)[i]);
        return map;
    }

    /**
     * A value from the client's record buffer as the column's type; blank is null.
     */
    Object value(int column, String text) throws Exception
    {
        Column c = columns.get(column);
        String t = text.trim();
        if (t.length() == 0 && c.type != 'C' && c.type != 'M')
            return null;
        switch (c.type)
        {
            case 'N': return new java.math.BigDecimal(t);
            case 'L': return t.startsWith("T") || t.startsWith("t") || t.startsWith("Y") || t.startsWith("y");
            case 'D': return java.sql.Date.valueOf(t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8));
            case 'T': return java.sql.Timestamp.valueOf(t);
            case 'M': return text;
            default: return text.replaceAll("\\s+$", "");
        }
    }

    /**
     * Writes values to the row's table (UPDATE) or to a new row (INSERT), as parameters; the
     * columns that the table lacks and binary columns are left out. Gives the new row's _ROWID_
     * for an INSERT.
     */
    long write(Connection connection, Object[] values, Long rowid) throws SQLException
    {
        List<String> names = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        java.util.Set<String> tableColumns = new java.util.HashSet<>();
        try (ResultSet rs = connection.getMetaData().getColumns(null, connection.getSchema(), table, null))
        {
            while (rs.next())
                tableColumns.add(rs.getString("COLUMN_NAME").toUpperCase(Locale.ROOT));
        }
        for (int i = 0; i < columns.size(); i++)
            if (columns.get(i).type != 'G' && tableColumns.contains(columns.get(i).name))
            {
                names.add("\"" + columns.get(i).name + "\"");
                params.add(values[i]);
            }
        String sql = (rowid != null)
            ? "UPDATE " + table + " SET " + String.join(" = ?, ", names) + " = ? WHERE _ROWID_ = ?"
            : "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES (" + "?, ".repeat(names.size() - 1) + "?)";
        try (java.sql.PreparedStatement ps = connection.prepareStatement(sql))
        {
            for (int i = 0; i < params.size(); i++)
                ps.setObject(i + 1, params.get(i));
            if (rowid != null)
                ps.setLong(params.size() + 1, rowid);
            ps.executeUpdate();
        }
        if (rowid != null)
            return rowid;
        try (Statement s = connection.createStatement(); ResultSet rs = s.executeQuery("SELECT MAX(_ROWID_) FROM " + table))
        {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static Column column(ResultSetMetaData md, int i) throws SQLException
    {
        Column c = new Column();
        c.name = md.getColumnLabel(i).toUpperCase(Locale.ROOT);
        switch (md.getColumnType(i))
        {
            case Types.CHAR: case Types.VARCHAR: case Types.NCHAR: case Types.NVARCHAR:
                c.type = (md.getPrecision(i) > 254) ? 'M' : 'C';
                c.length = Math.max(1, md.getPrecision(i));
                break;
            case Types.CLOB: case Types.NCLOB: case Types.LONGVARCHAR:
                c.type = 'M';
                break;
            case Types.BLOB: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
                // like a memo, a width of 4: the client keeps 10 bytes for it
                c.type = 'G';
                c.length = 4;
                break;
            case Types.BOOLEAN: case Types.BIT:
                c.type = 'L';
                c.length = 1;
                break;
            case Types.DATE:
                c.type = 'D';
                c.length = 8;
                break;
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                c.type = 'T';
                c.length = 19;
                break;
            default:
                // numbers: the width holds the digits, a sign and the point
                c.type = 'N';
                c.decimals = Math.max(0, Math.min(md.getScale(i), 10));
                c.length = Math.min(Math.max(md.getColumnDisplaySize(i), 1), 20);
                break;
        }
        return c;
    }

    /**
     * FIELDLIST's description of each column: name:length:type:decimals:attributes:description:
     */
    String[] fieldlist()
    {
        String[] list = new String[columns.size()];
        for (int i = 0; i < list.length; i++)
        {
            Column c = columns.get(i);
            list[i] = c.name + ":" + c.length + ":" + c.type + ":" + c.decimals + ":0::";
        }
        return list;
    }

    int recsize()
    {
        int size = 1;
        for (Column c : columns)
            size += c.length;
        return size;
    }

    /**
     * A row's values as the client reads them into its record buffer.
     */
    String[] values(int index)
    {
        Object[] row = rows.get(index);
        String[] values = new String[row.length];
        for (int i = 0; i < row.length; i++)
        {
            Object o = row[i];
            Column c = columns.get(i);
            if (o == null)
                values[i] = "";
            else if (c.type == 'L')
                values[i] = Boolean.TRUE.equals(o) ? "T" : "F";
            else if (c.type == 'D')
                values[i] = o.toString().replace("-", "");
            else if (c.type == 'T')
                values[i] = o.toString().substring(0, 19);
            else if (c.type == 'N')
                values[i] = ((o instanceof java.math.BigDecimal) ? ((java.math.BigDecimal) o).setScale(c.decimals, java.math.RoundingMode.HALF_UP).toPlainString() : o.toString());
            else if (c.type == 'G')
                values[i] = "";
            else
                values[i] = o.toString();
        }
        return values;
    }
}
