/*
 * Reads and writes rows of the paymentdeposittransaction table over a JDBC connection that the
 * caller supplies and keeps. Writes go straight to the inherited saveOrUpdate, update and delete.
 * Reads build SQL text by appending optional filters to a base query, often "where 1=1" so every
 * filter can start with "and", then pass it to the inherited getResultList or getResult with the
 * table name. Many lookups come in pairs in which the shorter overload passes isLock=false, and
 * true appends "for update" to lock the matched rows inside the caller's transaction. Paging takes
 * start and limit, and a limit of 0 drops the limit clause.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.IPaymentDepositTransactionDAO;
import com.veldelin.payment.database.orm.ORMUtil;
import com.veldelin.payment.pojo.PaymentDepositTransaction;
import com.veldelin.payment.util.DateUtil;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * No method here opens, commits or closes the Connection it is given, so transaction boundaries
 * and any row locks taken by the isLock variants belong to the caller.
 */
public class PaymentDepositTransactionDAOImpl extends JdbcCommonDaoSupport implements IPaymentDepositTransactionDAO{
	/**
	 * Used only by getMaxPaymentDepositTransactionID to record a failed query.
	 */
	private static Logger logger = Logger.getLogger("ableskypayment");

	// Escapes a value placed inside a quoted SQL string literal; null stays null.
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled and single quotes doubled, so the value cannot end the literal
		// early; for example a\'b becomes a\\''b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public void saveOrUpdatePaymentDepositTransaction(
			PaymentDepositTransaction paymentDepositTransaction, Connection conn) {
		this.saveOrUpdate(paymentDepositTransaction, conn);
	}

	public void deletePaymentDepositTransaction(
			PaymentDepositTransaction paymentDepositTransaction, Connection conn) {
		this.delete(paymentDepositTransaction, conn);
	}

	public void updatePaymentDepositTransaction(PaymentDepositTransaction paymentDepositTransaction, Connection conn) {
		this.update(paymentDepositTransaction, conn);
	}

	public PaymentDepositTransaction getPaymentDepositTransactionById(Long id,
			Connection conn) {
		return getPaymentDepositTransactionById(id, conn, false);
	}

	public PaymentDepositTransaction getPaymentDepositTransactionById(Long id,
			Connection conn,boolean isLock) {
		// The id is concatenated as text, so a null id yields "id=null", which matches no row and
		// makes the method return null.
		String sql = "select * from paymentdeposittransaction where id="+id;
		if(isLock){
			// "for update" goes last so it follows the whole select; the lock lasts only until the
			// caller's transaction ends.
			sql += " for update";
		}
		List<PaymentDepositTransaction> list = this.getResultList(sql, "paymentdeposittransaction", conn);
		if(list == null || list.size() == 0){
			return null;
		}
		else{
			// Only the first mapped row is returned; with an id filter at most one is expected.
			return list.get(0);
		}
	}

	public PaymentDepositTransaction getPaymentDepositTransactionByInvoiceId(
			String invoiceId, Connection conn) {
		return getPaymentDepositTransactionByInvoiceId(invoiceId, conn, false);
	}

	public PaymentDepositTransaction getPaymentDepositTransactionByInvoiceId(
			String invoiceId, Connection conn,boolean isLock) {
		// "limit 1" makes the first matching row the result when several share an invoice id, and
		// it must precede "for update".
		String sql = "select * from paymentdeposittransaction where INVOICEID='"+escapeSql(invoiceId) +"' limit 1";
		if(isLock){
			sql += " for update";
		}
		List<PaymentDepositTransaction> list = this.getResultList(sql, "paymentdeposittransaction", conn);
		if(list==null||list.size()==0){
			return null;
		}
		else{
			return list.get(0);
		}
	}

	public PaymentDepositTransaction getPaymentDepositTransactionByTransactionId(
			String transactionId, Connection conn) {
		return getPaymentDepositTransactionByTransactionId(transactionId, conn, false);
	}

	public PaymentDepositTransaction getPaymentDepositTransactionByTransactionId(
			String transactionId, Connection conn,boolean isLock) {
		String sql = "select * from paymentdeposittransaction where TXN_ID='"+escapeSql(transactionId)+"' limit 1";
		if(isLock){
			sql += " for update";
		}
		List<PaymentDepositTransaction> list = this.getResultList(sql, "paymentdeposittransaction", conn);
		if(list==null||list.size()==0){
			return null;
		}
		else{
			return list.get(0);
		}
	}

	public Map getPaymentDepositTransactionByUserAccountId(long userAccountId,
			Connection conn) {
		return getPaymentDepositTransactionByUserAccountId(userAccountId, conn, false);
	}

	public Map getPaymentDepositTransactionByUserAccountId(long userAccountId,
			Connection conn, boolean isLock) {
		// Returns every row of the account without paging; with isLock all of them are locked.
		String sql="select * from paymentdeposittransaction where ACCOUNTID="+userAccountId;
		if(isLock){
			sql += " for update";
		}
		return this.getResult(sql, "paymentdeposittransaction", conn);
	}

	public Long getMaxPaymentDepositTransactionID(Connection conn) {
		Long maxId = null;
		// On an empty table max(id) is SQL NULL, which getLong reads as 0, so the caller gets 0
		// rather than null; null comes back only when the query throws.
		String sql = "select max(id)  from paymentdeposittransaction";
		Statement stmt = null;
        ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
			maxId = rs.getLong(1);
			}
		} catch (Exception e) {
			logger.error(e.toString());
			e.printStackTrace();
		} finally {
			// null is passed in the connection position because conn belongs to the caller and is
			// still needed after this call.
			this.closeConnection(null, stmt, rs);
		}
		return maxId;
	}

	public Map<String, Object> getPaymentDepositTransaction(int start, int limit,
			Connection conn) {
		return getPaymentDepositTransaction(start, limit, conn, false);
	}

	public Map getASPaymentDepositTransactionByUserAccountId(int start,
			int limit, Long accountId, Connection conn) {
		// This is a fixed list of the four ad currencies; it is never null, so the filter below is
		// always applied and this query returns only non-ad rows.
		String name = "('AD_INCOME_RMB','AD_INCOME_USD','AD_PAYMENT_RMB','AD_PAYMENT_USD')";
		String sql="select * from paymentdeposittransaction where 1=1";
		if(accountId!=null){
			sql+=" and ACCOUNTID="+accountId;
		}
		if(name!=null){
			sql+=" and paymentcurrency not in "+name+"";
		}
		sql+=" order by id desc";
		if (limit != 0) {
			// start is a row offset and limit a row count: start=20, limit=10 gives "limit 20,10",
			// rows 21 to 30 in id-descending order; with limit 0 start is ignored.
			sql += " limit " + start + "," + limit;
		}
		return this.getResult(sql, "paymentdeposittransaction", conn);
	}
	public Map getASPaymentDepositTransactionByUserAccountId(int start,
			int limit, Date strtDate, Date endDate, Long accountId, Connection conn) {
		String name = "('AD_INCOME_RMB','AD_INCOME_USD','AD_PAYMENT_RMB','AD_PAYMENT_USD')";
		String sql="select * from paymentdeposittransaction where 1=1";
		if(accountId!=null){
			sql+=" and ACCOUNTID="+accountId;
		}
		if(name!=null){
			sql+=" and paymentcurrency not in "+name+"";
		}
		if(strtDate!=null ){
			// The day bounds are inclusive. A strtDate and endDate on the same day produce
			// 00:00:00 through 23:59:59 of that day.
			sql += " and creationdate >= '"+DateUtil.deSerialize(strtDate, "yyyy-MM-dd") +" 00:00:00' ";
		}
		if(endDate!=null ){
			sql += " and creationdate <= '"+DateUtil.deSerialize(endDate, "yyyy-MM-dd") +" 23:59:59' ";

		}
		sql+=" order by id desc";
		if (limit != 0) {
			sql += " limit " + start + "," + limit;
		}
		return this.getResult(sql, "paymentdeposittransaction", conn);
	}
	public Map getAdPaymentDepositTransactionByUserAccountId(int start,
			int limit, Long accountId, Connection conn) {
		String name = "('AD_INCOME_RMB','AD_INCOME_USD','AD_PAYMENT_RMB','AD_PAYMENT_USD')";
		String sql="select * from paymentdeposittransaction where 1=1";
		if(accountId!=null){
			sql+=" and ACCOUNTID="+accountId;
		}
		if(name!=null){
			// Uses "in" where the two methods above use "not in", so this returns only the ad rows
			// of the same fixed list.
			sql+=" and paymentcurrency in "+name+"";
		}
		sql+=" order by id desc";
		if (limit != 0) {
			sql += " limit " + start + "," + limit;
		}
		return this.getResult(sql, "paymentdeposittransaction", conn);
	}
	public Map<String, Object> getPaymentDepositTransaction(int start, int limit,
			Connection conn, boolean isLock) {
		String sql="select * from paymentdeposittransaction order by id desc";
		if(limit!=0){
			// The limit clause comes before "for update" because the lock clause has to end the
			// statement.
			sql+=" limit "+start+","+limit;
		}
		if(isLock){
			sql+=" for update";
		}
		return this.getResult(sql, "paymentdeposittransaction", conn);
	}
	public Map getPaymentDepositTransactionByUserAccountIdAndCurrency(int start, int limit,
			Long accountId, String paymentCurrency, Connection conn) {
		String sql="select * from paymentdeposittransaction where 1=1";
		if(accountId!=null){
			sql+=" and ACCOUNTID="+accountId;
		}
		if(paymentCurrency!=null){
			// The currency is escaped before going between quotes, unlike accountId, which is a
			// Long and is concatenated as a number.
			sql+=" and paymentcurrency='"+escapeSql(paymentCurrency)+"'";
		}
		sql+=" order by id desc";
		if (limit != 0) {
			sql += " limit " + start + "," + limit;
		}
		return this.getResult(sql, "paymentdeposittransaction", conn);
	}

	public Map getPaymentDepositTransactionByUserAccountId(int start,
			int limit, Long accountId, Connection conn) {
		return getPaymentDepositTransactionByUserAccountId(start, limit, accountId, conn, false);
	}
	
	public Map getPaymentDepositTransactionByUserAccountId(int start,
			int limit, Long accountId, Connection conn, boolean isLock) {
		String sql="select * from paymentdeposittransaction";
		if(accountId!=null){
			// Without an account id there is no where clause, so every row of the table is paged
			// through and, with isLock, locked.
			sql+=" where ACCOUNTID="+accountId;
		}
		sql+=" order by id desc";
		if (limit != 0) {
			sql += " limit " + start + "," + limit;
		}
		if(isLock){
			sql+=" for update";
		}
		return this.getResult(sql, "paymentdeposittransaction", conn);
	}

	public List<PaymentDepositTransaction> getPaymentDepositTransactionByPaymentDateAndCurrencyAndSatus(
			Date paymentDate, String paymentCurrency,String paymentStatus, int offset, int limit,
			Connection conn) {
		String sql="select * from paymentdeposittransaction where 1=1";
		if(paymentDate!=null){
			// ORMUtil.valueObjectToString must produce a complete literal, quotes included,
			// because none are added here; the range runs from the start of paymentDate up to, but
			// not including, DateUtil's end time for that date.
			sql +=" and payment_date>="+ORMUtil.valueObjectToString(DateUtil.getBeginTimeForDate(paymentDate))
			+" and payment_date<"+ORMUtil.valueObjectToString(DateUtil.getEndTimeForDate(paymentDate));
		}
		if(paymentCurrency!=null){
			sql +=" and PAYMENTCURRENCY="+ORMUtil.valueObjectToString(paymentCurrency);
		}
		if(paymentStatus!=null){
			sql +=" and payment_status="+ORMUtil.valueObjectToString(paymentStatus);
		}
		// Ascending id order keeps offset paging stable across successive calls.
		sql += " order by id";
		if(limit!=0){
			sql += " limit "+offset+","+limit;
		}
		
		List<PaymentDepositTransaction> list = this.getResultList(sql, "paymentdeposittransaction", conn);
		// An empty result comes back as null rather than an empty list, so callers must check for
		// null before iterating.
		if(list==null||list.size()==0){
			return null;
		}
		return list;
	}

	public List<PaymentDepositTransaction> getPaymentDepositTransaction(
			Date startDate, Date endDate, String paymentCurrency, int start,
			int limit, Connection conn) {						
		String sql="select * from paymentdeposittransaction where 1=1";
		if(null != startDate){
			sql += " and creationdate>="+ORMUtil.valueObjectToString(DateUtil.getBeginTimeForDate(startDate));
		}
		if(null != endDate){
			// The end bound uses the start of endDate and is exclusive, so endDate's own day is
			// left out: a startDate of day 1 and endDate of day 3 covers days 1 and 2.
			sql +=" and creationdate<"+ORMUtil.valueObjectToString(DateUtil.getBeginTimeForDate(endDate));
		}
		if(null != paymentCurrency){
			sql += " and PAYMENTCURRENCY="+ORMUtil.valueObjectToString(paymentCurrency);
		}
		sql +=" order by creationdate desc";
		if(limit!=0){
			sql += " limit "+start+","+limit;
		}
		List<PaymentDepositTransaction> list = this.getResultList(sql, "paymentdeposittransaction", conn);
		if(list==null||list.size()==0){
			return null;
		}
		return list;
	}	
	
	public List<PaymentDepositTransaction> getPaymentCardDepositTransaction(
			Date startDate, Date endDate, int start,
			int limit, Connection conn) {						
		String sql="select * from paymentdeposittransaction where 1=1";
		if(null != startDate){
			sql += " and creationdate>="+ORMUtil.valueObjectToString(DateUtil.getBeginTimeForDate(startDate));
		}
		if(null != endDate){
			sql +=" and creationdate<"+ORMUtil.valueObjectToString(DateUtil.getBeginTimeForDate(endDate));
		}
		// card deposits: everything except the plain and ad currencies
		sql += " and PAYMENTCURRENCY not in ('USD','RMB','AD_PAYMENT_RMB','AD_PAYMENT_USD','AD_INCOME_RMB','AD_INCOME_USD')";
		sql +=" order by creationdate desc";
		if(limit!=0){
			sql += " limit "+start+","+limit;
		}
		List<PaymentDepositTransaction> list = this.getResultList(sql, "paymentdeposittransaction", conn);
		if(list==null||list.size()==0){
			return null;
		}
		return list;
	}	
	
	public Map<String, Object> getPaymentDepositTransactionInfo(
			Date startDate, Date endDate, String paymentCurrency, int start, int limit,
			Connection conn) {
		String sql = "select pdt.* from paymentdeposittransaction pdt where 1=1";		
		if(null != startDate){
			sql += " and pdt.creationdate>="+ORMUtil.valueObjectToString(DateUtil.getBeginTimeForDate(startDate));
		}
		if(null != endDate){
			sql +=" and pdt.creationdate<"+ORMUtil.valueObjectToString(DateUtil.getBeginTimeForDate(endDate));
		}
		if(null != paymentCurrency){
			// The value "card" is not a stored currency but a selector for the same complement
			// filter used by getPaymentCardDepositTransaction; any other non-null value is matched
			// exactly.
			if (!"card".equals(paymentCurrency)) {
				sql += " and pdt.PAYMENTCURRENCY="+ORMUtil.valueObjectToString(paymentCurrency);	
			}else {
				sql += " and PAYMENTCURRENCY not in ('USD','RMB','AD_PAYMENT_RMB','AD_PAYMENT_USD','AD_INCOME_RMB','AD_INCOME_USD')";
			}				
		}
		sql +=" order by pdt.id desc";
		if(limit!=0){
			sql += " limit "+start+","+limit;
		}
		return this.getResult(sql, "paymentdeposittransaction", conn);
	}

	public List getPaymentDepositTransactionInfoList(Date startDate,
			Date endDate, String paymentCurrency, int start, int limit,
			Connection conn) {
		// The inner join drops deposit rows whose AccountID has no account row, and puts USERNAME
		// and SCREEN_NAME ahead of the deposit columns.
		String sql = "select acc.USERNAME, acc.SCREEN_NAME ,pdt.* from paymentdeposittransaction pdt, account acc where pdt.AccountID=acc.id";		
		if(null != startDate){
			sql += " and pdt.creationdate>="+ORMUtil.valueObjectToString(DateUtil.getBeginTimeForDate(startDate));
		}
		if(null != endDate){
			sql +=" and pdt.creationdate<"+ORMUtil.valueObjectToString(DateUtil.getBeginTimeForDate(endDate));
		}
		if(null != paymentCurrency){
			if (!"card".equals(paymentCurrency)) {
				sql += " and pdt.PAYMENTCURRENCY="+ORMUtil.valueObjectToString(paymentCurrency);	
			}else {
				sql += " and PAYMENTCURRENCY not in ('USD','RMB','AD_PAYMENT_RMB','AD_PAYMENT_USD','AD_INCOME_RMB','AD_INCOME_USD')";
			}				
		}
		sql +=" order by pdt.id desc";
		if(limit!=0){
			sql += " limit "+start+","+limit;
		}
		// This overload is given no table name, unlike the other reads, which pass
		// "paymentdeposittransaction".
		return this.getResultList(sql, conn);
	}
}
