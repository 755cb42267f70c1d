/*
 * Stand-in for the ETL agent, the separate program on each agent server that receives dispatch
 * messages (see 001_etl TaskFlowRemoteService). Start: java -cp ... com.valbetor.etl.agent.StandInAgent <port>
 * It listens on 127.0.0.1:<port>, reads one JSON DispatchMessage per connection until the sender
 * half-closes, and answers with one JSON message: a CONNECT gets exeCode "0" (reachable); any other
 * type gets exeCode "1" (dispatch failure), since this stand-in runs no programs.
 */
package com.valbetor.etl.agent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class StandInAgent {

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: StandInAgent <port>");
			System.exit(2);
		}
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("ETL agent stand-in listening on 127.0.0.1:" + server.getLocalPort());
		while (true) {
			Socket socket = server.accept();
			try {
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream request = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					request.write(buf, 0, n);
				}
				JSONObject msg = JSON.parseObject(request.toString("UTF-8"));
				boolean connect = "CONNECT".equalsIgnoreCase(msg.getString("exeType"));
				msg.put("exeCode", connect ? "0" : "1");
				msg.put("exeInfo", connect ? "agent reachable" : "not supported by the stand-in agent");
				System.out.println(msg.getString("exeType") + " from " + socket.getRemoteSocketAddress());
				OutputStream out = socket.getOutputStream();
				out.write(msg.toJSONString().getBytes("UTF-8"));
				out.flush();
			} catch (Exception e) {
				System.err.println("bad message: " + e);
			} finally {
				socket.close();
			}
		}
	}
}
