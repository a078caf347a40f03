/*
 * Plain holder for one loaded mapping: class name, table name, an id map and a list of field maps.
 * JdbcCommonDaoSupport reads the id map through the ORMUtil.NAME and ORMUtil.TYPE keys when it
 * writes a generated key back into an object.
 */
package com.veldelin.payment.database.orm;

import java.util.List;
import java.util.Map;

/**
 * 一个映射文件的内容：类名、表名、id（name/type/column）和属性列
 */
public class ObjectRelationMapping {

	private String className;
	private String tableName;
	private Map<String, String> id;
	private List<Map<String, String>> fields;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Map<String, String> getId() {
		return id;
	}

	public void setId(Map<String, String> id) {
		this.id = id;
	}

	public List<Map<String, String>> getFields() {
		return fields;
	}

	public void setFields(List<Map<String, String>> fields) {
		this.fields = fields;
	}
}
