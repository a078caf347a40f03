/*
 * Declares data access for TradeMoneyStatistic records: save-or-update, delete, and a read by
 * statistic id with and without an updateAware flag, all on the caller's java.sql.Connection.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.TradeMoneyStatistic;

import java.sql.Connection;

public interface ITradeMoneyStatisticDAO {
	public void saveOrUpdateTradeMoneyStatistic(TradeMoneyStatistic statistic, Connection connection);	
	public void deleteTradeMoneyStatistic(TradeMoneyStatistic statistic, Connection connection);
	public TradeMoneyStatistic getTradeMoneyStatisticById(long statisticId, Connection connection);	
	public TradeMoneyStatistic getTradeMoneyStatisticById(long statisticId, Connection connection, boolean updateAware);
	
}
