/*
 * Stand-in for the framework's XML helper (com.valbetor.jraf.util.XmlUtil): turns rows (maps,
 * beans, XmlAble beans) into <Record> elements, one child per key or readable property, and adds
 * the page information <PageInfo><PageSize/><PageNo/><RecordCount/><PageCount/></PageInfo>.
 */
package com.valbetor.jraf.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;

public class XmlUtil {

	public static Element toXmlList(Object bean) throws BimisException {
		return toXmlList(bean, null);
	}

	/** One <Record> of the bean's readable properties; entries of fieldValues override or add. */
	public static Element toXmlList(Object bean, Map<String, Object> fieldValues) throws BimisException {
		Element record = new Element("Record");
		try {
			BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				if (pd.getReadMethod() == null || (fieldValues != null && fieldValues.containsKey(pd.getName()))) {
					continue;
				}
				record.addContent(new Element(pd.getName()).setText(format(pd.getReadMethod().invoke(bean))));
			}
		} catch (Exception e) {
			throw new BimisException("toXmlList " + bean.getClass().getName(), e);
		}
		if (fieldValues != null) {
			for (Map.Entry<String, Object> en : fieldValues.entrySet()) {
				record.addContent(new Element(en.getKey()).setText(format(en.getValue())));
			}
		}
		return record;
	}

	public static Element createDataObjectElement(List data) throws JDOMException {
		try {
			return createDataObjectElement(data, "Data");
		} catch (BimisException e) {
			throw new JDOMException(e.getErrmsg(), e);
		}
	}

	public static Element createDataObjectElementWithPage(List data, int recordCount, int pageSize, int pageNo) {
		Element root;
		try {
			root = createDataObjectElement(data, "Data");
		} catch (BimisException e) {
			throw new IllegalStateException(e.getErrmsg(), e);
		}
		root.addContent(pageInfo(recordCount, pageSize, pageNo));
		return root;
	}

	/** A root element holding one <Record> per row and nothing else. */
	public static Element createDataObjectElement(List data, String rootName) throws BimisException {
		Element root = new Element(rootName);
		if (data != null) {
			for (Object row : data) {
				root.addContent(toRecord(row));
			}
		}
		return root;
	}

	public static Element pageInfo(int recordCount, int pageSize, int pageNo) {
		Element info = new Element("PageInfo");
		info.addContent(new Element("PageSize").setText(String.valueOf(pageSize)));
		info.addContent(new Element("PageNo").setText(String.valueOf(pageNo)));
		info.addContent(new Element("RecordCount").setText(String.valueOf(recordCount)));
		int pageCount = pageSize > 0 ? (recordCount + pageSize - 1) / pageSize : 0;
		info.addContent(new Element("PageCount").setText(String.valueOf(pageCount)));
		return info;
	}

	/** Rows of a list, of the <Record>s of an element, or one bean. */
	public static List asRows(Object data) {
		if (data instanceof List) {
			return (List) data;
		}
		List<Object> rows = new ArrayList<Object>();
		if (data instanceof Element) {
			for (Object o : ((Element) data).getChildren("Record")) {
				rows.add(o);
			}
		} else if (data instanceof Collection) {
			rows.addAll((Collection) data);
		} else if (data != null) {
			rows.add(data);
		}
		return rows;
	}

	public static Element toRecord(Object row) throws BimisException {
		if (row instanceof Element) {
			return (Element) ((Element) row).clone();
		}
		if (row instanceof XmlAble) {
			return ((XmlAble) row).toXml();
		}
		if (row instanceof Map) {
			Element record = new Element("Record");
			for (Object o : ((Map) row).entrySet()) {
				Map.Entry en = (Map.Entry) o;
				record.addContent(new Element(String.valueOf(en.getKey())).setText(format(en.getValue())));
			}
			return record;
		}
		if (row == null || row instanceof String || row instanceof Number || row instanceof Boolean
				|| row instanceof Date || row instanceof LocalDateTime || row instanceof LocalDate) {
			return new Element("Record").setText(format(row));
		}
		return toXmlList(row);
	}

	/**
	 * Text of a value: dates as yyyy-MM-dd, timestamps as yyyy-MM-dd HH:mm:ss; a java.util.Date
	 * bean value gets the time only when it carries one.
	 */
	public static String format(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof java.sql.Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}
		if (value instanceof Date) {
			Calendar c = Calendar.getInstance();
			c.setTime((Date) value);
			boolean midnight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
					&& c.get(Calendar.SECOND) == 0;
			return new SimpleDateFormat(midnight && !(value instanceof java.sql.Timestamp) ? "yyyy-MM-dd"
					: "yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		if (value instanceof LocalDateTime) {
			return ((LocalDateTime) value).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		}
		if (value instanceof java.math.BigDecimal) {
			return ((java.math.BigDecimal) value).toPlainString();
		}
		if (value instanceof byte[]) {
			try {
				return new String((byte[]) value, "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return value.toString();
	}
}
