/*
 * Client side of a packet protocol to a database server. Each public call fills the shared
 * pkt_argv array, and setup_pkt encodes it with a type letter into the pkt byte buffer. sendpkt
 * then run-length compresses the packet with compresspkt, writes it through the slot's TCP driver
 * and, when asked, reads the reply back into the same pkt buffer through getpkt and uncompresspkt.
 * Callers then read the reply with getpkt_info, getpkt_argc and getpkt_arg. Connection slots, up
 * to MAX_PORTS, live in static arrays shared by every instance, and connect must succeed before
 * any call that takes its returned port. Table work runs open, fieldlist, fetch or find, update or
 * append, then close, and field arrays end with an entry whose name is empty.
 */
package Recital;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Date;

// ================================================================
public class RecitalServerInterface
{
	/**
	 * Named flags passed as the info argument of sendpkt, where TRUE means wait for and read the
	 * reply packet.
	 */
	public final boolean TRUE = true;
	public final boolean FALSE = false;
	public final int MAX_WORKAREAS = 100;
	public final int MAX_FIELDS = 255;
	/**
	 * Capacity of one packet. pkt, columnbuffer and the compress and receive buffers are this size
	 * plus one byte for a closing zero, and setup_pkt writes without bounds checks, so an encoded
	 * request larger than this raises an index error.
	 */
	public final int MAX_RSI_PKTSIZE = 16384;
	/**
	 * pkt_argv holds MAX_RSI_ARGS plus one entries, which caps how many arguments one request can
	 * carry.
	 */
	public final int MAX_RSI_ARGS = 128;
	/**
	 * Byte offsets in a packet: 8 characters of length at 0, the type letter at 8, 8 characters of
	 * info at 9, 4 characters of argument count at 17, then a table of 4-character argument
	 * positions from 21. Each argument at its position is a 4-character length followed by its
	 * bytes.
	 */
	public final int PKT_TYPE_LEN = 0;
	public final int PKT_TYPE = 8;
	public final int PKT_INFO = 9;
	public final int PKT_ARGC = 17;
	public final int PKT_ARGV = 21;
	/**
	 * Type letters stored at PKT_TYPE; replies are matched against these, and PKT_TYPE_OK or
	 * PKT_TYPE_NOK normally answers a request.
	 */
	public final char PKT_TYPE_START = 'A';
	public final char PKT_TYPE_STOP = 'B';
	public final char PKT_TYPE_CONNECT = 'C';
	public final char PKT_TYPE_DISCONNECT = 'D';
	public final char PKT_TYPE_ODBC_OPENTABLE = 'E';
	public final char PKT_TYPE_ODBC_CLOSETABLE = 'F';
	public final char PKT_TYPE_ODBC_EXECUTE = 'G';
	public final char PKT_TYPE_DELETEDDATA = 'J';
	public final char PKT_TYPE_ODBC_FETCH = 'P';
	public final char PKT_TYPE_ODBC_COMMAND = 'Q';
	public final char PKT_TYPE_EOF = 'R';
	public final char PKT_TYPE_ABORT = 'S';
	public final char PKT_TYPE_MIRAGE = 'q';
	public final char PKT_TYPE_DATA = 'T';
	public final char PKT_TYPE_ODBC_ORDERBY = 'U';
	public final char PKT_TYPE_LOGGING = '4';
	public final char PKT_TYPE_ODBC_FIELDLIST = '6';
	public final char PKT_TYPE_ODBC_TABLELIST = '7';
	public final char PKT_TYPE_OK = 'Y';
	public final char PKT_TYPE_NOK = 'N';
	/**
	 * Marker byte that starts a run triple (marker, count, byte) in the compressed stream; a
	 * literal marker byte is itself sent as a run of one.
	 */
	public final char REPEATBYTE = '\1';
	public final int MAX_PORTS = 100;
	/**
	 * recno and reccount are set from the last reply by fetch, append and open calls; the priv_
	 * flags are filled by getsecurity.
	 */
	public int recno;
	public int reccount;
	public boolean priv_readonly;
	public boolean priv_update;
	public boolean priv_delete;
	public boolean priv_admin;
	public boolean priv_append;
	/**
	 * fcount and recsize describe the table opened last: its field count and its summed field
	 * lengths as computed by fieldlist.
	 */
	public int fcount;
	public int recsize;
	public String basetablename;

	// ----------------------------------------------------------------
	private static long bytesSent = 0;
	private static long bytesReceived = 0;

	// ------------------------------------------------------------
	protected byte[] pkt;
	protected String[] pkt_argv;
	protected byte[] columnbuffer;
	/**
	 * Per-slot connection details indexed by port number, filled by connect and read back by
	 * connect_server; shared by every instance.
	 */
	protected static String[] g_servername;
	protected static String[] g_nodename;
	protected static String[] g_username;
	protected static String[] g_password;
	protected static String[] g_database;
	protected static boolean port_init = false;
	/**
	 * portmap marks which slots are taken; port_init and the null check make the constructor
	 * allocate these tables once for the whole process.
	 */
	protected static boolean[] portmap = null;
	protected static RecitalTcpipDriver[] tcpipTab;

	// ------------------------------------------------------------
	private RecitalTcpipDriver tcpip;
	/**
	 * Counters rebuilt by fieldlist and fieldlist_func: number of fields seen, running position,
	 * and record length starting from 1.
	 */
	private int field_argc;
	private int field_pos;

	/**
	 * Text of the last connect failure, returned by getErrMessage and connectErrorMessage.
	 */
	private String errmsg = "";
	private int field_reclen;
	/**
	 * Client-side log stream and switch. logpkt writes only when logfp is set, and getpkt and
	 * sendpkt log only when logging is true.
	 */
	private PrintStream logfp = null;
	private boolean logging = false;
	/**
	 * Sent as the sixth argument of the start packet in connect.
	 */
	public static String productID = "ID";
	/**
	 * When true, encrypt transforms the username and password sent in connect and connect_server.
	 */
	private boolean encryption = false;
	/**
	 * Slot returned by the last successful connect of this instance, or -1.
	 */
	private int port = -1;

	// ------------------------------------------------------------
	public RecitalServerInterface()
	{
		// Instance buffers are allocated on every construction, but the static slot tables below
		// only on the first.
		pkt = new byte[MAX_RSI_PKTSIZE + 1];
		pkt_argv = new String[MAX_RSI_ARGS + 1];
		columnbuffer = new byte[MAX_RSI_PKTSIZE + 1];
		// The first instance allocates the shared slot tables and later instances reuse them, so a
		// slot taken by one instance is seen as taken by all.
		if (port_init == false && portmap == null) {
			port_init = true;
			g_servername = new String[MAX_PORTS];
			g_nodename = new String[MAX_PORTS];
			g_username = new String[MAX_PORTS];
			g_password = new String[MAX_PORTS];
			g_database = new String[MAX_PORTS];
			tcpipTab = new RecitalTcpipDriver[MAX_PORTS];
			portmap = new boolean[MAX_PORTS];
			for (int i = 0; i < MAX_PORTS; i++) {
				portmap[i] = false;
			}
		}
	}

	// ------------------------------------------------------------
	protected void finalize()
	{
		// Closes the client log when the object is collected; logclose leaves System.out open.
		logclose();
	}

	// ------------------------------------------------------------
	public final int connect(String nodename, String username, String password, String database)
	{
		// Claims the first free slot, checks the arguments, opens the transport, records the
		// credentials in the slot, then runs the start and connect handshakes. Returns the slot
		// number, or -1 with errmsg set.
		int i, port;
		String servername = "db_net";

		// A null database becomes an empty string so it can be stored and sent as an argument.
		if (database == null) {
			database = "";
		}
		port = -1;
		// The first free slot wins; with all MAX_PORTS slots taken the call fails before any
		// network work.
		for (i = 0; i < MAX_PORTS; i++) {
			if (portmap[i] == false) {
				port = i;
				break;
			}
		}
		if (port < 0) {
			errmsg = "Couldn't connect to the server - No ports available";
			return -1;
		}
		// Empty strings fail here, but a null nodename, username or password would throw.
		if (nodename.length() == 0) {
			errmsg = "Couldn't connect to the server - No nodename specified";
			return -1;
		}
		if (username.length() == 0) {
			errmsg = "Couldn't connect to the server - No username specified";
			return -1;
		}
		if (password.length() == 0) {
			errmsg = "Couldn't connect to the server - No password specified";
			return -1;
		}
		tcpip = new RecitalTcpipDriver(this);
		int rc = tcpip.open(servername, nodename, username, password);
		if (rc < 0) {
			errmsg = tcpip.errmsg;
			return -1;
		}
		// Credentials are stored in the slot before the handshakes because connect_server reads
		// them back from these arrays.
		tcpipTab[port] = tcpip;
		g_servername[port] = new String(servername);
		g_nodename[port] = new String(nodename);
		g_username[port] = new String(username);
		g_password[port] = new String(password);
		g_database[port] = new String(database);

		// Start packet arguments: node, username and password (encrypted when setEncryption(true)
		// was called), a fixed FALSE flag, a log file name and productID. logpkt masks argument 2
		// of this packet.
		pkt_argv[0] = nodename;
		pkt_argv[1] = encrypt(username);
		pkt_argv[2] = encrypt(password);
		pkt_argv[3] = "FALSE";
		pkt_argv[4] = "net.log";
		pkt_argv[5] = productID;
		setup_pkt(pkt, PKT_TYPE_START, 0, 6, pkt_argv);
		rc = sendpkt(port, pkt, TRUE);
		// On a refused start the server's reason comes from the reply's info field; for example,
		// info -2 yields the invalid username or password text.
		if (rc != PKT_TYPE_OK) {
			errmsg = "Couldn't connect to the server - " + getErrCode(getpkt_info(pkt));
			tcpipTab[port].close();
			portmap[port] = false;
			port = -1;
			return -1;
		}
		// The connect handshake resends the stored credentials plus the database. If it fails,
		// disconnect sends the disconnect and stop packets and frees the slot.
		rc = connect_server(port);
		if (rc < 0) {
			errmsg = "Couldn't connect to the server - " + getErrCode(getpkt_info(pkt));
			disconnect(port);
			return -1;
		}
		// Only now is the slot claimed; until this line another connect could pick the same free
		// index.
		portmap[port] = true;
		this.port = port;
		return port;
	}

	// ------------------------------------------------------------
	public final int getPort()
	{
		return port;
	}

	// ------------------------------------------------------------

	public final String getErrCode(int code)
	{
		// Maps negative server info codes to text. A code not listed here, such as -14 or any
		// positive value, comes back as its decimal string.
		if (code == -1) {
			return "Server connection request refused";
		}
		if (code == -2) {
			return "Invalid username or password specified for the server";
		}
		if (code == -3) {
			return "Invalid license authorization code on the server";
		}
		if (code == -4) {
			return "License has expired on the server";
		}
		if (code == -5) {
			return "Host name and license server names do not match";
		}
		if (code == -6) {
			return "Remote connection request not licensed on the server";
		}
		if (code == -7) {
			return "Cannot find the license file on the server";
		}
		if (code == -8) {
			return "Cannot open the license file on the server";
		}
		if (code == -9) {
			return "Server connection refused as access was denied";
		}
		if (code == -10) {
			return "Invalid option string in the license file on the server";
		}
		if (code == -11) {
			return "The server is not licenced";
		}
		if (code == -12) {
			return "The server has more CPUs than are licenced";
		}
		if (code == -13) {
			return "Incorrect product code on the server";
		}
		if (code == -15) {
			return "The server license user limit is exceeded";
		}
		if (code == -16) {
			return "The server has a configuration error";
		}
		if (code == -17) {
			return "The application specified is unknown to the server";
		}
		return String.valueOf(code);
	}

