-- 支付库表结构 (MariaDB / MySQL)，setup-db.sh 载入 payment 和 payment_test
-- 金额 DECIMAL 保留 4 位小数（PaymentTransactionServiceImpl.PRECISION），费率 FLOAT；除主键外均可为空

create table if not exists paymentaccount (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ACCOUNTID BIGINT NULL,
	CURRENCY VARCHAR(255) NULL,
	BALANCE DECIMAL(20,4) NULL,
	LOCKMONEY DECIMAL(20,4) NULL
);

create table if not exists paymenttransaction (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ACTIONTYPE VARCHAR(255) NULL,
	FROMACCOUNT BIGINT NULL,
	TOACCOUNT BIGINT NULL,
	AMOUNT DECIMAL(20,4) NULL,
	COUPON DECIMAL(20,4) NULL,
	EXCHANGERATE FLOAT NULL,
	EXCHANGEFEE DECIMAL(20,4) NULL,
	HANDLINGCHARGERATE FLOAT NULL,
	REPAYHANDLINGCHARGERATE FLOAT NULL,
	HANDLINGCHARGE DECIMAL(20,4) NULL,
	BUYERCURRENCY VARCHAR(255) NULL,
	SELLERCURRENCY VARCHAR(255) NULL,
	BUYERACTUALAMOUNT DECIMAL(20,4) NULL,
	SELLERACTUALAMOUNT DECIMAL(20,4) NULL,
	REFUND DECIMAL(20,4) NULL,
	ACTIONTIME DATETIME NULL,
	FINISHTIME DATETIME NULL,
	ENABLED INT NULL,
	PAYMENTSOURCE VARCHAR(255) NULL
);

create table if not exists paymentdeposittransaction (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ACCOUNTID BIGINT NULL,
	INVOICEID VARCHAR(255) NULL,
	TXN_ID VARCHAR(255) NULL,
	paymentcurrency VARCHAR(255) NULL,
	paymentamount DECIMAL(20,4) NULL,
	payment_type VARCHAR(255) NULL,
	payment_status VARCHAR(255) NULL,
	creationdate DATETIME NULL,
	payment_date DATETIME NULL
);

create table if not exists paymentlockaccount (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ACCOUNTID BIGINT NULL,
	TRANSACTIONID BIGINT NULL,
	balance DECIMAL(20,4) NULL,
	currency VARCHAR(255) NULL,
	exchangedbalance DECIMAL(20,4) NULL,
	exchangedcurrency VARCHAR(255) NULL,
	lockdateonclient DATETIME NULL,
	lockdateonserver DATETIME NULL,
	ENABLED INT NULL
);

create table if not exists payment_invite_bonus_transaction (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ACCOUNT_ID BIGINT NULL,
	AMOUNT DECIMAL(20,4) NULL,
	BONUS_RATE FLOAT NULL,
	BONUS DECIMAL(20,4) NULL,
	CURRENCY VARCHAR(255) NULL,
	EXCUTE_TIME DATETIME NULL
);

create table if not exists paymentadvertisementincometransaction (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	TO_ACCOUNT BIGINT NULL,
	AMOUNT DECIMAL(20,4) NULL,
	CURRENCY VARCHAR(255) NULL,
	AD_ACCOUNT_DAILY_AD_INCOME_ID BIGINT NULL,
	ACTION_TIME DATETIME NULL,
	ENABLED INT NULL
);

create table if not exists paymentadvertiserpayouttransaction (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	FROM_ACCOUNT BIGINT NULL,
	AMOUNT DECIMAL(20,4) NULL,
	CURRENCY VARCHAR(255) NULL,
	AD_ADVERTISER_DAILY_STATISTIC_ID BIGINT NULL,
	ACTION_TIME DATETIME NULL,
	ENABLED INT NULL
);

create table if not exists pay_payment_request_pr (
	id_pr BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	payment_id_pr VARCHAR(255) NULL,
	payment_type_pr VARCHAR(255) NULL,
	status_pr VARCHAR(255) NULL,
	date_create_pr DATETIME NULL,
	date_finish_pr DATETIME NULL
);

create table if not exists paymentwithdrawmoneytransaction (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ACCOUNTID BIGINT NULL
);

create table if not exists paymenttransferaccounttransaction (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY
);

create table if not exists paymentpaypaltransaction (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ACCOUNTID BIGINT NULL,
	INVOICEID VARCHAR(255) NULL,
	TXN_ID VARCHAR(255) NULL
);

