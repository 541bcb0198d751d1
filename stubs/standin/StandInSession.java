/*
 * Stand-in server (tests and tries only): one client connection, on its own thread, with its own
 * state: memory variables, settings, the current database, gateway and work areas. Packets are
 * built and read with RecitalServerInterface's public packet methods and framed as
 * RecitalTcpipDriver reads and writes them. A reply is sent exactly where the client waits for one.
 */
package standin;

import Recital.RecitalMinLibrary;
import Recital.RecitalServerInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class StandInSession implements Runnable
{
    static final int MAX = 16384;

    private final Socket socket;
    private InputStream in;
    private OutputStream out;
    private final RecitalServerInterface rsi = new RecitalServerInterface();
    private final StandInEvaluator evaluator = new StandInEvaluator(this);

    final Map<String, Object> memory = new HashMap<>();
    final Map<String, String> settings = new HashMap<>();
    String database = "";
    String message = "";
    int sqlcnt = 0;
    int selected = 0;
    final StandInWorkarea[] workareas = new StandInWorkarea[100];
    private Connection h2;
    private Connection gateway;
    private PrintStream log;

    StandInSession(Socket socket)
    {
        this.socket = socket;
    }

    @Override
    public void run()
    {
        try
        {
            in = socket.getInputStream();
            out = socket.getOutputStream();
            // Opening exchange: the client names the server and is told to stay on this port.
            byte[] name = new byte[512];
            if (in.read(name) <= 0)
                return;
            out.write(String.valueOf(StandInServer.PORT).getBytes());
            out.flush();
            h2 = DriverManager.getConnection(StandInServer.DATABASE_URL);
            byte[] pkt = new byte[MAX + 1];
            while (read(pkt))
            {
                if (log != null)
                    log.println("received " + (char) rsi.getpkt_type(pkt) + " " + args(pkt));
                if (!handle(pkt))
                    break;
            }
        }
        catch (Exception e)
        {
            // the connection ends
        }
        finally
        {
            close();
        }
    }

    private void close()
    {
        try
        {
            socket.close();
            if (h2 != null)
                h2.close();
            if (gateway != null)
                gateway.close();
        }
        catch (Exception e)
        {
            // already gone
        }
        if (log != null)
            log.close();
    }

    //------------------------------------------------------------------
    // Packets
    //------------------------------------------------------------------

    private boolean read(byte[] pkt) throws Exception
    {
        byte[] cpkt = new byte[MAX + 1];
        int pos = 0;
        int len = 8;
        while (pos < len)
        {
            int rc = in.read(cpkt, pos, len - pos);
            if (rc <= 0)
                return false;
            pos += rc;
            if (pos == 8)
                len = rsi.getpkt_len(cpkt);
        }
        cpkt[len] = 0;
        rsi.uncompresspkt(cpkt, pkt, len);
        return true;
    }

    void reply(char type, int info, String... args) throws Exception
    {
        byte[] pkt = new byte[MAX + 1];
        byte[] cpkt = new byte[MAX + 1];
        byte[] header = new byte[9];
        rsi.setup_pkt(pkt, type, info, args.length, args);
        int len = RecitalMinLibrary.strlen(pkt);
        RecitalMinLibrary.itoh(len, 8, header);
        RecitalMinLibrary.memcpy(pkt, 0, header, 0, 8);
        int clen = rsi.compresspkt(pkt, cpkt, len);
        RecitalMinLibrary.itoh(clen, 8, header);
        RecitalMinLibrary.memcpy(cpkt, 0, header, 0, 8);
        out.write(cpkt, 0, clen);
        out.flush();
    }

    void ok(String... args) throws Exception
    {
        reply(rsi.PKT_TYPE_OK, 0, args);
    }

    void nok() throws Exception
    {
        reply(rsi.PKT_TYPE_NOK, 0);
    }

    /**
     * Argument i as text, one char for each byte, as the client's setup_pkt put it in.
     */
    String arg(byte[] pkt, int i)
    {
        int len = rsi.getpkt_arglen(pkt, i);
        if (len < 0)
            return "";
        byte[] buffer = new byte[len + 1];
        rsi.getpkt_arg(pkt, i, buffer);
        return new String(buffer, 0, 0, len);
    }

    private String args(byte[] pkt)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rsi.getpkt_argc(pkt); i++)
            sb.append(i == 0 ? "" : ", ").append(arg(pkt, i));
        return sb.toString();
    }

    /**
     * Handles one packet; false ends the connection.
     */
    private boolean handle(byte[] pkt) throws Exception
    {
        switch ((char) rsi.getpkt_type(pkt))
        {
            case 'A':  // START: the login
                if (accepts(arg(pkt, 1), StandInServer.user()) && accepts(arg(pkt, 2), StandInServer.password()))
                    ok();
                else
                    reply(rsi.PKT_TYPE_NOK, -2);
                return true;
            case 'C':  // CONNECT
                if (arg(pkt, 3).length() > 0 && !command("OPEN DATABASE " + arg(pkt, 3)))
                    nok();
                else
                    ok();
                return true;
            case 'D':  // DISCONNECT
                ok();
                return true;
            case 'B':  // STOP: no reply
                return false;
            case '4':  // LOGGING: no reply
                logging(arg(pkt, 0).equals("1"), arg(pkt, 1));
                return true;
            case 'G':  // ODBC_EXECUTE
                if (command(arg(pkt, 0)))
                    ok();
                else
                    nok();
                return true;
            case 'Q':  // ODBC_COMMAND
                odbcCommand(pkt);
                return true;
            case 'E':  // ODBC_OPENTABLE: the table's name and alias
                if (!arg(pkt, 0).matches("\\w+"))
                {
                    message = "Invalid table name: " + arg(pkt, 0);
                    nok();
                    return true;
                }
                int id = open("TABLE", "SELECT * FROM " + arg(pkt, 0), arg(pkt, 1));
                if (id < 0)
                    nok();
                else
                    ok(String.valueOf(id), String.valueOf(workareas[id].rows.size()));
                return true;
            case 'F':  // ODBC_CLOSETABLE
                closeWorkarea(arg(pkt, 0));
                return true;
            case '6':  // ODBC_FIELDLIST
                if (workarea(arg(pkt, 0)) == null)
                    nok();
                else
                    ok(workarea(arg(pkt, 0)).fieldlist());
                return true;
            case '7':  // ODBC_TABLELIST: DATA packets of the names that match, then EOF
                for (String name : names(arg(pkt, 0)))
                    reply(rsi.PKT_TYPE_DATA, 0, name);
                reply(rsi.PKT_TYPE_EOF, 0);
                return true;
            case 'P':  // ODBC_FETCH: "table:recno" (-2 first, -3 last, 0 next) or "table:rows:RELATIVE"
            {
                String[] spec = arg(pkt, 0).split(":");
                int n = Integer.parseInt(spec[1]);
                String cmd = (spec.length > 2) ? "SQL_FETCH_RELATIVE" : (n == -2) ? "SQL_FETCH_FIRST" : (n == -3) ? "SQL_FETCH_LAST" : (n == 0) ? "SQL_FETCH_NEXT" : "SQL_FETCH_BOOKMARK";
                fetch(workarea(spec[0]), cmd, n);
                return true;
            }
            default:
                nok();
                return true;
        }
    }

    private void odbcCommand(byte[] pkt) throws Exception
    {
        String name = arg(pkt, 0);
        try
        {
            switch (name)
            {
                case "EVALUATE":
                    ok(StandInEvaluator.typed(evaluator.evaluate(arg(pkt, 1))));
                    return;
                case "SETMEMORYVARIABLE":
                    memory.put(arg(pkt, 1).trim().toUpperCase(Locale.ROOT), StandInEvaluator.parse(arg(pkt, 2)));
                    ok();
                    return;
                case "OPENSNAPSHOT":
                case "OPENDYNASET":
                {
                    int id = open(name.substring(4), arg(pkt, 1), arg(pkt, 3));
                    if (id < 0)
                        nok();
                    else
                        ok(String.valueOf(id), String.valueOf(workareas[id].recsize()), workareas[id].alias);
                    return;
                }
                case "CLOSEDYNASET":
                case "CLOSESNAPSHOT":
                    closeWorkarea(arg(pkt, 1));
                    return;
                case "GETSECURITY":
                {
                    // 0x01 read-only, 0x02 append, 0x04 delete, 0x08 update, 0x10 admin
                    StandInWorkarea wa = workarea(arg(pkt, 1));
                    ok((wa.table.length() == 0) ? "1" : "30");
                    return;
                }
                case "GETROWCOUNT":
                    ok(String.valueOf(workarea(arg(pkt, 1)).rows.size()));
                    return;
                case "REQUERY":
                {
                    StandInWorkarea wa = workarea(arg(pkt, 1));
                    wa.query(connection());
                    wa.pos = Math.min(wa.pos, wa.rows.size());
                    ok();
                    return;
                }
                case "FETCH":
                    fetch(workarea(arg(pkt, 1)), arg(pkt, 3), Integer.parseInt(arg(pkt, 2)));
                    return;
                case "DATECREATED":
                case "LASTMODIFIED":
                {
                    java.util.Date date = StandInServer.tableDates.get(name + ":" + workarea(arg(pkt, 1)).table);
                    if (date == null)
                        nok();
                    else
                        ok(new java.text.SimpleDateFormat(name.equals("DATECREATED") ? "yyyyMMdd" : "yyyyMMdd HH:mm:ss").format(date));
                    return;
                }
                default:
                    nok();
            }
        }
        catch (Exception e)
        {
            message = text(e);
            nok();
        }
    }

    /**
     * The client's login is accepted in plain text or in the DES hex form it sends when
     * encryption is on.
     */
    private static boolean accepts(String sent, String expected)
    {
        if (sent.equals(expected))
            return true;
        StringBuilder hex = new StringBuilder();
        for (byte b : new Recital.DesCipher("CHANGEME").encrypt(expected.getBytes()))
            hex.append(String.format("%02X", b & 0xff));
        return sent.equalsIgnoreCase(hex.toString());
    }

    private void logging(boolean on, String logfile) throws Exception
    {
        if (log != null)
            log.close();
        log = null;
        if (on)
            log = new PrintStream(new java.io.FileOutputStream(logfile, true), true);
    }

    static String text(Exception e)
    {
        String s = String.valueOf(e.getMessage());
        int nl = s.indexOf('\n');
        return (nl < 0) ? s : s.substring(0, nl);
    }

    //------------------------------------------------------------------
    // Commands
    //------------------------------------------------------------------

    Connection connection()
    {
        return (gateway != null) ? gateway : h2;
    }

    /**
     * The selected work area, or null.
     */
    StandInWorkarea current()
    {
        return (selected > 0) ? workareas[selected - 1] : null;
    }

    String alias()
    {
        return (current() == null) ? "" : current().alias;
    }

    /**
     * The work area of a table id (0 for the first), or null where none is open.
     */
    StandInWorkarea workarea(String id)
    {
        int n = Integer.parseInt(id.trim());
        return (n >= 0 && n < workareas.length) ? workareas[n] : null;
    }

    /**
     * Opens a query into the lowest free work area; its id, or -1 with the message set.
     */
    private int open(String kind, String sql, String alias)
    {
        for (int id = 0; id < workareas.length; id++)
        {
            if (workareas[id] != null)
                continue;
            try
            {
                StandInWorkarea wa = new StandInWorkarea(kind, sql, alias);
                wa.query(connection());
                workareas[id] = wa;
                selected = id + 1;
                return id;
            }
            catch (SQLException e)
            {
                message = text(e);
                return -1;
            }
        }
        message = "No free work area";
        return -1;
    }

    private void closeWorkarea(String id) throws Exception
    {
        if (workarea(id) == null)
            nok();
        else
        {
            workareas[Integer.parseInt(id.trim())] = null;
            ok();
        }
    }

    /**
     * Moves a work area's pointer and answers the row there (DATA, its record number in the info
     * field) or EOF past either end.
     */
    private void fetch(StandInWorkarea wa, String cmd, int irow) throws Exception
    {
        if (wa == null)
        {
            nok();
            return;
        }
        int target;
        switch (cmd.toUpperCase(Locale.ROOT))
        {
            case "SQL_FETCH_FIRST": target = 0; break;
            case "SQL_FETCH_LAST": target = wa.rows.size() - 1; break;
            case "SQL_FETCH_NEXT": target = wa.pos + 1; break;
            case "SQL_FETCH_PRIOR": target = wa.pos - 1; break;
            case "SQL_FETCH_RELATIVE": target = wa.pos + irow; break;
            case "SQL_FETCH_BOOKMARK": target = (irow == 0) ? wa.pos : irow - 1; break;
            default: target = wa.pos; break;
        }
        if (target < 0 || target >= wa.rows.size())
        {
            wa.pos = (target < 0) ? -1 : wa.rows.size();
            reply(rsi.PKT_TYPE_EOF, 0);
            return;
        }
        wa.pos = target;
        sendRow(wa, target);
    }

    /**
     * A row as DATA; memo values too long for one packet follow in more DATA packets, the first
     * packet's info being the negative record number and the last one's the record number.
     */
    private void sendRow(StandInWorkarea wa, int index) throws Exception
    {
        char type = rsi.PKT_TYPE_DATA;
        int recno = index + 1;
        String[] values = wa.values(index);
        int size = 0;
        for (String v : values)
            size += v.length() + 8;
        if (size < MAX - 1024)
        {
            reply(type, recno, values);
            return;
        }
        final int chunk = 4096;
        String[] first = values.clone();
        int longest = 0;
        for (int i = 0; i < values.length; i++)
            if (wa.columns.get(i).type == 'M')
            {
                first[i] = "";
                longest = Math.max(longest, values[i].length());
            }
        reply(type, -recno, first);
        for (int offset = 0; offset < longest; offset += chunk)
        {
            String[] part = new String[values.length];
            for (int i = 0; i < values.length; i++)
                part[i] = (wa.columns.get(i).type != 'M' || offset >= values[i].length()) ? ""
                        : values[i].substring(offset, Math.min(values[i].length(), offset + chunk));
            reply(type, (offset + chunk >= longest) ? recno : -1, part);
        }
    }

    /**
     * The names that match a pattern (* and ?): the tables of the current database, then the
     * files of the stand-in's folder.
     */
    private java.util.List<String> names(String pattern) throws SQLException
    {
        String regex = "(?i)" + pattern.replace(".", "\\.").replace("?", ".").replace("*", ".*");
        java.util.List<String> names = new java.util.ArrayList<>();
        try (java.sql.ResultSet rs = connection().getMetaData().getTables(null, connection().getSchema(), "%", new String[] {"TABLE"}))
        {
            while (rs.next())
                if (rs.getString("TABLE_NAME").matches(regex))
                    names.add(rs.getString("TABLE_NAME"));
        }
        String[] files = StandInServer.folder().list();
        for (String file : (files == null) ? new String[0] : files)
            if (file.matches(regex))
                names.add(file);
        return names;
    }

    /**
     * Runs one command of ODBC_EXECUTE; false when it fails.
     */
    boolean command(String text)
    {
        String cmd = text.trim();
        if (cmd.startsWith("&"))
            cmd = cmd.substring(1).trim();
        String upper = cmd.toUpperCase(Locale.ROOT);
        try
        {
            if (upper.startsWith("SQL "))
                return sql(cmd.substring(4));
            if (upper.startsWith("STORE "))
            {
                int to = upper.lastIndexOf(" TO ");
                memory.put(cmd.substring(to + 4).trim().toUpperCase(Locale.ROOT), evaluator.evaluate(cmd.substring(6, to)));
                return true;
            }
            if (upper.startsWith("RELEASE "))
            {
                for (String name : cmd.substring(8).split("[, ]+"))
                    memory.remove(name.trim().toUpperCase(Locale.ROOT));
                return true;
            }
            if (upper.startsWith("SET GATEWAY TO"))
                return gateway(unquote(cmd.substring(14).trim()));
            if (upper.startsWith("SET "))
            {
                String[] words = cmd.substring(4).trim().split("\\s+", 2);
                settings.put(words[0].toUpperCase(Locale.ROOT), (words.length > 1) ? words[1].trim().toUpperCase(Locale.ROOT) : "");
                return true;
            }
            if (upper.matches("SELECT\\s+\\d+"))
                return select(cmd.substring(6).trim());
            if (upper.startsWith("OPEN DATABASE "))
            {
                String name = cmd.substring(14).trim().toUpperCase(Locale.ROOT);
                try (Statement s = h2.createStatement())
                {
                    s.execute("CREATE SCHEMA IF NOT EXISTS \"" + name.replace("\"", "") + "\"");
                }
                h2.setSchema(name);
                database = name;
                return true;
            }
            if (upper.equals("LOCKR") || upper.equals("UNLOCKR"))
                return true;
            if (upper.equals("CLOSE DATABASE"))
            {
                h2.setSchema("PUBLIC");
                database = "";
                return true;
            }
            return sql(cmd);
        }
        catch (Exception e)
        {
            message = text(e);
            return false;
        }
    }

    private static String unquote(String s)
    {
        if (s.length() >= 2 && "'\"[".indexOf(s.charAt(0)) >= 0)
            return s.substring(1, s.length() - 1);
        return s;
    }

    private boolean gateway(String url) throws SQLException
    {
        if (gateway != null)
            gateway.close();
        gateway = null;
        if (url.length() > 0)
            gateway = DriverManager.getConnection(url);
        return true;
    }

    boolean select(String workarea)
    {
        selected = Integer.parseInt(workarea);
        // SELECT 0 selects the lowest free work area.
        for (int id = 0; selected == 0; id++)
            if (workareas[id] == null)
                selected = id + 1;
        return true;
    }

    /**
     * Hands a statement to the current H2 connection; its row count is kept for SQLCNT.
     */
    private boolean sql(String statement) throws SQLException
    {
        try (Statement s = connection().createStatement())
        {
            if (s.execute(evaluator.substitute(statement, null, false)))
            {
                int rows = 0;
                try (java.sql.ResultSet rs = s.getResultSet())
                {
                    while (rs.next())
                        rows++;
                }
                sqlcnt = rows;
            }
            else
                sqlcnt = s.getUpdateCount();
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)\\s*(CREATE\\s+TABLE|INSERT\\s+INTO|UPDATE|DELETE\\s+FROM)\\s+(\\w+).*").matcher(statement);
        if (m.matches())
            StandInServer.touch(m.group(2), m.group(1).toUpperCase(Locale.ROOT).startsWith("CREATE"));
        message = "";
        return true;
    }
}
