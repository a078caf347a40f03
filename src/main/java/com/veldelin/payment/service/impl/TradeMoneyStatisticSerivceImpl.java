/*
 * Hands saving, deleting and looking up trade money statistic records to an injected DAO, and
 * chooses the JDBC connection each call runs on. Every operation has two forms. One works without
 * a transaction and picks its connection itself; the other takes a CoreTransaction and passes that
 * transaction's connection, so the work joins it. The DAO must be set through the setter before
 * any call.
 */
package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.ITradeMoneyStatisticDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreDatabaseConnectionManager;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.pojo.TradeMoneyStatistic;
import com.veldelin.payment.service.ITradeMoneyStatisticService;

public class TradeMoneyStatisticSerivceImpl implements ITradeMoneyStatisticService {
    
    private ITradeMoneyStatisticDAO tradeMoneyStatisticDao;

    public void setTradeMoneyStatisticDao(
            ITradeMoneyStatisticDAO tradeMoneyStatisticDao) {
        this.tradeMoneyStatisticDao = tradeMoneyStatisticDao;
    }

    @Override
    public void saveOrUpdateTradeMoneyStatistic(
            TradeMoneyStatistic tradeMoneyStatistic) {
        // Passes null as the connection. Unlike delete and find below, which fetch a connection
        // from a manager, this leaves that choice to the DAO.
        this.tradeMoneyStatisticDao.saveOrUpdateTradeMoneyStatistic(tradeMoneyStatistic,null);
    }

    @Override
    public void saveOrUpdateTradeMoneyStatistic(
            TradeMoneyStatistic tradeMoneyStatistic,
            CoreTransaction coreTransaction) {
        this.tradeMoneyStatisticDao.saveOrUpdateTradeMoneyStatistic(tradeMoneyStatistic,coreTransaction.getConnection());
    }

    @Override
    public void deleteTradeMoneyStatistic(TradeMoneyStatistic statistic) {
        this.tradeMoneyStatisticDao.deleteTradeMoneyStatistic(statistic,CoreDatabaseConnectionManager.getConnection());
    }

    @Override
    public void deleteTradeMoneyStatistic(TradeMoneyStatistic statistic,
            CoreTransaction coreTransaction) {
        this.tradeMoneyStatisticDao.deleteTradeMoneyStatistic(statistic,coreTransaction.getConnection());
    }

    @Override
    public TradeMoneyStatistic findTradeMoneyStatisticById(long id) {
        // Untransacted reads use the common database manager, while the untransacted delete above
        // uses the core one.
        return this.tradeMoneyStatisticDao.getTradeMoneyStatisticById(id,CommonDatabaseConnectionManager.getConnection());
    }

    @Override
    public TradeMoneyStatistic findTradeMoneyStatisticById(long id,
            CoreTransaction coreTransaction) {
        // Only this transactional lookup forwards the transaction's isLock() flag to the DAO along
        // with its connection.
        return this.tradeMoneyStatisticDao.getTradeMoneyStatisticById(id,coreTransaction.getConnection(),coreTransaction.isLock());
    }
    
    

}