	// ------------------------------------------------------------
	public final String getErrMessage()
	{
		return errmsg;
	}

	// ------------------------------------------------------------
	public final int getDictionaryInformation(int port, RecitalFieldInfoDef f, int table_id)
	{
		// Fills triggers and security from the table reply, then sends one FIELDCONSTRAINTS
		// request for each field from 0 to f.nfields-1 to fill index, dictionary and protection
		// entries. Any non-OK reply stops the walk and returns -1, keeping the values already set.
		byte buffer[] = new byte[4096];

		pkt_argv[0] = "TABLECONSTRAINTS";
		pkt_argv[1] = String.valueOf(table_id);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		int argc = getpkt_argc(pkt);
		for (int j = 0; j < argc; j++) {
			String value = "";
			// Each reply argument is name:value split at the first colon, so Validation:a:b gives
			// name Validation and value a:b. An argument with no colon keeps an empty value. Names
			// match ignoring case, and unknown names are skipped.
			getpkt_arg(pkt, j, buffer);
			// The deprecated String constructor with a zero high byte maps each byte to the char
			// of the same value, 0 to 255.
			String attr = new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
			int len = RecitalMinLibrary.strlen(buffer);
			for (int pos = 0; pos < len; pos++) {
				if (attr.charAt(pos) == ':') {
					value = attr.substring(pos + 1);
					attr = attr.substring(0, pos);
					break;
				}
			}
			if (attr.equalsIgnoreCase("UpdateTrigger")) {
				f.triggers.Update = value;
			} else if (attr.equalsIgnoreCase("DeleteTrigger")) {
				f.triggers.Delete = value;
			} else if (attr.equalsIgnoreCase("InsertTrigger")) {
				f.triggers.Append = value;
			} else if (attr.equalsIgnoreCase("RollbackTrigger")) {
				f.triggers.Rollback = value;
			} else if (attr.equalsIgnoreCase("OpenTrigger")) {
				f.triggers.Open = value;
			} else if (attr.equalsIgnoreCase("CloseTrigger")) {
				f.triggers.Close = value;
			} else if (attr.equalsIgnoreCase("Security.ReadConstraint")) {
				f.security.ReadOnly = value;
			} else if (attr.equalsIgnoreCase("Security.UpdateConstraint")) {
				f.security.Update = value;
			} else if (attr.equalsIgnoreCase("Security.InsertConstraint")) {
				f.security.Append = value;
			} else if (attr.equalsIgnoreCase("Security.DeleteConstraint")) {
				f.security.Delete = value;
			} else if (attr.equalsIgnoreCase("Security.SelectConstraint")) {
				f.security.Copy = value;
			} else if (attr.equalsIgnoreCase("Security.AlterConstraint")) {
				f.security.Admin = value;
			}
		}
		// f.nfields must not exceed the sizes of f.index, f.indexKey, f.dictionary and
		// f.protection, which are indexed by i.
		for (int i = 0; i < f.nfields; i++) {
			pkt_argv[0] = "FIELDCONSTRAINTS";
			pkt_argv[1] = String.valueOf(table_id);
			pkt_argv[2] = String.valueOf(i);
			setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
			rc = sendpkt(port, pkt, TRUE);
			if (rc != PKT_TYPE_OK) {
				return -1;
			}
			argc = getpkt_argc(pkt);
			for (int j = 0; j < argc; j++) {
				String value = "";
				getpkt_arg(pkt, j, buffer);
				String attr = new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
				int len = RecitalMinLibrary.strlen(buffer);
				for (int pos = 0; pos < len; pos++) {
					if (attr.charAt(pos) == ':') {
						value = attr.substring(pos + 1);
						attr = attr.substring(0, pos);
						break;
					}
				}
				// An Index attribute marks the field as indexed and keeps its key expression.
				if (attr.equalsIgnoreCase("Index")) {
					f.index[i] = true;
					f.indexKey[i] = value;
				} else if (attr.equalsIgnoreCase("Picture")) {
					f.dictionary[i].Picture = value;
				} else if (attr.equalsIgnoreCase("Validation")) {
					f.dictionary[i].Validation = value;
				} else if (attr.equalsIgnoreCase("Error")) {
					f.dictionary[i].Error = value;
				} else if (attr.equalsIgnoreCase("Choices")) {
					f.dictionary[i].Choices = value;
				} else if (attr.equalsIgnoreCase("Range")) {
					f.dictionary[i].Range = value;
				} else if (attr.equalsIgnoreCase("Help")) {
					f.dictionary[i].Help = value;
				} else if (attr.equalsIgnoreCase("Calculated")) {
					f.dictionary[i].Calculated = value;
				} else if (attr.equalsIgnoreCase("Default")) {
					f.dictionary[i].Default = value;
				} else if (attr.equalsIgnoreCase("Recalculate")) {
					f.dictionary[i].Recalculate = value;
				} else if (attr.equalsIgnoreCase("MustEnter")) {
					f.dictionary[i].MustEnter = value;
				} else if (attr.equalsIgnoreCase("When")) {
					f.dictionary[i].When = value;
				} else if (attr.equalsIgnoreCase("Control")) {
					f.dictionary[i].Control = value;
				} else if (attr.equalsIgnoreCase("Protection.ReadConstraint")) {
					f.protection[i].ReadOnly = value;
				} else if (attr.equalsIgnoreCase("Protection.UpdateConstraint")) {
					f.protection[i].Update = value;
				} else if (attr.equalsIgnoreCase("Protection.HiddenConstraint")) {
					f.protection[i].Hidden = value;
				}
			}
		}
		return 0;
	}

	// ------------------------------------------------------------
	// ------------------------------------------------------------
	// ----------------- PUBLIC METHODS ---------------------------
	// ------------------------------------------------------------
	// ------------------------------------------------------------

	public final int disconnect(int port)
	{
		// Asks the server to drop the session and ignores its answer. It then sends the stop
		// packet without waiting for a reply, closes the socket and frees the slot. Always returns
		// 0 and leaves this.port unchanged.
		disconnect_server(port);
		setup_pkt(pkt, PKT_TYPE_STOP, 0, 0, pkt_argv);
		sendpkt(port, pkt, FALSE);
		tcpipTab[port].close();
		portmap[port] = false;
		return 0;
	}

	// ------------------------------------------------------------
	public final void setClientLogging(boolean newLogging, String newLogfile)
	{
		// Turning logging on opens newLogfile only if no stream is open yet. Turning it off keeps
		// the stream open, so a later call with true resumes writing to it.
		logging = newLogging;
		if (logging == true) {
			if (logfp == null) {
				logopen(newLogfile);
			}
		}
	}

	// ------------------------------------------------------------
	public final void setClientLogging(boolean newLogging, PrintStream ps)
	{
		// Uses the caller's stream as is; logclose and logopen will close it unless it is
		// System.out.
		logging = newLogging;
		logfp = ps;
	}

	// ------------------------------------------------------------
	public final void logopen(String logfile)
	{
		// Flushes and closes any current stream first, keeping System.out open; flush and close
		// errors are swallowed.
		if (logfp != null) {
			try {
				logfp.flush();
			} catch (Exception f) {
			}
			try {
				if (logfp != System.out) {
					logfp.close();
				}
			} catch (Exception f) {
			}
		}
		// The name system.out, in any case, selects standard output instead of a file.
		if (logfile.equalsIgnoreCase("system.out")) {
			logfp = System.out;
			logging = true;
			return;
		}
		try {
			// Opens with autoflush. On failure the stack trace is printed and output falls back to
			// System.out, with the logging flag left as it was.
			logfp = new PrintStream(new FileOutputStream(logfile), true);
			logging = true;
		} catch (Exception f) {
			f.printStackTrace();
			logfp = System.out;
		}
	}

	// ------------------------------------------------------------
	public final void logclose()
	{
		if (logfp != null) {
			try {
				logfp.flush();
			} catch (Exception f) {
			}
			try {
				if (logfp != System.out) {
					logfp.close();
				}
			} catch (Exception f) {
			}
		}
		// Clearing both fields stops logmsg and logpkt from writing until logging is set up again.
		logfp = null;
		logging = false;
	}

	// ------------------------------------------------------------
	public final void logmsg(String msgident, String msg)
	{
		// Writes only the header lines, since logpkt returns early for a null packet.
		if (logging == false) {
			return;
		}
		logpkt(null, msgident, msg);
	}

	// ------------------------------------------------------------
	private final void logpkt(byte[] pkt, String msgident, String msg)
	{
		boolean unknown = false;
		String cp;

		// Nothing is written without a stream, even when logging is true.
		if (logfp == null) {
			return;
		}
		byte buffer[] = new byte[MAX_RSI_PKTSIZE + 1];
		Date t = new Date();
		String s = "RSI: **** " + msg + " ****";
		logfp.println(s);
		s = "     ident        = " + msgident;
		logfp.println(s);
		s = "     time         = " + t.toString();
		logfp.println(s);
		if (pkt == null) {
			try {
				logfp.flush();
			} catch (Exception f) {
			}
			return;
		}
		// Maps the type letter to its constant name for the log; unknown letters are flagged so
		// their arguments are not dumped.
		int pkt_type = getpkt_type(pkt);
		switch (pkt_type) {
		case PKT_TYPE_LOGGING:
			cp = "PKT_TYPE_LOGGING";
			break;
		case PKT_TYPE_ODBC_FIELDLIST:
			cp = "PKT_TYPE_ODBC_FIELDLIST";
			break;
		case PKT_TYPE_ODBC_TABLELIST:
			cp = "PKT_TYPE_ODBC_TABLELIST";
			break;
		case PKT_TYPE_START:
			cp = "PKT_TYPE_START";
			break;
		case PKT_TYPE_STOP:
			cp = "PKT_TYPE_STOP";
			break;
		case PKT_TYPE_CONNECT:
			cp = "PKT_TYPE_CONNECT";
			break;
		case PKT_TYPE_DISCONNECT:
			cp = "PKT_TYPE_DISCONNECT";
			break;
		case PKT_TYPE_ODBC_OPENTABLE:
			cp = "PKT_TYPE_ODBC_OPENTABLE";
			break;
		case PKT_TYPE_ODBC_CLOSETABLE:
			cp = "PKT_TYPE_ODBC_CLOSETABLE";
			break;
		case PKT_TYPE_ODBC_EXECUTE:
			cp = "PKT_TYPE_ODBC_EXECUTE";
			break;
		case PKT_TYPE_DELETEDDATA:
			cp = "PKT_TYPE_DELETEDDATA";
			break;
		case PKT_TYPE_NOK:
			cp = "PKT_TYPE_NOK";
			break;
		case PKT_TYPE_ODBC_FETCH:
			cp = "PKT_TYPE_ODBC_FETCH";
			break;
		case PKT_TYPE_ODBC_COMMAND:
			cp = "PKT_TYPE_ODBC_COMMAND";
			break;
		case PKT_TYPE_EOF:
			cp = "PKT_TYPE_EOF";
			break;
		case PKT_TYPE_ABORT:
			cp = "PKT_TYPE_ABORT";
			break;
		case PKT_TYPE_DATA:
			cp = "PKT_TYPE_DATA";
			break;
		case PKT_TYPE_ODBC_ORDERBY:
			cp = "PKT_TYPE_ODBC_ORDERBY";
			break;
		case PKT_TYPE_OK:
			cp = "PKT_TYPE_OK";
			break;
		case PKT_TYPE_MIRAGE:
			cp = "PKT_TYPE_MIRAGE";
			break;
		default:
			cp = "<unknown packet type " + String.valueOf(pkt_type) + pkt_type + ">";
			unknown = true;
			break;
		}
		s = "     pkt_type     = " + cp;
		logfp.println(s);
		s = "     pkt_info     = " + getpkt_info(pkt);
		logfp.println(s);
		s = "     pkt_len      = " + getpkt_len(pkt);
		logfp.println(s);
		// pkt_size is the distance to the first zero byte, which setup_pkt places after the last
		// argument.
		s = "     pkt_size     = " + RecitalMinLibrary.strlen(pkt);
		logfp.println(s);
		int argc = getpkt_argc(pkt);
		s = "     pkt_argc     = " + argc;
		logfp.println(s);
		// For abort and unknown packets the argument table is not read.
		if (unknown || pkt_type == PKT_TYPE_ABORT) {
			try {
				logfp.flush();
			} catch (Exception f) {
			}
			return;
		}
		for (int i = 0; i < argc; i++) {
			int rc = getpkt_arg(pkt, i, buffer);
			if (rc < 0) {
				break;
			}
			// Argument 2 of start and connect packets is the password slot, so it is written to
			// the log as asterisks.
			if (((pkt_type == PKT_TYPE_START) || (pkt_type == PKT_TYPE_CONNECT)) && (i == 2)) {
				RecitalMinLibrary.strcpy(buffer, "******");
			}
			s = "     pkt_argv[" + String.valueOf(i) + "]  = " + new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
			logfp.println(s);
		}
		try {
			logfp.flush();
		} catch (Exception f) {
		}
		return;
	}

