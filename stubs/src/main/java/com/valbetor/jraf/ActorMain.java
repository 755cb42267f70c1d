/*
 * Part of the jraf framework stand-in: the start that does the web container's part for one
 * request. ActorMain <actor class> <method> [name=value ...] builds the request from the pairs
 * (a repeated name gives repeated values; "file=path" or "name=@path" hands in path as an upload
 * <name fileid=".." name=".."/>), creates the actor as the framework would, calls the handler,
 * commits (or rolls back when the handler threw or marked the request failed) and prints the
 * response: the XML, the JSON body, or the path of a produced file.
 */
package com.valbetor.jraf;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.PkgUtil;

public class ActorMain {
	private static final Logger log = Logger.getLogger(ActorMain.class);

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: ActorMain <actor class> <method> [name=value ...]  (file=path or name=@path: upload)");
			System.exit(2);
		}
		String[] pairs = new String[args.length - 2];
		System.arraycopy(args, 2, pairs, 0, pairs.length);
		PkgUtil req = run(args[0], args[1], buildRequest(pairs));
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		out.println(render(req));
		// threads the handler started (a dispatch plan) run on to their end, as they would in the container
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t != Thread.currentThread() && !t.isDaemon()) {
				t.join();
			}
		}
		System.exit("-1".equals(req.getErrorNo()) ? 1 : 0);
	}

	/** The request element of name=value pairs. */
	public static Element buildRequest(String... pairs) {
		Element reqData = new Element("ReqData");
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				throw new IllegalArgumentException("not a name=value pair: " + pair);
			}
			String name = pair.substring(0, eq);
			String value = pair.substring(eq + 1);
			if ("file".equals(name) || value.startsWith("@")) {
				File file = new File(value.startsWith("@") ? value.substring(1) : value);
				Element upload = new Element(name);
				upload.setAttribute("fileid", String.valueOf(BimisFile.register(file)));
				upload.setAttribute("name", file.getName());
				reqData.addContent(upload);
			} else {
				reqData.addContent(new Element(name).setText(value));
			}
		}
		return reqData;
	}

	/** Runs one handler in its own root session and transaction; returns the filled package. */
	public static PkgUtil run(String actorClass, String method, Element reqData) throws Exception {
		PkgUtil req = new PkgUtil(reqData);
		JrafSession root = JrafSessionFactory.getInstance().openRootSession();
		JrafSession.bindRootSession(root);
		boolean ok = false;
		try {
			Class<?> c = Class.forName(actorClass);
			Method m = c.getMethod(method);
			Actor actor = (Actor) c.newInstance();
			actor.setContext(req, new CommonDao(root), root);
			m.invoke(actor);
			ok = !"-1".equals(req.getErrorNo());
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			log.error(actorClass + "." + method + " failed", cause);
			req.setErrorNo("-1");
			req.getRspData().setAttribute("errorMsg", String.valueOf(cause));
		} finally {
			try {
				if (ok) {
					root.commit();
				} else {
					root.rollback();
				}
			} finally {
				JrafSession.releaseRootSession();
			}
		}
		return req;
	}

	/** The response as the client would receive it. */
	public static String render(PkgUtil req) {
		if (req.getRspFilePath() != null) {
			return req.getRspFilePath();
		}
		if (req.getRspJsonData() != null) {
			return req.getRspJsonData();
		}
		Element rsp = req.getRspData();
		if (req.getErrorNo() != null) {
			rsp.setAttribute("errorNo", req.getErrorNo());
		}
		return new XMLOutputter(Format.getPrettyFormat()).outputString(rsp);
	}
}
