/*
 * Declares save-or-update, delete and find-by-id operations for TradeMoneyStatistic records. Each
 * operation comes in a pair: one form takes only the record or id, and the other also takes a
 * CoreTransaction supplied by the caller.
 */
package com.veldelin.payment.service;

import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.pojo.TradeMoneyStatistic;

public interface ITradeMoneyStatisticService {
	
	public void saveOrUpdateTradeMoneyStatistic(TradeMoneyStatistic tradeMoneyStatistic);
	
	public void saveOrUpdateTradeMoneyStatistic(TradeMoneyStatistic tradeMoneyStatistic, CoreTransaction coreTransaction);
	
	public void deleteTradeMoneyStatistic(TradeMoneyStatistic tradeMoneyStatistic);
	
	public void deleteTradeMoneyStatistic(TradeMoneyStatistic tradeMoneyStatistic, CoreTransaction coreTransaction);
	
	public TradeMoneyStatistic findTradeMoneyStatisticById(long id);
	
	public TradeMoneyStatistic findTradeMoneyStatisticById(long id, CoreTransaction core);
}
