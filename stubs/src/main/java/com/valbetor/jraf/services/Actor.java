/*
 * Stand-in for the framework's actor base class (com.valbetor.jraf.services.Actor). The dispatcher
 * (ActorMain) creates one actor per request, sets req, commonDao and rootSession, and calls one
 * public no-argument handler.
 */
package com.valbetor.jraf.services;

import org.jdom.JDOMException;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.util.XmlUtil;

public abstract class Actor {
	protected PkgUtil req;
	protected CommonDao commonDao;
	protected JrafSession rootSession;

	private final Log log = new Log(getClass());

	public Actor() {
	}

	/** Called by the dispatcher before the handler. */
	public void setContext(PkgUtil req, CommonDao commonDao, JrafSession rootSession) {
		this.req = req;
		this.commonDao = commonDao;
		this.rootSession = rootSession;
	}

	/** Logs the exception and marks the request as failed; what the actor already replied stays. */
	protected void catchException(Exception e) {
		log.logError(e.getMessage(), e);
		if (req != null) {
			req.setErrorNo("-1");
		}
	}

	/** The six reply fields of the client (retCode 200 = ok, 300 = error). */
	protected void setRspMessage(String retCode, String retMessage, String navTabId, String callbackType,
			String forwardUrl, String rel) {
		try {
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("navTabId", navTabId);
			req.addRspData("callbackType", callbackType);
			req.addRspData("forwardUrl", forwardUrl);
			req.addRspData("rel", rel);
		} catch (JDOMException e) {
			log.logError(e);
		}
	}

	/** "0" = ok, "-1" = failed (the dispatcher then rolls back). */
	protected void setErrorNo(String errNo) {
		req.setErrorNo(errNo);
	}

	protected Log getLog() {
		return log;
	}

	protected void buildPageInfo(int pageSize, int pageNo, int recordCount) throws JDOMException {
		req.addRspData(XmlUtil.pageInfo(recordCount, pageSize, pageNo));
	}
}
