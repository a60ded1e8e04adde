// Stand-in for the Kingdee Cosmic platform: SQL handed on to a real JDBC database (H2 by default).
// The URL comes from the system property kd.db.url and serves every DBRoute.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;

public class DB {

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return run(sql, params, null, ps -> new DataSet(ps.executeQuery()));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSql(), sql.getParams());
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return run(sql, null, null, ps -> handler.handle(ps.executeQuery()));
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return run(sql, params, null, PreparedStatement::execute);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return run(sql, null, params, PreparedStatement::executeBatch);
    }

    /**
     * Ids come from one counter in this JVM, seeded from the clock, so they are unique only within
     * the process, while the platform's global ids are unique across the system.
     */
    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = IDS.incrementAndGet();
        }
        return ids;
    }

    /** Opens a connection to the one database of the stand-in. */
    public static Connection connect() throws SQLException {
        try {
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            // another JDBC driver serves the URL
        }
        return DriverManager.getConnection(System.getProperty("kd.db.url", "jdbc:h2:mem:cosmic;DB_CLOSE_DELAY=-1"));
    }

    private interface Work<T> {
        T apply(PreparedStatement ps) throws Exception;
    }

    private static <T> T run(String sql, Object[] params, List<Object[]> batch, Work<T> work) {
        Connection tx = TX.connection();
        try {
            Connection conn = tx != null ? tx : connect();
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                bind(ps, params);
                if (batch != null) {
                    for (Object[] row : batch) {
                        bind(ps, row);
                        ps.addBatch();
                    }
                }
                return work.apply(ps);
            } finally {
                if (tx == null) {
                    conn.close();
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object value = params[i] instanceof SqlParameter ? ((SqlParameter) params[i]).getValue() : params[i];
            if (value != null && value.getClass() == Date.class) {
                value = new Timestamp(((Date) value).getTime());
            }
            ps.setObject(i + 1, value);
        }
    }
}
