// A plain stand-in for the Liferay portal: an embedded Tomcat 9 that serves the exploded web app and the portal servlet.
package com.sydalia.stubs.portal;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Serves the exploded web app &lt;sydalia.webapps&gt;/tpm-portlets at /tpm-portlets with the portal page at
 * /tpm-portlets/portal, and the chart images of &lt;sydalia.sessions&gt; at /framework/sessions. Run it from target/
 * (so that ../config is the project's config); the argument is the port (default 8080).
 */
public class PortalServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File webapps = new File(System.getProperty("sydalia.webapps", ".")).getAbsoluteFile();
		File sessions = new File(System.getProperty("sydalia.sessions", new File(webapps, "sessions").getPath())).getAbsoluteFile();
		System.setProperty("sydalia.webapps", webapps.getPath());
		System.setProperty("sydalia.sessions", sessions.getPath());
		sessions.mkdirs();

		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(webapps, "tomcat").getPath());
		tomcat.setPort(port);
		tomcat.getConnector();
		Context app = tomcat.addWebapp("/tpm-portlets", new File(webapps, "tpm-portlets").getPath());
		((StandardJarScanner)app.getJarScanner()).setScanClassPath(false);
		Tomcat.addServlet(app, "portal", new PortalServlet()).setLoadOnStartup(1);
		app.addServletMappingDecoded("/portal", "portal");
		Context images = tomcat.addContext("/framework/sessions", sessions.getPath());
		Tomcat.addServlet(images, "default", new DefaultServlet());
		images.addServletMappingDecoded("/", "default");
		Tomcat.addDefaultMimeTypeMappings(images);
		tomcat.start();
		System.out.println("Portal stand-in: http://localhost:" + port + "/tpm-portlets/portal");
		tomcat.getServer().await();
	}
}
