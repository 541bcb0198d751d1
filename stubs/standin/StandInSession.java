/*
 * Stand-in server (tests and tries only): one client connection, on its own thread, with its own
 * state: memory variables, settings, the current database and default folder, gateway and work
 * areas. Packets are built and read with RecitalServerInterface's public packet methods and
 * framed as RecitalTcpipDriver reads and writes them. A reply is sent exactly where the client waits for one.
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
    /** The server's default folder, where its files are found: SET DEFAULT TO names one in the stand-in's folder. */
    java.io.File folder = StandInServer.folder().getAbsoluteFile();
    String message = "";
    int sqlcnt = 0;
    /** The work area (1 for the first) that the last evaluated call of a table function opened, as GETRESULTSET() answers it, or 0. */
    int resultset = 0;
    int selected = 0;
    final StandInWorkarea[] workareas = new StandInWorkarea[100];
    /** Remote objects: each a property bag that keeps its class name under "CLASS". */
    private final Map<Integer, Map<String, Object>> objects = new HashMap<>();
    /** Open server files and binary fields, by handle. */
    private final Map<Integer, Object> handles = new HashMap<>();
    private int lastObject = 0;
    private int lastHandle = 0;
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
        StandInServer.locks.values().removeIf(owner -> owner == this);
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
            case 'C':  // CONNECT: the database, which a leading & marks as one
                if (arg(pkt, 3).length() > 0 && !command("OPEN DATABASE " + arg(pkt, 3).replaceFirst("^&", "")))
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
            case 'U':  // ODBC_ORDERBY: the table id and a field name ("" for none)
            {
                StandInWorkarea wa = workarea(arg(pkt, 0));
                if (wa != null && order(wa, arg(pkt, 1).trim()))
                    ok();
                else
                    nok();
                return true;
            }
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
        if (name.equals("WRITETEXTFILE"))
        {
            // the client does not wait for a reply; a failed write is only logged
            try
            {
                ((java.io.RandomAccessFile) opened(pkt)).write(arg(pkt, 2).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            }
            catch (Exception e)
            {
                if (log != null)
                    log.println("WRITETEXTFILE failed: " + e);
            }
            return;
        }
        try
        {
            switch (name)
            {
                case "CREATEOBJECT":
                {
                    Map<String, Object> object = new HashMap<>();
                    object.put("CLASS", arg(pkt, 1));
                    objects.put(++lastObject, object);
                    ok(String.valueOf(lastObject));
                    return;
                }
                case "RELEASEOBJECT":
                    if (objects.remove(Integer.parseInt(arg(pkt, 1))) == null)
                        nok();
                    else
                        ok();
                    return;
                case "SETPROPERTY":
                case "GETPROPERTY":
                case "CALLMETHOD":
                {
                    Map<String, Object> object = objects.get(Integer.parseInt(arg(pkt, 1)));
                    String member = arg(pkt, 2).trim().toUpperCase(Locale.ROOT);
                    if (object == null || (name.equals("GETPROPERTY") && !object.containsKey(member)))
                    {
                        message = "Unknown remote object or property: " + arg(pkt, 1) + " " + member;
                        nok();
                    }
                    else if (name.equals("SETPROPERTY"))
                    {
                        object.put(member, StandInEvaluator.parse(arg(pkt, 3)));
                        ok();
                    }
                    else if (name.equals("GETPROPERTY"))
                        ok(StandInEvaluator.typed(object.get(member)));
                    else
                    {
                        // a method call evaluates method(arg, ...), the arguments being expressions
                        StringBuilder call = new StringBuilder(arg(pkt, 2)).append('(');
                        int argc = Integer.parseInt(arg(pkt, 3).trim());
                        for (int i = 0; i < argc; i++)
                            call.append((i == 0) ? "" : ", ").append(arg(pkt, i + 4));
                        ok(StandInEvaluator.typed(evaluator.evaluate(call.append(')').toString())));
                    }
                    return;
                }
                case "OPENTEXTFILE":
                case "CREATEBINARYFILE":
                case "OPENBINARYFILE":
                {
                    java.io.File file = file(arg(pkt, 1));
                    String mode = arg(pkt, 2).toUpperCase(Locale.ROOT);
                    boolean write = mode.contains("WRITE") || mode.contains("APPEND");
                    if (file == null || (!file.exists() && (!write || name.equals("OPENBINARYFILE"))))
                    {
                        message = "Cannot open the file: " + arg(pkt, 1);
                        nok();
                        return;
                    }
                    java.io.RandomAccessFile f = new java.io.RandomAccessFile(file, (write || name.equals("OPENBINARYFILE") && !mode.equals("READ")) ? "rw" : "r");
                    if (mode.equals("WRITE"))
                        f.setLength(0);
                    if (mode.contains("APPEND"))
                        f.seek(f.length());
                    handles.put(++lastHandle, f);
                    ok(String.valueOf(lastHandle));
                    return;
                }
                case "READTEXTFILE":
                {
                    // a line without its end, or up to a length; nothing left is NOK
                    java.io.RandomAccessFile f = (java.io.RandomAccessFile) opened(pkt);
                    StringBuilder text = new StringBuilder();
                    int max = (rsi.getpkt_argc(pkt) > 2) ? Integer.parseInt(arg(pkt, 2).trim()) : 4095;
                    int c = -1;
                    while (text.length() < max && (c = f.read()) >= 0 && (c != '\n' || rsi.getpkt_argc(pkt) > 2))
                        text.append((char) c);
                    if (c < 0 && text.length() == 0)
                        nok();
                    else
                        ok((rsi.getpkt_argc(pkt) > 2) ? text.toString() : text.toString().replaceAll("\r$", ""));
                    return;
                }
                case "READBINARYFILE":
                {
                    java.io.RandomAccessFile f = (java.io.RandomAccessFile) opened(pkt);
                    byte[] b = new byte[Integer.parseInt(arg(pkt, 2).trim())];
                    int n = Math.max(0, f.read(b));
                    ok(hex(b, n));
                    return;
                }
                case "LSEEKBINARYFILE":
                    ((java.io.RandomAccessFile) opened(pkt)).seek(Long.parseLong(arg(pkt, 2).trim()));
                    ok();
                    return;
                case "WRITEBINARYFILE":
                    ((java.io.RandomAccessFile) opened(pkt)).write(bytes(arg(pkt, 3)));
                    ok();
                    return;
                case "CLOSETEXTFILE":
                case "CLOSEBINARYFILE":
                {
                    Object f = handles.remove(Integer.parseInt(arg(pkt, 1)));
                    if (f instanceof java.io.RandomAccessFile)
                    {
                        ((java.io.RandomAccessFile) f).close();
                        ok();
                    }
                    else
                        nok();
                    return;
                }
                case "CREATEBINARYFIELD":
                case "OPENBINARYFIELD":
                {
                    StandInField field = new StandInField(current(), arg(pkt, 1), name.startsWith("CREATE"));
                    if (field.column < 0)
                    {
                        message = "Cannot open the field: " + arg(pkt, 1);
                        nok();
                        return;
                    }
                    handles.put(++lastHandle, field);
                    ok(String.valueOf(lastHandle));
                    return;
                }
                case "READBINARYFIELD":
                {
                    StandInField field = (StandInField) opened(pkt);
                    int n = Math.max(0, Math.min(Math.min(8191, Integer.parseInt(arg(pkt, 2).trim())), field.data.size() - field.pos));
                    byte[] b = java.util.Arrays.copyOfRange(field.data.toByteArray(), field.pos, field.pos + n);
                    field.pos += n;
                    ok(hex(b, n), String.valueOf(n));
                    return;
                }
                case "LSEEKBINARYFIELD":
                    ((StandInField) opened(pkt)).pos = Integer.parseInt(arg(pkt, 2).trim());
                    ok();
                    return;
                case "WRITEBINARYFIELD":
                {
                    StandInField field = (StandInField) opened(pkt);
                    field.write(bytes(arg(pkt, 3)));
                    ok();
                    return;
                }
                case "CLOSEBINARYFIELD":
                {
                    Object field = handles.remove(Integer.parseInt(arg(pkt, 1)));
                    if (!(field instanceof StandInField))
                        nok();
                    else
                    {
                        ((StandInField) field).close(connection());
                        ok();
                    }
                    return;
                }
                case "EVALUATE":
                {
                    // a call of a table function opens its rows, which GETRESULTSET() then names
                    if (!arg(pkt, 1).trim().equalsIgnoreCase("GETRESULTSET()") && procedure(arg(pkt, 1)))
                    {
                        ok("L:T");
                        return;
                    }
                    // the fields of the selected work area's current record can be named
                    StandInWorkarea wa = current();
                    ok(StandInEvaluator.typed(evaluator.evaluate(arg(pkt, 1), (wa != null && wa.pos >= 0 && wa.pos < wa.rows.size()) ? wa.row(wa.pos) : null)));
                    return;
                }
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
                case "UPDATE":
                case "UPDATEMEMO":
                case "APPEND":
                case "APPENDMEMO":
                    write(pkt, name);
                    return;
                case "DELETE":
                case "RECALL":
                {
                    String[] spec = arg(pkt, 1).split(":");
                    StandInWorkarea wa = workarea(spec[0]);
                    int index = Integer.parseInt(spec[1]) - 1;
                    if (wa == null || wa.table.length() == 0 || index < 0 || index >= wa.rows.size() || lockedByAnother(wa, index))
                    {
                        nok();
                        return;
                    }
                    if (name.equals("DELETE"))
                        StandInServer.deleted.add(key(wa, index));
                    else
                        StandInServer.deleted.remove(key(wa, index));
                    StandInServer.touch(wa.table, false);
                    ok();
                    return;
                }
                case "FIND":
                    find(workarea(arg(pkt, 1)), arg(pkt, 2), arg(pkt, 3));
                    return;
                case "SETFILTER":
                    workarea(arg(pkt, 1)).filter = arg(pkt, 2).trim();
                    ok();
                    return;
                case "SETVALIDATIONRULE":
                    workarea(arg(pkt, 1)).validation = arg(pkt, 2).trim();
                    ok();
                    return;
                case "SETCURSORNAME":
                    if (current() == null)
                        nok();
                    else
                    {
                        current().cursorName = arg(pkt, 1);
                        ok();
                    }
                    return;
                case "BEGINTRANS":
                    connection().setAutoCommit(false);
                    ok();
                    return;
                case "COMMITTRANS":
                    if (!connection().getAutoCommit())
                        connection().commit();
                    ok();
                    return;
                case "ROLLBACK":
                    if (!connection().getAutoCommit())
                        connection().rollback();
                    // the rows that the work areas hold are read again, without the changes
                    for (StandInWorkarea wa : workareas)
                        if (wa != null)
                            wa.query(connection());
                    ok();
                    return;
                case "ENDTRANS":
                    connection().setAutoCommit(true);
                    ok();
                    return;
                case "TABLECONSTRAINTS":
                    ok(constraints(workarea(arg(pkt, 1)), -1));
                    return;
                case "FIELDCONSTRAINTS":
                    ok(constraints(workarea(arg(pkt, 1)), Integer.parseInt(arg(pkt, 2))));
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
                StandInWorkarea wa = new StandInWorkarea(connection(), kind, evaluator.substitute(sql, null, false), alias);
                // a default alias that another work area has already is made unique
                for (StandInWorkarea other : workareas)
                    if (alias.length() == 0 && other != null && other.alias.equalsIgnoreCase(wa.alias))
                        wa.alias += "_" + (id + 1);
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

    /**
     * Whether an expression is a call of an H2 table function (one that returns rows, with no
     * DATA_TYPE in INFORMATION_SCHEMA.ROUTINES); its rows are opened in a free work area, whose
     * number GETRESULTSET() then answers. Any other expression sets GETRESULTSET() to 0.
     */
    private boolean procedure(String expression) throws SQLException
    {
        resultset = 0;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)\\s*(\\w+)\\s*\\((.*)\\)\\s*").matcher(expression);
        if (!m.matches())
            return false;
        try (java.sql.PreparedStatement ps = connection().prepareStatement(
                "SELECT COUNT(*) FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_NAME = ? AND ROUTINE_TYPE = 'FUNCTION' AND DATA_TYPE IS NULL"))
        {
            ps.setString(1, m.group(1).toUpperCase(Locale.ROOT));
            try (java.sql.ResultSet rs = ps.executeQuery())
            {
                if (!rs.next() || rs.getInt(1) == 0)
                    return false;
            }
        }
        catch (SQLException e)
        {
            // a gateway's database without H2's INFORMATION_SCHEMA.ROUTINES has no table functions
            return false;
        }
        int id = open("SNAPSHOT", "SELECT * FROM " + m.group(1) + "(" + m.group(2) + ")", "");
        if (id < 0)
            throw new SQLException(message);
        resultset = id + 1;
        return true;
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
        int step = 0;
        int size = wa.rows.size();
        switch (cmd.toUpperCase(Locale.ROOT))
        {
            case "SQL_FETCH_FIRST": target = 0; step = 1; break;
            case "SQL_FETCH_LAST": target = size - 1; step = -1; break;
            case "SQL_FETCH_NEXT": target = wa.pos + 1; step = 1; break;
            case "SQL_FETCH_PRIOR": target = wa.pos - 1; step = -1; break;
            case "SQL_FETCH_RELATIVE":
                // moves over as many visible rows as asked
                target = wa.pos;
                for (int n = Math.abs(irow); n > 0 && target >= 0 && target < size; n--)
                    do
                        target += Integer.signum(irow);
                    while (target >= 0 && target < size && !visible(wa, target));
                break;
            case "SQL_FETCH_BOOKMARK": target = (irow == 0) ? wa.pos : irow - 1; break;
            default: target = wa.pos; break;
        }
        while (step != 0 && target >= 0 && target < size && !visible(wa, target))
            target += step;
        if (target >= 0 && target < size && step == 0)
            wa.reread(connection(), target);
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
        char type = StandInServer.deleted.contains(key(wa, index)) ? rsi.PKT_TYPE_DELETEDDATA : rsi.PKT_TYPE_DATA;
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
     * The open file or field that a packet's argument 1 names.
     */
    private Object opened(byte[] pkt)
    {
        return handles.get(Integer.parseInt(arg(pkt, 1).trim()));
    }

    /**
     * A file of the default folder, or null for a name outside the stand-in's folder.
     */
    private java.io.File file(String name)
    {
        java.io.File file = inside(folder, name);
        return (file != null && !file.equals(folder)) ? file : null;
    }

    /**
     * A name taken from a folder, or null where it leads outside the stand-in's folder.
     */
    private static java.io.File inside(java.io.File base, String name)
    {
        java.io.File file = new java.io.File(base, name).toPath().normalize().toFile();
        return file.toPath().startsWith(StandInServer.folder().getAbsoluteFile().toPath()) ? file : null;
    }

    /**
     * objectWrite(file, field, .T.): a field's value written to a file of the folder; its name.
     */
    String objectWrite(String name, Object value) throws SQLException
    {
        java.io.File f = file(name);
        if (f == null)
            throw new SQLException("Cannot write the file: " + name);
        try
        {
            java.nio.file.Files.write(f.toPath(), (value instanceof byte[]) ? (byte[]) value
                : String.valueOf(value == null ? "" : value).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        }
        catch (java.io.IOException e)
        {
            throw new SQLException(e.getMessage());
        }
        return name;
    }

    /** Bytes as the client sends them: two hex digits each. */
    private static byte[] bytes(String hex)
    {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String hex(byte[] b, int n)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(String.format("%02X", b[i] & 0xff));
        return sb.toString();
    }

    private static String key(StandInWorkarea wa, int index)
    {
        return wa.table + ":" + wa.rowids.get(index);
    }

    /**
     * Whether moving stops at a row: not with SET DELETED ON where it is marked as deleted, nor
     * where it does not meet the filter.
     */
    private boolean visible(StandInWorkarea wa, int index)
    {
        if ("ON".equals(settings.get("DELETED")) && StandInServer.deleted.contains(key(wa, index)))
            return false;
        return wa.filter.length() == 0 || meets(wa, index, wa.filter, null);
    }

    private boolean meets(StandInWorkarea wa, int index, String expression, String key)
    {
        java.util.Map<String, Object> row = wa.row(index);
        row.put("_KEY_", key);
        try
        {
            return Boolean.TRUE.equals(evaluator.evaluate(expression, row));
        }
        catch (SQLException e)
        {
            message = text(e);
            return false;
        }
    }

    /**
     * FIND: the first, next, previous or last visible row that meets an expression, or, for
     * KEY ("operator:key"), whose first column of the current order compares so with the key.
     */
    private void find(StandInWorkarea wa, String operation, String expression) throws Exception
    {
        if (wa == null)
        {
            nok();
            return;
        }
        String key = null;
        if (operation.equals("KEY"))
        {
            int colon = expression.indexOf(':');
            if (wa.order.length() == 0 || colon < 0)
            {
                message = "No index is set";
                reply(rsi.PKT_TYPE_EOF, 0);
                return;
            }
            key = expression.substring(colon + 1);
            expression = wa.order.split(",")[0].trim() + " " + expression.substring(0, colon) + " _KEY_";
        }
        int size = wa.rows.size();
        int start = operation.equals("NEXT") ? wa.pos + 1 : operation.equals("PREVIOUS") ? wa.pos - 1 : operation.equals("LAST") ? size - 1 : 0;
        int step = (operation.equals("PREVIOUS") || operation.equals("LAST")) ? -1 : 1;
        for (int i = start; i >= 0 && i < size; i += step)
            if (visible(wa, i) && meets(wa, i, expression, key))
            {
                wa.pos = i;
                sendRow(wa, i);
                return;
            }
        reply(rsi.PKT_TYPE_EOF, 0);
    }

    /**
     * Orders a work area's rows and reads them again; false, with the old order kept, when H2
     * refuses the order.
     */
    private boolean order(StandInWorkarea wa, String order)
    {
        String old = wa.order;
        wa.order = order;
        try
        {
            wa.query(connection());
            wa.pos = -1;
            return true;
        }
        catch (SQLException e)
        {
            message = text(e);
            wa.order = old;
            return false;
        }
    }

    /**
     * SET ORDER TO TAG name orders the selected work area by the columns of that H2 index;
     * SET ORDER TO 0 takes the order away.
     */
    private boolean orderByTag(String tag) throws SQLException
    {
        StandInWorkarea wa = current();
        if (wa == null)
            return false;
        if (tag.equals("0"))
            return order(wa, "");
        StringBuilder columns = new StringBuilder();
        try (java.sql.PreparedStatement ps = connection().prepareStatement(
                "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.INDEX_COLUMNS WHERE INDEX_NAME = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION"))
        {
            ps.setString(1, tag.toUpperCase(Locale.ROOT));
            ps.setString(2, wa.table);
            try (java.sql.ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                    columns.append((columns.length() == 0) ? "" : ", ").append(rs.getString(1));
            }
        }
        if (columns.length() == 0)
        {
            message = "Index tag not found: " + tag;
            return false;
        }
        return order(wa, columns.toString());
    }

    private boolean lockedByAnother(StandInWorkarea wa, int index)
    {
        StandInSession owner = StandInServer.locks.get(key(wa, index));
        if (owner != null && owner != this)
        {
            message = "Record is locked by another user";
            return true;
        }
        return false;
    }

    /**
     * Locks the current record of the selected work area (RLOCK(), LOCKR); false when another
     * session holds it.
     */
    boolean lock()
    {
        StandInWorkarea wa = current();
        if (wa == null || wa.table.length() == 0 || wa.pos < 0 || wa.pos >= wa.rows.size())
            return true;
        return StandInServer.locks.putIfAbsent(key(wa, wa.pos), this) == null || !lockedByAnother(wa, wa.pos);
    }

    /**
     * UPDATE, UPDATEMEMO, APPEND and APPENDMEMO: the record buffer, then each memo's text in
     * DATA packets up to an EOF, asked for field by field; the row is written to the work
     * area's table, unless it breaks the work area's validation rule.
     */
    private void write(byte[] pkt, String name) throws Exception
    {
        boolean append = name.startsWith("APPEND");
        String[] spec = arg(pkt, 1).split(":");
        StandInWorkarea wa = workarea(spec[0]);
        int index = append ? -1 : Integer.parseInt(spec[1]) - 1;
        int nfields = Integer.parseInt(arg(pkt, 2).trim());
        String[] texts = new String[nfields];
        for (int i = 0; i < nfields; i++)
            texts[i] = arg(pkt, i + 3);
        if (name.endsWith("MEMO"))
            for (int i = 0; i < nfields && wa != null; i++)
                if (wa.columns.get(i).type == 'M')
                {
                    StringBuilder memo = new StringBuilder();
                    if (Integer.parseInt(texts[i].trim()) > 0)
                    {
                        reply(rsi.PKT_TYPE_DATA, i);
                        while (read(pkt) && rsi.getpkt_type(pkt) == rsi.PKT_TYPE_DATA)
                            memo.append(arg(pkt, 0));
                    }
                    texts[i] = memo.toString();
                }
        if (wa == null || wa.table.length() == 0 || nfields != wa.columns.size() || (!append && (index < 0 || index >= wa.rows.size() || lockedByAnother(wa, index))))
        {
            nok();
            return;
        }
        Object[] values = new Object[nfields];
        java.util.Map<String, Object> row = new java.util.HashMap<>();
        for (int i = 0; i < nfields; i++)
        {
            values[i] = wa.value(i, texts[i]);
            row.put(wa.columns.get(i).name, values[i]);
        }
        if (wa.validation.length() > 0 && !Boolean.TRUE.equals(evaluator.evaluate(wa.validation, row)))
        {
            message = "Validation rule violated: " + wa.validation;
            nok();
            return;
        }
        long rowid = wa.write(connection(), values, append ? null : wa.rowids.get(index));
        StandInServer.touch(wa.table, false);
        if (!append)
        {
            wa.reread(connection(), index);
            ok();
            return;
        }
        wa.query(connection());
        wa.pos = wa.rowids.indexOf(rowid);
        ok(String.valueOf(wa.pos + 1), String.valueOf(wa.rows.size()));
    }

    /**
     * TABLECONSTRAINTS (column -1) and FIELDCONSTRAINTS: what H2 knows, as "attribute:value": a
     * table's triggers; a column's index and its key, and its default.
     */
    private String[] constraints(StandInWorkarea wa, int column) throws SQLException
    {
        java.util.List<String> list = new java.util.ArrayList<>();
        if (wa == null || wa.table.length() == 0 || column >= wa.columns.size())
            return new String[0];
        String sql = (column < 0)
            ? "SELECT EVENT_MANIPULATION || 'Trigger', TRIGGER_NAME FROM INFORMATION_SCHEMA.TRIGGERS WHERE EVENT_OBJECT_TABLE = ?"
            : "SELECT 'Index', (SELECT LISTAGG(k.COLUMN_NAME, '+') WITHIN GROUP (ORDER BY k.ORDINAL_POSITION) FROM INFORMATION_SCHEMA.INDEX_COLUMNS k"
              + " WHERE k.INDEX_NAME = c.INDEX_NAME AND k.TABLE_NAME = c.TABLE_NAME) FROM INFORMATION_SCHEMA.INDEX_COLUMNS c WHERE c.TABLE_NAME = ? AND c.COLUMN_NAME = ?"
              + " UNION ALL SELECT 'Default', COLUMN_DEFAULT FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? AND COLUMN_NAME = ? AND COLUMN_DEFAULT IS NOT NULL";
        try (java.sql.PreparedStatement ps = connection().prepareStatement(sql))
        {
            ps.setString(1, wa.table);
            if (column >= 0)
            {
                String name = wa.columns.get(column).name;
                ps.setString(2, name);
                ps.setString(3, wa.table);
                ps.setString(4, name);
            }
            try (java.sql.ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                    list.add(rs.getString(1).substring(0, 1).toUpperCase(Locale.ROOT) + rs.getString(1).substring(1).toLowerCase(Locale.ROOT) + ":" + rs.getString(2));
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * The names that match a pattern (* and ?): the tables of the current database, then the
     * files of the default folder.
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
        String[] files = folder.list();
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
        // SQL sent as "SQL <statement>" may also be one of the commands below (SET SQLROWID ON)
        if (cmd.toUpperCase(Locale.ROOT).startsWith("SQL "))
            cmd = cmd.substring(4).trim();
        String upper = cmd.toUpperCase(Locale.ROOT);
        try
        {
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
            if (upper.startsWith("SET ORDER TO"))
                return orderByTag(cmd.substring(12).trim().replaceFirst("(?i)^TAG\\s+", ""));
            if (upper.startsWith("SET GATEWAY TO"))
                return gateway(unquote(cmd.substring(14).trim()));
            if (upper.startsWith("SET DEFAULT TO"))
            {
                // a folder in the stand-in's folder, which is the default again for no name
                java.io.File dir = inside(StandInServer.folder().getAbsoluteFile(), unquote(cmd.substring(14).trim()));
                if (dir == null || !dir.isDirectory())
                {
                    message = "Folder not found: " + cmd.substring(14).trim();
                    return false;
                }
                folder = dir;
                return true;
            }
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
                String name = cmd.substring(14).trim();
                if (name.startsWith("(") && name.endsWith(")"))  // a name expression: its value is the name
                    name = String.valueOf(evaluator.evaluate(name.substring(1, name.length() - 1))).trim();
                name = name.toUpperCase(Locale.ROOT);
                try (Statement s = h2.createStatement())
                {
                    s.execute("CREATE SCHEMA IF NOT EXISTS \"" + name.replace("\"", "") + "\"");
                }
                h2.setSchema(name);
                try (Statement s = h2.createStatement())
                {
                    s.execute("SET SCHEMA_SEARCH_PATH \"" + name.replace("\"", "") + "\", PUBLIC");
                }
                database = name;
                return true;
            }
            if (upper.equals("LOCKR"))
                return lock();
            if (upper.equals("UNLOCK") || upper.equals("UNLOCKR"))
            {
                StandInServer.locks.values().removeIf(owner -> owner == this);
                return true;
            }
            if (upper.equals("CLOSE DATABASE"))
            {
                h2.setSchema("PUBLIC");
                try (Statement s = h2.createStatement())
                {
                    s.execute("SET SCHEMA_SEARCH_PATH PUBLIC");
                }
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
