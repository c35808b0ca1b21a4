/*
 * Stand-in for an applet's host (a browser's Java plug-in or appletviewer), which this machine
 * lacks: creates the applet named on the command line, calls init() and start(), and shows it
 * in a window.
 */
package applethost;

import java.applet.Applet;

import javax.swing.JFrame;

public class AppletHost {

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("Usage: AppletHost <appletClassName>");
			System.exit(-1);
		}
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.init();
		applet.start();
		JFrame frame = new JFrame(args[0]);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
	}
}
