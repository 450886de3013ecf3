import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

/**
 * Stand-in for the browser that hosts an applet: no applet host runs on these machines. It puts
 * the applet class named first on the command line in a 400x300 Frame, with the code base URL
 * given second (default http://localhost/), then calls init() and start(). Closing the window
 * calls stop() and destroy() and ends the program.
 */
public class AppletViewer implements AppletStub
{
	private final URL codeBase;

	public AppletViewer(URL codeBase)
	{
		this.codeBase = codeBase;
	}

	public static void main(String[] args) throws Exception
	{
		URL codeBase = new URL(args.length > 1 ? args[1] : "http://localhost/");
		Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(new AppletViewer(codeBase));

		Frame frame = new Frame(args[0]);
		frame.add(applet);
		frame.setSize(400, 300);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
		frame.validate();
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return codeBase;
	}

	public URL getCodeBase()
	{
		return codeBase;
	}

	public String getParameter(String name)
	{
		return null;
	}

	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
	}
}
