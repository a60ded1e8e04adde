// Stand-in for the Kingdee Cosmic platform: a cursor over the rows of a query, read when it is made.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Closing here frees nothing and only moves the cursor past the last row, so hasNext() then gives
 * false; the platform's DataSet releases its resources on close.
 */
public class DataSet implements AutoCloseable, Iterable<Row>, Iterator<Row> {

    private final List<Row> rows;
    private int position;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public DataSet(ResultSet resultSet) throws SQLException {
        this(new ArrayList<>());
        ResultSetMetaData meta = resultSet.getMetaData();
        while (resultSet.next()) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                values.put(meta.getColumnLabel(i), resultSet.getObject(i));
            }
            rows.add(new Row(values));
        }
        resultSet.close();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(position++);
    }

    public DataSet copy() {
        return new DataSet(rows);
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public int count(String field, boolean distinct) {
        List<Object> values = new ArrayList<>();
        for (Row row : rows) {
            if (row.get(field) != null) {
                values.add(row.get(field));
            }
        }
        return distinct ? new HashSet<>(values).size() : values.size();
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
