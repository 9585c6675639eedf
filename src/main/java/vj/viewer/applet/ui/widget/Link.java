/*
 * Holds a link's URL, title and visited flag as plain fields, with the URL parsed from a string.
 */
package vj.viewer.applet.ui.widget;

import java.net.MalformedURLException;
import java.net.URL;

public class Link {
	
	private URL url;
	private String title;
	private boolean visited = false;

	public Link() {
		
	}
	
	public Link(String url) {
		
		// A malformed string is ignored and url stays null; setUrl likewise keeps the previous
		// value on bad input.
		try {
			this.url = new URL(url);
			
		} catch (MalformedURLException E) {
			
		}
	}
	
	public void setUrl(String url) {
		
		try {
			this.url= new URL(url);
			
		} catch (MalformedURLException E) {
			
		}
	}
	
	public URL getUrl() {
		return this.url;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setVisited(boolean visited) {
		this.visited = visited;
	}
	
	public boolean isVisited() {
		return visited;
	}
	
}
