// Stand-in for the Kingdee Cosmic platform: a transaction; close() commits, or rolls back after markRollback().
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {

    private final TXHandle joined;
    final Connection conn;
    private boolean rollback;

    TXHandle(TXHandle joined, Connection conn) {
        this.joined = joined;
        this.conn = conn;
    }

    public void markRollback() {
        if (joined != null) {
            joined.markRollback();
        } else {
            rollback = true;
        }
    }

    @Override
    public void close() {
        if (joined != null) {
            return;
        }
        TX.RUNNING.get().remove(this);
        try {
            if (rollback) {
                conn.rollback();
            } else {
                conn.commit();
            }
            conn.close();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
