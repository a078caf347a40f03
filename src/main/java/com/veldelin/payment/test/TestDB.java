/*
 * Small manual checks: holding a FOR UPDATE lock on the account table for ten seconds, listing
 * Hibernate mapping files in a directory, and printing a BigDecimal two ways.
 */
package com.veldelin.payment.test;

import com.veldelin.payment.database.CoreDatabaseConnectionManager;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;

import org.apache.log4j.Logger;

public class TestDB {

    private static Logger logger = Logger.getLogger("ableskypayment");
    
    public static void coreDatabaseConnectionManager_queryCount(){
        Connection conn = CoreDatabaseConnectionManager.getConnection();
        try{
            conn.setAutoCommit(false);
            // With autocommit off, the FOR UPDATE locks are held through the 10 second sleep until
            // commit, so another session locking the same rows waits that long.
            long count = new JdbcCommonDaoSupport().queryCount("select count(*) from account limit 1 for update", conn);
            logger.info(count);
            Thread.sleep(10000);
            conn.commit();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            JdbcCommonDaoSupport.closeConnection(conn, null, null);
        }
    }
    static final void showAllFiles(File dir) throws Exception{
        File[] fs = dir.listFiles();
        // Looks only at the direct children of dir, not inside subdirectories.
        for(int i = 0; i<fs.length; i++){
            if(fs[i].isFile() && fs[i].getName().endsWith(".hbm.xml")){
                System.out.println(fs[i].getName());
            }
        }
    }
    public static void main(String[] args) {
        // Scale 2 is kept. Both toString and toEngineeringString print 0.80, since an adjusted
        // exponent of -1 needs no exponent form.
        BigDecimal b = new BigDecimal("0.80");
        logger.info(b.toString());
        logger.info(b.toEngineeringString());
    }

}
