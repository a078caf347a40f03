/*
 * Saves, deletes and loads trade money statistic rows in trade_money_statistic, using the
 * inherited JdbcCommonDaoSupport helpers on a Connection from the caller. The id lookup can lock
 * the row with for update and returns the first mapped row or null.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.ITradeMoneyStatisticDAO;
import com.veldelin.payment.pojo.TradeMoneyStatistic;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

public class TradeMoneyStatisticDAOImpl extends JdbcCommonDaoSupport implements ITradeMoneyStatisticDAO{
    private static Logger logger = Logger.getLogger("ableskypayment");

    @Override
    public void saveOrUpdateTradeMoneyStatistic(TradeMoneyStatistic tradeMoneyStatistic, Connection conn) {
        this.saveOrUpdate(tradeMoneyStatistic, conn);      
    }

    @Override
    public void deleteTradeMoneyStatistic(TradeMoneyStatistic statistic, Connection conn) {
        this.delete(statistic, conn);   
    }

    @Override
    public TradeMoneyStatistic getTradeMoneyStatisticById(long id, Connection conn) {
        return getTradeMoneyStatisticById(id, conn, false);
    }
    
    @Override
    public TradeMoneyStatistic getTradeMoneyStatisticById(long id, Connection conn, boolean isLock) {
        // id is a primitive long, so unlike the Long-keyed lookups it can't render as null in the
        // SQL.
        String sql = "select * from trade_money_statistic where id=" + id;
        if(isLock){
            // The lock holds until the transaction on conn ends, and only for a conn that isn't in
            // auto-commit mode.
            sql += " for update";
        }
        List<TradeMoneyStatistic> list = this.getResultList(sql, "trade_money_statistic", conn);
        // Both a null list and an empty list lead to a null return.
        if (list != null && list.size() != 0) {
            return list.get(0);
        }else{
            return null;
        }
    }

}
