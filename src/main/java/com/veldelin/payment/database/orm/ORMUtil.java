/*
 * Maps plain objects to database tables using Hibernate-style XML mapping files, and builds SQL
 * text from objects and objects from result sets. loadAllORM must run before anything else: it
 * reads a list of mapping file names, parses each one with loadORM and appends the result to the
 * shared static ormList, which every lookup by class or table name scans. The SQL builders read an
 * object's id and property values through reflective getter calls, skip null values, and turn each
 * value into literal SQL text with valueObjectToString. resultSetToList goes the other way: it
 * creates one object per row and fills it through setters, with values read according to each
 * mapped Java type.
 */
package com.veldelin.payment.database.orm;

import com.veldelin.payment.util.Constants;
import com.veldelin.payment.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * ORM工具
 *
 */
public class ORMUtil {

    private static Logger logger = Logger.getLogger("ableskypayment");
    /**
     * Only loadAllORM adds to this list and nothing removes from it, so calling loadAllORM twice
     * appends duplicates; the lookups then return the first match.
     */
    private static List<ObjectRelationMapping> ormList = new ArrayList<ObjectRelationMapping>();
    // SimpleDateFormat is not thread-safe, so each thread formats with its own.
    private static ThreadLocal<SimpleDateFormat> formatter = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    /**
     * These keys name both the XML attributes and the entries of each id or property map, which
     * holds the property name, its Java type name and its column.
     */
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String COLUMN = "column";


    /***********************************************************
     * 将xml 格式的ORM 文件读入 所有的数据 至 ORMList 里面
     ***********************************************************/
    public static void loadAllORM(){
        // The index file lists one mapping file name per line; each name is resolved against the
        // same pojo package as the index.
        InputStream f, file;
        List<String> ormConfigFileName = new ArrayList<String>();
        f = ORMUtil.class.getResourceAsStream("/com/veldelin/payment/pojo/ormConfigFileName.txt");
        // The reader decodes with the platform default charset because no charset is given.
        BufferedReader reader = new BufferedReader(new InputStreamReader(f));

        try {

            String fileName = reader.readLine();

            // Each line becomes a file name, including a blank one.
            while(fileName != null)
            {
                ormConfigFileName.add(fileName);
                fileName = reader.readLine();
            }
        } catch (IOException e) {
            logger.error(e.toString());
            e.printStackTrace();
        } finally {
        	/**
        	 * 关闭输入流
        	 */
            try {
				f.close();
			} catch (IOException e) {
				logger.error(e.toString());
	            e.printStackTrace();
			}
            try {
				reader.close();
			} catch (IOException e) {
				logger.error(e.toString());
	            e.printStackTrace();
			}
        }

        // Each listed file gets up to five load attempts; a file that returns null all five times
        // is only logged and left out of ormList, so later lookups for its class or table return
        // null.
        for (String iterator_fileName : ormConfigFileName)
        {

            //读取配置文件（5次机会）
            for (int i=0;i<5;i++)
            {
                // A new stream is opened on each attempt because loadORM closes the stream it is
                // given.
                file = ORMUtil.class.getResourceAsStream("/com/veldelin/payment/pojo/"+iterator_fileName);

                ObjectRelationMapping orm = loadORM(file,iterator_fileName);

                if (orm != null)
                {
                    ormList.add(orm);
                    logger.info("load "+iterator_fileName+" success.");
                    break;
                }
                else
                {
                    logger.info("load "+iterator_fileName+" fail.");
                    continue;
                }
            }
        }

    }




