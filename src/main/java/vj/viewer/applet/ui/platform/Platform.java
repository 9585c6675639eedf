package vj.viewer.applet.ui.platform;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class Platform {
	
	private static Platform instance = new Platform();
	
	public static final Toolkit toolkit = Toolkit.getDefaultToolkit();
	
	/**
	 * Version and vendor flags are read once, when the class loads.
	 */
	public static final boolean isJava115 = System.getProperty("java.version").startsWith("1.1.5");
	public static final boolean isJava10 = System.getProperty("java.version").startsWith("1.0");
	
	public static final int defaultSize = 20;
	public static final int margin = 5;
	
	public static final boolean isMac = System.getProperty("os.name").startsWith("Mac");
	public static final boolean isMicrosoft = System.getProperty("java.vendor").startsWith("Microsoft");
	public static final boolean isMicrosoftNot10 = isMicrosoft && !isJava10;
	public static final boolean isApple = System.getProperty("java.vendor").startsWith("Apple");
	
	
	/**
	 * The name resolves relative to this class's package unless it starts with a slash.
	 */
	public static InputStream openResource(String name) {
		return instance.getClass().getResourceAsStream(name);
	}
	
	/**
	 * Reads only the first line and drops its first nine characters, then closes the stream. An
	 * empty stream, a shorter line or a read error gives " OO ".
	 */
	public static String readHelpPage(InputStream stream) {
		
		String result = " OO "; 
		
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
			String line = reader.readLine();
			
			// skip the first nine characters of the line
			if (line != null && line.length() >= 9)
				result = line.substring(9);
			
		} catch(java.io.IOException exception) {
			System.out.println(exception);	
		}	
		
		return result;
	}

}
