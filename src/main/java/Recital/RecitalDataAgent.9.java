package Recital;
import java.util.Date;
import java.util.Vector;

public abstract class RecitalDataAgent {
    private Vector<Object> dataBoundVariable = new Vector<Object>();
    private Vector<Object> dataBoundVariableTarget = new Vector<Object>();
    private Vector<String> dataMemoryVariable = new Vector<String>();
    private Vector<RecitalDataBoundInterface> dataMemoryVariableTarget = new Vector<RecitalDataBoundInterface>();
    private RecitalWorkarea workarea[];
    public RecitalServerInterface rsi;
    private RecitalDataBoundInterface boundComponents[];
    private String table;
    private int current;
    /**
     * A shared marker for removed binding slots. compactVector removes it through equals, so any
     * element equal to Boolean false would be removed as well. The bound vectors are expected to
     * hold only expression strings and components.
     */
    static Boolean NULL = new Boolean(false);
    /*--------------- Data Binding Methods -----------------------------------*/
    /**
     * Unbind a component from all its variable, field and column bindings.
     */
    public final void unBind(RecitalDataBoundInterface target) {
        Object obj;
        RecitalWorkarea u;
        boolean changed = false;
        // Matches are first overwritten with the NULL marker and only removed after the loop. This
        // keeps index i valid while walking and keeps the value vector and the target vector
        // aligned entry for entry.
        for (int i = 0; i < dataBoundVariableTarget.size(); i++) {
            obj = dataBoundVariableTarget.elementAt(i);
            if (obj == target) {
                // Both parallel vectors must be marked at the same index; compacting only one of
                // them would pair every later expression with the wrong component.
                dataBoundVariable.setElementAt(NULL, i);
                dataBoundVariableTarget.setElementAt(NULL, i);
                changed = true;
            }
        }
        // Compaction runs only when something was marked, so an unbound component costs no extra
        // pass.
        if (changed) {
            compactVector(dataBoundVariable, "dataBoundVariable");
            compactVector(dataBoundVariableTarget, "dataBoundVariableTarget");
        }
        // Slots 0 to 99 are scanned, and a slot whose alias is empty is treated as unused and
        // skipped.
        for (int w = 0; w < 100; w++) {
            if (workarea[w].alias.length() == 0) {
                continue;
            }
            changed = false;
            u = workarea[w];
            for (int i = 0; i < u.dataBoundFieldTarget.size(); i++) {
                obj = u.dataBoundFieldTarget.elementAt(i);
                if (obj == target) {
                    u.dataBoundField.setElementAt(NULL, i);
                    u.dataBoundFieldTarget.setElementAt(NULL, i);
                    changed = true;
                }
            }
            if (changed) {
                compactVector(u.dataBoundField, "u.dataBoundField");
                compactVector(u.dataBoundFieldTarget,
                              "u.dataBoundFieldTarget");
            }
            if (workarea[w].alias.length() > 0) {
                changed = false;
                for (int i = 0; i < u.dataBoundSQLcolumnTarget.size(); i++) {
                    obj = u.dataBoundSQLcolumnTarget.elementAt(i);
                    if (obj == target) {
                        u.dataBoundSQLcolumn.setElementAt(NULL, i);
                        u.dataBoundSQLcolumnTarget.setElementAt(NULL, i);
                        changed = true;
                    }
                }
                if (changed) {
                    compactVector(u.dataBoundSQLcolumn,
                                  "u.dataBoundSQLcolumn");
                    compactVector(u.dataBoundSQLcolumnTarget,
                                  "u.dataBoundSQLcolumnTarget");
                }
            }
        }
    }

