import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ExampleApplet in the viewer's window (a display is needed: .ci/run gives one with xvfb-run).
 */
class AppletTest
{
	@BeforeAll
	static void startServer() throws Exception
	{
		Harness.startServer();
	}

	/**
	 * Opens the applet through the viewer's main, hands it to check and closes its window.
	 */
	private static void withApplet(java.util.function.BiConsumer<TextField, List> check) throws Exception
	{
		AppletViewer.main(new String[] {"ExampleApplet", "http://localhost/"});
		Frame frame = Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && f.getTitle().equals("ExampleApplet")).findFirst().get();
		Applet applet = (Applet)frame.getComponent(0);
		try
		{
			check.accept((TextField)applet.getComponent(0), (List)applet.getComponent(1));
		}
		finally
		{
			applet.stop();
			applet.destroy();
			frame.dispose();
		}
	}

	@Test
	void listsTheRowsOfTheTable() throws Exception
	{
		Harness.run(() -> ExampleApplication.main(new String[0]));
		withApplet((log, rows) ->
		{
			assertEquals(10, rows.getItemCount());
			assertEquals("9   VALUE9   ", rows.getItem(9));
			assertEquals("Displaying table rows ..", log.getText());
		});
	}

	@Test
	void showsTheSqlErrorWhenTheTableIsMissing() throws Exception
	{
		try(Connection con = new JData4_0.sql.$Driver().connect("jdbc:JDataConnect://localhost/MyDSN:username:password", new Properties());
			Statement st = con.createStatement())
		{
			st.executeUpdate("DROP TABLE TEST_TABLE IF EXISTS");
		}
		withApplet((log, rows) ->
		{
			assertEquals(0, rows.getItemCount());
			assertTrue(log.getText().startsWith("SQL Error, reason:"), log.getText());
		});
	}
}
