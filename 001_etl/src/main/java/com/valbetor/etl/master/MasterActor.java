/*
 * Handles agent-server requests: it reads parameters from req, stores and looks up server records
 * through commonDao named statements, and writes result codes and messages back into the response.
 * The ETL operations share one pattern: look up the record by agentCode, build an EtlMasterService
 * from its IP, SSH port, ETL path and credentials, connect, run one command, then disconnect.
 * Results are reported as "200" for success and "300" for failure, but under different keys:
 * retCode/retMessage, status/msg, or code/msg depending on the method. No state is kept between
 * calls apart from the namespace prefix.
 */
package com.valbetor.etl.master;

import com.valbetor.etl.master.bean.AgentServer;
import com.valbetor.etl.master.service.EtlMasterService;
import com.valbetor.etl.task.service.TaskFlowRemoteService;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class MasterActor extends Actor{
	// 字符串常量
	private String mybatisNameSpace = "com.valbetor.etl.mybatis.public.master.";

	/**
	 * @Description:查询服务器信息列表
	 * @param String code (服务器编码),查全部时不传
	 */
	public void queryAgentServer() {
		Element element;
		try {
			String code = req.getReqDataStr("code");
			// A non-empty code is trimmed and wrapped in percent signs, so " ab " becomes "%ab%".
			// A null or empty code is passed through unchanged, which per the doc comment means
			// querying all servers.
			if (!StringUtil.isNullOrEmpty(code)) {
				code = "%" + code.trim() + "%";
			}
			List<AgentServer> list = commonDao.queryByNamedSqlForListWithPage(mybatisNameSpace + "queryMasterInfolistPage",
					req.getReqPageInfo(), code);
			// The record count, page size and page number come from commonDao after the query, not
			// from the list, so this line must follow the query.
			element = XmlUtil.createDataObjectElementWithPage(list, commonDao.getRecordCount(), commonDao.getPageSize(),
					commonDao.getPageNo());
			// removeContent detaches the element's children, and those children, not the wrapper
			// element, are added to the response.
			req.addRspData(element.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Description:测试和服务器连接是否正常
	 * @param String agentIP (服务器IP)
	 * @param String mappingIP(映射IP)
	 * @param String agentPort(ETL代理端口)
	 * @param String sshPort(SSH端口)
	 * @param String sshUser(SSH用户名)
	 * @param String sshPwd(SSH密码)
	 */
	public void testConnectServer() throws JDOMException {
		String agentIP = req.getReqDataStr("agentIP");
		String mappingIP = req.getReqDataStr("mappingIP");
		String agentPort = req.getReqDataStr("agentPort");
		String sshPort = req.getReqDataStr("sshPort");
		String sshUser = req.getReqDataStr("sshUser");
		String sshPwd = req.getReqDataStr("sshPwd");
		// When a mapping IP is given, it replaces the agent IP for both checks and in the
		// messages.
		if (!StringUtil.isNullOrEmpty(mappingIP)) {
			agentIP = mappingIP;
		}

		StringBuffer resultInfo = new StringBuffer();
		// Both checks always run. Either failure clears succ, so the message reports both
		// outcomes.
		boolean succ = true;

		// 连接服务器代理
		TaskFlowRemoteService remoteService = new TaskFlowRemoteService(this.commonDao);
		// A null or non-numeric agentPort throws NumberFormatException from Integer.valueOf. It is
		// not caught here. The same holds for sshPort below.
		int status = remoteService.serverConnectTest(agentIP, Integer.valueOf(agentPort));
		// Only a status of 0 counts as connected.
		if (status == 0) {
			resultInfo.append("服务器[" + agentIP + ":" + agentPort + "]连接成功.");
		} else {
			resultInfo.append("服务器[" + agentIP + ":" + agentPort + "]连接失败.");
			succ = false;
		}

		// 连接SSH服务
		EtlMasterService ems = new EtlMasterService(agentIP, Integer.valueOf(sshPort), "/", sshUser, sshPwd);
		if (ems.connection()) {
			resultInfo.append("服务器SSH连接成功.");
			// Disconnect is called only after a successful connect.
			ems.disconnect();
		} else {
			resultInfo.append("服务器SSH连接失败.");
			succ = false;
		}

		// The code is "200" only if both the agent check and the SSH check passed.
		req.addRspData("code", succ ? "200" : "300");
		req.addRspData("msg", resultInfo.toString());

	}

	/**
	 * @Description:新增服务器信息
	 * @param String agentCode (服务器编号)
	 * @param String agentName (服务器名称)
	 * @param String agentIP (服务器IP)
	 * @param String mappingIP(映射IP)
	 * @param String agentPort(ETL代理端口)
	 * @param String sshPort(SSH端口)
	 * @param String concurrencyCount(执行并发数)
	 * @param String sshUser(SSH用户名)
	 * @param String sshPwd(SSH密码)
	 * @param String etlPath(ETL路径)
	 * @param String downPath(落地路径)
	 * @param String agentStatus agent状态
	 * @param String agentDescription(描述)
	 */
	public void addMasterInfo() {
		try {
			AgentServer agentServer = new AgentServer();

			agentServer.setAgentCode(req.getReqDataStr("agentCode"));
			agentServer.setAgentName(req.getReqDataStr("agentName"));
			agentServer.setAgentIP(req.getReqDataStr("agentIP"));
			agentServer.setMappingIP(req.getReqDataStr("mappingIP"));
			agentServer.setAgentPort(req.getReqDataInteger("agentPort"));
			agentServer.setConcurrencyCount(req.getReqDataInteger("concurrencyCount"));
			agentServer.setSshPort(req.getReqDataInteger("sshPort"));
			agentServer.setSshUser(req.getReqDataStr("sshUser"));
			agentServer.setSshPwd(req.getReqDataStr("sshPwd"));
			agentServer.setEtlPath(req.getReqDataStr("etlPath"));
			agentServer.setDownPath(req.getReqDataStr("downPath"));
			agentServer.setAgentStatus(req.getReqDataStr("agentStatus"));
			agentServer.setAgentDescription(req.getReqDataStr("agentDescription"));
			// The creation date is stamped with the current date rather than read from the
			// request.
			agentServer.setCreateDate(DatetimeUtil.getCurrentDate());
			// This is a duplicate check on agent code before the insert.
			List<AgentServer> list = commonDao.queryByNamedSqlForList(mybatisNameSpace + "queryMasterInfoByAgentCode",
					agentServer.getAgentCode());
			// Any match means the code is taken. The method answers 300 and returns without
			// inserting.
			if (list != null && list.size() > 0) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "服务器编号已存在，请修改！");
				return;
			}
			commonDao.insertByNamedSql(mybatisNameSpace + "addMasterInfo", agentServer);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "新增成功");
			// closeCurrent is sent only on success.
			req.addRspData("callbackType", "closeCurrent");
		} catch (Exception e) {
			e.printStackTrace();
			// addRspData itself can throw JDOMException, so the failure response needs its own
			// try.
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "新增失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * @Description:修改服务器信息
	 * @param String agentCode (服务器编号)
	 * @param String agentName (服务器名称)
	 * @param String agentIP (服务器IP)
	 * @param String mappingIP(映射IP)
	 * @param String agentPort(ETL代理端口)
	 * @param String sshPort(SSH端口)
	 * @param String concurrencyCount(执行并发数)
	 * @param String sshUser(SSH用户名)
	 * @param String sshPwd(SSH密码)
	 * @param String etlPath(ETL路径)
	 * @param String downPath(落地路径)
	 * @param String agentStatus agent状态
	 * @param String agentDescription(描述)
	 */
	public void editMasterInfo() {
		try {
			AgentServer agentServer = new AgentServer();

			agentServer.setAgentCode(req.getReqDataStr("agentCode"));
			agentServer.setAgentName(req.getReqDataStr("agentName"));
			agentServer.setAgentIP(req.getReqDataStr("agentIP"));
			agentServer.setMappingIP(req.getReqDataStr("mappingIP"));
			agentServer.setAgentPort(req.getReqDataInteger("agentPort"));
			agentServer.setConcurrencyCount(req.getReqDataInteger("concurrencyCount"));
			agentServer.setSshPort(req.getReqDataInteger("sshPort"));
			agentServer.setSshUser(req.getReqDataStr("sshUser"));
			agentServer.setSshPwd(req.getReqDataStr("sshPwd"));
			agentServer.setEtlPath(req.getReqDataStr("etlPath"));
			agentServer.setDownPath(req.getReqDataStr("downPath"));
			agentServer.setAgentStatus(req.getReqDataStr("agentStatus"));
			agentServer.setAgentDescription(req.getReqDataStr("agentDescription"));
			// Editing also overwrites the creation date with today's date.
			agentServer.setCreateDate(DatetimeUtil.getCurrentDate());

			// There is no existence check. Success depends only on the updateMasterInfo statement
			// not throwing.
			commonDao.insertByNamedSql(mybatisNameSpace + "updateMasterInfo", agentServer);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("callbackType", "closeCurrent");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * @Description:查询服务器信息明细
	 * @param String agentCode (服务器编号)
	 */
	public void queryAgentServerByCode() {
		Element element;
		try {
			String agentCode = req.getReqDataStr("agentCode");
			// The detail query returns an Element whose children are moved into the response.
			element = commonDao.queryByNamedSql(mybatisNameSpace + "queryMasterInfoByAgentCode", agentCode);
			req.addRspData(element.removeContent());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取ETL信息
	 */
	public void queryMasterInfo() {
		// The status stays "-1" when the record is missing, the connection fails, ETL is not
		// deployed, or an exception occurs. "0" means deployed but not running, and "1" means
		// running.
		String etlStatus = "-1";
		String agentIP="";
		try {
			String agentCode = req.getReqDataStr("agentCode");
			AgentServer agentServer = commonDao.getSqlSession().selectOne(mybatisNameSpace + "queryMasterInfoByAgentCode",
					agentCode);
			if (agentServer != null) {
				agentIP = agentServer.getAgentIP();
				Integer port = agentServer.getSshPort();
				String etlPath = agentServer.getEtlPath();
				String user = agentServer.getSshUser();
				String password = agentServer.getSshPwd();

				EtlMasterService ems = new EtlMasterService(agentIP, port, etlPath, user, password);
				// Every ETL operation in this class uses connection(1000), unlike the no-argument
				// form in testConnectServer.
				if (ems.connection(1000)) {
					if (ems.isEtlDeployed()) {
						if (ems.isEtlRuning()) {
							etlStatus = "1";
							// The process list is added only when ETL is running.
							List<HashMap<String,String>> list = ems.getPidPname();
							req.addRspData(XmlUtil.createDataObjectElement(list).removeContent());
						} else {
							etlStatus = "0";
						}
					}
					ems.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				req.addRspData("etlStatus", etlStatus);
				req.addRspData("agentIP", agentIP);
			} catch (JDOMException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取Top信息
	 */
	public void getTopInfo() {
		try {
			String agentCode = req.getReqDataStr("agentCode");
			String pid = req.getReqDataStr("pid");
			AgentServer agentServer = commonDao.getSqlSession().selectOne(mybatisNameSpace + "queryMasterInfoByAgentCode",
					agentCode);
			if (agentServer != null) {
				String agentIP = agentServer.getAgentIP();
				Integer port = agentServer.getSshPort();
				String etlPath = agentServer.getEtlPath();
				String user = agentServer.getSshUser();
				String password = agentServer.getSshPwd();
				EtlMasterService ems = new EtlMasterService(agentIP, port, etlPath, user, password);
				if (ems.connection(1000)) {
					try {
						String topInfo = null;
						// With no pid, the general top output is fetched. Otherwise it is fetched
						// for that process id. A non-numeric pid throws, and the outer catch
						// leaves the response empty.
						if (StringUtil.isNullOrEmpty(pid)) {
							topInfo = ems.getTopInfo();
						} else {
							topInfo = ems.getTopInfo(Integer.valueOf(pid));
						}
						// If the record is missing or the connection fails, no topinfo is written.
						req.addRspData("topinfo", topInfo);
					} finally {
						ems.disconnect();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 部署ETL
	 */
	public void deployETL() {
		try {
			String agentCode = req.getReqDataStr("agentCode");
			// A missing import_file child or fileid attribute throws here, which leads to the 300
			// response in the catch.
			String fileid = req.getReqData().getChild("import_file").getAttributeValue("fileid");
			BimisFile bimisfile = BimisFile.getInfo(Long.parseLong(fileid));
			File uploadDir = new File(FileUtil.getContextRealPath() + File.separator + "upload");
			File targetFile = new File(uploadDir, bimisfile.getName());
			// Canonical paths are compared, so a name such as "../x.zip" that resolves outside the
			// upload directory is rejected. The appended separator keeps a sibling such as
			// "upload2/x.zip" from passing the prefix test.
			if (!targetFile.getCanonicalPath().startsWith(uploadDir.getCanonicalPath() + File.separator)) {
				throw new IllegalArgumentException("文件名不合法: " + bimisfile.getName());
			}
			String filePath = targetFile.getPath();
			// The file is written to disk before the server lookup, so it stays on disk even when
			// the lookup or connection fails.
			bimisfile.saveToDisk(filePath, true);
			AgentServer agentServer = commonDao.getSqlSession().selectOne(mybatisNameSpace + "queryMasterInfoByAgentCode",
					agentCode);
			if (agentServer != null) {
				String agentIP = agentServer.getAgentIP();
				Integer port = agentServer.getSshPort();
				String etlPath = agentServer.getEtlPath();
				String user = agentServer.getSshUser();
				String password = agentServer.getSshPwd();
				EtlMasterService ems = new EtlMasterService(agentIP, port, etlPath, user, password);
				if (ems.connection(1000)) {
					try {
						// The local file path is handed to the deploy call. Disconnect runs in
						// finally, and success is reported only if the deploy returned without
						// throwing.
						ems.deployEtl(filePath);
					} finally {
						ems.disconnect();
					}
					req.addRspData("retCode", "200");
					req.addRspData("retMessage", "操作成功");
					req.addRspData("callbackType", "closeCurrent");
					return;
				}
			}
			// This is reached when the record is missing or the connection fails.
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "操作失败");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 启动ETL
	 */
	public void startETL() {
		try {
			String agentCode = req.getReqDataStr("agentCode");
			AgentServer agentServer = commonDao.getSqlSession().selectOne(mybatisNameSpace + "queryMasterInfoByAgentCode",
					agentCode);
			if (agentServer != null) {
				String agentIP = agentServer.getAgentIP();
				Integer port = agentServer.getSshPort();
				String etlPath = agentServer.getEtlPath();
				String user = agentServer.getSshUser();
				String password = agentServer.getSshPwd();
				EtlMasterService ems = new EtlMasterService(agentIP, port, etlPath, user, password);
				if (ems.connection(1000)) {
					try {
						// Success is judged by checking isEtlRuning after startEtl, not by the
						// start call itself. The return inside the try still runs the finally
						// disconnect.
						ems.startEtl();
						if (ems.isEtlRuning()) {
							req.addRspData("status", "200");
							req.addRspData("msg", "操作成功");
							return;
						}
					} finally {
						ems.disconnect();
					}
				}
			}
			// This is reached when the record is missing, the connection fails, or ETL is not
			// running after start.
			req.addRspData("status", "300");
			req.addRspData("msg", "操作失败");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				req.addRspData("status", "300");
				req.addRspData("msg", "操作失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 停止ETL
	 */
	public void stopETL() {
		try {
			String agentCode = req.getReqDataStr("agentCode");
			AgentServer agentServer = commonDao.getSqlSession().selectOne(mybatisNameSpace + "queryMasterInfoByAgentCode",
					agentCode);
			if (agentServer != null) {
				String agentIP = agentServer.getAgentIP();
				Integer port = agentServer.getSshPort();
				String etlPath = agentServer.getEtlPath();
				String user = agentServer.getSshUser();
				String password = agentServer.getSshPwd();
				EtlMasterService ems = new EtlMasterService(agentIP, port, etlPath, user, password);
				if (ems.connection(1000)) {
					try {
						// This mirrors startETL. Success requires that ETL is no longer running
						// after the stop call.
						ems.stoptEtl();
						if (!ems.isEtlRuning()) {
							req.addRspData("status", "200");
							req.addRspData("msg", "操作成功");
							return;
						}
					} finally {
						ems.disconnect();
					}
				}
			}
			req.addRspData("status", "300");
			req.addRspData("msg", "操作失败");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				req.addRspData("status", "300");
				req.addRspData("msg", "操作失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 下载落地文件
	 */
	public void startDown() {
		try {
			String agentCode = req.getReqDataStr("agentCode");
			AgentServer agentServer = commonDao.getSqlSession().selectOne(mybatisNameSpace + "queryMasterInfoByAgentCode",
					agentCode);
			if (agentServer != null) {
				String agentIP = agentServer.getAgentIP();
				Integer port = agentServer.getSshPort();
				String etlPath = agentServer.getEtlPath();
				String user = agentServer.getSshUser();
				String password = agentServer.getSshPwd();
				String downPath = agentServer.getDownPath();
				// Only the download operation passes the record's down path, through the
				// six-argument constructor.
				EtlMasterService ems = new EtlMasterService(agentIP, port, etlPath, user, password, downPath);
				if (ems.connection(1000)) {
					
					try {
						ems.startDown();
					} finally {
						ems.disconnect();
					}
					// Success is reported once startDown returns without throwing. Disconnect has
					// already run in finally.
					req.addRspData("status", "200");
					req.addRspData("msg", "操作成功");
					return;
				}
			}
			// This is reached when the record is missing or the connection fails.
			req.addRspData("status", "300");
			req.addRspData("msg", "操作失败");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				req.addRspData("status", "300");
				req.addRspData("msg", "操作失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}
}
