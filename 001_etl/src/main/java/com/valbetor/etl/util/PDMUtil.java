/*
 * Parses a PowerDesigner .pdm XML file with JDOM into PDMTable objects, each with its columns,
 * primary key and indexes. The table list is stored in one static PDM that every caller shares.
 * pdmParser has to run before getInstance returns filled data, and each run replaces the previous
 * list on that same object. Elements are matched by local name, so namespace prefixes do not
 * matter. Values come from the trimmed text of named child elements.
 */
package com.valbetor.etl.util;

import com.valbetor.etl.entity.PDM;
import com.valbetor.etl.entity.PDMColumn;
import com.valbetor.etl.entity.PDMIndex;
import com.valbetor.etl.entity.PDMKey;
import com.valbetor.etl.entity.PDMTable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * PowerDesigner物理数据模型(.pdm)文件解析：表、字段、主键、索引。
 * getInstance()返回共用的模型对象，pdmParser()解析文件并填充该对象。
 */
public class PDMUtil {

	/**
	 * Static, so every PDMUtil instance and every caller of getInstance sees the same object,
	 * holding the tables of the last parse.
	 */
	private static final PDM pdm = new PDM();

	public static PDM getInstance() {
		return pdm;
	}

	public void pdmParser(InputStream is) throws JDOMException, java.io.IOException {
		Document doc = new SAXBuilder().build(is);
		ArrayList<PDMTable> tables = new ArrayList<PDMTable>();
		List<Element> tableEls = new ArrayList<Element>();
		// Searches the whole tree, but collect does not descend into a match, so a Table element
		// nested inside another Table is never collected.
		collect(doc.getRootElement(), "Table", tableEls);
		for (Element te : tableEls) {
			if (te.getAttribute("Id") == null) {
				continue;
			}
			PDMTable table = new PDMTable();
			table.setName(attr(te, "Name"));
			table.setCode(attr(te, "Code"));
			// 字段
			Map<String, PDMColumn> columnById = new HashMap<String, PDMColumn>();
			List<PDMColumn> columns = new ArrayList<PDMColumn>();
			for (Element ce : objects(te, "Columns", "Column")) {
				PDMColumn column = new PDMColumn();
				column.setName(attr(ce, "Name"));
				column.setCode(attr(ce, "Code"));
				column.setDataType(attr(ce, "DataType"));
				// Only the exact text "1" counts as mandatory; a missing element or any other text
				// gives 0.
				column.setMandatory("1".equals(attr(ce, "Mandatory")) ? 1 : 0);
				columns.add(column);
				columnById.put(ce.getAttributeValue("Id"), column);
			}
			table.setColumns(columns);
			// 键
			Map<String, PDMKey> keyById = new HashMap<String, PDMKey>();
			for (Element ke : objects(te, "Keys", "Key")) {
				PDMKey key = new PDMKey();
				key.setColumns(refColumns(child(ke, "Key.Columns"), columnById));
				keyById.put(ke.getAttributeValue("Id"), key);
			}
			for (Element pe : objects(te, "PrimaryKey", "Key")) {
				// Picks the key built above whose Id equals the Ref. An unknown Ref sets the
				// primary key to null, and when several are listed the last one wins.
				table.setPrimaryKey(keyById.get(pe.getAttributeValue("Ref")));
			}
			// 索引
			List<PDMIndex> indexs = new ArrayList<PDMIndex>();
			for (Element ie : objects(te, "Indexes", "Index")) {
				PDMIndex index = new PDMIndex();
				index.setName(attr(ie, "Name"));
				// Unique and Clustered become the strings "1" or "0", not ints; text " 1 " is
				// trimmed to "1" and gives "1".
				index.setUnique("1".equals(attr(ie, "Unique")) ? "1" : "0");
				index.setCluster("1".equals(attr(ie, "Clustered")) ? "1" : "0");
				List<PDMColumn> indexColumns = new ArrayList<PDMColumn>();
				for (Element ice : objects(ie, "IndexColumns", "IndexColumn")) {
					indexColumns.addAll(refColumns(child(ice, "Column"), columnById));
				}
				index.setColumns(indexColumns);
				indexs.add(index);
			}
			table.setIndexs(indexs);
			tables.add(table);
		}
		pdm.setTables(tables);
	}

	/** 按名称(不含命名空间前缀)递归查找元素 */
	private static void collect(Element e, String name, List<Element> found) {
		for (Object o : e.getChildren()) {
			Element c = (Element) o;
			if (name.equals(c.getName())) {
				found.add(c);
			} else {
				collect(c, name, found);
			}
		}
	}

	/**
	 * Returns the first direct child with that name, or null. A null input also gives null, so
	 * chained lookups such as attr on a missing element need no checks.
	 */
	private static Element child(Element e, String name) {
		if (e == null) {
			return null;
		}
		for (Object o : e.getChildren()) {
			Element c = (Element) o;
			if (name.equals(c.getName())) {
				return c;
			}
		}
		return null;
	}

	private static String attr(Element e, String name) {
		Element c = child(e, name);
		return c == null ? null : c.getTextTrim();
	}

	/** 集合元素(如 c:Columns)下的对象元素(如 o:Column) */
	private static List<Element> objects(Element e, String collection, String object) {
		List<Element> list = new ArrayList<Element>();
		Element c = child(e, collection);
		if (c != null) {
			for (Object o : c.getChildren()) {
				Element oe = (Element) o;
				if (object.equals(oe.getName())) {
					list.add(oe);
				}
			}
		}
		return list;
	}

	/** 引用(Ref)的字段 */
	private static List<PDMColumn> refColumns(Element e, Map<String, PDMColumn> columnById) {
		List<PDMColumn> list = new ArrayList<PDMColumn>();
		if (e != null) {
			for (Object o : e.getChildren()) {
				PDMColumn column = columnById.get(((Element) o).getAttributeValue("Ref"));
				if (column != null) {
					list.add(column);
				}
			}
		}
		return list;
	}
}
