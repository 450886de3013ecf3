import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * What the tests share: the stand-in server started once in this JVM, the output of an example's
 * main, and the project's web application (web.xml and jetty-env.xml) in an embedded Jetty.
 */
class Harness
{
	private static boolean serverStarted;

	private static URI webapp;

	static synchronized void startServer() throws Exception
	{
		if(!serverStarted)
		{
			JDataServer.main(new String[0]);
			serverStarted = true;
		}
	}

	/**
	 * Runs main as its own program would run: with standard output and error captured, and the
	 * system properties it sets (ExampleDataSourceJNDI's naming settings) undone afterwards.
	 */
	static synchronized String run(Runnable main)
	{
		Properties properties = (Properties)System.getProperties().clone();
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(captured, true);
		System.setOut(capture);
		System.setErr(capture);
		try
		{
			main.run();
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
			System.setProperties(properties);
		}
		out.print(captured);
		return captured.toString();
	}

	static long count(String text, String part)
	{
		return text.lines().filter(l -> l.contains(part)).count();
	}

	/**
	 * Starts Jetty once on src/main/webapp, with the JNDI configurations that mvn jetty:run has.
	 */
	static synchronized URI webapp() throws Exception
	{
		if(webapp == null)
		{
			startServer();
			Server server = new Server(0);
			Configuration.ClassList.setServerDefault(server).addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
				"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			webapp = URI.create("http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/");
		}
		return webapp;
	}

	static String get(URI uri) throws Exception
	{
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	static byte[] post(URI uri, byte[] body) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(uri).POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray()).body();
	}
}
