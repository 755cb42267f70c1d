/*
 * Stand-in for the framework's request/response package (com.valbetor.jraf.util.PkgUtil, the type
 * of Actor.req). Request: an element with one child <name>text</name> per parameter (repeated for
 * repeated values; uploads as <name fileid=".." name=".."/>). Response: the element <RspData> the
 * actor fills, or a JSON body, or a file download.
 */
package com.valbetor.jraf.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

import com.valbetor.jraf.db.RowBoundsExt;
import com.valbetor.jraf.security.UserAuthenticator;

public class PkgUtil {
	public static final int DEFAULT_PAGE_SIZE = 20;

	private final Element reqData;
	private final Element rspData = new Element("RspData");
	private Integer pageNo;
	private Integer pageSize;
	private String errorNo;
	private String jsonData;
	private String filePath;
	private String fileName;

	public PkgUtil(Element reqData) {
		this.reqData = reqData;
	}

	// ---- request ----

	/** Text of the first parameter of that name, or null when absent. */
	public String getReqDataStr(String name) throws JDOMException {
		return reqData.getChildText(name);
	}

	/** All values of a repeated parameter; empty when absent. */
	public List<String> getReqDataTexts(String name) throws JDOMException {
		List<String> texts = new ArrayList<String>();
		for (Object o : reqData.getChildren(name)) {
			texts.add(((Element) o).getText());
		}
		return texts;
	}

	public Element getReqData() throws JDOMException {
		return reqData;
	}

	public Integer getReqDataInteger(String name) throws JDOMException {
		String s = getReqDataStr(name);
		return StringUtil.isBlank(s) ? null : Integer.valueOf(s.trim());
	}

	public Long getReqDataLong(String name) throws JDOMException {
		String s = getReqDataStr(name);
		return StringUtil.isBlank(s) ? null : Long.valueOf(s.trim());
	}

	public Date getReqDataDate(String name) throws JDOMException {
		return DatetimeUtil.changeToDate(getReqDataStr(name), "yyyy-MM-dd");
	}

	public Map getReqDataMap() throws JDOMException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Object o : reqData.getChildren()) {
			Element e = (Element) o;
			if (!map.containsKey(e.getName())) {
				map.put(e.getName(), e.getText());
			}
		}
		return map;
	}

	/** Sets a parameter, replacing earlier values of that name. */
	public void addReqData(String name, String value) throws JDOMException {
		reqData.removeChildren(name);
		reqData.addContent(new Element(name).setText(value == null ? "" : value));
	}

	// ---- paging ----

	public void setReqPageNo(int pageNo) throws JDOMException {
		this.pageNo = pageNo;
	}

	public void setReqPageSize(int size) throws JDOMException {
		this.pageSize = size;
	}

	public int getPageNo() throws JDOMException {
		return pageNo != null && pageNo > 0 ? pageNo : 1;
	}

	/** The page size set by the actor, else the client's numPerPage, else 20. */
	public int getPageSize() throws JDOMException {
		if (pageSize != null && pageSize > 0) {
			return pageSize;
		}
		Integer perPage = getReqDataInteger("numPerPage");
		return perPage != null && perPage > 0 ? perPage : DEFAULT_PAGE_SIZE;
	}

	public RowBoundsExt getReqPageInfo() throws JDOMException {
		int size = getPageSize();
		return new RowBoundsExt((getPageNo() - 1) * size, size);
	}

	// ---- response ----

	/** Sets <name>value</name>, replacing an earlier value of that name. */
	public void addRspData(String name, String value) throws JDOMException {
		rspData.removeChildren(name);
		rspData.addContent(new Element(name).setText(value == null ? "" : value));
	}

	public void addRspData(Element e) throws JDOMException {
		rspData.addContent(detach(e));
	}

	/** Appends every element of the list (e.g. the rows taken out of a query result). */
	public void addRspData(List elements) throws JDOMException {
		appendAll(rspData, elements);
	}

	/** Appends the elements under the named result set (e.g. Results1), created on first use. */
	public void addRspData(String resultName, List elements) throws JDOMException {
		appendAll(resultSet(resultName), elements);
	}

	public void addRspData(String resultName, Element e) throws JDOMException {
		resultSet(resultName).addContent(detach(e));
	}

	public void addRspJsonData(Object o) throws JDOMException {
		jsonData = JsonUtil.convertObject2Json(o);
	}

	public void addRspFilePathName(String filePath, String downloadName) {
		this.filePath = filePath;
		this.fileName = downloadName;
	}

	private Element resultSet(String name) {
		Element set = rspData.getChild(name);
		if (set == null) {
			set = new Element(name);
			rspData.addContent(set);
		}
		return set;
	}

	private static void appendAll(Element parent, List elements) {
		for (Object o : new ArrayList<Object>(elements)) {
			if (o instanceof Element) {
				parent.addContent(detach((Element) o));
			}
		}
	}

	private static Element detach(Element e) {
		return e.getParent() == null ? e : (Element) e.detach();
	}

	public Element getRspData() {
		return rspData;
	}

	public String getRspJsonData() {
		return jsonData;
	}

	public String getRspFilePath() {
		return filePath;
	}

	public String getRspFileName() {
		return fileName;
	}

	public String getErrorNo() {
		return errorNo;
	}

	public void setErrorNo(String errorNo) {
		this.errorNo = errorNo;
	}

	// ---- session ----

	public String getCorpcode() {
		return UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
	}

	public String getUserCD() {
		return UserAuthenticator.currentAuthenticator().getUser().getUserCode();
	}

	public Long getUserID() {
		return UserAuthenticator.currentAuthenticator().getUser().getUserID();
	}
}