    /***********************************************************
     * 将单个xml 格式的ORM 文件读入 一个ObjectRelationMapping 里面
     ***********************************************************/
    private static ObjectRelationMapping loadORM(InputStream inputStream,String fileName) {
        // Parses one mapping document into one ObjectRelationMapping, or returns null if a
        // required element or attribute is missing or empty, or if the XML cannot be parsed.
        ObjectRelationMapping orm = new ObjectRelationMapping();

        SAXReader reader = new SAXReader();

        try {

            //设置读取xml dtd的Resolver
            reader.setEntityResolver(new EntityResolver(){
                public InputSource resolveEntity(java.lang.String publicId, java.lang.String systemId) throws SAXException, IOException{
                    // Every external entity, whatever its public or system id, is answered from
                    // the DTD bundled on the classpath, so the DTD named in the document is never
                    // fetched from its system id.
                    return new InputSource(ORMUtil.class.getResourceAsStream("/com/veldelin/payment/pojo/hibernate-mapping-3.0.dtd"));
                }
            });


            //设置非验证模式
            reader.setValidation(false);
            // With validation off, the DTD is used only to resolve entities; the structural rules
            // are enforced only by the explicit attribute checks below.
            reader.setIncludeExternalDTDDeclarations(false);

            //读取文件
            Document document = reader.read(inputStream);
            Element root = document.getRootElement();
            Element classElement;

            // Every class element writes into the same orm, so a file with several class elements
            // keeps only the last one's mapping; a file with none returns an orm that has no class
            // name, table or id.
            for (Iterator i = root.elementIterator("class"); i.hasNext();) {
                classElement = (Element) i.next();

                // A class element needs both a name and a table; a single missing or empty
                // required attribute rejects the whole file.
                if(classElement == null||StringUtil.isEmpty(classElement.attributeValue(NAME))||StringUtil.isEmpty(classElement.attributeValue("table")))
                {
                    logger.error(fileName+" config error!");
                    return null;
                }

                orm.setClassName(classElement.attributeValue(NAME));
                orm.setTableName(classElement.attributeValue("table"));

                //读取 id
                Element idElement = classElement.element("id");

                // The id element needs a name and a type; the type must be a fully qualified class
                // name, because setFieldValue loads it with Class.forName.
                if(idElement == null||StringUtil.isEmpty(idElement.attributeValue(NAME))||StringUtil.isEmpty(idElement.attributeValue(TYPE)))
                {
                    logger.error(fileName+" config error!");
                    return null;
                }

                Map<String,String> id = new HashMap<String,String>();
                id.put(NAME, idElement.attributeValue(NAME));
                id.put(TYPE, idElement.attributeValue(TYPE));

                //读取 id的column
                Element idColumElement = idElement.element(COLUMN);

                // The column name comes from a nested column element, not from an attribute on id.
                // Example: <id name="orderId" type="java.lang.Long"><column name="order_id"/></id>
                // gives {name=orderId, type=java.lang.Long, column=order_id}.
                if(idColumElement == null||StringUtil.isEmpty(idColumElement.attributeValue(NAME)))
                {
                    logger.error(fileName+" config error!");
                    return null;
                }

                id.put(COLUMN, idColumElement.attributeValue(NAME));
                orm.setId(id);

                //读取 属性列
                List<Element> propertyElements = classElement.elements("property");
                List<Map<String,String>> fields = new ArrayList<Map<String,String>>();

                // Properties keep their order from the file, and that order becomes the column
                // order in the generated INSERT and UPDATE statements.
                for(int j=0;j<propertyElements.size();j++)
                {
                    Element propertyElement = propertyElements.get(j);

                    if(propertyElement == null||StringUtil.isEmpty(propertyElement.attributeValue(NAME))||StringUtil.isEmpty(propertyElement.attributeValue(TYPE)))
                    {
                        logger.error(fileName+" config error!");
                        return null;
                    }

                    Map<String,String> property = new HashMap<String,String>();

                    property.put(NAME, propertyElement.attributeValue(NAME));
                    property.put(TYPE, propertyElement.attributeValue(TYPE));

                    //读取 属性column
                    Element propertyColumnElement = propertyElement.element(COLUMN);

                    if(propertyColumnElement == null||StringUtil.isEmpty(propertyColumnElement.attributeValue(NAME)))
                    {
                        logger.error(fileName+" config error!");
                        return null;
                    }

                    property.put(COLUMN, propertyColumnElement.attributeValue(NAME));

                    fields.add(property);
                }

                orm.setFields(fields);
            }

            return orm;
        } catch (DocumentException ex) {
            logger.error(fileName+" config error!"+ex.toString());
            ex.printStackTrace();
        } finally {
            try {
                // This close runs on every exit from the try, including the early null returns for
                // bad attributes.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                logger.error(e.toString());
            }
        }
        // Reached only after a DocumentException has been logged.
        return null;
    }




    /***********************************************************
     * 根据 className 来查找 对应ObjectRelationMapping 对象
     ***********************************************************/
    public static ObjectRelationMapping getObjectRelationMappingByClassName(String className)
    {
        // A linear scan that returns the first mapping with an equal class name; a null className
        // matches nothing and gives null.
        for (ObjectRelationMapping orm:ormList)
        {
            if (className!=null&&className.equals(orm.getClassName()))
            {
                return orm;
            }
        }

        return null;
    }


