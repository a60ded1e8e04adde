package kd.bd.master.mservice;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * What the host hands in for the tests: entity data, SQL rows, and what it shows on standard error.
 */
public final class Host {

    /** Saves an object of the entity with the given property names and values into the store. */
    public static DynamicObject save(String entity, Object... namesAndValues) {
        DynamicObject object = new DynamicObject(entity);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Names sit at even indexes and values at odd ones; a non-String name fails the cast,
            // and an odd count throws.
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // The object is saved alone, so the first element is the one passed in.
        return SaveServiceHelper.save(new DynamicObject[] { object })[0];
    }

    /** Runs SQL statements on the database. */
    public static void sql(String... statements) {
        for (String statement : statements) {
            // Statements run one by one, so if one fails, the statements before it stay applied.
            DB.execute(DBRoute.basedata, statement, null);
        }
    }

    /** Lays the shipped schema afresh, with no rows. */
    public static void freshSchema() {
        // Everything is dropped before the script runs so the script can create every table again
        // from empty.
        sql("DROP ALL OBJECTS", "RUNSCRIPT FROM 'classpath:schema.sql'");
    }

    /** The rows of a query, columns joined by | and each row ended by ; */
    public static String query(String sql) {
        return DB.query(DBRoute.basedata, sql, rs -> {
            StringBuilder rows = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // A SQL NULL is appended as the text "null", and expected strings such as
                    // "2|null|null" rely on this.
                    rows.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                // Every row ends with ';', even the last one, and an empty result gives "".
                rows.append(';');
            }
            return rows.toString();
        });
    }

    /** What the work writes to standard error. */
    public static String stderr(Runnable work) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            work.run();
        } finally {
            // The original stream is restored even if the work throws; in that case the exception
            // propagates and the captured text is lost.
            System.setErr(err);
        }
        // Both the PrintStream and toString() use the default charset, so text written in Chinese
        // reads back unchanged.
        return out.toString();
    }
}
