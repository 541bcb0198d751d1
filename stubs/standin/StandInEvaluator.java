/*
 * Stand-in server (tests and tries only): the expression evaluator of EVALUATE, STORE and
 * CALLMETHOD. Memory variables and the functions that the client library itself asks for are
 * answered here; any other expression goes to H2 as "SELECT <expr>", with memory variables and
 * string literals as parameters and .T./.F. put in.
 */
package standin;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class StandInEvaluator
{
    private final StandInSession session;
    private java.util.Map<String, Object> row;   // the fields of the row that an expression is on, or null

    StandInEvaluator(StandInSession session)
    {
        this.session = session;
    }

    /**
     * An expression on a row: its field names stand for the row's values.
     */
    Object evaluate(String expression, java.util.Map<String, Object> fields) throws SQLException
    {
        row = fields;
        try
        {
            return evaluate(expression);
        }
        finally
        {
            row = null;
        }
    }

    Object evaluate(String expression) throws SQLException
    {
        String e = expression.trim();
        String key = e.toUpperCase(Locale.ROOT).replace(" ", "");
        if (key.startsWith("M->") && session.memory.containsKey(key.substring(3)))
            return session.memory.get(key.substring(3));
        if (session.memory.containsKey(key))
            return session.memory.get(key);
        switch (key)
        {
            case "ALIAS()": return session.alias();
            case "DATABASE()": return session.database;
            case "GETRESULTSET()": return BigDecimal.valueOf(session.resultset);
            case "MESSAGE()": return session.message;
            case "SQLCNT": return BigDecimal.valueOf(session.sqlcnt);
            case "ERROR()": return BigDecimal.valueOf(session.message.length() > 0 ? 1 : 0);
            case "RLOCK()": return session.lock();
            case "RECNO()": return BigDecimal.valueOf((session.current() == null) ? 0 : session.current().pos + 1);
            case "RECCOUNT()": return BigDecimal.valueOf((session.current() == null) ? 0 : session.current().rows.size());
            default: break;
        }
        if (key.equals("DEFAULT()"))
            return session.folder.getPath() + java.io.File.separator;
        java.util.regex.Matcher write = java.util.regex.Pattern.compile("(?i)OBJECTWRITE\\('\\$?([^']+)',\\s*(\\w+)\\s*,\\s*\\.T\\.\\)").matcher(e);
        if (write.matches() && row != null && row.containsKey(write.group(2).toUpperCase(Locale.ROOT)))
            return session.objectWrite(write.group(1), row.get(write.group(2).toUpperCase(Locale.ROOT)));
        if (key.matches("VERSION\\(\\d*\\)"))
            return "1.0 stand-in";
        if (key.matches("METADATA\\(\\d+\\)"))
            return metadata(Integer.parseInt(key.substring(9, key.length() - 1)));
        List<Object> params = new ArrayList<>();
        String sql = substitute(e, params, true);
        try (PreparedStatement ps = session.connection().prepareStatement("SELECT " + sql))
        {
            for (int i = 0; i < params.size(); i++)
                ps.setObject(i + 1, params.get(i));
            try (ResultSet rs = ps.executeQuery())
            {
                rs.next();
                return normalize(rs.getObject(1));
            }
        }
    }

    /**
     * The stand-in's own names and limits, as RecitalSQL reads them with METADATA(n).
     */
    private String metadata(int n) throws SQLException
    {
        switch (n)
        {
            case 0: return ".";
            case 1: return session.connection().getMetaData().getDatabaseProductName();
            case 2: return session.connection().getMetaData().getDatabaseProductVersion();
            case 8: case 4: case 6: case 7: return "255";
            case 9: return "100";
            case 13: case 14: return "16384";
            case 15: return "100";
            case 17: return "32";
            case 5: return "16";
            default: return "128";
        }
    }

    /**
     * Rewrites an expression or a statement of the server's dialect for H2: "==", ".T." etc. and
     * strings in double quotes become H2's, and, where params is given, memory variables and
     * quoted strings become parameters. With literals false, strings stay text in the SQL.
     */
    String substitute(String text, List<Object> params, boolean literals)
    {
        StringBuilder sb = new StringBuilder();
        int n = text.length();
        for (int i = 0; i < n; )
        {
            char c = text.charAt(i);
            if (c == '\'' || c == '"')
            {
                int j = text.indexOf(c, i + 1);
                if (j < 0)
                    j = n - 1;
                if (literals)
                    sb.append(parameter(params, text.substring(i + 1, j)));
                else
                    // a string in double quotes is H2's in single quotes
                    sb.append('\'').append(text.substring(i + 1, j).replace(c == '"' ? "'" : "\u0000", "''")).append('\'');
                i = j + 1;
            }
            else if (c == '.' && i + 2 < n && Character.isLetter(text.charAt(i + 1)))
            {
                int j = text.indexOf('.', i + 1);
                String word = (j < 0) ? "" : text.substring(i + 1, j).toUpperCase(Locale.ROOT);
                String h2 = word.equals("T") ? "TRUE" : word.equals("F") ? "FALSE"
                          : word.equals("AND") || word.equals("OR") || word.equals("NOT") ? " " + word + " " : null;
                if (h2 == null)
                {
                    sb.append(c);
                    i++;
                }
                else
                {
                    sb.append(h2);
                    i = j + 1;
                }
            }
            else if (c == '=' && i + 1 < n && text.charAt(i + 1) == '=')
            {
                sb.append('=');
                i += 2;
            }
            else if (Character.isLetter(c) || c == '_')
            {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_'))
                    j++;
                String word = text.substring(i, j);
                String name = word.toUpperCase(Locale.ROOT);
                boolean qualified = name.equals("M") && text.startsWith("->", j);
                if (qualified)
                {
                    int k = j + 2;
                    while (k < n && (Character.isLetterOrDigit(text.charAt(k)) || text.charAt(k) == '_'))
                        k++;
                    name = text.substring(j + 2, k).toUpperCase(Locale.ROOT);
                    j = k;
                }
                boolean call = j < n && text.charAt(j) == '(';
                if (params != null && !call && !qualified && row != null && row.containsKey(name))
                    sb.append(parameter(params, row.get(name)));
                else if (params != null && !call && session.memory.containsKey(name))
                    sb.append(parameter(params, session.memory.get(name)));
                else
                    sb.append(qualified ? name : word);
                i = j;
            }
            else
            {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * A parameter for the value, cast to its type so that H2 does not take the other operand's.
     */
    private static String parameter(List<Object> params, Object value)
    {
        params.add(value);
        if (value instanceof BigDecimal)
            return "CAST(? AS DECFLOAT)";
        if (value instanceof Boolean)
            return "CAST(? AS BOOLEAN)";
        if (value instanceof java.sql.Date)
            return "CAST(? AS DATE)";
        if (value instanceof Timestamp)
            return "CAST(? AS TIMESTAMP)";
        return "CAST(? AS VARCHAR)";
    }

    /**
     * H2's value as one of the stand-in's types: String, BigDecimal, Boolean, java.sql.Date or
     * Timestamp.
     */
    static Object normalize(Object o)
    {
        if (o instanceof BigDecimal || o instanceof String || o instanceof Boolean || o instanceof java.sql.Date || o instanceof Timestamp)
            return o;
        if (o instanceof Number)
            return new BigDecimal(o.toString());
        if (o instanceof java.time.LocalDate)
            return java.sql.Date.valueOf((java.time.LocalDate) o);
        if (o instanceof java.time.LocalDateTime)
            return Timestamp.valueOf((java.time.LocalDateTime) o);
        if (o instanceof java.sql.Blob)
            try
            {
                java.sql.Blob blob = (java.sql.Blob) o;
                return blob.getBytes(1, (int) blob.length());
            }
            catch (SQLException e)
            {
                return new byte[0];
            }
        if (o instanceof byte[])
            return o;
        if (o instanceof java.sql.Clob)
            try
            {
                java.sql.Clob clob = (java.sql.Clob) o;
                return clob.getSubString(1, (int) clob.length());
            }
            catch (SQLException e)
            {
                return "";
            }
        return (o == null) ? null : o.toString();
    }

    /**
     * A value in the "type:value" form that the client reads (C, N, L as T/F, D as yyyymmdd, T);
     * a character value is cut to what the client's 1024-byte buffer holds after "C:" and before
     * its closing zero.
     */
    static String typed(Object o)
    {
        if (o instanceof Boolean)
            return "L:" + (((Boolean) o) ? "T" : "F");
        if (o instanceof BigDecimal)
            return "N:" + ((BigDecimal) o).toPlainString();
        if (o instanceof java.sql.Date)
            return "D:" + o.toString().replace("-", "");
        if (o instanceof Timestamp)
            return "T:" + o.toString().substring(0, 19);
        String s = (o == null) ? "" : o.toString();
        return "C:" + ((s.length() > 1021) ? s.substring(0, 1021) : s);
    }

    /**
     * A value that the client sent in the "type:value" form (SETMEMORYVARIABLE, SETPROPERTY).
     */
    static Object parse(String typed) throws Exception
    {
        String v = typed.substring(2);
        switch (typed.charAt(0))
        {
            case 'N': return new BigDecimal(v.trim());
            case 'L': return v.trim().equalsIgnoreCase("true") || v.trim().equalsIgnoreCase("T");
            case 'T': return Timestamp.valueOf(v.trim());
            case 'D':
                if (v.trim().matches("\\d{4}-\\d{2}-\\d{2}"))
                    return java.sql.Date.valueOf(v.trim());
                // java.util.Date's own text, as the client sends it
                java.util.Date d = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(v.trim());
                return java.sql.Date.valueOf(new java.sql.Date(d.getTime()).toString());
            default: return v;
        }
    }
}