	// ------------------------------------------------------------
	public final String connectErrorMessage()
	{
		return errmsg;
	}

	// ------------------------------------------------------------
	public final int findFiles(int port, String pattern, String filelist[])
	{
		// Sends the pattern without waiting for a reply, then reads packets until EOF or abort,
		// collecting every argument of each DATA packet in order; other packet types are skipped.
		// The list ends with an empty string, so filelist needs one more entry than the count
		// returned.
		int argc;

		byte[] tmpbuf = new byte[1024];

		pkt_argv[0] = pattern;
		setup_pkt(pkt, PKT_TYPE_ODBC_TABLELIST, 0, 1, pkt_argv);
		int rc = sendpkt(port, pkt, FALSE);
		argc = 0;
		while (true) {
			rc = getpkt(port, pkt);
			if (rc == PKT_TYPE_EOF || rc == PKT_TYPE_ABORT) {
				break;
			}
			if (rc != PKT_TYPE_DATA) {
				continue;
			}
			int nargs = getpkt_argc(pkt);
			for (int i = 0; i < nargs; i++) {
				rc = getpkt_arg(pkt, i, tmpbuf);
				filelist[argc++] = new String(tmpbuf, 0, 0, RecitalMinLibrary.strlen(tmpbuf));
			}
		}
		filelist[argc] = "";
		return argc;
	}

	// ------------------------------------------------------------
	public final String evaluateCharacter(int port, String expression)
	{
		// Returns null when the request fails or the result is not character typed.
		RecitalVariable rv = new RecitalVariable();
		int rc = evaluate(port, expression, rv);
		if ((rc != 0) || (rv.dataType != 'C')) {
			return null;
		}
		return rv.characterValue;
	}

	// ------------------------------------------------------------
	public final double evaluateNumeric(int port, String expression)
	{
		// -1 is also returned on failure or on a non-numeric result, so a real result of -1 cannot
		// be told from an error; use evaluate for that.
		RecitalVariable rv = new RecitalVariable();
		int rc = evaluate(port, expression, rv);
		if ((rc != 0) || (rv.dataType != 'N')) {
			return -1;
		}
		return rv.numericValue;
	}

	// ------------------------------------------------------------
	public final boolean evaluateLogical(int port, String expression)
	{
		// false doubles as the failure value.
		RecitalVariable rv = new RecitalVariable();
		int rc = evaluate(port, expression, rv);
		if ((rc != 0) || (rv.dataType != 'L')) {
			return false;
		}
		return rv.logicalValue;
	}

	// ------------------------------------------------------------
	public final Date evaluateDate(int port, String expression)
	{
		// null on failure or when the result is not a date.
		RecitalVariable rv = new RecitalVariable();
		int rc = evaluate(port, expression, rv);
		if ((rc != 0) || (rv.dataType != 'D')) {
			return null;
		}
		return rv.dateValue;
	}

	// ------------------------------------------------------------
	public final Timestamp evaluateDatetime(int port, String expression)
	{
		// null on failure or when the result is not a datetime.
		RecitalVariable rv = new RecitalVariable();
		int rc = evaluate(port, expression, rv);
		if ((rc != 0) || (rv.dataType != 'T')) {
			return null;
		}
		return rv.datetimeValue;
	}