    /**
     * Remove all bindings of a workarea.
     */
    public final void unBind(int wka) {
        RecitalWorkarea u = workarea[wka];
        // Field and SQL column bindings are reset only for a workarea that has an alias, while
        // table targets are always cleared.
        if (workarea[wka].alias.length() > 0) {
            u.dataBoundField = new Vector<>();
            u.dataBoundFieldTarget = new Vector<>();
        }
        if (workarea[wka].alias.length() > 0) {
            u.dataBoundSQLcolumn = new Vector<>();
            u.dataBoundSQLcolumnTarget = new Vector<>();
        }
        u.dataBoundTableTarget = new Vector<>();
    }

    /**
     * Compact a vector removing NULL elements.
     */
    private final void compactVector(Vector<Object> v, String s) {
        // removeElement drops only the first equal element per call, so the loop repeats until no
        // marker is left. On an empty vector it ends at once.
        while (v.removeElement(NULL)) {
             ;
        }
    }

    /**
     * Bind a component to a field expression.
     * @returns 0/-1:success/fail
     */
    public final int bindField(RecitalDataBoundInterface target, String table,
                               String expr) {
        RecitalWorkarea u;
        setErr(true);
        int wka = -1;
        // Aliases are matched case-insensitively, and the lowest-numbered matching slot wins.
        for (int i = 0; i < 100; i++) {
            if (workarea[i].alias.
                equalsIgnoreCase(table)) {
                wka = i;
                break;
            }
        }
        // On an unknown alias the error flag stays set from setErr(true), and nothing is bound.
        if (wka < 0) {
            errMessage = "Table alias not found: " + table;
            reportError();
            return -1;
        }
        setErr(false);
        u = workarea[wka];
        // The expression and its component are appended together, so index i of dataBoundField
        // always pairs with index i of dataBoundFieldTarget.
        u.dataBoundField.addElement(expr);
        u.dataBoundFieldTarget.addElement(target);
        // current and table are switched to the target workarea so that getFieldValue evaluates
        // expr there. Both are restored afterwards, so the caller's selection is unchanged.
        int o_current = current;
        String o_table = this.table;
        current = wka;
        this.table = workarea[current].alias;
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getFieldValue(expr));
        }
        current = o_current;
        this.table = o_table;
        return 0;
    }

    /**
     * Bind a component to a field expression.
     */
    public final void bindField(RecitalDataBoundInterface target, String expr) {
        RecitalWorkarea u;
        // A negative current means no workarea is selected, and the binding is silently skipped.
        if (current < 0) {
            return;
        }
        u = workarea[current];
        u.dataBoundField.addElement(expr);
        u.dataBoundFieldTarget.addElement(target);
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getFieldValue(expr));
        }
    }

    /**
     * Bind a component to a field expression.
     */
    public final void bindField(RecitalDataBoundInterface target, int wka,
                                String expr) {
        RecitalWorkarea u;
        // A negative workarea number is ignored without reporting an error.
        if (wka < 0) {
            return;
        }
        u = workarea[wka];
        u.dataBoundField.addElement(expr);
        u.dataBoundFieldTarget.addElement(target);
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getFieldValue(expr));
        }
    }

    /**
     * Load a blob object into a file.
     */
    public final String loadObject(RecitalDataBoundInterface target,
                                   String table, String field, String type,
                                   String fileName) {
        Object obj;
        RecitalWorkarea u;
        int wka = -1;
        setErr(true);
        for (int i = 0; i < 100; i++) {
            if (workarea[i].alias.
                equalsIgnoreCase(table)) {
                wka = i;
                break;
            }
        }
        if (wka < 0) {
            errMessage = "Table alias not found: " + table;
            reportError();
            return null;
        }
        setErr(false);
        u = workarea[wka];
        String s;
        // Only a component already bound to this field in this workarea can load the blob. Any
        // other combination returns null.
        for (int i = 0; i < u.dataBoundField.size(); i++) {
            s = (String) u.dataBoundField.elementAt(i);
            if (s.equalsIgnoreCase(
                field)) {
                obj = (RecitalDataBoundInterface) u.dataBoundFieldTarget.elementAt(i);
                if (obj == target) {
                    int o_current = current;
                    // select takes the workarea number plus one here, so the current index and
                    // select use different bases.
                    select(wka + 1);
                    RecitalVariable dir = null;
                    // A file name starting with "$" is returned as the server gives it. Any other
                    // name is prefixed with the value of default().
                    if (!fileName.startsWith("$")) {
                        dir = evaluate("default()");
                    }
                    RecitalVariable file = evaluate("objectWrite('" + fileName +
                        "', " + field + ", .t.))");
                    select(o_current);
                    // A failed evaluation or a non-character result both yield null to the caller.
                    if (file == null) {
                        return null;
                    }
                    if (file.dataType == 'C') {
                        if (fileName.startsWith("$")) {
                            return file.characterValue;
                        }
                        else {
                            return dir.characterValue + file.characterValue;
                        }
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Bind a component to a SQL column.
     * @returns 0/-1:success/fail
     */
    public final int bindSQLColumn(RecitalDataBoundInterface target,
                                   String recordSetName, int column) {
        RecitalWorkarea u;
        setErr(true);
        int wka = -1;
        for (int i = 0; i < 100; i++) {
            if (workarea[i].alias.
                equalsIgnoreCase(recordSetName)) {
                wka = i;
                break;
            }
        }
        if (wka < 0) {
            errMessage = "Table alias not found: " + recordSetName;
            reportError();
            return -1;
        }
        setErr(false);
        u = workarea[wka];
        int pos;
        // indexOf finds only the first binding of this component. If that binding uses the same
        // column, nothing is added, which prevents a duplicate entry for the same target and
        // column.
        if ((pos = u.dataBoundSQLcolumnTarget.indexOf(target)) >= 0) {
            String o;
            o = (String) u.dataBoundSQLcolumn.elementAt(pos);
            if (o.equalsIgnoreCase(String.valueOf(column))) {
                return 0;
            }
        }
        // Columns are stored as decimal strings, for example column 3 as "3", so that they can
        // share the string comparison used above.
        u.dataBoundSQLcolumn.addElement(String.valueOf(column));
        u.dataBoundSQLcolumnTarget.addElement(target);
        int o_current = current;
        String o_table = table;
        current = wka;
        table = workarea[current].alias;
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getColumnValue(column));
        }
        current = o_current;
        table = o_table;
        return 0;
    }

    /**
     * Bind a component to a SQL column.
     */
    public final int bindSQLColumn(RecitalDataBoundInterface target, int column) {
        RecitalWorkarea u;
        // This overload uses the currently selected workarea without checking for a negative
        // current.
        u = workarea[current];
        int pos;
        if ((pos = u.dataBoundSQLcolumnTarget.indexOf(target)) >= 0) {
            String o;
            o = (String) u.dataBoundSQLcolumn.elementAt(pos);
            if (o.equalsIgnoreCase(String.valueOf(column))) {
                return 0;
            }
        }
        u.dataBoundSQLcolumn.addElement(String.valueOf(column));
        u.dataBoundSQLcolumnTarget.addElement(target);
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getColumnValue(column));
        }
        return 0;
    }

    /**
     * Bind a component to a SQL column of the given workarea.
     */
    public final int bindSQLColumn(RecitalDataBoundInterface target, int wka,
                                   int column) {
        RecitalWorkarea u;
        u = workarea[wka];
        int pos;
        if ((pos = u.dataBoundSQLcolumnTarget.indexOf(target)) >= 0) {
            String o;
            o = (String) u.dataBoundSQLcolumn.elementAt(pos);
            if (o.equalsIgnoreCase(String.valueOf(column))) {
                return 0;
            }
        }
        u.dataBoundSQLcolumn.addElement(String.valueOf(column));
        u.dataBoundSQLcolumnTarget.addElement(target);
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getColumnValue(column));
        }
        return 0;
    }

    /**
     * Bind a component to a local variable.
     * @returns 0/-1:success/fail
     */
    public final int bindVariable(RecitalDataBoundInterface target,
                                  String expr) {
        // Variable bindings are kept per agent rather than per workarea, which is why unBind
        // clears them outside the workarea loop.
        dataBoundVariable.addElement(expr);
        dataBoundVariableTarget.addElement(target);
        if (workarea[current].autorefresh) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(getBoundVariable(expr));
        }
        return 0;
    }

    /**
     * Bind a component to a local memory variable.
     * @returns 0/-1:success/fail
     */
    public final int bindMemoryVariable(RecitalDataBoundInterface target,
                                        String name) {
        RecitalVariable var;
        // The name is registered even when the variable is not found. Only the initial update is
        // skipped when var is null.
        var = getMemoryVariable(name);
        dataMemoryVariable.addElement(name);
        dataMemoryVariableTarget.addElement(target);
        if (workarea[current].autorefresh && var != null) {
            ((RecitalDataBoundInterface) target).getComponentObjectInterface().
                update(var);
        }
        return 0;
    }

    /**
     * Store the bound components.
     */
    public final void bindComponents(RecitalDataBoundInterface[] components) {
        boundComponents = components;
    }

    /**
     * Bind the component to a table workarea given by its alias.
     */
    public final int bindTable(RecitalDataBoundInterface target, String table) {
        RecitalWorkarea u;
        // The alias is trimmed before matching, so surrounding blanks do not cause a lookup
        // failure.
        table = table.trim();
        setErr(true);
        int wka = -1;
        for (int i = 0; i < 100; i++) {
            if (workarea[i].alias.
                equalsIgnoreCase(table)) {
                wka = i;
                break;
            }
        }
        if (wka < 0) {
            errMessage = "Table alias not found: " + table;
            reportError();
            return -1;
        }
        setErr(false);
        u = workarea[wka];
        // A component is added to a workarea's table targets at most once.
        if (u.dataBoundTableTarget.indexOf(target) < 0) {
            u.dataBoundTableTarget.addElement(target);
        }
        int o_current = current;
        String o_table = table;
        current = wka;
        table = workarea[current].alias;
        boolean auto = workarea[current].autorefresh;
        current = o_current;
        table = o_table;
        return 0;
    }

    /**
     * Bind the component to a table workarea given by its number.
     */
    public final int bind(RecitalDataBoundInterface target, int wka) {
        RecitalWorkarea u;
        setErr(false);
        u = workarea[wka];
        if (u.dataBoundTableTarget.indexOf(target) < 0) {
            u.dataBoundTableTarget.addElement(target);
        }
        int o_current = current;
        String o_table = table;
        current = wka;
        table = workarea[current].alias;
        boolean auto = workarea[current].autorefresh;
        current = o_current;
        table = o_table;
        return 0;
    }

    /**
     * Unbind a component from a table workarea.
     */
    public final int unbindTable(RecitalDataBoundInterface target, String table) {
        RecitalWorkarea u;
        table = table.trim();
        setErr(true);
        int wka = -1;
        for (int i = 0; i < 100; i++) {
            if (workarea[i].alias.
                equalsIgnoreCase(table)) {
                wka = i;
                break;
            }
        }
        if (wka < 0) {
            errMessage = "Table alias not found: " + table;
            reportError();
            return -1;
        }
        setErr(false);
        u = workarea[wka];
        // Removing a component that is not bound leaves the vector unchanged and still returns 0.
        u.dataBoundTableTarget.removeElement(target);
        return 0;
    }
    /**-------------------- State Access Methods ----------------------------*/
    /**
     * Gets a value indicating whether the dataset is read only.
     */
    public final boolean getReadonly() {
        return workarea[current].readonly;
    }

    /**
     * Gets a value indicating whether the dataset last search "found" a record.
     */
    public final boolean getNomatch() {
        return workarea[current].nomatch;
    }

    /**
     * Gets a value indicating whether the dataset is at bofile.
     */
    public final boolean getBof() {
        return workarea[current].bof;
    }

    /**
     * Gets a value indicating whether the dataset is at eofile.
     */
    public final boolean getEof() {
        return workarea[current].eof;
    }

    /**
     * Gets a value indicating whether the dataset is in add new mode.
     */
    public final boolean getAddNew() {
        return workarea[current].addnew;
    }

    /**
     * Gets a value indicating whether the dataset allows bookmarks.
     */
    public final boolean getBookMarkable() {
        return true;
    }

    /**
     * Gets a value indicating whether the dataset allows transactions.
     */
    public final boolean getTransactions() {
        return true;
    }

    /**
     * Gets a value indicating whether the dataset allows rescroll.
     */
    public final boolean getRestartable() {
        return true;
    }

    /**
     * Gets the edit mode: 1 edit, 2 add new, 3 query, 0 none.
     */
    public final int getEditMode() {
        // Edit takes precedence over add new, and add new over query, when several flags are set.
        if (workarea[current].edit) {
            return 1;
        }
        if (workarea[current].addnew) {
            return 2;
        }
        if (workarea[current].query) {
            return 3;
        }
        return 0;
    }

    /**
     * Gets a value indicating whether the dataset was updated.
     */
    public final boolean getWasUpdated() {
        return workarea[current].wasupdated;
    }

    /**
     * Gets the number of records in this table.
     * This method counts the records in the corresponding table.
     * On error, this method returns -1.
     * @return integer value reporting number of records in table.
     */
    public final int getRecordCount() {
        // The error flag is raised first and cleared only once a count is obtained, so every early
        // return leaves it set.
        setErr(true);
        if (port < 0) {
            errMessage = "Not connected to a server";
            reportError();
            return -1;
        }
        if (workarea[current].alias.length() == 0) {
            errMessage = "No RecordSet selected";
            reportError();
            return -1;
        }
        // onReceive and onIdle bracket each server call.
        onReceive();
        int rc = rsi.getrowcount(port, current);
        onIdle();
        // A negative count from the server is treated as a failure, and -1 is returned.
        if (rc >= 0) {
            setErr(false);
            return rc;
        }
        reportError();
        return -1;
    }

    /**
     * Is dataset updatable.
     * Returns true if the dataset is not read only and can be updated.
     */
    public final boolean getUpdatable() {
        if (!workarea[current].readonly && workarea[current].canupdate) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Gets the date on which the table was created.
     * @return Date information about when table was created.
     */
    public final Date getDateCreated() {
        String s;
        byte tmpbuf[] = new byte[81], buf[] = new byte[81];
        int year, month, day;
        setErr(true);
        if (port < 0) {
            errMessage = "Not connected to a server";
            reportError();
            return null;
        }
        if (workarea[current].alias.length() == 0) {
            errMessage = "No RecordSet selected";
            reportError();
            return null;
        }
        onReceive();
        s = rsi.datecreated(port, current);
        onIdle();
        if (s == null) {
            reportError();
            return null;
        }
        // The server string is read as yyyymmdd. The first four characters give the year,
        // characters 4 to 5 the month, and characters 6 to 7 the day.
        RecitalMinLibrary.strcpy(tmpbuf, s);
        RecitalMinLibrary.memcpy(buf, tmpbuf, 4);
        // Each slice is terminated with a zero byte so that atoi stops at the end of the slice.
        buf[4] = 0;
        year = RecitalMinLibrary.atoi(buf);

        RecitalMinLibrary.memcpy(buf, 0, tmpbuf, 4, 2);
        buf[2] = 0;
        month = RecitalMinLibrary.atoi(buf);
        RecitalMinLibrary.memcpy(buf, 0, tmpbuf, 6, 2);
        buf[2] = 0;
        day = RecitalMinLibrary.atoi(buf);
        setErr(false);
        // Date takes the year minus 1900 and a zero-based month, hence both adjustments.
        return new Date(year - 1900, month - 1, day);
    }

    /**
     * Gets the last time the table had an insert or update activity.
     * @return String describing when table was last modified.
     */
    public final String getLastModified() {
        String s;
        byte buf[] = new byte[80];
        setErr(true);
        if (port < 0) {
            errMessage = "Not connected to a server";
            reportError();
            return "";
        }
        if (workarea[current].alias.length() == 0) {
            errMessage = "No RecordSet selected";
            reportError();
            return "";
        }
        onReceive();
        s = rsi.lastmodified(port, current);
        onIdle();
        if (s == null) {
            reportError();
            return "";
        }
        // The result is copied into an 80-byte buffer, and the returned string is cut at the first
        // zero byte.
        RecitalMinLibrary.strcpy(buf, s);
        setErr(false);
        // This String constructor takes the low byte of each character with a high byte of 0.
        return new String(buf, 0, 0, RecitalMinLibrary.strlen(buf));
    }

    /**
     * Gets the last time this file had an update activity.
     * @return Date information about when table was last updated.
     */
    public final Date getLastUpdated() {
        RecitalVariable rv;
        byte tmpbuf[] = new byte[81], buf[] = new byte[81];
        int year, month, day, rc;
        rv = new RecitalVariable();
        setErr(true);
        if (port < 0) {
            errMessage = "Not connected to a server";
            reportError();
            return null;
        }
        if (workarea[current].alias.length() == 0) {
            errMessage = "No RecordSet selected";
            reportError();
            return null;
        }
        onReceive();
        // The last update date is obtained by evaluating an expression on the server as an
        // 8-character yyyymmdd string, which is then split like the creation date.
        rc = rsi.evaluate(port, "DTOS(Lupdate())", rv);
        onIdle();
        // Any nonzero return code counts as a failed evaluation.
        if (rc != 0) {
            errMessage = "Remote expression evaluation failed";
            reportError();
            return null;
        }
        RecitalMinLibrary.strcpy(tmpbuf, rv.characterValue);
        RecitalMinLibrary.memcpy(buf, tmpbuf, 4);
        buf[4] = 0;
        year = RecitalMinLibrary.atoi(buf);
        RecitalMinLibrary.memcpy(buf, 0, tmpbuf, 4, 2);
        buf[2] = 0;
        month = RecitalMinLibrary.atoi(buf);
        RecitalMinLibrary.memcpy(buf, 0, tmpbuf, 6, 2);
        buf[2] = 0;
        day = RecitalMinLibrary.atoi(buf);
        setErr(false);
        // The same year and month adjustments as in getDateCreated apply here.
        return new Date(year - 1900, month - 1, day);
    }

    public final long getBytesSent() {
        return rsi.getBytesSent();
    }

    public final long getBytesReceived() {
        return rsi.getBytesReceived();
    }

    public int getPort() {
        return port;
    }

    public RecitalServerInterface getRSI() {
        return rsi;
    }

    public void setRSI(RecitalServerInterface rd) {
        rsi = rd;
    }

    /*---------------------------- Misc Methods -----------------------------*/
    /**
     * Converts a "dd-Mon-yyyy" date into "yyyymmdd".
     */
    private String normalizeDate(String sDate) {
        String[]
            datetab = {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
            "Sep", "Oct", "Nov", "Dec"};
        String day, month, year;
        day = sDate.substring(0, 2);
        month = sDate.substring(3, 6);
        year = sDate.substring(7);
        for (int i = 0; i < datetab.length; i++) {
            if (datetab[i].equalsIgnoreCase(
                month)) {
                month = String.valueOf(i + 1);
                if (month.length() < 2) {
                    month = "0" + month;
                }
                break;
            }
        }
        return year + month + day;
    }

    private String errMessage;
    private int port;
    private boolean reportError;

}
