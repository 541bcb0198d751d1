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

    String alias()
    {
        return "";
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
            if (upper.matches("SELECT\\s+\\w+"))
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
        message = "";
        return true;
    }
}