create table if not exists paymentHistory (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	FLOWID VARCHAR(255) NULL,
	ACTIONTYPE VARCHAR(255) NULL,
	AMOUNT DECIMAL(20,4) NULL,
	COUPON DECIMAL(20,4) NULL,
	ACCOUNT BIGINT NULL,
	FROMACCOUNT BIGINT NULL,
	TOACCOUNT BIGINT NULL,
	STANDEXCHANGERATE FLOAT NULL,
	EXCHANGERATE FLOAT NULL,
	HANDLINGCHARGERATE FLOAT NULL,
	EXCHANGEFEE DECIMAL(20,4) NULL,
	HANDLINGCHARGE DECIMAL(20,4) NULL,
	seller_actual_amount DECIMAL(20,4) NULL,
	buyer_actual_amount DECIMAL(20,4) NULL,
	sellercurrency VARCHAR(255) NULL,
	buyercurrency VARCHAR(255) NULL,
	CURRENCY VARCHAR(255) NULL,
	BALANCE_BEFORE DECIMAL(20,4) NULL,
	lock_money_before DECIMAL(20,4) NULL,
	BALANCE DECIMAL(20,4) NULL,
	ACTIONTIME DATETIME NULL,
	STATUS VARCHAR(255) NULL,
	TRANSACTIONTYPE VARCHAR(255) NULL,
	TRANSACTIONID BIGINT NULL,
	REMARK VARCHAR(255) NULL,
	ENABLED INT NULL,
	payment_source VARCHAR(255) NULL,
	finish_time DATETIME NULL,
	REFUND DECIMAL(20,4) NULL,
	create_time DATETIME NULL
);

create table if not exists payment_share_commision_transaction (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	account_id BIGINT NULL,
	trade_transaction_id BIGINT NULL,
	to_type VARCHAR(255) NULL,
	share_rate FLOAT NULL,
	veldelin_handling_charge_rate FLOAT NULL,
	actiontime DATETIME NULL
);

create table if not exists trade_money_statistic (
	id BIGINT NOT NULL PRIMARY KEY,
	consum_rmb DECIMAL(20,4) NULL,
	consum_usd DECIMAL(20,4) NULL,
	earning_rmb DECIMAL(20,4) NULL,
	earning_usd DECIMAL(20,4) NULL,
	course_consum_rmb DECIMAL(20,4) NULL,
	course_consum_usd DECIMAL(20,4) NULL,
	course_earning_rmb DECIMAL(20,4) NULL,
	course_earning_usd DECIMAL(20,4) NULL,
	live_session_consum_rmb DECIMAL(20,4) NULL,
	live_session_consum_usd DECIMAL(20,4) NULL,
	live_session_earning_rmb DECIMAL(20,4) NULL,
	live_session_earning_usd DECIMAL(20,4) NULL,
	project_consum_rmb DECIMAL(20,4) NULL,
	project_consum_usd DECIMAL(20,4) NULL,
	project_earning_rmb DECIMAL(20,4) NULL,
	project_earning_usd DECIMAL(20,4) NULL,
	superior_course_consum_rmb DECIMAL(20,4) NULL,
	superior_course_consum_usd DECIMAL(20,4) NULL,
	superior_course_earning_rmb DECIMAL(20,4) NULL,
	superior_course_earning_usd DECIMAL(20,4) NULL,
	live_service_consum_rmb DECIMAL(20,4) NULL,
	live_service_consum_usd DECIMAL(20,4) NULL,
	live_service_earning_rmb DECIMAL(20,4) NULL,
	live_service_earning_usd DECIMAL(20,4) NULL,
	exam_paper_consum_rmb DECIMAL(20,4) NULL,
	exam_paper_consum_usd DECIMAL(20,4) NULL,
	exam_paper_earning_rmb DECIMAL(20,4) NULL,
	exam_paper_earning_usd DECIMAL(20,4) NULL
);

-- 平台用户表：充值报表关联 USERNAME 和 SCREEN_NAME，CoreDatabaseConnectionManager.main 统计行数
create table if not exists account (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	USERNAME VARCHAR(255) NULL,
	SCREEN_NAME VARCHAR(255) NULL
);

-- com.veldelin.payment.test 中手工检查用的表
create table if not exists simple (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	description VARCHAR(255) NULL
);

create table if not exists tag (
	id BIGINT NOT NULL PRIMARY KEY,
	tag VARCHAR(255) NULL,
	usedtimes INT NULL,
	account_id BIGINT NULL
);

create table if not exists tag2 (
	id BIGINT NOT NULL PRIMARY KEY
);

-- c3p0 连接检测表（连接池设置 automaticTestTable）
create table if not exists c3p0_test (
	a CHAR(1) NULL
);