	// ------------------------------------------------------------
	public final int evaluate(int port, String expression, RecitalVariable rv)
	{
		// Sends an EVALUATE command and decodes reply argument 0 (a type letter, a separator and
		// the value text) into rv. Returns 0, or -1 on a non-OK reply, a missing argument or an
		// unknown type letter.
		byte[] tmpbuf = new byte[1024];
		byte[] buffer = new byte[1024];

		pkt_argv[0] = "EVALUATE";
		pkt_argv[1] = expression;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		rc = getpkt_arg(pkt, 0, tmpbuf);
		if (rc < 0) {
			return -1;
		}
		// Copies from index 2 onward, skipping the type letter and separator, and ends the copy
		// with a zero; for the reply N:12.50, buffer holds 12.50.
		RecitalMinLibrary.memcpy(buffer, 0, tmpbuf, 2, RecitalMinLibrary.strlen(tmpbuf) - 2);
		buffer[RecitalMinLibrary.strlen(tmpbuf) - 2] = '\0';
		if (tmpbuf[0] == 'L') {
			rv.dataType = 'L';
			rv.width = 1;
			rv.decimals = 0;
			// Logical values are true only when the text starts with T.
			rv.logicalValue = (buffer[0] == 'T');
		} else if (tmpbuf[0] == 'N') {
			rv.dataType = 'N';
			// For 12.50 the width is 5, and the decimals and value come from strdecimals and atof.
			rv.width = RecitalMinLibrary.strlen(buffer);
			rv.decimals = RecitalMinLibrary.strdecimals(buffer);
			rv.numericValue = RecitalMinLibrary.atof(buffer);
		} else if (tmpbuf[0] == 'C') {
			rv.dataType = 'C';
			rv.width = RecitalMinLibrary.strlen(buffer);
			rv.decimals = 0;
			rv.characterValue = new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
		} else if (tmpbuf[0] == 'D') {
			rv.dataType = 'D';
			int year = RecitalMinLibrary.getYearBytes(buffer);
			int month = RecitalMinLibrary.getMonthBytes(buffer);
			int day = RecitalMinLibrary.getDayBytes(buffer);
			rv.width = 9;
			rv.decimals = 0;
			// java.util.Date counts years from 1900 and months from 0, so year Y is passed as
			// Y-1900 and month M as M-1.
			rv.dateValue = new Date(year - 1900, month - 1, day);
		} else if (tmpbuf[0] == 'T') {
			rv.dataType = 'T';
			// Only the first 19 characters are parsed, which Timestamp.valueOf accepts in
			// yyyy-mm-dd hh:mm:ss form; width and decimals are not set for this type.
			rv.datetimeValue = Timestamp.valueOf(new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer)).substring(0, 19));
		} else {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int execute(int port, String command)
	{
		// Runs a command line on the server; a MIRAGE reply counts as success as well as OK.
		pkt_argv[0] = command;
		setup_pkt(pkt, PKT_TYPE_ODBC_EXECUTE, 0, 1, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if ((rc == PKT_TYPE_OK) || (rc == PKT_TYPE_MIRAGE)) {
			return 0;
		}
		return -1;
	}

	// ------------------------------------------------------------
	public final int setMemoryVariable(int port, String memvarname, RecitalVariable rv)
	{
		String value;

		// Encodes rv as a type letter, a colon and text. Numbers go through
		// String.valueOf(double), so 3 becomes N:3.0, and logicals become L:true or L:false. Dates
		// use toString, and datetimes are cut to 19 characters, which drops fractional seconds.
		// Unknown types return -1 without contacting the server.
		if (rv.dataType == 'N') {
			value = "N:" + String.valueOf(rv.numericValue);
		} else if (rv.dataType == 'L') {
			value = "L:" + String.valueOf(rv.logicalValue);
		} else if (rv.dataType == 'C') {
			value = "C:" + rv.characterValue;
		} else if (rv.dataType == 'D') {
			value = "D:" + rv.dateValue.toString();
		} else if (rv.dataType == 'T') {
			value = "T:" + rv.datetimeValue.toString().substring(0, 19);
		} else {
			return -1;
		}
		pkt_argv[0] = "SETMEMORYVARIABLE";
		pkt_argv[1] = memvarname;
		pkt_argv[2] = value;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int createObject(int port, String classname)
	{
		// Returns the server's object id parsed from reply argument 0, or 0 on failure, so callers
		// treat 0 as failure.
		byte[] buffer = new byte[80];

		pkt_argv[0] = "CREATEOBJECT";
		pkt_argv[1] = classname;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return 0;
		}
		rc = getpkt_arg(pkt, 0, buffer);
		if (rc == -1) {
			return 0;
		}
		return RecitalMinLibrary.atoi(buffer);
	}

	// ------------------------------------------------------------
	public final int releaseObject(int port, int objectId)
	{
		// Asks the server to release the object id; -1 on any non-OK reply.
		pkt_argv[0] = "RELEASEOBJECT";
		pkt_argv[1] = String.valueOf(objectId);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int setProperty(int port, int objectId, String propname, RecitalVariable rv)
	{
		String value;

		// Same value encoding as setMemoryVariable, sent with the object id and the property name.
		if (rv.dataType == 'N') {
			value = "N:" + String.valueOf(rv.numericValue);
		} else if (rv.dataType == 'L') {
			value = "L:" + String.valueOf(rv.logicalValue);
		} else if (rv.dataType == 'C') {
			value = "C:" + rv.characterValue;
		} else if (rv.dataType == 'D') {
			value = "D:" + rv.dateValue.toString();
		} else if (rv.dataType == 'T') {
			value = "T:" + rv.datetimeValue.toString().substring(0, 19);
		} else {
			return -1;
		}
		pkt_argv[0] = "SETPROPERTY";
		pkt_argv[1] = String.valueOf(objectId);
		pkt_argv[2] = propname;
		pkt_argv[3] = value;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 4, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int getProperty(int port, int objectId, String propname, RecitalVariable rv)
	{
		// Decodes the reply as evaluate does but sets only dataType and the value, leaving width
		// and decimals untouched. buffer is freshly zeroed, so the copied value stays terminated
		// without an explicit zero.
		byte[] tmpbuf = new byte[1024];
		byte[] buffer = new byte[1024];

		pkt_argv[0] = "GETPROPERTY";
		pkt_argv[1] = String.valueOf(objectId);
		pkt_argv[2] = propname;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		rc = getpkt_arg(pkt, 0, tmpbuf);
		if (rc < 0) {
			return -1;
		}
		char dataType = (char) tmpbuf[0];
		RecitalMinLibrary.memcpy(buffer, 0, tmpbuf, 2, RecitalMinLibrary.strlen(tmpbuf, 0) - 2);
		if (dataType == 'C') {
			rv.dataType = dataType;
			rv.characterValue = new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
		} else if (dataType == 'N') {
			rv.dataType = dataType;
			rv.numericValue = RecitalMinLibrary.atof(buffer);
		} else if (dataType == 'D') {
			rv.dataType = dataType;
			int day = RecitalMinLibrary.getDayBytes(buffer);
			int month = RecitalMinLibrary.getMonthBytes(buffer);
			int year = RecitalMinLibrary.getYearBytes(buffer);
			rv.dateValue = new Date(year - 1900, month - 1, day);
		} else if (tmpbuf[0] == 'T') {
			rv.dataType = 'T';
			rv.datetimeValue = Timestamp.valueOf(new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer)).substring(0, 19));
		} else if (dataType == 'L') {
			rv.dataType = dataType;
			rv.logicalValue = (buffer[0] == 'T');
		} else {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int callMethod(int port, int objectId, String methodname, int argc, String argv[], RecitalVariable rv)
	{
		// Arguments follow the command, object id, method name and count, starting at pkt_argv[4].
		// With pkt_argv sized MAX_RSI_ARGS+1, argc may be at most 125; argc 2 sends 6 arguments in
		// all.
		byte[] tmpbuf = new byte[1024];
		byte[] buffer = new byte[1024];

		pkt_argv[0] = "CALLMETHOD";
		pkt_argv[1] = String.valueOf(objectId);
		pkt_argv[2] = methodname;
		pkt_argv[3] = String.valueOf(argc);
		int i = 4;
		// Copies argv[0..argc-1] into pkt_argv[4..], so i ends as the total argument count.
		while (argc > 0) {
			pkt_argv[i] = argv[i - 4];
			argc--;
			i++;
		}
		
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, i, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		rc = getpkt_arg(pkt, 0, tmpbuf);
		if (rc < 0) {
			return -1;
		}
		// The result is decoded as in getProperty.
		RecitalMinLibrary.memcpy(buffer, 0, tmpbuf, 2, RecitalMinLibrary.strlen(tmpbuf, 0) - 2);
		if (tmpbuf[0] == 'L') {
			rv.dataType = 'L';
			rv.logicalValue = (buffer[0] == 'T');
		} else if (tmpbuf[0] == 'N') {
			rv.dataType = 'N';
			rv.numericValue = RecitalMinLibrary.atof(buffer);
		} else if (tmpbuf[0] == 'C') {
			rv.dataType = 'C';
			rv.characterValue = new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
		} else if (tmpbuf[0] == 'D') {
			rv.dataType = 'D';
			int year = RecitalMinLibrary.getYearBytes(buffer);
			int month = RecitalMinLibrary.getMonthBytes(buffer);
			int day = RecitalMinLibrary.getDayBytes(buffer);
			rv.dateValue = new Date(year - 1900, month - 1, day);
		} else if (tmpbuf[0] == 'T') {
			rv.dataType = 'T';
			rv.datetimeValue = Timestamp.valueOf(new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer)).substring(0, 19));
		} else {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int openTextFile(int port, String filename, String filemode)
	{
		// Returns the server-side handle parsed from reply argument 0, or -1.
		byte[] buffer = new byte[80];

		pkt_argv[0] = "OPENTEXTFILE";
		pkt_argv[1] = filename;
		pkt_argv[2] = filemode;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		rc = getpkt_arg(pkt, 0, buffer);
		if (rc < 0) {
			return -1;
		}
		return RecitalMinLibrary.atoi(buffer);
	}

	// ------------------------------------------------------------
	public final String readTextFile(int port, int handle, int maxlen)
	{
		// The buffer allows maxlen plus 512 bytes of slack; the reply line is returned as a
		// string, or null on failure.
		byte[] buffer = new byte[maxlen + 513];

		pkt_argv[0] = "READTEXTFILE";
		pkt_argv[1] = String.valueOf(handle);
		pkt_argv[2] = String.valueOf(maxlen);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return null;
		}
		rc = getpkt_arg(pkt, 0, buffer);
		if (rc < 0) {
			return null;
		}
		return new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
	}

	// ------------------------------------------------------------
	public final String readTextFile(int port, int handle)
	{
		// Without a length the request has two arguments, and the reply must fit 4095 bytes plus
		// the closing zero.
		byte[] buffer = new byte[4096];

		pkt_argv[0] = "READTEXTFILE";
		pkt_argv[1] = String.valueOf(handle);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return null;
		}
		rc = getpkt_arg(pkt, 0, buffer);
		if (rc < 0) {
			return null;
		}
		return new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
	}

	// ------------------------------------------------------------
	public final int writeTextFile(int port, int handle, String textline)
	{
		// Sent without waiting for a reply, so the result is 0 even if the server rejects the
		// write.
		pkt_argv[0] = "WRITETEXTFILE";
		pkt_argv[1] = String.valueOf(handle);
		pkt_argv[2] = textline;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		sendpkt(port, pkt, FALSE);
		return 0;
	}

	// ------------------------------------------------------------
	public final int closeTextFile(int port, int handle)
	{
		// Releases the handle on the server; -1 on a non-OK reply.
		pkt_argv[0] = "CLOSETEXTFILE";
		pkt_argv[1] = String.valueOf(handle);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int openBinaryFile(int port, String filename, String filemode)
	{
		byte[] buffer = new byte[80];

		// Mode WRITE, in any case, creates the file, while other modes open an existing one; the
		// mode itself is sent as well.
		if (filemode.equalsIgnoreCase("WRITE")) {
			pkt_argv[0] = "CREATEBINARYFILE";
		} else {
			pkt_argv[0] = "OPENBINARYFILE";
		}
		pkt_argv[1] = filename;
		pkt_argv[2] = filemode;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		rc = getpkt_arg(pkt, 0, buffer);
		if (rc < 0) {
			return -1;
		}
		return RecitalMinLibrary.atoi(buffer);
	}

	// ------------------------------------------------------------
	public final int readBinaryFile(int port, int handle, byte[] binbuffer, int len)
	{
		// The reply carries each byte as two characters, so the buffer holds 2*len characters plus
		// a zero.
		byte[] buffer = new byte[len * 2 + 1];
		byte[] tmpbuf = new byte[3];

		pkt_argv[0] = "READBINARYFILE";
		pkt_argv[1] = String.valueOf(handle);
		pkt_argv[2] = String.valueOf(len);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		rc = getpkt_arg(pkt, 0, buffer);
		if (rc < 0) {
			return -1;
		}
		// The decoded count comes from the reply length, not the request: a 6-character reply
		// yields 3 bytes even if 10 were asked for. binbuffer must hold at least that many.
		len = RecitalMinLibrary.strlen(buffer, 0) / 2;
		int j = 0;
		for (int i = 0; i < len * 2; i += 2) {
			tmpbuf[0] = buffer[i];
			tmpbuf[1] = buffer[i + 1];
			tmpbuf[2] = 0;
			// Each pair of characters is turned into one byte by htoi, keeping the low 8 bits.
			int val = RecitalMinLibrary.htoi(tmpbuf);
			binbuffer[j++] = (byte) (val & 0xff);
		}
		return len;
	}

	// ------------------------------------------------------------
	public final int lseekBinaryFile(int port, int handle, long pos)
	{
		// The offset is sent as decimal text; -1 on a non-OK reply.
		pkt_argv[0] = "LSEEKBINARYFILE";
		pkt_argv[1] = String.valueOf(handle);
		pkt_argv[2] = String.valueOf(pos);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int writeBinaryFile(int port, int handle, byte[] binbuffer, int len)
	{
		// Each byte is masked to 0..255 and written as two characters by itoh, so 3 bytes make a
		// 6-character argument; the whole request must still fit in one packet.
		byte[] buffer = new byte[len * 2];
		int j = 0;
		byte[] s = new byte[80];
		for (int i = 0; i < len; i++) {
			int val = binbuffer[i];
			RecitalMinLibrary.itoh(val & 0xff, 2, s);
			RecitalMinLibrary.memcpy(buffer, j, s, 0, 2);
			j += 2;
		}

		pkt_argv[0] = "WRITEBINARYFILE";
		pkt_argv[1] = String.valueOf(handle);
		pkt_argv[2] = String.valueOf(len);
		pkt_argv[3] = new String(buffer, 0, 0, len * 2);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 4, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int closeBinaryFile(int port, int handle)
	{
		// Releases the binary file handle; -1 on a non-OK reply.
		pkt_argv[0] = "CLOSEBINARYFILE";
		pkt_argv[1] = String.valueOf(handle);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int openField(int port, String fieldname, String filemode)
	{
		// Works like openBinaryFile but targets a field; WRITE sends CREATEBINARYFIELD.
		byte[] buffer = new byte[80];

		if (filemode.equalsIgnoreCase("WRITE")) {
			pkt_argv[0] = "CREATEBINARYFIELD";
		} else {
			pkt_argv[0] = "OPENBINARYFIELD";
		}
		pkt_argv[1] = fieldname;
		pkt_argv[2] = filemode;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		rc = getpkt_arg(pkt, 0, buffer);
		if (rc < 0) {
			return -1;
		}
		return RecitalMinLibrary.atoi(buffer);
	}

	// ------------------------------------------------------------
	public final int readField(int port, int handle, byte[] binbuffer, int len)
	{
		// Unlike readBinaryFile, the byte count comes from reply argument 1 and the data from
		// argument 0. The fixed buffer limits one reply to MAX_RSI_PKTSIZE-1 characters.
		byte[] buffer = new byte[MAX_RSI_PKTSIZE];
		byte[] tmpbuf = new byte[3];

		pkt_argv[0] = "READBINARYFIELD";
		pkt_argv[1] = String.valueOf(handle);
		pkt_argv[2] = String.valueOf(len);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		rc = getpkt_arg(pkt, 1, buffer);
		if (rc < 0) {
			return -1;
		}
		len = RecitalMinLibrary.atoi(buffer);
		rc = getpkt_arg(pkt, 0, buffer);
		if (rc < 0) {
			return -1;
		}
		int j = 0;
		// A zero count returns before decoding, leaving binbuffer untouched.
		if (len == 0) {
			return len;
		}
		for (int i = 0; i < len * 2; i += 2) {
			tmpbuf[0] = buffer[i];
			tmpbuf[1] = buffer[i + 1];
			tmpbuf[2] = 0;
			int val = RecitalMinLibrary.htoi(tmpbuf);
			binbuffer[j++] = (byte) (val & 0xff);
		}
		return len;
	}

	// ------------------------------------------------------------
	public final int lseekField(int port, int handle, long pos)
	{
		pkt_argv[0] = "LSEEKBINARYFIELD";
		pkt_argv[1] = String.valueOf(handle);
		pkt_argv[2] = String.valueOf(pos);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int writeField(int port, int handle, byte[] binbuffer, int len)
	{
		// Same two-characters-per-byte encoding as writeBinaryFile, sent with the WRITEBINARYFIELD
		// command.
		byte[] buffer = new byte[len * 2];
		int j = 0;
		byte[] s = new byte[80];
		for (int i = 0; i < len; i++) {
			int val = binbuffer[i];
			RecitalMinLibrary.itoh(val & 0xff, 2, s);
			RecitalMinLibrary.memcpy(buffer, j, s, 0, 2);
			j += 2;
		}

		pkt_argv[0] = "WRITEBINARYFIELD";
		pkt_argv[1] = String.valueOf(handle);
		pkt_argv[2] = String.valueOf(len);
		pkt_argv[3] = new String(buffer, 0, 0, len * 2);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 4, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int closeField(int port, int handle)
	{
		pkt_argv[0] = "CLOSEBINARYFIELD";
		pkt_argv[1] = String.valueOf(handle);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	private final int connect_server(int port)
	{
		// Second handshake: resends the stored node and credentials, encrypted when enabled, with
		// the database for this slot.
		pkt_argv[0] = g_nodename[port];
		pkt_argv[1] = encrypt(g_username[port]);
		pkt_argv[2] = encrypt(g_password[port]);
		pkt_argv[3] = g_database[port];
		setup_pkt(pkt, PKT_TYPE_CONNECT, 0, 4, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	private final int disconnect_server(int port)
	{
		// Returns -1 unless the server answers OK; disconnect ignores this result.
		setup_pkt(pkt, PKT_TYPE_DISCONNECT, 0, 0, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// --------------------------------------------------------
	public final int setServerLogging(int port, boolean logging, String logfile)
	{
		// Sends 1 or 0 with the file name without waiting for a reply, and always returns 0.
		if (logging == true) {
			pkt_argv[0] = "1";
			pkt_argv[1] = logfile;
			setup_pkt(pkt, PKT_TYPE_LOGGING, 0, 2, pkt_argv);
			sendpkt(port, pkt, FALSE);
		} else {
			pkt_argv[0] = "0";
			pkt_argv[1] = logfile;
			setup_pkt(pkt, PKT_TYPE_LOGGING, 0, 2, pkt_argv);
			sendpkt(port, pkt, FALSE);
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int setfilter(int port, int table_id, String filter)
	{
		pkt_argv[0] = "SETFILTER";
		pkt_argv[1] = String.valueOf(table_id);
		pkt_argv[2] = filter;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final String lastmodified(int port, int table_id)
	{
		// Reads reply argument 0 whatever the reply type, and clears pkt_argv[0] and [1]. Only a
		// failed write, which makes sendpkt return -1, gives null; a NOK reply still returns
		// argument 0's text.
		byte[] buffer = new byte[81];

		pkt_argv[0] = "LASTMODIFIED";
		pkt_argv[1] = String.valueOf(table_id);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		getpkt_arg(pkt, 0, buffer);
		int argc = 2;
		for (int i = 0; i < argc; i++) {
			pkt_argv[i] = null;
		}
		if (rc < 0) {
			return null;
		}
		return new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
	}

	// ------------------------------------------------------------
	public final int getrowcount(int port, int table_id)
	{
		// The row count is parsed from reply argument 0, or -1 on a non-OK reply.
		byte[] buffer = new byte[81];

		pkt_argv[0] = "GETROWCOUNT";
		pkt_argv[1] = String.valueOf(table_id);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		getpkt_arg(pkt, 0, buffer);
		return RecitalMinLibrary.atoi(buffer);
	}

	// ------------------------------------------------------------
	public final String datecreated(int port, int table_id)
	{
		// Returns the text of reply argument 0, or null on a non-OK reply.
		byte[] buffer = new byte[81];

		pkt_argv[0] = "DATECREATED";
		pkt_argv[1] = String.valueOf(table_id);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return null;
		}
		getpkt_arg(pkt, 0, buffer);
		return new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
	}

	// ------------------------------------------------------------
	public final int delete_record(int port, int table_id, int recno)
	{
		// The target is sent as one table:recno argument; for example, table 3 record 42 goes as
		// 3:42.
		byte[] buf = new byte[81];

		pkt_argv[0] = "DELETE";
		RecitalMinLibrary.strcpy(buf, String.valueOf(table_id));
		RecitalMinLibrary.strcat(buf, ":");
		RecitalMinLibrary.strcat(buf, String.valueOf(recno));
		pkt_argv[1] = new String(buf, 0, 0, RecitalMinLibrary.strlen(buf));
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int recall_record(int port, int table_id, int recno)
	{
		// Same table:recno form as delete_record, with the RECALL command.
		byte[] buf = new byte[81];

		pkt_argv[0] = "RECALL";
		RecitalMinLibrary.strcpy(buf, String.valueOf(table_id));
		RecitalMinLibrary.strcat(buf, ":");
		RecitalMinLibrary.strcat(buf, String.valueOf(recno));
		pkt_argv[1] = new String(buf, 0, 0, RecitalMinLibrary.strlen(buf));
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int requery(int port, int table_id)
	{
		byte[] buf = new byte[81];

		pkt_argv[0] = "REQUERY";
		RecitalMinLibrary.strcpy(buf, String.valueOf(table_id));
		pkt_argv[1] = new String(buf, 0, 0, RecitalMinLibrary.strlen(buf));
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int update_record(int port, int table_id, RecitalField fields[], int recno)
	{
		byte[] buf = new byte[81];

		int i;

		// Any memo field switches to UPDATEMEMO, where memo text follows in separate packets.
		boolean hasmemo = hasMemoField(fields);
		if (hasmemo == true) {
			pkt_argv[0] = "UPDATEMEMO";
		} else {
			pkt_argv[0] = "UPDATE";
		}
		RecitalMinLibrary.strcpy(buf, String.valueOf(table_id));
		RecitalMinLibrary.strcat(buf, ":");
		RecitalMinLibrary.strcat(buf, String.valueOf(recno));
		pkt_argv[1] = new String(buf, 0, 0, RecitalMinLibrary.strlen(buf));
		// Values go from pkt_argv[3] onward, the count goes in [2], and argc becomes the total; 5
		// fields give 8 arguments.
		int argc = put_recbuf_into_pkt(fields, pkt_argv, 3);
		pkt_argv[2] = String.valueOf(argc);
		argc += 3;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, argc, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		// The value slots are cleared after sending, while slots 0 to 2 are reused by the next
		// request.
		for (i = 3; i < argc; i++) {
			pkt_argv[i] = null;
		}
		// While the server answers DATA, its info field names the field whose text it wants. Memo
		// text is streamed as DATA packets without waiting, then an EOF packet waits for the next
		// request or the final OK.
		while (rc == PKT_TYPE_DATA) {
			int fieldno = getpkt_info(pkt);
			String cp;

			if (fields[fieldno].type == 'M') {
				cp = new String(fields[fieldno].value, 0, 0, RecitalMinLibrary.strlen(fields[fieldno].value));
			} else {
				cp = "";
			}
			int offset = 0;
			int len = cp.length();
			while (offset < len) {
				StringBuffer sb = new StringBuffer();
				// Chunks hold at most 8192 characters, so a 20000-character memo goes as 8192,
				// 8192 and 3616. A non-memo field sends no chunks, only EOF.
				for (i = 0; i < 4096 * 2; i++) {
					sb.append(cp.charAt(offset));
					offset++;
					if (offset >= len) {
						break;
					}
				}
				pkt_argv[0] = new String(sb);
				setup_pkt(pkt, PKT_TYPE_DATA, 0, 1, pkt_argv);
				rc = sendpkt(port, pkt, FALSE);
			}
			setup_pkt(pkt, PKT_TYPE_EOF, 0, 0, pkt_argv);
			rc = sendpkt(port, pkt, TRUE);
		}
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	private final int put_recbuf_into_pkt(RecitalField fields[], String[] pkt_argv, int offset)
	{
		int i;

		// Counts fields up to the entry with an empty name, which fieldlist writes after the last
		// field; without that entry the scan runs off the array.
		for (i = 0; fields[i].name.length() != 0; i++);
		int nfields = i;
		byte[] buf = new byte[1024];
		for (i = 0; i < nfields; i++) {
			String cp;

			// Memo fields send only their text length, such as 2500; the text itself is sent when
			// the server asks for it in update_record or append_record.
			if (fields[i].type == 'M') {
				cp = String.valueOf(RecitalMinLibrary.strlen(fields[i].value));
			} else {
				// Other values are copied through a 1024-byte scratch buffer up to their first
				// zero.
				RecitalMinLibrary.strcpy(buf, fields[i].value);
				cp = new String(buf, 0, 0, RecitalMinLibrary.strlen(buf));
			}
			pkt_argv[i + offset] = cp;
		}
		return nfields;
	}

	// ------------------------------------------------------------
	private final boolean hasMemoField(RecitalField fields[])
	{
		int i;

		// True when any field before the empty-name entry has type M.
		for (i = 0; fields[i].name.length() != 0; i++);
		int nfields = i;
		for (i = 0; i < nfields; i++) {
			if (fields[i].type == 'M') {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------
	public final int odbc_fetch_record(int port, int table_id, RecitalField fields[], String setpos_cmd, int setpos_irow, int setpos_rowsetsize)
	{
		int rc;

		byte[] tmpbuf = new byte[MAX_RSI_PKTSIZE + 1];
		int i;

		// Memo values are emptied first because put_field_in_recbuf appends memo chunks to what is
		// already there.
		for (i = 0; fields[i].name.length() != 0; i++) {
			if (fields[i].type == 'M') {
				RecitalMinLibrary.strcpy(fields[i].value, "");
			}
		}
		// FIRST and LAST are sent as record numbers -2 and -3; any other command sends setpos_irow
		// as is.
		if (setpos_cmd.equalsIgnoreCase("SQL_FETCH_FIRST")) {
			recno = -2;
		} else if (setpos_cmd.equalsIgnoreCase("SQL_FETCH_LAST")) {
			recno = -3;
		} else {
			recno = setpos_irow;
		}
		// A negative table_id asks for a relative move: -4 sends 3:recno:RELATIVE.
		if (table_id >= 0) {
			pkt_argv[0] = String.valueOf(table_id) + ":" + String.valueOf(recno);
		} else {
			table_id = -table_id;
			pkt_argv[0] = String.valueOf(table_id - 1) + ":" + String.valueOf(recno) + ":RELATIVE";
		}
		pkt_argv[1] = "0";
		setup_pkt(pkt, PKT_TYPE_ODBC_FETCH, 0, 2, pkt_argv);
		rc = sendpkt(port, pkt, TRUE);
		// The reply's info gives the record number. A negative value marks more memo data to
		// follow, so the absolute value is kept.
		recno = getpkt_info(pkt);
		if (recno < 0) {
			recno = -recno;
		}
		boolean memodata = false;
		byte[] columnvalue = columnbuffer;
		boolean fetching_data = true;
		while (fetching_data) {
			// Each DATA or DELETEDDATA packet carries one argument per field in field order; the
			// deleted flag is kept on fields[0] for the whole record.
			if ((rc == PKT_TYPE_DATA) || (rc == PKT_TYPE_DELETEDDATA)) {
				if (rc == PKT_TYPE_DELETEDDATA) {
					fields[0].deleted = true;
				} else {
					fields[0].deleted = false;
				}
				int argc = getpkt_argc(pkt);
				for (i = 0; i < argc; i++) {
					rc = getpkt_arg(pkt, i, tmpbuf);
					if (rc < 0) {
						return -1;
					}
					if (i >= argc) {
						break;
					}
					// Continuation packets refresh only memo fields; other arguments are skipped
					// so the values already stored stay as they are.
					if (memodata && (fields[i].type != 'M')) {
						continue;
					}
					// Character values are right-padded and numbers left-padded with spaces to the
					// field length before storing.
					if (fields[i].type == 'C') {
						RecitalMinLibrary.strcpyRpad(columnvalue, tmpbuf, fields[i].length, ' ');
					} else if (fields[i].type == 'N') {
						RecitalMinLibrary.strcpyLpad(columnvalue, tmpbuf, fields[i].length, ' ');
					} else {
						RecitalMinLibrary.strcpy(columnvalue, tmpbuf);
					}
					put_field_in_recbuf(fields, i, columnvalue);
				}
				// A negative info means another packet follows with more memo text, while a
				// non-negative one ends the record.
				int info = getpkt_info(pkt);
				if (info < 0) {
					memodata = true;
				} else {
					memodata = false;
				}
				if (!memodata) {
					break;
				}
				rc = getpkt(port, pkt);
			} else if (rc == PKT_TYPE_EOF) {
				if (memodata == true) {
					break;
				}
				return -1;
			} else {
				return -1;
			}
		}
		// Returns the absolute record number, which is also kept in this.recno.
		return recno;
	}

	// ------------------------------------------------------------
	public final int extended_fetch_record(int port, int table_id, RecitalField fields[], String setpos_cmd, int setpos_irow, int setpos_rowsetsize)
	{
		int rc;

		byte[] tmpbuf = new byte[MAX_RSI_PKTSIZE + 1];
		int i;

		// Same decoding as odbc_fetch_record, but the position is requested with a FETCH command
		// carrying the table id, row, fetch command and rowset size as text, so negative ids and
		// FIRST or LAST go to the server unchanged.
		for (i = 0; fields[i].name.length() != 0; i++) {
			if (fields[i].type == 'M') {
				RecitalMinLibrary.strcpy(fields[i].value, "");
			}
		}
		pkt_argv[0] = "FETCH";
		pkt_argv[1] = String.valueOf(table_id);
		pkt_argv[2] = String.valueOf(setpos_irow);
		pkt_argv[3] = setpos_cmd;
		pkt_argv[4] = String.valueOf(setpos_rowsetsize);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 5, pkt_argv);
		rc = sendpkt(port, pkt, TRUE);
		// recno is taken from the reply info as in odbc_fetch_record.
		recno = getpkt_info(pkt);
		if (recno < 0) {
			recno = -recno;
		}
		boolean memodata = false;
		byte[] columnvalue = columnbuffer;
		boolean fetching_data = true;
		while (fetching_data) {
			if (rc == PKT_TYPE_DATA || rc == PKT_TYPE_DELETEDDATA) {
				if (rc == PKT_TYPE_DELETEDDATA) {
					fields[0].deleted = true;
				} else {
					fields[0].deleted = false;
				}
				int argc = getpkt_argc(pkt);
				for (i = 0; i < argc; i++) {
					rc = getpkt_arg(pkt, i, tmpbuf);
					if (rc < 0) {
						return -1;
					}
					if (i >= argc) {
						break;
					}
					if (memodata && (fields[i].type != 'M')) {
						continue;
					}
					if (fields[i].type == 'C') {
						RecitalMinLibrary.strcpyRpad(columnvalue, tmpbuf, fields[i].length, ' ');
					} else if (fields[i].type == 'N') {
						RecitalMinLibrary.strcpyLpad(columnvalue, tmpbuf, fields[i].length, ' ');
					} else {
						RecitalMinLibrary.strcpy(columnvalue, tmpbuf);
					}
					put_field_in_recbuf(fields, i, columnvalue);
				}
				int info = getpkt_info(pkt);
				if (info < 0) {
					memodata = true;
				} else {
					memodata = false;
				}
				if (!memodata) {
					break;
				}
				rc = getpkt(port, pkt);
			} else if (rc == PKT_TYPE_EOF) {
				if (memodata == true) {
					break;
				}
				return -1;
			} else {
				return -1;
			}
		}
		return recno;
	}

	// ------------------------------------------------------------
	public final int setvalidationrule(int port, int table_id, String rule)
	{
		// The rule text is sent with the table id; -1 on a non-OK reply.
		pkt_argv[0] = "SETVALIDATIONRULE";
		pkt_argv[1] = String.valueOf(table_id);
		pkt_argv[2] = rule;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int orderby(int port, int table_id, String fieldname)
	{
		// Sent as an order-by packet with the table id, the field name and an empty third
		// argument.
		pkt_argv[0] = String.valueOf(table_id);
		pkt_argv[1] = fieldname;
		pkt_argv[2] = "";
		setup_pkt(pkt, PKT_TYPE_ODBC_ORDERBY, 0, 3, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	private final void put_field_in_recbuf(RecitalField[] fields, int fieldno, byte[] columnvalue)
	{
		int length;
		byte[] b;
		// Stores one column value into fields[fieldno].value according to its type; value must be
		// sized for the field length plus a closing zero.
		byte[] value = fields[fieldno].value;
		length = fields[fieldno].length;

		switch (fields[fieldno].type) {
		case 'C':
			// C and G values are padded to length and cut there by the zero at value[length], so
			// value needs length+1 bytes.
			RecitalMinLibrary.strcpyRpad(value, columnvalue, length, ' ');
			value[length] = 0;
			break;
		case 'G':
			RecitalMinLibrary.strcpyRpad(value, columnvalue, length, ' ');
			value[length] = 0;
			break;
		case 'N':
			// Numbers are left-padded with spaces, and no zero is written here.
			RecitalMinLibrary.strcpyLpad(value, columnvalue, length, ' ');
			break;
		case 'D':
			// Dates keep 8 characters, or 8 spaces when the column is empty or starts with a
			// space.
			if ((RecitalMinLibrary.strlen(columnvalue) != 0) && (columnvalue[0] != ' ')) {
				RecitalMinLibrary.memcpy(value, columnvalue, 8);
			} else {
				RecitalMinLibrary.memset(value, ' ', 8);
			}
			value[8] = 0;
			break;
		case 'T':
			// Datetimes keep 19 characters under the same empty or blank rule.
			if ((RecitalMinLibrary.strlen(columnvalue) != 0) && (columnvalue[0] != ' ')) {
				RecitalMinLibrary.memcpy(value, columnvalue, 19);
			} else {
				RecitalMinLibrary.memset(value, ' ', 19);
			}
			value[19] = 0;
			break;
		case 'L':
			// Logicals keep their first character only.
			RecitalMinLibrary.memcpy(value, columnvalue, 1);
			value[1] = 0;
			break;
		case 'M':
			// Memo text builds up across packets. When the combined length plus a zero does not
			// fit, a larger array replaces value in the field. For example, if value holds abc in
			// 4 bytes and the chunk is defg, length 7 needs 8, so a 9-byte array is made, abc
			// copied and defg appended.
			length = RecitalMinLibrary.strlen(columnvalue) + RecitalMinLibrary.strlen(value);
			if (value.length < (length + 1)) {
				b = new byte[length + 1 + 1];
				RecitalMinLibrary.memcpy(b, value, value.length);
				b[value.length] = 0;
				fields[fieldno].value = b;
				value = b;
			}
			RecitalMinLibrary.strcat(value, columnvalue);
			break;
		}
	}

	// ------------------------------------------------------------
	private final int find(int port, int table_id, RecitalField fields[], String operation, String filter)
	{
		// Shared by the find_ methods: sends FIND with the table id, operation and filter, then
		// decodes the returned record just as odbc_fetch_record does.
		byte[] buf = new byte[81];

		int i;
		byte[] tmpbuf = new byte[MAX_RSI_PKTSIZE + 1];

		for (i = 0; fields[i].name.length() != 0; i++) {
			if (fields[i].type == 'M') {
				RecitalMinLibrary.strcpy(fields[i].value, "");
			}
		}
		RecitalMinLibrary.strcpy(buf, String.valueOf(table_id));
		pkt_argv[0] = "FIND";
		pkt_argv[1] = new String(buf, 0, 0, RecitalMinLibrary.strlen(buf));
		pkt_argv[2] = operation;
		pkt_argv[3] = filter;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 4, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		// This local recno shadows the field, so a find leaves this.recno unchanged.
		int recno = getpkt_info(pkt);
		if (recno < 0) {
			recno = -recno;
		}
		boolean memodata = false;
		byte[] columnvalue = columnbuffer;
		boolean fetching_data = true;
		while (fetching_data) {
			if ((rc == PKT_TYPE_DATA) || (rc == PKT_TYPE_DELETEDDATA)) {
				if (rc == PKT_TYPE_DELETEDDATA) {
					fields[0].deleted = true;
				} else {
					fields[0].deleted = false;
				}
				int argc = getpkt_argc(pkt);
				for (i = 0; i < argc; i++) {
					rc = getpkt_arg(pkt, i, tmpbuf);
					if (rc < 0) {
						return -1;
					}
					if (i >= argc) {
						break;
					}
					if (memodata && (fields[i].type != 'M')) {
						continue;
					}
					if (fields[i].type == 'C') {
						RecitalMinLibrary.strcpyRpad(columnvalue, tmpbuf, fields[i].length, ' ');
					} else if (fields[i].type == 'N') {
						RecitalMinLibrary.strcpyLpad(columnvalue, tmpbuf, fields[i].length, ' ');
					} else {
						RecitalMinLibrary.strcpy(columnvalue, tmpbuf);
					}
					put_field_in_recbuf(fields, i, columnvalue);
				}
				int info = getpkt_info(pkt);
				if (info < 0) {
					memodata = true;
				} else {
					memodata = false;
				}
				if (!memodata) {
					break;
				}
				rc = getpkt(port, pkt);
			} else if (rc == PKT_TYPE_EOF) {
				if (memodata == true) {
					break;
				}
				return -1;
			} else {
				return -1;
			}
		}
		return recno;
	}

	// ------------------------------------------------------------
	public final int find_first(int port, int table_id, RecitalField fields[], String filter)
	{
		return find(port, table_id, fields, "FIRST", filter);
	}

	// ------------------------------------------------------------
	public final int find_next(int port, int table_id, RecitalField fields[], String filter)
	{
		return find(port, table_id, fields, "NEXT", filter);
	}

	// ------------------------------------------------------------
	public final int find_previous(int port, int table_id, RecitalField fields[], String filter)
	{
		return find(port, table_id, fields, "PREVIOUS", filter);
	}

	// ------------------------------------------------------------
	public final int find_last(int port, int table_id, RecitalField fields[], String filter)
	{
		return find(port, table_id, fields, "LAST", filter);
	}

	// ------------------------------------------------------------
	public final int find_key(int port, int table_id, RecitalField fields[], String operatorbuf, String keybuf)
	{
		// Operator and key are joined by a colon, so >= and ABC go as >=:ABC under operation KEY.
		String s = operatorbuf + ":" + keybuf;
		return find(port, table_id, fields, "KEY", s);
	}

	// ------------------------------------------------------------
	public final int append_record(int port, int table_id, RecitalField fields[])
	{
		int i;
		// Works like update_record, but the target is the table id alone. After the memo exchange,
		// the final reply's first two arguments are parsed into recno and reccount.
		boolean hasmemo = hasMemoField(fields);
		if (hasmemo == true) {
			pkt_argv[0] = "APPENDMEMO";
		} else {
			pkt_argv[0] = "APPEND";
		}
		pkt_argv[1] = String.valueOf(table_id);
		int argc = put_recbuf_into_pkt(fields, pkt_argv, 3);
		pkt_argv[2] = String.valueOf(argc);
		argc += 3;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, argc, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		for (i = 3; i < argc; i++) {
			pkt_argv[i] = null;
		}
		// Memo upload loop, the same as in update_record.
		while (rc == PKT_TYPE_DATA) {
			int fieldno = getpkt_info(pkt);
			String cp;
			if (fields[fieldno].type == 'M') {
				cp = new String(fields[fieldno].value, 0, 0, RecitalMinLibrary.strlen(fields[fieldno].value));
			} else {
				cp = "";
			}
			int offset = 0;
			int len = cp.length();
			while (offset < len) {
				StringBuffer sb = new StringBuffer();
				for (i = 0; i < 4096 * 2; i++) {
					sb.append(cp.charAt(offset));
					offset++;
					if (offset >= len) {
						break;
					}
				}
				pkt_argv[0] = new String(sb);
				setup_pkt(pkt, PKT_TYPE_DATA, 0, 1, pkt_argv);
				rc = sendpkt(port, pkt, FALSE);
			}
			setup_pkt(pkt, PKT_TYPE_EOF, 0, 0, pkt_argv);
			rc = sendpkt(port, pkt, TRUE);
		}
		// These are read before the OK check, so a failed append may still overwrite recno and
		// reccount.
		byte[] buffer = new byte[81];
		getpkt_arg(pkt, 0, buffer);
		this.recno = RecitalMinLibrary.atoi(buffer);
		getpkt_arg(pkt, 1, buffer);
		this.reccount = RecitalMinLibrary.atoi(buffer);
		for (i = 3; i < argc; i++) {
			pkt_argv[i] = null;
		}
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int close_table(int port, int table_id)
	{
		// Closes by table id with a close-table packet, whereas dynasets and snapshots use named
		// commands.
		pkt_argv[0] = String.valueOf(table_id);
		setup_pkt(pkt, PKT_TYPE_ODBC_CLOSETABLE, 0, 1, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int close_dynaset(int port, int table_id)
	{
		pkt_argv[0] = "CLOSEDYNASET";
		pkt_argv[1] = String.valueOf(table_id);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int close_snapshot(int port, int table_id)
	{
		pkt_argv[0] = "CLOSESNAPSHOT";
		pkt_argv[1] = String.valueOf(table_id);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int open_table(int port, String name, int options, RecitalField fields[], String alias)
	{
		// Opens by lower-cased name, passing options in the info field; reply arguments 0 and 1
		// give the table id and record count. fieldlist then fills fields, and if that fails the
		// table is closed again and -1 returned.
		byte[] buffer = new byte[81];
		name = name.toLowerCase();
		pkt_argv[0] = name;
		pkt_argv[1] = alias;
		int info = options;
		setup_pkt(pkt, PKT_TYPE_ODBC_OPENTABLE, info, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		getpkt_arg(pkt, 0, buffer);
		int table_id = RecitalMinLibrary.atoi(buffer);
		getpkt_arg(pkt, 1, buffer);
		reccount = RecitalMinLibrary.atoi(buffer);
		rc = fieldlist(port, table_id, fields, false);
		if (rc < 0) {
			close_table(port, table_id);
			return -1;
		}
		// recsize is one more than the summed field lengths, since field_reclen starts at 1.
		recsize = field_reclen;
		fcount = field_argc;
		return table_id;
	}

	// ------------------------------------------------------------
	public final int fieldlist(int port, int table_id, RecitalField fields[], boolean setFieldCount)
	{
		// The counters restart on each call, with field_reclen starting at 1; the reply has one
		// argument per field.
		field_argc = 0;
		field_pos = 1;
		field_reclen = 1;
		pkt_argv[0] = String.valueOf(table_id);
		setup_pkt(pkt, PKT_TYPE_ODBC_FIELDLIST, 0, 1, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		byte[] tmpbuf = new byte[80];
		byte[] buffer = new byte[80];
		byte[] colname = new byte[80];
		byte[] coldesc = new byte[80];
		char coltype = ' ';
		int collength = 0;
		int colscale = 0;
		int colattr = 0;
		int argc = getpkt_argc(pkt);
		// With setFieldCount, fcount takes the reply count and recsize sums the raw reported
		// lengths, before fieldlist_func adjusts memo, date and datetime lengths.
		if (setFieldCount) {
			recsize = 0;
			fcount = argc;
		}
		for (int i = 0; i < argc; i++) {
			rc = getpkt_arg(pkt, i, tmpbuf);
			if (rc < 0) {
				return -1;
			}
			int bp = 0;
			int j = 0;
			// Each argument holds a colon-separated name, length, type, scale, attributes and
			// description. A segment is stored only when a colon follows it, so
			// NAME:20:C:0:0:Name: yields all six, while a missing trailing colon drops the
			// description. Unset segments keep the previous field's values.
			for (int cp = 0; tmpbuf[cp] != '\0'; cp++) {
				if (tmpbuf[cp] != ':') {
					buffer[bp++] = tmpbuf[cp];
				} else {
					buffer[bp] = '\0';
					if (j == 0) {
						RecitalMinLibrary.strcpy(colname, buffer);
					} else if (j == 1) {
						collength = RecitalMinLibrary.atoi(buffer);
					} else if (j == 2) {
						coltype = (char) buffer[0];
					} else if (j == 3) {
						colscale = RecitalMinLibrary.atoi(buffer);
					} else if (j == 4) {
						colattr = RecitalMinLibrary.atoi(buffer);
					} else if (j == 5) {
						RecitalMinLibrary.strcpy(coldesc, buffer);
					}
					bp = 0;
					j++;
				}
			}
			fieldlist_func(i, fields, coltype, collength, colname, colscale, colattr, coldesc);
			if (setFieldCount) {
				recsize += collength;
			}
		}
		// Marks the end of the list with an empty name, so fields needs one more entry than the
		// number of columns.
		fields[field_argc].name = "";
		return field_argc;
	}

	// ------------------------------------------------------------
	private final int fieldlist_func(int argc, RecitalField argv[], char coltype, int collength, byte[] colname, int colscale, int colattr, byte[] coldesc)
	{
		// Memo, date and datetime lengths are fixed at 4, 8 and 19 whatever the server reported.
		// For example, fields C 20, N 10 and D give field_reclen 1+20+10+8 = 39.
		if (coltype == 'M') {
			collength = 4;
		}
		if (coltype == 'D') {
			collength = 8;
		}
		if (coltype == 'T') {
			collength = 19;
		}

		argv[argc].name = new String(colname, 0, 0, RecitalMinLibrary.strlen(colname));
		argv[argc].type = coltype;
		argv[argc].length = collength;
		argv[argc].decimals = colscale;
		argv[argc].description = new String(coldesc, 0, 0, RecitalMinLibrary.strlen(coldesc));
		// field_argc follows the last index stored, so it equals the count after the final
		// argument.
		field_argc = argc + 1;
		field_pos += collength;
		field_reclen += collength;
		return 0;
	}

	// ------------------------------------------------------------
	public final int getsecurity(int port, int table_id)
	{
		// These permissive defaults stay in place if the request fails.
		priv_readonly = false;
		priv_append = true;
		priv_delete = true;
		priv_update = true;
		priv_admin = true;
		pkt_argv[0] = "GETSECURITY";
		pkt_argv[1] = String.valueOf(table_id);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		byte[] buffer = new byte[80];
		getpkt_arg(pkt, 0, buffer);
		// Bits 1, 2, 4, 8 and 16 give read-only, append, delete, update and admin; flag 10 sets
		// append and update and clears the rest.
		int flag = RecitalMinLibrary.atoi(buffer);
		priv_readonly = ((flag & 0x01) == 0x01);
		priv_append = ((flag & 0x02) == 0x02);
		priv_delete = ((flag & 0x04) == 0x04);
		priv_update = ((flag & 0x08) == 0x08);
		priv_admin = ((flag & 0x10) == 0x10);
		return 0;
	}

	// ------------------------------------------------------------
	public final int open_snapshot(int port, String sqlselectstatement, int options, RecitalField fields[], String alias)
	{
		// Opens a result set from a SELECT; the reply gives the table id, a record size and the
		// base table name. The record size is later replaced by field_reclen from fieldlist.
		pkt_argv[0] = "OPENSNAPSHOT";
		pkt_argv[1] = sqlselectstatement;
		pkt_argv[2] = String.valueOf(options);
		pkt_argv[3] = alias;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 4, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		byte[] buffer = new byte[80];
		getpkt_arg(pkt, 0, buffer);
		int table_id = RecitalMinLibrary.atoi(buffer);
		getpkt_arg(pkt, 1, buffer);
		recsize = RecitalMinLibrary.atoi(buffer);
		getpkt_arg(pkt, 2, buffer);
		basetablename = new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
		rc = fieldlist(port, table_id, fields, false);
		if (rc < 0) {
			close_snapshot(port, table_id);
			return -1;
		}
		recsize = field_reclen;
		fcount = field_argc;
		return table_id;
	}

	// ------------------------------------------------------------
	public final int open_dynaset(int port, String sqlselectstatement, int options, RecitalField fields[], String alias)
	{
		// Same exchange as open_snapshot with the OPENDYNASET command; a failure closes it with
		// CLOSEDYNASET.
		pkt_argv[0] = "OPENDYNASET";
		pkt_argv[1] = sqlselectstatement;
		pkt_argv[2] = String.valueOf(options);
		pkt_argv[3] = alias;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 4, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		byte[] buffer = new byte[80];
		getpkt_arg(pkt, 0, buffer);
		int table_id = RecitalMinLibrary.atoi(buffer);
		getpkt_arg(pkt, 1, buffer);
		recsize = RecitalMinLibrary.atoi(buffer);
		getpkt_arg(pkt, 2, buffer);
		basetablename = new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
		rc = fieldlist(port, table_id, fields, false);
		if (rc < 0) {
			close_dynaset(port, table_id);
			return -1;
		}
		recsize = field_reclen;
		fcount = field_argc;
		return table_id;
	}

	// ------------------------------------------------------------
	public final int setCursorName(int port, String name)
	{
		// The cursor name is sent as is; -1 on a non-OK reply.
		pkt_argv[0] = "SETCURSORNAME";
		pkt_argv[1] = name;
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int beginTrans(int port, int workarea)
	{
		// The transaction commands name a work area, and each waits for an OK reply.
		pkt_argv[0] = "BEGINTRANS";
		pkt_argv[1] = String.valueOf(workarea);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int endTrans(int port, int workarea)
	{
		pkt_argv[0] = "ENDTRANS";
		pkt_argv[1] = String.valueOf(workarea);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int commitTrans(int port, int workarea)
	{
		pkt_argv[0] = "COMMITTRANS";
		pkt_argv[1] = String.valueOf(workarea);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int rollbackTrans(int port, int workarea)
	{
		pkt_argv[0] = "ROLLBACK";
		pkt_argv[1] = String.valueOf(workarea);
		setup_pkt(pkt, PKT_TYPE_ODBC_COMMAND, 0, 2, pkt_argv);
		int rc = sendpkt(port, pkt, TRUE);
		if (rc != PKT_TYPE_OK) {
			return -1;
		}
		return 0;
	}

	// ------------------------------------------------------------
	public final int getpkt_len(byte[] pkt)
	{
		// Reads the 8-character length header through htoi.
		byte s[] = new byte[9];

		RecitalMinLibrary.memcpy(s, 0, pkt, 0, 8);
		s[8] = '\0';
		int len = RecitalMinLibrary.htoi(s);
		return len;
	}

	// ------------------------------------------------------------
	public final int getpkt_type(byte[] pkt)
	{
		// The type is returned as a signed byte widened to int, which matches the char constants
		// for their letters.
		return pkt[PKT_TYPE];
	}

	// ------------------------------------------------------------
	public final int getpkt_info(byte[] pkt)
	{
		// Eight characters at offset 9; callers treat negative values as error codes or as a
		// more-data mark.
		byte s[] = new byte[9];

		RecitalMinLibrary.memcpy(s, 0, pkt, PKT_INFO, 8);
		s[8] = '\0';
		int info = RecitalMinLibrary.htoi(s);
		return info;
	}

	// ------------------------------------------------------------
	public final int getpkt_argc(byte[] pkt)
	{
		// Four characters at offset 17 give the argument count.
		byte s[] = new byte[5];

		RecitalMinLibrary.memcpy(s, 0, pkt, PKT_ARGC, 4);
		s[4] = '\0';
		int argc = RecitalMinLibrary.htoi(s);
		return argc;
	}

	// ------------------------------------------------------------
	public final int getpkt_arglen(byte[] pkt, int arg)
	{
		// Looks up the argument's position in the table after the header, then reads the
		// 4-character length stored there. An index below 0 or above the count gives -1.
		byte s[] = new byte[5];

		RecitalMinLibrary.memcpy(s, 0, pkt, PKT_ARGC, 4);
		s[4] = '\0';
		int argc = RecitalMinLibrary.htoi(s);
		if ((arg > argc) || (arg < 0)) {
			return -1;
		}
		int i = PKT_ARGV + (arg * 4);
		RecitalMinLibrary.memcpy(s, 0, pkt, i, 4);
		s[4] = '\0';
		int argpos = RecitalMinLibrary.htoi(s);
		RecitalMinLibrary.memcpy(s, 0, pkt, argpos, 4);
		s[4] = '\0';
		int arglen = RecitalMinLibrary.htoi(s);
		return arglen;
	}

	// ------------------------------------------------------------
	public final int getpkt_arg(byte[] pkt, int arg, byte[] buffer)
	{
		// Copies the argument bytes into buffer and ends them with a zero, so buffer must hold the
		// argument length plus one. Returns 0, or -1 for an index below 0 or above the count.
		byte s[] = new byte[5];

		RecitalMinLibrary.memcpy(s, 0, pkt, PKT_ARGC, 4);
		s[4] = '\0';
		int argc = RecitalMinLibrary.htoi(s);
		if ((arg > argc) || (arg < 0)) {
			return -1;
		}
		int i = PKT_ARGV + (arg * 4);
		RecitalMinLibrary.memcpy(s, 0, pkt, i, 4);
		s[4] = '\0';
		int argpos = RecitalMinLibrary.htoi(s);
		RecitalMinLibrary.memcpy(s, 0, pkt, argpos, 4);
		s[4] = '\0';
		int arglen = RecitalMinLibrary.htoi(s);
		RecitalMinLibrary.memcpy(buffer, 0, pkt, argpos + 4, arglen);
		buffer[arglen] = '\0';
		return 0;
	}

	// ------------------------------------------------------------
	public final String getpkt_argument(byte[] pkt, int arg)
	{
		// String form of getpkt_arg through a 4096-byte buffer; null for a bad index.
		byte buffer[] = new byte[4096];

		int rc = getpkt_arg(pkt, arg, buffer);
		if (rc < 0) {
			return null;
		}
		return new String(buffer, 0, 0, RecitalMinLibrary.strlen(buffer));
	}

	// ------------------------------------------------------------
	public final void setup_pkt(byte[] pkt, int pkt_type, int pkt_info, int pkt_argc, String[] pkt_argv)
	{
		byte[] s = new byte[10];

		// --------  Set up Header (zero length at first) ---------------
		//
		RecitalMinLibrary.itoh(0, 8, s);
		RecitalMinLibrary.memcpy(pkt, PKT_TYPE_LEN, s, 0, 8);
		pkt[PKT_TYPE] = (byte) pkt_type;
		RecitalMinLibrary.itoh(pkt_info, 8, s);
		RecitalMinLibrary.memcpy(pkt, PKT_INFO, s, 0, 8);
		RecitalMinLibrary.itoh(pkt_argc, 4, s);
		RecitalMinLibrary.memcpy(pkt, PKT_ARGC, s, 0, 4);

		// -------- Add the arguments -----------------------------------
		//
		int argv = PKT_ARGV;
		// Argument data starts after the position table; with 2 arguments it starts at 21 + 2*4 =
		// 29.
		int pos = PKT_ARGV + (pkt_argc * 4);
		for (int i = 0; i < pkt_argc; i++) {
			String arg = pkt_argv[i];
			int arglen = arg.length();
			RecitalMinLibrary.itoh(arglen, 4, s);
			RecitalMinLibrary.memcpy(pkt, pos, s, 0, 4);
			// The deprecated getBytes keeps only the low 8 bits of each char.
			arg.getBytes(0, arglen, pkt, pos + 4);
			// This zero is overwritten by the next argument's length and survives only after the
			// last one, where strlen in sendpkt stops.
			pkt[pos + 4 + arglen] = '\0';
			RecitalMinLibrary.itoh(pos, 4, s);
			RecitalMinLibrary.memcpy(pkt, argv, s, 0, 4);
			// For example, a 2-character argument at 29 has its length at 29..32 and its bytes at
			// 33 and 34, and the next argument starts at 35.
			pos = pos + arglen + 4;
			argv += 4;
		}
		pkt[pos] = '\0';
	}

	// ------------------------------------------------------------
	public final int getpkt(int port, byte[] upkt)
	{
		// Reads one compressed packet of up to MAX_RSI_PKTSIZE bytes; reading zero or fewer bytes
		// is reported as an abort packet type.
		byte cpkt[] = new byte[MAX_RSI_PKTSIZE + 1];
		int rc = tcpipTab[port].read(cpkt, MAX_RSI_PKTSIZE);
		if (rc <= 0) {
			return PKT_TYPE_ABORT;
		}
		cpkt[rc] = '\0';
		// The packet is expanded into upkt, usually the shared pkt, so the reply replaces the
		// request.
		int pktlen = uncompresspkt(cpkt, upkt, rc);
		bytesReceived += pktlen;
		if (logging == true) {
			String cp = "packet received - compressed=" + String.valueOf(rc) + ", uncompressed=" + String.valueOf(pktlen);
			logpkt(upkt, "[getpkt]", cp);
		}
		return getpkt_type(upkt);
	}

	// ------------------------------------------------------------
	public final int sendpkt(int port, byte[] upkt, boolean info)
	{
		// A negative port, as left by a failed connect, gives NOK without touching the network.
		if (port < 0) {
			return PKT_TYPE_NOK;
		}
		byte buf[] = new byte[9];
		byte cpkt[] = new byte[MAX_RSI_PKTSIZE + 1];
		// The uncompressed length, measured up to the first zero byte, is stamped into upkt's
		// header; the compressed length then goes into the copy that is sent.
		int len = RecitalMinLibrary.strlen(upkt);
		RecitalMinLibrary.itoh(len, 8, buf);
		RecitalMinLibrary.memcpy(upkt, PKT_TYPE_LEN, buf, 0, 8);
		int pktlen = compresspkt(upkt, cpkt, len);
		RecitalMinLibrary.itoh(pktlen, 8, buf);
		RecitalMinLibrary.memcpy(cpkt, PKT_TYPE_LEN, buf, 0, 8);
		if (logging == true) {
			String cp = "packet sent - compressed=" + String.valueOf(pktlen) + ", uncompressed=" + String.valueOf(len);
			logpkt(upkt, "[sendpkt]", cp);
		}
		bytesSent += pktlen;
		int rc = tcpipTab[port].write(cpkt, pktlen);
		// A short write returns -1, which matches no packet type, so callers treat it as failure.
		if (rc != pktlen) {
			return -1;
		}
		// With info false the call returns OK at once without reading anything; otherwise the
		// reply is read into upkt and its type returned.
		if (info == false) {
			return PKT_TYPE_OK;
		}
		rc = getpkt(port, upkt);
		return rc;
	}

	// ------------------------------------------------------------
	public final int compresspkt(byte from[], byte to[], int from_len)
	{
		// Copies the 8-byte length header as is and run-length encodes the rest. Runs of 3 to 127
		// equal bytes become REPEATBYTE, count, byte; runs of two are written as two bytes; a
		// single REPEATBYTE is written as a run of one. Returns the compressed length including
		// the header, and ends to with a zero.
		byte c, last_c, compression_c;

		int compression_count;

		RecitalMinLibrary.memcpy(to, 0, from, 0, 8);
		int to_len = 8;
		int from_pos = 8;
		from_len = from_len - 8;
		last_c = 0;
		compression_c = 0;
		compression_count = -1;
		boolean compressing = false;
		for (int i = 0; i < from_len; i++) {
			c = from[from_pos++];
			if (compressing == false) {
				// last_c holds one pending byte, with 0 meaning none; a match starts a run counted
				// as 2.
				if (c == last_c) {
					compressing = true;
					compression_count = 2;
					compression_c = c;
					last_c = 0;
					continue;
				}
				if (last_c != 0) {
					if (last_c == REPEATBYTE) {
						to[to_len++] = REPEATBYTE;
						to[to_len++] = REPEATBYTE;
						to[to_len++] = last_c;
					} else {
						to[to_len++] = last_c;
					}
				}
				last_c = c;
				continue;
			}
			if (c == compression_c) {
				compression_count++;
				// Runs are capped at 127 so the count fits a signed byte. On the 128th equal byte,
				// 127 are flushed and that byte becomes the pending one, so a run of 130 becomes a
				// run of 127 plus a run of 3.
				if (compression_count < 128) {
					continue;
				}
				compression_count--;
			}
			// For example, aaaa encodes as REPEATBYTE, 4, a.
			if (compression_count > 2) {
				to[to_len++] = REPEATBYTE;
				to[to_len++] = (byte) compression_count;
				to[to_len++] = compression_c;
			} else {
				to[to_len++] = compression_c;
				to[to_len++] = compression_c;
			}
			compression_count = 0;
			compressing = false;
			last_c = c;
		}
		// Flushes whatever run or pending byte is left when the input ends.
		if (compressing == true) {
			if (compression_count > 2) {
				to[to_len++] = REPEATBYTE;
				to[to_len++] = (byte) compression_count;
				to[to_len++] = compression_c;
			} else {
				to[to_len++] = compression_c;
				to[to_len++] = compression_c;
			}
		}
		if (last_c != 0) {
			if (last_c == REPEATBYTE) {
				to[to_len++] = REPEATBYTE;
				to[to_len++] = REPEATBYTE;
				to[to_len++] = last_c;
			} else {
				to[to_len++] = last_c;
			}
		}
		to[to_len] = '\0';
		return to_len;
	}

	// ------------------------------------------------------------
	// Expands REPEATBYTE runs; the repeat count byte is read as
	// unsigned (0..255).
	//
	public final int uncompresspkt(byte from[], byte to[], int from_len)
	{
		byte c, compression_c;

		int compression_count;

		// Header bytes are copied unchanged. i counts consumed input bytes, 3 per run triple and 1
		// per literal, and the return value is the expanded length including the header.
		RecitalMinLibrary.memcpy(to, 0, from, 0, 8);
		int to_pos = 8;
		int from_pos = 8;
		from_len = from_len - 8;
		for (int i = 0; i < from_len;) {
			c = from[from_pos++];
			if (c == REPEATBYTE) {
				i++;
				compression_count = from[from_pos++];
				if (compression_count < 0) {
					compression_count += 256;
				}
				i++;
				compression_c = from[from_pos++];
				i++;
				RecitalMinLibrary.memset(to, to_pos, compression_c, compression_count);
				to_pos += compression_count;
				continue;
			}
			to[to_pos++] = c;
			i++;
		}
		to[to_pos] = '\0';
		return to_pos;
	}

	// ------------------------------------------------------------
	public final long getBytesSent()
	{
		// Static, so it totals traffic from every instance and every slot.
		return bytesSent;
	}

	// ------------------------------------------------------------
	public final long getBytesReceived()
	{
		return bytesReceived;
	}

	// ------------------------------------
	private final String toHexBuffer(byte[] binbuffer)
	{
		// Each byte becomes two characters from itoh, so 8 bytes give a 16-character string.
		int len = binbuffer.length;

		byte[] buffer = new byte[len * 2];
		int j = 0;
		byte[] s = new byte[80];
		for (int i = 0; i < len; i++) {
			int val = binbuffer[i];
			RecitalMinLibrary.itoh(val & 0xff, 2, s);
			RecitalMinLibrary.memcpy(buffer, j, s, 0, 2);
			j += 2;
		}
		return new String(buffer, 0, 0, len * 2);
	}

	// -------------------------------------
	public void setEncryption(boolean b)
	{
		// Affects only connects made after the call.
		encryption = b;
	}

	// -------------------------------------
	private final String encrypt(String s)
	{
		// Without encryption the string is sent as is. Otherwise its low bytes are passed to
		// DesCipher.encrypt, and the result is sent as two characters per byte.
		if (encryption == false) {
			return s;
		}
		byte[] b = new byte[s.length()];
		s.getBytes(0, s.length(), b, 0);
		DesCipher des = new DesCipher("CHANGEME");
		return toHexBuffer(des.encrypt(b));
	}
}
