/*
 * Every statement goes through withStatement, so several DAO calls can share one caller-held
 * connection, for example a CoreTransaction's. saveOrUpdate checks for a row by id before choosing
 * update or insert, and an insert writes the generated key back through the id mapping that the
 * static block loads. getResult pairs one page of objects with a count query built from the same
 * SQL.
 */
package com.veldelin.payment.util;

import com.veldelin.payment.database.CoreDatabaseConnectionManager;
import com.veldelin.payment.database.orm.ORMUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * DAO 公用基类：通过 ORMUtil 把对象转成 SQL，把结果集转成对象。
 * 只关闭自己打开的 Statement 和 ResultSet，不关闭调用方的连接；
 * 传入的连接为 null 时，从 CoreDatabaseConnectionManager 取一个并在用完后关闭。
 * SQL 执行失败时记录日志并抛出 RuntimeException，由服务层回滚事务。
 */
public class JdbcCommonDaoSupport {

	private static Logger logger = Logger.getLogger("ableskypayment");

	static {
		// Runs once, when the class is first initialised, so ORMUtil has its mappings before any
		// method asks it for SQL.
		ORMUtil.loadAllORM();
	}

	/**
	 * id 为空或该 id 的记录不存在时插入，否则更新。id 为空时把生成的主键写回对象。
	 */
	public void saveOrUpdate(Object obj, Connection conn) {
		if (obj == null)
			return;
		Object id = ORMUtil.getIdOfObject(obj);
		// The existence check runs only when an id is present. An object whose id 5 has no row,
		// for example after a delete, is inserted with id 5 and no key is read back.
		if (id != null && queryCount(ORMUtil.objectToSelectSqlForIsExistRecordById(obj), conn) > 0) {
			execute(ORMUtil.objectToUpdateSql(obj), conn, null);
		} else {
			// The object is passed as the key holder only when it had no id, so a caller-chosen id
			// is never overwritten by a generated key.
			execute(ORMUtil.objectToInsertSql(obj), conn, id == null ? obj : null);
		}
	}

	public void update(Object obj, Connection conn) {
		if (obj != null)
			execute(ORMUtil.objectToUpdateSql(obj), conn, null);
	}

	public void delete(Object obj, Connection conn) {
		if (obj != null)
			execute(ORMUtil.objectToDeleteSql(obj), conn, null);
	}

	/**
	 * 执行更新语句；keyHolder 不为空时把生成的主键按映射的 id 类型写回它。
	 */
	private void execute(String sql, Connection conn, Object keyHolder) {
		if (sql == null)
			return;
		withStatement(sql, conn, stmt -> {
			stmt.executeUpdate(sql, keyHolder == null ? Statement.NO_GENERATED_KEYS : Statement.RETURN_GENERATED_KEYS);
			if (keyHolder != null) {
				ResultSet keys = stmt.getGeneratedKeys();
				// Only the first key row is read, taking its first column by label and converting
				// it with the mapped id type.
				if (keys.next()) {
					Map<String, String> id = ORMUtil.getObjectRelationMappingByClassName(keyHolder.getClass().getName()).getId();
					String type = id.get(ORMUtil.TYPE);
					ORMUtil.setFieldValue(keyHolder, id.get(ORMUtil.NAME), type,
							ORMUtil.getVlaueFromResultSetByType(keys, type, keys.getMetaData().getColumnLabel(1)));
				}
			}
			return null;
		});
	}

	public List getResultList(String sql, String tableName, Connection conn) {
		// The rows are converted inside the work, because closing the Statement afterwards also
		// closes its ResultSet.
		return withStatement(sql, conn, stmt -> ORMUtil.resultSetToList(stmt.executeQuery(sql), tableName));
	}

	/**
	 * 每行一个 Map：列标签 -> 值
	 */
	public List getResultList(String sql, Connection conn) {
		return withStatement(sql, conn, stmt -> {
			ResultSet rs = stmt.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				// Columns are keyed by label: an alias such as count(*) as n gives the key n, and
				// two columns with the same label keep only the later value.
				for (int i = 1; i <= meta.getColumnCount(); i++)
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				list.add(row);
			}
			return list;
		});
	}

	/**
	 * 分页查询："list" 为本页对象（不为 null），"totalCount" 为去掉 limit 和 for update 后的总行数。
	 */
	public Map<String, Object> getResult(String sql, String tableName, Connection conn) {
		Map<String, Object> result = new HashMap<String, Object>();
		List list = getResultList(sql, tableName, conn);
		result.put("list", list == null ? new ArrayList() : list);
		// Strips a trailing for update first and then a trailing limit. For example, "select *
		// from t limit 0, 10 for update" becomes "select * from t". In the other order the limit
		// pattern would not match, because it is anchored to the end.
		String countSql = sql.replaceAll("(?i)\\s+for\\s+update\\s*$", "").replaceAll("(?i)\\s+limit\\s+\\d+\\s*(,\\s*\\d+)?\\s*$", "");
		// The page query and the count run on separate Statements over the same connection. The
		// count is cast to int, so values above 2147483647 wrap.
		result.put("totalCount", Integer.valueOf((int) queryCount("select count(*) from (" + countSql + ") t", conn)));
		return result;
	}

	/**
	 * 第一行第一列的 long 值
	 */
	public long queryCount(String sql, Connection conn) {
		return withStatement(sql, conn, stmt -> {
			ResultSet rs = stmt.executeQuery(sql);
			// An empty result gives 0 rather than an error.
			return rs.next() ? rs.getLong(1) : 0L;
		});
	}

	/**
	 * Lets each caller supply its JDBC work as a lambda that throws SQLException, which the
	 * java.util.function types do not allow.
	 */
	private interface StatementWork<T> {
		T run(Statement stmt) throws SQLException;
	}

	/**
	 * 在连接上开一个 Statement 做 work，关闭 Statement（连同其结果集）；
	 * conn 为 null 时用核心库的连接并在用完后关闭。失败时记录 SQL 并抛出 RuntimeException。
	 */
	private <T> T withStatement(String sql, Connection conn, StatementWork<T> work) {
		Connection connection = conn != null ? conn : CoreDatabaseConnectionManager.getConnection();
		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			return work.run(stmt);
		} catch (SQLException e) {
			logger.error("sql error! " + sql + Constants.ENTER_NEWLINE + e.toString());
			throw new RuntimeException(e);
		} finally {
			// The Statement is closed before any connection fetched here. A caller's connection is
			// passed on as null so that it stays open.
			closeConnection(conn == null ? connection : null, stmt, null);
		}
	}

	/**
	 * Closes in the order result set, statement, connection. An exception while closing one skips
	 * the later closes and is only logged.
	 */
	public static void closeConnection(Connection conn, Statement stmt, ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			logger.error("close error!" + Constants.ENTER_NEWLINE + e.toString());
		}
	}
}