    /***********************************************************
     * 根据 tableName 来查找 对应ObjectRelationMapping 对象
     ***********************************************************/
    public static ObjectRelationMapping getObjectRelationMappingByTableName(String tableName)
    {
        // Same first-match scan as the class lookup, keyed on the exact table name string.
        for (ObjectRelationMapping orm:ormList)
        {
            if (tableName!=null&&tableName.equals(orm.getTableName()))
            {
                return orm;
            }
        }

        return null;
    }



    /***********************************************************
     * 得到 指定对象的指定属性
     ***********************************************************/
    public static Object getFieldValue(Object obj,String fieldName)
    {
        Class dealClass = obj.getClass();
        // Builds the getter name by capitalising the first letter, so orderId calls getOrderId().
        // Because the name is built outside the try, a null obj or an empty fieldName throws
        // instead of being logged.
        String methodName = "get"+fieldName.substring(0, 1).toUpperCase()+fieldName.substring(1);

        try {
            // Only public no-argument methods are found. A missing getter or a getter that throws
            // is logged and gives null, which callers cannot tell apart from a null property.
            Method dealMethod = dealClass.getMethod(methodName, new Class[]{});

            return dealMethod.invoke(obj, new Object[]{});
        } catch (Exception e) {
            logger.error("get "+fieldName+" fail."+Constants.ENTER_NEWLINE+e.toString());
            e.printStackTrace();
        }

        return null;
    }


    /***********************************************************
     * 设置指定对象的指定属性为指定值
     ***********************************************************/
    public static boolean setFieldValue(Object obj,String fieldName,String fieldType,Object value)
    {
        // A null obj gives false without logging anything.
        if (obj!=null)
        {
            Class dealClass = obj.getClass();

            try {
                String methodName = "set"+fieldName.substring(0, 1).toUpperCase()+fieldName.substring(1);

                // The setter is matched on the exact parameter class loaded from the mapping's
                // type name: java.lang.Long finds setOrderId(Long) but not setOrderId(long). A
                // failure is logged and reported only through the false return.
                Method dealMethod = dealClass.getMethod(methodName, new Class[]{Class.forName(fieldType)});

                dealMethod.invoke(obj, new Object[]{value});

                return true;
            } catch (Exception e) {
                logger.error(dealClass.getName()+" set "+fieldName+" fail."+Constants.ENTER_NEWLINE+e.toString());
                e.printStackTrace();
            }

            return false;
        }

        return false;
    }


    /***********************************************************
     * 将 对象 转换为 sql 中对应的值
     ***********************************************************/
    public static String valueObjectToString(Object obj)
    {
        // Produces literal SQL text that the builders splice straight into statements. Examples:
        // null gives null, "O'Brien" gives 'O''Brien', true gives 1 and 42L gives 42.
        String result = null;
        if(obj==null)
        {
            result = "null";
        }
        else if(obj instanceof String)
        {
            // 单引号转义，防止SQL注入
            result = "'"+obj.toString().replace("'", "''")+"'";
        }
        else if(obj instanceof Date||obj instanceof java.sql.Date)
        {
            // java.sql.Date and Timestamp pass through here as subclasses of Date; formatting uses
            // the default time zone and drops milliseconds, so a time of 10:15:30.250 is written
            // as 10:15:30.
            result = "'"+formatter.get().format((Date)obj)+"'";
        }
        else if(obj instanceof Boolean)
        {
            if((Boolean)obj)
            {
                result = "1";
            }
            else
            {
                result = "0";
            }
        }
        else
        {
            // Numbers and every other type use toString without quotes; a BigDecimal 12.50 stays
            // 12.50.
            result = obj.toString();
        }
        return result;
    }


