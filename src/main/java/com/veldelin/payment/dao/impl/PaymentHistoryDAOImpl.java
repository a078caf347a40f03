/*
 * Builds SQL text for the paymentHistory table by string concatenation. Paged listings go to the
 * inherited getResult, which returns a Map, and single-record lookups take the first row of
 * getResultList or null. Deletes and saves go straight to the inherited delete, saveOrUpdate and
 * update. Most lookups come in pairs where the shorter overload passes isLock=false, while
 * isLock=true appends "for update" so the database locks the selected rows for the transaction
 * running on conn. Paging follows one rule: limit 0 adds no limit clause, and any other value
 * appends "limit start,limit" after the ordering. Caller-supplied strings put inside quotes go
 * through escapeSqlLiteral, while numeric ids and accounts are concatenated unquoted.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.IPaymentHistoryDAO;
import com.veldelin.payment.database.orm.ORMUtil;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.util.DateUtil;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PaymentHistoryDAOImpl extends JdbcCommonDaoSupport implements IPaymentHistoryDAO {
	/**
	 * Doubles every backslash and every single quote so the text can sit inside a '...' literal;
	 * for example a'b\c becomes a''b\\c. A null argument returns null, which Java string
	 * concatenation then writes as the text null.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public void deletePaymentHistory(PaymentHistory paymentHistory, java.sql.Connection conn) {
		this.delete(paymentHistory, conn);
	}

	public void saveOrUpdatePaymentHistory(PaymentHistory paymentHistory, java.sql.Connection conn) {
		this.saveOrUpdate(paymentHistory, conn);
	}
	
	public void updatePaymentHistory(PaymentHistory paymentHistory, java.sql.Connection conn) {
		this.update(paymentHistory, conn);
	}

	public Map getAllPaymentHistory(int start, int limit, java.sql.Connection conn) {
		return this.getAllPaymentHistory(start,limit,conn,false);
	}

	/**
	 * With start 40 and limit 20 the SQL is "select * from paymentHistory limit 40,20", and with
	 * limit 0 the whole table is read. The locking clause is added after the limit because the SQL
	 * grammar puts it last.
	 */
	public Map getAllPaymentHistory(int start, int limit, java.sql.Connection conn, boolean isLock) {
		String sql = "select * from paymentHistory";
		if(limit != 0)
			sql = sql + " limit "+ start +","+limit;
		if(isLock)
		{
			sql = sql +" for update";
		}
		return this.getResult(sql, "paymentHistory", conn);
	}

	/**
	 * Passing limit 0 reads every row, so the start value of 0 has no effect.
	 */
	public Map getAllPaymentHistory(java.sql.Connection conn) {
		return this.getAllPaymentHistory(0,0,conn);
	}

	public Map getAllPaymentHistory(java.sql.Connection conn, boolean isLock) {
		return getAllPaymentHistory(0,0,conn,isLock);
	}
	
	public PaymentHistory getPaymentHistory(long id, java.sql.Connection conn) {
		return this.getPaymentHistory(id,conn,false);
	}

	/**
	 * The id is a long and goes in unquoted. The result is the first row, or null when
	 * getResultList gives null or an empty list.
	 */
	public PaymentHistory getPaymentHistory(long id, java.sql.Connection conn, boolean isLock) {
		String sql = "select * from paymentHistory where id=" + id;
		if(isLock)
		{
			sql = sql +" for update";
		}
		List<PaymentHistory> list = this.getResultList(sql, "paymentHistory", conn);
		if (list != null && list.size() != 0)
			return list.get(0);
		else
			return null;
	}
	

	public PaymentHistory getPaymentHistoryByTransactionidAndActionType(long transactionId,String actionType,java.sql.Connection conn) {
		return this.getPaymentHistoryByTransactionidAndActionType(transactionId,actionType,conn,false);
	}

	/**
	 * With no order by, limit 1 keeps whichever matching row the database returns first, so
	 * callers cannot rely on which duplicate they get. Null is returned when nothing matches.
	 */
	public PaymentHistory getPaymentHistoryByTransactionidAndActionType(long transactionId,String actionType,java.sql.Connection conn, boolean isLock) {

		//加limit 1，只获取一条。

		String sql = "select * from paymentHistory where TRANSACTIONID=" +transactionId+" and ACTIONTYPE='"+escapeSqlLiteral(actionType)+"' limit 1";
		if(isLock)
		{
			sql = sql +" for update";
		}
		List<PaymentHistory> list = this.getResultList(sql, "paymentHistory", conn);
		if (list != null && list.size() != 0)
			return list.get(0);
		else
			return null;
	}
	//根据 交易号,actionType 获取 状态不是completed的支付明细。
	public PaymentHistory getUncompletedPaymentHistoryByTransactionidAndActionType(long transactionId,
			String actionType,java.sql.Connection conn, boolean isLock){
		//加limit 1，只获取一条。

		String sql = "select * from paymentHistory where STATUS<>'completed' and TRANSACTIONID=" +transactionId+" and ACTIONTYPE='"+escapeSqlLiteral(actionType)+"' limit 1";
		if(isLock)
		{
			sql = sql +" for update";
		}
		// Under SQL three-valued logic, a NULL STATUS fails the <> test, so only rows with a
		// non-null status other than completed can be returned.
		List<PaymentHistory> list = this.getResultList(sql, "paymentHistory", conn);
		if (list != null && list.size() != 0)
			return list.get(0);
		else
			return null;
	}

	/**
	 * Counts by loading every matching row and taking the list size, so with isLock every counted
	 * row is locked. A null list counts as 0.
	 */
	public int getPaymentHistoryCountByTransactionidAndActionType(long transactionId,String actionType,java.sql.Connection conn, boolean isLock) {

		String sql = "select * from paymentHistory where TRANSACTIONID=" +transactionId+" and ACTIONTYPE='"+escapeSqlLiteral(actionType)+"'";
		if(isLock)
		{
			sql = sql +" for update";
		}
		List<PaymentHistory> list = this.getResultList(sql, "paymentHistory", conn);
		if(list==null)
			return 0;
		return list.size();
	}

	public List<PaymentHistory> getAllPaymentHistoryByTransactionidAndActionType(long transactionId,
			String actionType, java.sql.Connection conn) {
		return this.getAllPaymentHistoryByTransactionidAndActionType(transactionId,actionType,conn,false);
	}

	/**
	 * A null actionType drops the ACTIONTYPE filter and returns every row of the transaction. An
	 * empty result comes back as null rather than an empty list, so callers must check for null.
	 */
	public List<PaymentHistory> getAllPaymentHistoryByTransactionidAndActionType(long transactionId,
			String actionType, java.sql.Connection conn, boolean isLock) {

		String sql = "select * from paymentHistory where TRANSACTIONID=" +transactionId;
		if(actionType!= null)
			sql = sql +" and ACTIONTYPE='"+escapeSqlLiteral(actionType)+"'";
		if(isLock)
		{
			sql = sql +" for update";
		}
		List<PaymentHistory> list = this.getResultList(sql, "paymentHistory", conn);
		if (list != null && list.size() != 0)
			return list;
		else
			return null;
	}

	/**
	 * Passing start 0 and limit 0 adds no limit clause, so all of the account's rows come back,
	 * newest ACTIONTIME first.
	 */
	public Map getPaymentHistoryByUserAccount(long accountId,java.sql.Connection conn) {
		return this.getPaymentHistoryByUserAccount(accountId,0,0,conn);//获取所有
	}

	public Map getPaymentHistoryByUserAccount(long accountId,java.sql.Connection conn, boolean isLock) {
		return this.getPaymentHistoryByUserAccount(accountId,0,0, conn,isLock);//获取所有
	}

    /**
     * 获取用户账户的支付明细，不包括广告收支货币
     * (AD_INCOME_RMB,AD_INCOME_USD,AD_PAYMENT_RMB,AD_PAYMENT_USD)
     * @param accountId
     * @param start
     * @param limit
     * @param conn
     * @return
     */
	public Map getASPaymentHistoryByUserAccount(long accountId,int start,int limit,java.sql.Connection conn){

		String currency = "('AD_INCOME_RMB','AD_INCOME_USD','AD_PAYMENT_RMB','AD_PAYMENT_USD')";
		// The currency list is a fixed literal and needs no escaping. Rows whose currency is NULL
		// are also excluded, because NOT IN against NULL is never true.
		String sql = "select * from paymentHistory where ACCOUNT="+accountId+" and currency not in "+currency+" order by ACTIONTIME desc";
		if(limit!=0)
			sql = sql + " limit "+start+","+limit;
		return getResult(sql, "paymentHistory", conn);
	}
	
	public Map getIndividualIncomeByUserAccount(long accountId, int start,
			int limit,java.sql.Connection conn) {
		// Matches the account's completed rows whose action type is in the fixed code list. It
		// also matches rows of type 03 where the buyer currency is AD_INCOME_RMB and the seller
		// currency is RMB. Results are sorted by create_time, newest first.
		String sql = "select * from paymentHistory where ACCOUNT="+accountId+" and " +
				"status='"+PaymentHistory.STATUS_COMPLETED+"' and ((actiontype in ('061','064','063','06301','065','066','091','092','093','094')) or (actiontype='03' and buyercurrency='AD_INCOME_RMB' and sellercurrency='RMB')) order by create_time desc";
		if(limit != 0)
			sql = sql + " limit "+start+","+limit;
		return getResult(sql, "paymentHistory", conn);
	}

	public Map getIndividualConsumeByUserAccount(long accountId, int start,
			int limit,java.sql.Connection conn) {
		// Mirrors the income query with its own code list. Its extra case is type 04 with buyer
		// currency RMB and seller currency AD_PAYMENT_RMB.
		String sql = "select * from paymentHistory where ACCOUNT="+accountId+" and " +
				"status='"+PaymentHistory.STATUS_COMPLETED+"' and ((actiontype in ('051','054','053','05301','055','056','057')) or (actiontype='04' and buyercurrency='RMB' and sellercurrency='AD_PAYMENT_RMB')) order by create_time desc";
		if(limit != 0)
			sql = sql + " limit "+start+","+limit;
		return getResult(sql, "paymentHistory", conn);
	}
	/**
	 * Uses the same filter as the overload without dates, plus optional whole-day bounds on
	 * create_time. A null date leaves that side of the range open.
	 */
	public Map getIndividualConsumeByUserAccount(long accountId, int start,
			int limit, Date startDate, Date endDate, Connection conn) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("select * from paymentHistory ")
		.append(" where ACCOUNT = ").append(accountId)
		.append(" and status = '").append(PaymentHistory.STATUS_COMPLETED).append("' ")
		.append(" and ((actiontype in ('051','054','053','05301','055','056','057')) or (actiontype='04' and buyercurrency='RMB' and sellercurrency='AD_PAYMENT_RMB')) ");
		if(startDate != null){
			// Only the date part of each bound is kept, with 00:00:00 added to the start and
			// 23:59:59 to the end. A range that starts and ends on the same day D therefore
			// becomes create_time between 'D 00:00:00' and 'D 23:59:59'.
			buffer.append(" and create_time >= '").append(DateUtil.deSerialize(startDate, "yyyy-MM-dd")).append(" 00:00:00' ");
		}
		if(endDate != null){
			buffer.append(" and create_time <= '").append(DateUtil.deSerialize(endDate, "yyyy-MM-dd")).append(" 23:59:59' ");
		}
		buffer.append(" order by create_time desc ");
		if(limit != 0)
			buffer.append(" limit ").append(start).append(",").append(limit);
		
		return getResult(buffer.toString(), "paymentHistory", conn);
	}
	public Map getOrganizationIncomeByUserAccount(long accountId, int start,
			int limit, String type, Date startDate, Date endDate, java.sql.Connection conn) {
		// Every branch below adds conditions to this base of the account's completed rows. Type
		// "13" is never sent as a code: it selects actiontype 03 with buyer currency
		// AD_INCOME_RMB. Any value other than null, "0", "03" or "13" is escaped and used as the
		// action type itself.
		String sql ="select * from paymentHistory where ACCOUNT="+accountId+" and status='"+PaymentHistory.STATUS_COMPLETED+"'";
		if(type!=null && !type.equals("0")){	//类型不为空
			if(type.equals("03")){
				//根据Buyer的类型来判断是否为收益；交易货币的Seller为RMB或者USD，并且交易货币的Buyer不为AD_INCOME_RMB时为收益
				sql = sql + " and actiontype='03' and sellercurrency in ('RMB','USD') and buyercurrency <>'AD_INCOME_RMB'";
			}else if(type.equals("13")){
				//根据Buyer的类型来判断是否为收益；交易货币的Seller为RMB或者USD，并且交易货币的Buyer为AD_INCOME_RMB时为保证金转收益
				sql = sql + " and actiontype='03' and sellercurrency in ('RMB','USD') and buyercurrency ='AD_INCOME_RMB'";
			}else{
				sql = sql + " and actiontype='"+escapeSqlLiteral(type)+"'";
			}
		}else{
			//所有收益类型
			sql = sql + " and ((actiontype in ('061','064','063','06301','065','066','067','069')) or (actiontype='03' and sellercurrency in ('RMB','USD')))";
		}
		if(startDate != null){		//开始时间不为空
			sql = sql + " and create_time>='"+DateUtil.deSerialize(startDate, null)+"'";
		}
		if(endDate != null){		//结束时间不为空
			// The end bound is a strict < against the value DateUtil.getEndTimeForDate derives
			// from endDate. The consume query below uses <= for the same bound.
			sql = sql + " and create_time<'"+DateUtil.deSerialize(DateUtil.getEndTimeForDate(endDate), null)+"'";
		}
		sql = sql + " order by create_time desc";
		// The limit clause comes after the order by, so the page is taken from the sorted,
		// newest-first list.
		if(limit!=0){
			sql = sql + " limit "+start+","+limit;
		}
		return getResult(sql, "paymentHistory", conn);

	}

	public Map getOrganizationConsumeByUserAccount(long accountId, int start,
			int limit, String type, Date startDate, Date endDate, java.sql.Connection conn) {
		// Same layout as the income query. Type "14" selects actiontype 04 with seller currency
		// AD_PAYMENT_RMB, and "04" selects actiontype 04 with any other seller currency.
		String sql ="select * from paymentHistory where ACCOUNT="+accountId+" and status='"+PaymentHistory.STATUS_COMPLETED+"'";
		if(type!=null && !type.equals("0")){	//类型不为空
			if(type.equals("04")){
				//根据Seller的类型来判断是否为消费；当且仅当交易货币的Buyer为RMB或者USD，并且交易货币的Seller不为AD_PAYMENT_RMB时为消费
				sql = sql + " and actiontype='04' and buyercurrency in ('RMB','USD') and sellercurrency <> 'AD_PAYMENT_RMB'";
			}else if(type.equals("14")){
				//根据Seller的类型来判断是否为消费；当且仅当交易货币的Buyer为RMB或者USD，并且交易货币的Seller为AD_PAYMENT_RMB时为消费
				sql = sql + " and actiontype='04' and buyercurrency in ('RMB','USD') and sellercurrency ='AD_PAYMENT_RMB'";
			}else{
				sql = sql + " and actiontype='"+escapeSqlLiteral(type)+"'";
			}
		}else{
			//所有消费类型
			sql = sql + " and ((actiontype in ('08','11','1201','1202','1203','055','17','18','19','068')) or (actiontype='04' and buyercurrency in ('RMB','USD'))) ";
		}
		if(startDate != null){		//开始时间不为空
			sql = sql + " and create_time>='"+DateUtil.deSerialize(startDate, null)+"'";
		}
		if(endDate != null){		//结束时间不为空
			// Unlike the income query, this end bound is inclusive (<=).
			sql = sql + " and create_time<='"+DateUtil.deSerialize(DateUtil.getEndTimeForDate(endDate), null)+"'";
		}
		sql = sql + " order by create_time desc";
		if(limit!=0){
			sql = sql + " limit "+start+","+limit;
		}
		return getResult(sql, "paymentHistory", conn);
	}
	
	public Map getPaymentHistoryByUserAccount(long accountId, int start,
			int limit,java.sql.Connection conn) {
		return this.getPaymentHistoryByUserAccount(accountId,start,limit,conn,false);
	}

	public Map getPaymentHistoryByUserAccount(long accountId, int start,
			int limit,java.sql.Connection conn, boolean isLock) {

		// The locking clause goes after the limit, giving for example "... order by ACTIONTIME
		// desc limit 0,10 for update".
		String sql = "select * from paymentHistory where ACCOUNT="+accountId+" order by ACTIONTIME desc";
		if(limit!=0)
			sql = sql + " limit "+start+","+limit;
		if(isLock)
		{
			sql = sql +" for update";
		}
		return getResult(sql, "paymentHistory", conn);
	}

	public Map getPaymentHistoryByUserAccountAndCurrency(Long accountHolderID,String currency ,int start, int limit,java.sql.Connection conn) {
		return this.getPaymentHistoryByUserAccountAndCurrency(accountHolderID, currency, start, limit, conn, false);
	}

	public Map getPaymentHistoryByUserAccountAndCurrency(Long accountHolderID,String currency ,int start, int limit, java.sql.Connection conn, boolean isLock) {

		// In Java, \' is just a single quote, so the currency ends up inside a plain '...' literal
		// after escaping.
		String sql = "select * from paymentHistory where ACCOUNT="+accountHolderID+" and CURRENCY=\'"+escapeSqlLiteral(currency)+"\' order by ACTIONTIME desc";
		if(limit!=0)
			sql = sql + " limit "+start+","+limit;
		if(isLock)
		{
			sql = sql +" for update";
		}
		return getResult(sql, "paymentHistory", conn);
	}

	public Map getPaymentHistoryBetweenBeginDateAndEndDateByUserAccountAndCurrency(Long accountHolderID,
			String currency, Date beginDate, Date endDate, int start, int limit, Connection conn) {

		// ORMUtil.valueObjectToString output is added with no quotes of its own, so any quoting
		// the literal needs comes from that method. Both ACTIONTIME bounds are inclusive, and a
		// null date leaves that side open.
		String sql = "select * from paymentHistory where ACCOUNT="+accountHolderID+" and CURRENCY=\'"+escapeSqlLiteral(currency)+"\' ";
		if(beginDate != null)
			sql = sql + " and ACTIONTIME>="+ORMUtil.valueObjectToString(beginDate);
		if(endDate != null)
			sql = sql + " and ACTIONTIME<="+ORMUtil.valueObjectToString(endDate);
		sql = sql + " order by ACTIONTIME desc";
		if(limit!=0)
			sql = sql + " limit "+start+","+limit;
		return getResult(sql, "paymentHistory", conn);
	}

	/**
	 * 获取用户广告费交易明细
	 * @param accountHolderID
	 * @param beginDate
	 * @param endDate
	 * @param start
	 * @param limit
	 * @param conn
	 * @return
	 */
	public Map getAdPaymentHistoryBetweenBeginDateAndEndDateByUserAccount(Long accountHolderID,
			Date beginDate, Date endDate, int start, int limit, Connection conn) {

		// A fixed list of the two ad-payment currencies, so no escaping is applied.
		String currency = "('AD_PAYMENT_RMB','AD_PAYMENT_USD')";
		String sql = "select * from paymentHistory where ACCOUNT="+accountHolderID+" and currency in "+currency;
		if(beginDate != null)
			sql = sql + " and ACTIONTIME>="+ORMUtil.valueObjectToString(beginDate);
		if(endDate != null)
			sql = sql + " and ACTIONTIME<="+ORMUtil.valueObjectToString(endDate);
		sql = sql + " order by ACTIONTIME desc";
		if(limit!=0)
			sql = sql + " limit "+start+","+limit;
		return getResult(sql, "paymentHistory", conn);
	}

	public PaymentHistory getPaymentHistoryByUserAccountAndCurrency(Long accountHolderID, String currency,java.sql.Connection conn) {
		return this.getPaymentHistoryByUserAccountAndCurrency(accountHolderID, currency, conn, false);
	}

	public PaymentHistory getPaymentHistoryByUserAccountAndCurrency(Long accountHolderID, String currency,java.sql.Connection conn, boolean isLock) {

		// Ordering by ACTIONTIME descending with limit 1 returns the account's most recent row in
		// that currency, or null when there is none.
		String sql = "select * from paymentHistory where ACCOUNT="+accountHolderID+" and CURRENCY=\'"+escapeSqlLiteral(currency)+"\' order by ACTIONTIME desc limit 1";
		if(isLock)
		{
			sql = sql +" for update";
		}
		List<PaymentHistory> list = this.getResultList(sql, "paymentHistory", conn);
		if (list != null && list.size() != 0)
			return list.get(0);
		else
			return null;
	}

	public Map<String, Object> getPaymentHistory(String flowid,
			String actiontype, Long account ,Long fromaccount, Long toaccount, Date startTime, Date endTime,
			int start, int limit, java.sql.Connection conn) {
		return this.getPaymentHistory(flowid, actiontype, account, fromaccount, toaccount, startTime, endTime, start, limit, conn, false);
	}

	public Map<String, Object> getPaymentHistory(String flowid,
			String actiontype, Long account ,Long fromaccount, Long toaccount, Date startTime, Date endTime,
			int start, int limit, java.sql.Connection conn, boolean isLock) {
		// The base has no where clause, and every filter below starts with " and", which the
		// replaceFirst call later rewrites.
		String sql = "select * from paymentHistory ";
		if(flowid != null)
			sql = sql + " and FLOWID='"+escapeSqlLiteral(flowid)+"'";
		// When actiontype is null, a fixed list of eight codes is used, so rows of other types are
		// returned only when their code is passed in. Both branches add an " and", so the later
		// replaceFirst always finds one to turn into "where".
		if(actiontype != null)
			sql = sql + " and ACTIONTYPE='"+escapeSqlLiteral(actiontype)+"'";
		else
			sql = sql + " and (actiontype='01' or actiontype='02' or actiontype='061' or actiontype='062' or actiontype='063' or actiontype='06301' or actiontype='065' or actiontype='08')";
		if(account != null)
			sql = sql + " and ACCOUNT="+account;
		if(fromaccount != null)
			sql = sql + " and FROMACCOUNT="+fromaccount;
		if(toaccount != null)
			sql = sql + " and TOACCOUNT="+toaccount;
		if(startTime != null)
			sql = sql + " and ACTIONTIME>="+ORMUtil.valueObjectToString(startTime);
		// startTime is inclusive and endTime is exclusive, so back-to-back ranges do not return
		// the same row twice.
		if(endTime != null)
			sql = sql + " and ACTIONTIME<"+ORMUtil.valueObjectToString(endTime);
		// the first condition's "and" becomes the "where" keyword
		sql = sql.replaceFirst("and", "where");
		sql = sql + " order by ACTIONTIME desc";
		if(limit != 0)
			sql = sql + " limit "+start+","+limit;
		// The locking clause is appended after the order by and limit, as the SQL grammar
		// requires.
		if(isLock)
		{
			sql = sql +" for update";
		}
		return this.getResult(sql, "paymentHistory", conn);
	}

	/**
	 * 根据用户id获取转账记录
	 */
	public Map getTransferPaymentHistoryByUserAccount(long accountId,
			int start, int limit, Connection conn) {
		// Transfers are the account's completed rows of type 03 or 04 with RMB in all three
		// currency columns, newest finish_time first.
		String sql = "select * from paymentHistory where account="+accountId+" and (actiontype='03' or actiontype='04') and CURRENCY='RMB' and buyercurrency='RMB' and sellercurrency='RMB' and status='"+PaymentHistory.STATUS_COMPLETED+"' order by finish_time desc ";
		if(limit != 0)
			sql = sql + " limit "+start+","+limit;
		return getResult(sql, "paymentHistory", conn);
	}

	/**
	 * 根据用户id获取转账记录
	 */
	public Map getTransferPaymentHistoryByUserAccount(long accountId,
			int start, int limit, Date startDate, Date endDate, Connection conn) {
		// Uses the same filter as the overload without dates. Optional whole-day bounds apply to
		// finish_time, not create_time, with 00:00:00 on the start date and 23:59:59 on the end
		// date.
		String sql = "select * from paymentHistory where account="+accountId+" and (actiontype='03' or actiontype='04') and CURRENCY='RMB' and buyercurrency='RMB' and sellercurrency='RMB' and status='"+PaymentHistory.STATUS_COMPLETED+"' ";
		//完成时间条件
		if(startDate != null){
			sql = sql + " and finish_time >= '"+DateUtil.deSerialize(startDate, "yyyy-MM-dd")+" 00:00:00' ";
		}
		if(endDate != null){
			sql = sql + " and finish_time <= '"+DateUtil.deSerialize(endDate, "yyyy-MM-dd")+" 23:59:59' ";
		}
		sql = sql +" order by finish_time desc ";
		if(limit != 0)
			sql = sql + " limit "+start+","+limit;
		return getResult(sql, "paymentHistory", conn);
	}
}
