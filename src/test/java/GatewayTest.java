import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

/**
 * JWebServerGateway as web.xml joins it in Jetty, relaying frames to the stand-in server.
 */
class GatewayTest
{
	private static final byte[] COUNT_ONE = {0, 0, 0, 1};

	private static int processed(URI gateway) throws Exception
	{
		Matcher m = Pattern.compile("Client messages processed:(\\d+)").matcher(Harness.get(gateway));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	/**
	 * The error frame: count 1, then a block that starts with its length, holds the text's length
	 * at byte 34 and the text from byte 40.
	 */
	private static String errorText(byte[] reply)
	{
		assertArrayEquals(COUNT_ONE, Arrays.copyOf(reply, 4));
		assertEquals(reply.length - 4, ByteBuffer.wrap(reply).getInt(4));
		assertEquals(reply.length - 44, ByteBuffer.wrap(reply).getInt(4 + 34));
		return new String(reply, 4 + 40, reply.length - 44);
	}

	@Test
	void frameIsRelayedCountedAndLogged() throws Exception
	{
		URI gateway = Harness.webapp().resolve("JWebServerGateway");
		int before = processed(gateway);
		byte[] frame = {0, 0, 0, 9, 'h', 'e', 'l', 'l', 'o'};

		byte[] reply = Harness.post(gateway, frame);

		assertArrayEquals(COUNT_ONE, Arrays.copyOf(reply, 4));
		assertArrayEquals(frame, Arrays.copyOfRange(reply, 4, reply.length));
		assertEquals(before + 1, processed(gateway));
		String log = Files.readString(Paths.get("JWebServerGateway.txt"), StandardCharsets.ISO_8859_1);
		assertTrue(log.contains(" Read client msg body. Bytes read:5\r\n"), log);
		assertFalse(log.contains("\0"), log);
	}

	@Test
	void lengthUnderFourIsAnsweredWithTheErrorFrame() throws Exception
	{
		byte[] reply = Harness.post(Harness.webapp().resolve("JWebServerGateway"), new byte[] {0, 0, 0, 3});
		assertTrue(errorText(reply).contains("Invalid msg length:3"), errorText(reply));
	}

	@Test
	void longOrNonAsciiDetailsKeepTheErrorFrameWhole()
	{
		for(String reason : new String[] {"x".repeat(300), "Verbindung zum Server fehlgeschlagen: Zeitüberschreitung"})
		{
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			new JWebServerGateway().SendError("Read server message", reply, new IOException(reason));
			assertTrue(errorText(reply.toByteArray()).endsWith("java.io.IOException: " + reason));
		}
	}

	@Test
	void serverNotListeningIsAnsweredWithTheErrorFrame() throws Exception
	{
		int freePort;
		try(ServerSocket s = new ServerSocket(0))
		{
			freePort = s.getLocalPort();
		}
		Server jetty = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = context.addServlet(JWebServerGateway.class, "/JWebServerGateway");
		holder.setInitParameter("serverName", "localhost");
		holder.setInitParameter("serverPort", String.valueOf(freePort));
		jetty.setHandler(context);
		jetty.start();
		try
		{
			URI gateway = URI.create("http://localhost:" + ((ServerConnector)jetty.getConnectors()[0]).getLocalPort() + "/JWebServerGateway");
			String text = errorText(Harness.post(gateway, new byte[] {0, 0, 0, 9, 'h', 'e', 'l', 'l', 'o'}));
			assertTrue(text.startsWith("Context:Getting server connection for server:localhost, port:" + freePort), text);
		}
		finally
		{
			jetty.stop();
		}
	}
}