    /***********************************************************
     * 将 对象 转换为 相当 的sql 语句
     ***********************************************************/
    public static String objectToInsertSql(Object obj)
    {
        // Returns null when the class is unmapped or when the id and every property are null.
        String className = obj.getClass().getName();
        ObjectRelationMapping orm =  getObjectRelationMappingByClassName(className);

        if (orm!=null){
        StringBuffer sql = new StringBuffer();
        StringBuffer columnSql = new StringBuffer();
        StringBuffer valueSql = new StringBuffer();

        Object idValue = getFieldValue(obj,orm.getId().get(NAME));
        if (idValue!=null){
        // Each column and value gets a leading comma that substring(1) removes later. With id 7, a
        // null status and name "a", mapped to table t, the result is insert into t(id,name)
        // values(7,'a').
        columnSql.append(",").append(orm.getId().get(COLUMN));
        valueSql.append(",").append(valueObjectToString(idValue));
        }

        for (Map<String,String> field:orm.getFields())
        {
            Object fieldValue = getFieldValue(obj,field.get(NAME));

            if (fieldValue!=null){
            columnSql.append(",").append(field.get(COLUMN));
            valueSql.append(",").append(valueObjectToString(fieldValue));
            }
        }

        if (columnSql.length()>0){
        sql.append("insert into ").append(orm.getTableName()).append("(").append(columnSql.substring(1)).append(") values(").
             append(valueSql.substring(1)).append(")");

        return sql.toString();
        }
        }
        return null;
    }


    /***********************************************************
     * 将 对象 转换为 相当 的sql 语句
     ***********************************************************/
    public static String objectToUpdateSql(Object obj)
    {
        // The SET clause takes only non-null properties and never the id; the id column goes into
        // the WHERE clause instead. Null is returned when the id is null or no property is set, so
        // this method never writes NULL to a column.
        String className = obj.getClass().getName();
        ObjectRelationMapping orm =  getObjectRelationMappingByClassName(className);

        if (orm!=null)
        {
            StringBuffer sql = new StringBuffer();
            StringBuffer setSql = new StringBuffer();

            Object idValue = getFieldValue(obj,orm.getId().get(NAME));

            if(idValue!=null)
            {
                for (Map<String,String> field:orm.getFields())
                {
                    Object fieldValue = getFieldValue(obj,field.get(NAME));

                    if (fieldValue!=null)
                    {
                        // With id 7 and status "PAID" on table t, this builds update t set
                        // status='PAID' where id=7.
                        setSql.append(",").append(field.get(COLUMN)).append("=").append(valueObjectToString(fieldValue));
                    }
                }

                if (setSql.length()>0)
                {
                    sql.append("update ").append(orm.getTableName()).append(" set ").append(setSql.substring(1)).append(" where ").append(orm.getId().get(COLUMN)).append("=").
                        append(valueObjectToString(idValue));

                    return sql.toString();
                }

            }
        }
        return null;
    }


    /***********************************************************
     * 将 对象 转换为 相当 的sql 语句
     ***********************************************************/
    public static String objectToDeleteSql(Object obj)
    {
        // Like the other builders, this needs a non-null obj; it returns null when the class is
        // unmapped or the id is null, rather than a statement without a key.
        String className = obj.getClass().getName();
        ObjectRelationMapping orm =  getObjectRelationMappingByClassName(className);

        if (orm!=null)
        {
            Object idValue = getFieldValue(obj,orm.getId().get(NAME));
            if(idValue!=null)
            {
                return "delete from "+orm.getTableName()+" where "+orm.getId().get(COLUMN)+"="+valueObjectToString(idValue);
            }

        }
        return null;
    }

    /***********************************************************
     * 将 对象 转换为 相当 的查看id记录是否存在的sql 语句
     ***********************************************************/
    public static String objectToSelectSqlForIsExistRecordById(Object obj)
    {
    	// Unlike the insert, update and delete builders, this one returns null for a null obj
    	// instead of throwing.
    	if(obj != null)
    	{
	        String className = obj.getClass().getName();
	        ObjectRelationMapping orm =  getObjectRelationMappingByClassName(className);
	
	        if (orm!=null)
	        {
	            Object idValue = getFieldValue(obj,orm.getId().get(NAME));
	            if(idValue!=null)
	            {
	            	// With id 7 on table t, this gives select 1 from t where id=7, which returns a
	            	// row only when that record exists.
	            	StringBuffer sql = new StringBuffer("select 1 from ");
	            	sql.append(orm.getTableName());
	            	sql.append(" where ").append(orm.getId().get(COLUMN)).append("=");
	            	sql.append(valueObjectToString(idValue));
	                return sql.toString();
	            }
	
	        }
    	}
        return null;
    }

    /***********************************************************
     * 根据类型,从ResultSet中取出该类型的值
     ***********************************************************/

