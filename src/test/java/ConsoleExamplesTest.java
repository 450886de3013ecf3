import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The console examples, each through its own main against the stand-in server.
 */
class ConsoleExamplesTest
{
	@BeforeAll
	static void startServer() throws Exception
	{
		Harness.startServer();
	}

	@Test
	void applicationRecreatesTheTableAndPrintsItsRows()
	{
		String out = Harness.run(() -> ExampleApplication.main(new String[0]));
		assertTrue(out.contains("Log:ColumnName 0 COL1"), out);
		assertEquals(10, Harness.count(out, "Log:RowData "), out);
		assertTrue(out.contains("Log:RowData 9:9   VALUE9"), out);
		assertTrue(out.contains("Log:Total rows:10"), out);
	}

	@Test
	void dataSourceRecreatesTheTableAndPrintsItsRows()
	{
		String out = Harness.run(() -> ExampleDataSource.main(new String[0]));
		assertEquals(10, Harness.count(out, "ROW Data:"), out);
		assertTrue(out.contains("Displayed 10 rows"), out);
	}

	@Test
	void dataSourceBoundInTheFileStoreIsLookedUpAndUsed()
	{
		String out = Harness.run(() -> ExampleDataSourceJNDI.main(new String[0]));
		assertTrue(new File("TestJNDIFileStore/.bindings").isFile());
		assertEquals(10, Harness.count(out, "ROW Data:"), out);
		assertTrue(out.contains("Displayed 10 rows"), out);
	}

	@Test
	void connectionPoolReadsTheSameRowsEveryRound()
	{
		Harness.run(() -> ExampleDataSource.main(new String[0]));
		String out = Harness.run(() -> ExampleConnectionPool.main(new String[0]));
		assertFalse(out.contains("Exception"), out);
		assertTrue(out.contains("Connections in use:0, idle:2, min:2, max:10"), out);
	}

	@Test
	void callableProcedurePrintsEveryResultAndTheOutValues()
	{
		String out = Harness.run(() -> ExampleCallableProcedure.main(new String[0]));
		assertFalse(out.contains("Exception"), out);
		// SIMPLE_PROCEDURE(5): the numbers 1 to 5 and their squares.
		assertTrue(out.contains("RowData 4:5   25"), out);
		// COMPLEX_PROCEDURE(5): 1 to 5 doubled, then 5 and its cube; return 5*5, output 1+...+5.
		assertTrue(out.contains("(ComplexProcedure, Resultset# 1)"), out);
		assertTrue(out.contains("RowData 4:5   10"), out);
		assertTrue(out.contains("(ComplexProcedure, Resultset# 2)"), out);
		assertTrue(out.contains("RowData 0:5   125"), out);
		assertTrue(out.contains("update count generated:-1"), out);
		assertTrue(out.contains("return value:25"), out);
		assertTrue(out.contains("output value:15"), out);
	}
}
