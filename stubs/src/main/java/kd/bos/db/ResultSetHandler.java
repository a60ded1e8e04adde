// Stand-in for the Kingdee Cosmic platform: turns a JDBC ResultSet into a value (DB.query).
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {

    T handle(ResultSet resultSet) throws Exception;
}
