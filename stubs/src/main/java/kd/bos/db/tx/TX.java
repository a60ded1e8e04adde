// Stand-in for the Kingdee Cosmic platform: transactions over the one JDBC database of kd.bos.db.DB.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.DB;

public class TX {

    static final ThreadLocal<Deque<TXHandle>> RUNNING = ThreadLocal.withInitial(ArrayDeque::new);

    /** Joins the running transaction, or starts one. */
    public static TXHandle required(String name) {
        TXHandle running = RUNNING.get().peek();
        return running != null ? new TXHandle(running, null) : requiresNew(name);
    }

    /** Starts a transaction of its own. */
    public static TXHandle requiresNew(String name) {
        try {
            Connection conn = DB.connect();
            conn.setAutoCommit(false);
            TXHandle handle = new TXHandle(null, conn);
            RUNNING.get().push(handle);
            return handle;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** The connection of the running transaction, or null outside one. */
    public static Connection connection() {
        TXHandle running = RUNNING.get().peek();
        return running == null ? null : running.conn;
    }
}
