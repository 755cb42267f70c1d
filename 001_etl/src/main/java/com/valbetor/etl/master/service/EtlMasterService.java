/*
 * Manages a remote ETL installation over SSH with sshxcute, and fetches its logs over FTP.
 * connection() must run first to build the SSHExec session that every remote method uses, and
 * disconnect() closes it. Deployment uploads an archive, unpacks it and sets permissions, while
 * the status checks and getPidPname parse the output of bin/jps.sh. startDown zips the remote logs
 * over SSH, then logs in to FTP on the same host and downloads logs.zip into downPath through the
 * recursive downloadFile. The FTP client is static, so all instances share it.
 */
package com.valbetor.etl.master.service;

import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.neoremind.sshxcute.core.ConnBean;
import net.neoremind.sshxcute.core.IOptionName;
import net.neoremind.sshxcute.core.Result;
import net.neoremind.sshxcute.core.SSHExec;
import net.neoremind.sshxcute.exception.TaskExecFailException;
import net.neoremind.sshxcute.task.CustomTask;
import net.neoremind.sshxcute.task.impl.ExecCommand;
import net.neoremind.sshxcute.task.impl.ExecShellScript;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EtlMasterService {
	private Logger logger = LoggerFactory.getLogger(EtlMasterService.class);
	/**
	 * startDown connects and disconnects this shared client around each download. downloadFile
	 * relies on it being already logged in and positioned in the remote directory.
	 */
	private static FTPClient ftpClient = new FTPClient();

	// etl服务器IP
	private String host = null;
	// etl服务器端口
	private Integer port = 22;
	// etl服务器用户
	private String user = null;
	// etl服务器用户密码
	private String password = null;
	// etl路径
	private String etlPath = null;
	//ftp目录
	private String downPath = null;

	private ConnBean cb = null;
	/**
	 * Stays null until connection() runs and again after disconnect(), so any method that calls
	 * ssh.exec in between throws a NullPointerException.
	 */
	private SSHExec ssh = null;

	/**
	 * Strips one trailing slash so that etlPath + "/bin" has a single separator, e.g. "/opt/etl/"
	 * becomes "/opt/etl". A null or empty etlPath leaves the field null, and commands then contain
	 * the text "null".
	 */
	public EtlMasterService(String host, Integer port, String etlPath,
			String user, String password) {
		this.host = host;
		// A null port keeps the default of 22.
		if (port != null) {
			this.port = port;
		}
		if (!StringUtil.isNullOrEmpty(etlPath)) {
			if (etlPath.endsWith("/")) {
				etlPath = etlPath.substring(0, etlPath.length() - 1);
			}
			this.etlPath = etlPath;
		}
		this.user = user;
		this.password = password;
	}
	/**
	 * Same as the other constructor, and also keeps downPath, which startDown uses as the local
	 * prefix for downloaded files.
	 */
	public EtlMasterService(String host, Integer port, String etlPath,
			String user, String password,String downPath) {
		this.host = host;
		if (port != null) {
			this.port = port;
		}
		if (!StringUtil.isNullOrEmpty(etlPath)) {
			if (etlPath.endsWith("/")) {
				etlPath = etlPath.substring(0, etlPath.length() - 1);
			}
			this.etlPath = etlPath;
		}
		this.user = user;
		this.password = password;
		this.downPath = downPath;
	}
	/**
	 * 默认等待时间
	 * @return
	 */
	public boolean connection() {
		cb = new ConnBean(host, user, password);
		// The options are set through static calls before getInstance and connect, so this session
		// is built with this port and task interval.
		SSHExec.setOption(IOptionName.SSH_PORT_NUMBER, port);
		SSHExec.setOption(IOptionName.INTEVAL_TIME_BETWEEN_TASKS, 5000L);
		ssh = SSHExec.getInstance(cb);

		// Callers should check for false before running any task.
		return ssh.connect();
	}

	/**
	 * 等待时间
	 * @param timeBetweenTasks
	 * @return
	 */
	public boolean connection(long timeBetweenTasks) {

		cb = new ConnBean(host, user, password);
		SSHExec.setOption(IOptionName.SSH_PORT_NUMBER, port);
		SSHExec.setOption(IOptionName.INTEVAL_TIME_BETWEEN_TASKS, timeBetweenTasks);
		ssh = SSHExec.getInstance(cb);

		return ssh.connect();
	}

	/**
	 * 断开连接
	 */
	public void disconnect() {
		// If no session exists this only clears the fields, so calling it twice is harmless.
		cb = null;
		if (ssh != null) {
			ssh.disconnect();
		}
		ssh = null;
	}

	/**
	 * 是否部署过ETL
	 * @return
	 * @throws Exception 
	 */
	public boolean isEtlDeployed() throws Exception {
		// An empty directory lists "total 0" and gives false, and a failed ls also gives false.
		// Any listed entry counts as deployed.
		CustomTask task = new ExecCommand("ls -l " + shellQuote(etlPath));
		Result rs = ssh.exec(task);
		if (rs.isSuccess) {
			if (rs.sysout.indexOf("total 0") == -1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否在运行ETL
	 * @return
	 * @throws Exception 
	 */
	public boolean isEtlRuning() throws Exception {
		CustomTask task = new ExecShellScript(etlPath + "/bin", "./jps.sh",
				null);
		Result rs = ssh.exec(task);
		if (rs.isSuccess) {
			// Both processes must appear in the output. The check is a substring match, so any
			// process name containing these words also counts.
			if (rs.sysout.indexOf("Monitor") >= 0
					&& rs.sysout.indexOf("SchedulerMain") >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 部署ETL
	 * @param path
	 * @throws Exception 
	 */
	public void deployEtl(String path) throws Exception {
		File file = new File(path);
		
		CustomTask task = null;
		String cmd = null;

		// Both checks run before any remote command, so a bad path leaves the server untouched.
		if (!file.exists()) {
			throw new Exception("部署文件不存在");
		}

		if (file.isDirectory()) {
			throw new Exception("无法上传文件夹，请上传zip或tar.gz文件");
		}

		String fileName = file.getName();
		// The extension test ignores case. A file with any other extension skips upload and
		// unpacking but still reaches the chmod below.
		if (fileName.toLowerCase().endsWith(".zip")) {
			boolean checkFile = checkEtlFile(file);
			if (!checkFile) {
				throw new Exception("部署文件有误");
			}

			// 创建路径
			cmd = "mkdir " + shellQuote(etlPath);
			logger.info("执行：" + cmd);
			task = new ExecCommand(cmd);
			// The result is ignored, so an existing directory does not stop deployment.
			ssh.exec(task);

			// 清空路径
			cmd = "rm -rf " + shellQuote(etlPath) + "/*";
			task = new ExecCommand(cmd);
			ssh.exec(task);

			// 上传
			ssh.uploadSingleDataToServer(path, etlPath);

			// 解压
			cmd = "unzip " + shellQuote(etlPath + "/" + fileName) + " -d " + shellQuote(etlPath);
			logger.info("执行：" + cmd);
			task = new ExecCommand(cmd);
			ssh.exec(task);
		} else if (fileName.toLowerCase().endsWith(".tar.gz")) {
			boolean checkFile = checkEtlFile(file);
			if (!checkFile) {
				throw new Exception("部署文件有误");
			}

			// 创建路径
			cmd = "mkdir " + shellQuote(etlPath);
			logger.info("执行：" + cmd);
			task = new ExecCommand(cmd);
			ssh.exec(task);

			// 清空路径
			cmd = "rm -rf " + shellQuote(etlPath) + "/*";
			task = new ExecCommand(cmd);
			ssh.exec(task);

			// 上传
			ssh.uploadSingleDataToServer(path, etlPath);

			// 解压
			cmd = "tar -zxvf " + shellQuote(etlPath + "/" + fileName) + " -C " + shellQuote(etlPath);
			logger.info("执行：" + cmd);
			task = new ExecCommand(cmd);
			ssh.exec(task);
		}

		// 设置权限
		cmd = "chmod -R 755 " + shellQuote(etlPath);
		logger.info("执行：" + cmd);
		task = new ExecCommand(cmd);
		ssh.exec(task);
	}

	/**
	 * 检测etl部署文件
	 * @param file
	 * @return
	 */
	private boolean checkEtlFile(File file) {
		return true;
	}

	/**
	 * 将参数作为单个shell参数引用
	 * @param value
	 * @return
	 */
	private static String shellQuote(String value) {
		// Wraps the value in single quotes and replaces each inner quote with '\'', e.g. ab'c
		// becomes 'ab'\''c'. A null value becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
	
	/**
	 * 启动agent下etl
	 * @throws TaskExecFailException
	 */
	public void startEtl() throws TaskExecFailException {
		// Starts Monitor before Scheduler, and neither result is checked.
		CustomTask task = new ExecShellScript(etlPath + "/bin",
				"./startMonitorServer.sh", null);
		ssh.exec(task);

		task = new ExecShellScript(etlPath + "/bin", "./startSchedulerServer.sh",
				null);
		ssh.exec(task);
	}

	/**
	 * 停止agent下etl
	 * @throws TaskExecFailException 
	 */
	public void stoptEtl() throws TaskExecFailException {
		CustomTask task = new ExecShellScript(etlPath + "/bin",
				"./stopMonitorServer.sh", null);
		ssh.exec(task);

		task = new ExecShellScript(etlPath + "/bin", "./stopSchedulerServer.sh",
				null);
		ssh.exec(task);
	}

	
	/**
	 * 获取当前服务器所有信息
	 * @return
	 * @throws TaskExecFailException 
	 */
	public String getTopInfo() throws TaskExecFailException {
		return getTopInfo(null);
	}
	
	/**
	 * 获取当前服务器进程信息
	 * @param pid
	 * @return
	 * @throws TaskExecFailException 
	 */
	public String getTopInfo(Integer pid) throws TaskExecFailException {
		// -b gives batch output, -c shows full command lines and -n 1 takes one snapshot. The
		// caller receives either the output or the error text and cannot tell which.
		String cmd = "top -bcn 1";
		if (pid != null) {
			cmd += " -p " + pid;
		}
		CustomTask task = new ExecCommand(cmd);
		Result rs = ssh.exec(task);
		if (rs.isSuccess) {
			return rs.sysout;
		}
		return rs.error_msg;
	}

	/**
	 * 通过jps获取进程pid和名称
	 * @return
	 * @throws Exception 
	 */
	public List<HashMap<String, String>> getPidPname() throws Exception {
		// Gives null when the script fails, and an empty list when it succeeds but no line
		// qualifies.
		List<HashMap<String, String>> list = null;
		CustomTask task = new ExecShellScript(etlPath + "/bin", "./jps.sh",
				null);
		Result rs = ssh.exec(task);
		if (rs.isSuccess) {
			list = new ArrayList<HashMap<String, String>>();
			String info = rs.sysout;
			String[] array = info.split("\n");
			for (String str : array) {
				// A line must split into exactly two parts, e.g. "1234 SchedulerMain" gives
				// {pid=1234, pname=SchedulerMain}. Lines with JVM arguments, or with two spaces in
				// a row, are dropped.
				String[] arr = str.split("\\s");
				if (arr != null && arr.length == 2) {
					String pid = arr[0];
					String pname = arr[1];
					if (!StringUtil.isNullOrEmpty(pid)
							&& !StringUtil.isNullOrEmpty(pname)
							&& !pname.equalsIgnoreCase("jps")) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("pid", pid.trim());
						map.put("pname", pname.trim());
						list.add(map);
					}
				}
			}
		}
		return list;
	}
	
	public void startDown() throws Exception {
		String cmd = null;
    	CustomTask task = null;
		try {
			// zip runs inside etlPath so the archive entries are relative "logs/..." paths. If it
			// fails, the method throws before any FTP work starts.
			cmd = "cd  " + shellQuote(etlPath) + " && zip -r " + shellQuote(etlPath + "/logs.zip") + " logs/";
	    	logger.info("执行：" + cmd);
			task = new ExecCommand(cmd);
			if (!ssh.exec(task).isSuccess) {
				throw new TaskExecFailException("执行失败：" + cmd);
			}
			// Uses the default FTP port with the same credentials as SSH.
			ftpClient.connect(host);
			if (!ftpClient.login(user, password)) {
				throw new IOException("FTP登录失败：" + user);
			}
			FTPClientConfig conf = new FTPClientConfig( "UNIX" );
			ftpClient.configure(conf); 
		} catch (Exception e1) {
			// Any failure up to login disconnects the shared client before rethrowing.
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
			throw e1;
		}
		try {
	        // ftp不会自动转换路径，需切换到准确的目录
			FTPFile[] files = null;
	        // The client must be in etlPath because downloadFile retrieves files by bare name.
	        boolean changedir = ftpClient.changeWorkingDirectory(etlPath);
	        if (changedir) {
	            files = ftpClient.listFiles();
	            for (int i = 0; i < files.length; i++) {
	            	// Any name ending in "logs.zip" matches, not only the exact name.
	            	if(files[i].getName().endsWith("logs.zip")){
	            		downloadFile(files[i], downPath, etlPath);	            		
	            	}
	            }
	        }
	    } catch (Exception e) {
	        // Download errors are only printed, and the method still returns normally.
	        System.out.println(e);
	    } finally {
	        if (ftpClient.isConnected()) {
	            // The nested finally makes disconnect run even when logout throws.
	            try {
	                ftpClient.logout();
	            } catch (IOException e) {
	                System.out.println(e);
	            } finally {
	                try {
	                    ftpClient.disconnect();
	                } catch (IOException e) {
	                    System.out.println(e);
	                }
	            }
	        }
	    }
	}
	public void downloadFile(FTPFile ftpFile, String relativeLocalPath,
            String relativeRemotePath) {
        if (ftpFile.isFile()) {
            // Files whose names contain "?" are skipped.
            if (ftpFile.getName().indexOf("?") == -1) {
                OutputStream outputStream = null;
                try {
                    // 创建输出流
                    outputStream = new FileOutputStream(relativeLocalPath
                            + ftpFile.getName());
                    // 下载单个文件
                    ftpClient.retrieveFile(ftpFile.getName(), outputStream);
                    // 关闭文件流
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    System.err.println(e);
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        System.out.println("ShowasaFile");
                    }
                }
            }
        } else {
            // 如果是目录则递归建立本地目录，并进行下一层下载。

            // 取得相对本地、文件服务器的路径
            String newlocalRelatePath = relativeLocalPath + ftpFile.getName();
            // newRemote is only passed down to deeper calls and is never used to fetch anything,
            // because retrieval works from the current directory.
            String newRemote = new String(relativeRemotePath
                    + ftpFile.getName().toString());
            File fl = new File(newlocalRelatePath);

            if (!fl.exists()) {
                fl.mkdirs();
            }

            try {
                // 结尾添加斜线
                newlocalRelatePath = newlocalRelatePath + '/';
                newRemote = newRemote + "/";
                String currentWorkDir = ftpFile.getName().toString();

                // 进入此目录
                boolean changedir = ftpClient.changeWorkingDirectory(currentWorkDir);

                if (changedir) {
                    // 循环遍历下载
                    FTPFile[] files = null;
                    files = ftpClient.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        downloadFile(files[i], newlocalRelatePath, newRemote);
                    }
                }

                // Steps back up so that the caller's loop keeps working in its own directory.
                if (changedir) {
                    ftpClient.changeToParentDirectory();
                }

            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }
}
