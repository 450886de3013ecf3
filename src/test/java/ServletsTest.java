import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The three database servlets, as web.xml and jetty-env.xml join them in Jetty, over HTTP.
 */
class ServletsTest
{
	private static String page(String path) throws Exception
	{
		String page = Harness.get(Harness.webapp().resolve(path));
		assertEquals(10, Harness.count(page, "VALUE"), page);
		assertTrue(page.contains("9   VALUE9   <br>"), page);
		assertTrue(page.contains("Rows:10<hr>"), page);
		return page;
	}

	@Test
	void exampleServletRendersTheRows() throws Exception
	{
		page("ExampleServlet");
	}

	@Test
	void jndiServletRendersTheRowsThroughTheBoundDataSource() throws Exception
	{
		page("ExampleServletJNDI");
	}

	@Test
	void poolingServletRendersTheRowsAndThePoolStatus() throws Exception
	{
		String page = page("ExampleServletWithPooling");
		assertTrue(page.contains("<b>Pool Status:</b><br>Connections in use:0, idle:1, min:0, max:8"), page);
	}
}