    public static Object getVlaueFromResultSetByType(ResultSet rs,String type,String column)
    {
        Object obj = null;

        try {
            // The JDBC getter is chosen from the mapping's Java type name. A type not listed here
            // falls back to getObject, whose result class depends on the driver. A SQLException,
            // for example for a column missing from the result set, is logged and gives null.
            if ("java.lang.Long".equals(type)) {
                obj = rs.getLong(column);
            } else if ("java.lang.Integer".equals(type)) {
                obj = rs.getInt(column);
            } else if ("java.lang.Short".equals(type)) {
                obj = rs.getShort(column);
            } else if ("java.lang.Float".equals(type)) {
                obj = rs.getFloat(column);
            } else if ("java.lang.Double".equals(type)) {
                obj = rs.getDouble(column);
            } else if ("java.lang.Boolean".equals(type)) {
                obj = rs.getBoolean(column);
            } else if ("java.math.BigDecimal".equals(type)) {
                obj = rs.getBigDecimal(column);
            } else if ("java.util.Date".equals(type)) {
                // Read as a Timestamp, which is a java.util.Date subclass and so fits a setter
                // taking java.util.Date, and which keeps the time of day.
                obj = rs.getTimestamp(column);
            } else {
                obj = rs.getObject(column);
            }
            // SQL NULL stays null; the primitive getters above read it as 0 or false.
            if (rs.wasNull()) {
                obj = null;
            }
        } catch (SQLException e) {
            logger.error(e.toString());
            e.printStackTrace();
        }
        return obj;
    }


    /***********************************************************
     * 将 resultSet 转换为 相 对应的 对象List
     ***********************************************************/
    public static List resultSetToList(ResultSet rs,String tableName)
    {
        ObjectRelationMapping orm = ORMUtil.getObjectRelationMappingByTableName(tableName);
        List list = new ArrayList();

        // An unknown table or a null rs gives an empty list. A class that cannot be loaded, or a
        // failure on any row, gives null and discards the rows already built. rs is read to the
        // end but not closed, so the caller keeps ownership of it.
        if (orm!=null&&rs!=null)
        {
            Class objClass = null;
            try{
                objClass = Class.forName(orm.getClassName());
            } catch (Exception e) {
                logger.info("table "+tableName+" config error!"+Constants.ENTER_NEWLINE+e.toString());
                e.printStackTrace();
                return null;
            }

            try{


                while (rs.next())
                {


                    // newInstance requires an accessible no-argument constructor on the mapped
                    // class.
                    Object obj = objClass.newInstance();

                    // Every row sets the id and then each property. A column missing from the
                    // select only logs and sets null, and a failed setter is only logged, so
                    // partial selects still produce objects.
                    setFieldValue(obj,orm.getId().get(NAME),orm.getId().get(TYPE),getVlaueFromResultSetByType(rs,orm.getId().get(TYPE),orm.getId().get(COLUMN)));

                    for (Map<String,String> field:orm.getFields())
                    {
                        setFieldValue(obj,field.get(NAME),field.get(TYPE),getVlaueFromResultSetByType(rs,field.get(TYPE),field.get(COLUMN)));
                    }


                    list.add(obj);
                }

            } catch (Exception e) {
                logger.info("table "+tableName+" config error!"+Constants.ENTER_NEWLINE+e.toString());
                e.printStackTrace();
                return null;
            }

        }

        return list;
    }


    /***********************************************************
     * 获取指定对象的ID的值
     ***********************************************************/
    public static Object getIdOfObject(Object obj)
    {
    	if (obj==null) return null;
    	
        String className = obj.getClass().getName();

        try{
            ObjectRelationMapping orm = getObjectRelationMappingByClassName(className);

            // For an unmapped class orm is null; the dereference throws inside the try, and the
            // error is logged and returned as null.
            return getFieldValue(obj,orm.getId().get(NAME));

        } catch (Exception e) {
            logger.error("getIdOfObject "+className+" fail."+Constants.ENTER_NEWLINE+e.toString());
            e.printStackTrace();
        }

        return null;
    }


    public static void main(String[] args)
    {
    	// Prints the same Timestamp through a Timestamp reference and through a Date reference;
    	// both lines use Timestamp's toString, because the method is chosen at runtime.
    	Timestamp pp= new Timestamp(966666);
    	
    	System.out.println(pp);
    	Date dd = pp;
    	System.out.println(dd);
    	
    }
}
