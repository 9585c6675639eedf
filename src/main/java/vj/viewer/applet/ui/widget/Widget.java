package vj.viewer.applet.ui.widget;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

public class Widget {
	/**
	 * Edges are fractions of the layout space, not pixels. For example, a left of 0.25 in a space
	 * 400 wide starting at x 10 places the widget at 110.
	 */
	public float left, top, right, bottom, padding;
	
	public String name = "";
	private Rectangle bounds = null;
	private int lastX, lastY; //used for tool tips, keep track of where the current tooltip's mouse location
	public String imageName, sceneFile, tooltipText, imageFile;
	public boolean visible, compact, selected = false;
	public Link link;
	public Pose exitPoint = new Pose(), entryPoint = new Pose(), savedView = new Pose();
	
	public Image smallImage, largeImage;
		
	public int layer = 0;
	
	/**
	 * A groupId of 0 matches every group in the group-aware methods.
	 */
	public int groupId;
	
	public Widget() {
		bottom = right = top = left = 0;
		
		tooltipText = null;
	}

	public void setLink(Link link) {
		
		this.link = link;
	}
	
	public Link getLink() {
		
		return this.link;
	}
	
	public Image getLargeImage() {
		return largeImage;
	}
	
	public void setLargeImage(Image image) {
		largeImage = image;
	}
	
	public Pose getExitPoint() {
		return exitPoint;
	}
	
	public Pose getEntryPoint() {
		return entryPoint;
	}
	
	public Pose getSavedView() {
		return savedView;
	}
	
	public void draw(int x, int y, int width, int height, Graphics g) {
				
		// A widget is compact when either side is 32 or less. Compact widgets draw smallImage if
		// imageName is set, otherwise largeImage.
		compact = (width > 32 && height > 32 )? false : true;
				
		if (visible) {
			if (compact && imageName != null) {
				g.drawImage(smallImage, x, y, null);
			
			} else if (compact && imageName == null) {
			
				g.drawImage(largeImage, x, y, null);
				
			} else {
				
				if (width < vj.viewer.applet.ui.platform.Platform.defaultSize)
					width = vj.viewer.applet.ui.platform.Platform.defaultSize;
				
				if (height < vj.viewer.applet.ui.platform.Platform.defaultSize)
					height = vj.viewer.applet.ui.platform.Platform.defaultSize;
				
				g.setColor( Color.red );	
				g.draw3DRect( x, y, width, height, true );
			}
		}
	}
	
	public void setGroupId(int id) {
		this.groupId = id;
	}


	/**
	 * Lays out and draws only widgets in the given group or in group 0. Other widgets keep their
	 * earlier bounds.
	 */
	public void layoutAndDrawInGroup(int groupId, float pixelPerDegree, float pixelPerDegree2, AppletContext app, Graphics g, Rectangle bounds, Rectangle space, Rectangle layout) {
		
		if (this.groupId == 0 || this.groupId == groupId) {
			
			this.bounds = new Rectangle(0, 0, 0, 0);
			this.bounds.x = (int)(space.width * left) + space.x;
			this.bounds.y = (int)(space.height * top) + space.y;
			this.bounds.width = (int)(space.width * (right - left));
			this.bounds.height = (int)(space.height * (bottom - top));
			
			compact = ( this.bounds.width > 32 && this.bounds.height > 32 )? false : true;
					
			if (visible) {
				if (compact && imageName != null) {
					g.drawImage(this.smallImage, this.bounds.x, this.bounds.y, null);
					
				} else if (compact && imageName == null) {
					
					g.drawImage(getLargeImage(), this.bounds.x, this.bounds.y, null);
					
				} else {
					
					g.setColor(Color.black);
					// drawRect covers width + 1 pixels, hence the - 1, and the guards keep the
					// sizes non-negative. The white frame is inset by one pixel on each side.
					if (this.bounds.width >= 1 && this.bounds.height >= 1)
						g.drawRect(this.bounds.x, this.bounds.y, this.bounds.width - 1, this.bounds.height - 1);
					
					g.setColor(Color.white);
					if (this.bounds.width >= 3 && this.bounds.height >= 3)
						g.drawRect(this.bounds.x + 1, this.bounds.y + 1, this.bounds.width - 3, this.bounds.height - 3);
				}
			}
		}	
	}
	
	/**
	 * Uses the same layout as layoutAndDrawInGroup but without the group filter. The pixel bounds
	 * are kept for tooltip hit tests.
	 */
	public void layoutAndDraw(float pixelPerDegree, float pixelPerDegree2, AppletContext app, Graphics g, Rectangle bounds, Rectangle space, Rectangle layout) {
		
		this.bounds = new Rectangle(0, 0, 0, 0);
		this.bounds.x = (int)(space.width * left) + space.x;
		this.bounds.y = (int)(space.height * top) + space.y;
		this.bounds.width = (int)(space.width * (right - left));
		this.bounds.height = (int)(space.height * (bottom - top));
		
		compact = ( this.bounds.width > 32 && this.bounds.height > 32 )? false : true;
				
		if (visible) {
			if (compact && imageName != null) {
				g.drawImage(this.smallImage, this.bounds.x, this.bounds.y, null);
				
			} else if (compact && imageName == null) {
				
				g.drawImage(getLargeImage(), this.bounds.x, this.bounds.y, null);
				
			} else {
				
				g.setColor(Color.black);
				
				if (this.bounds.width >= 1 && this.bounds.height >= 1)
					g.drawRect(this.bounds.x, this.bounds.y, this.bounds.width - 1, this.bounds.height - 1);
				
				g.setColor(Color.white);
				
				if (this.bounds.width >= 3 && this.bounds.height >= 3)
					g.drawRect(this.bounds.x + 1, this.bounds.y + 1, this.bounds.width - 3, this.bounds.height - 3);

				
			}
		}	
	}
	
	/**
	 * Draws only when the pointer is inside the region and has moved since this widget last drew a
	 * tooltip, so repeated calls at one spot return false.
	 */
	public boolean drawTooltipAtMouse(int width, int height, int mouseX, int mouseY, int x, int y, int size1, int size2, Graphics g ) {
		
		Rectangle viewRegion;
		
		if (size1 > 32 && size2 > 32) {
			viewRegion = new Rectangle(x, y, size1, size2);
		} else {
			viewRegion = new Rectangle(x, y, 32, 32);
		}
		
		if (visible && tooltipText != null)
			if (viewRegion.inside(mouseX, mouseY) && (mouseX != lastX || mouseY != lastY)) {
				
				int usedWidth, usedHeight; 
				
				int leading;
				int lineSpacing;
				int lineWidth = 1; //height and width used in the text box
				int lineHeight = 1; //text box measurements
				int maxLength = 120; //maximum line length
				Vector messageStrings;
				String splitRule = " ";
				
				g.setFont( new Font("Arial Black", Font.BOLD, 12 )); //font for the tooltip text
				
				FontMetrics fontMetrics = g.getFontMetrics(); //metrics (leading, line height, string width, etc)
				
				// split text 
				
				messageStrings = wrapText(fontMetrics, tooltipText, splitRule, maxLength); //split the text into a series of strings
				
				// calculate width and height;
				
				leading = fontMetrics.getLeading();
				
				// Example: with height 15, leading 1 and ascent 11, lineHeight is 14 and
				// lineSpacing is 7 + 11 + 1 = 19, giving a final lineHeight of 15 per line.
				lineHeight = fontMetrics.getHeight() - leading;
				lineSpacing = lineHeight/2 + fontMetrics.getAscent() + leading;
				
				lineHeight = lineSpacing - 4; //padding
				
				lineWidth = fontMetrics.stringWidth(tooltipText);
				
				//edge cases
				
				usedWidth = x - lineWidth/2 + 20;
				// The right clamp assumes a box about 130 pixels wide. With width 500, a start of
				// 400 becomes 370.
				if ( usedWidth < 0 ) //too far to the left
					usedWidth = 10;
				if (usedWidth + 124 > width) //too far to the right
					usedWidth = ( width - 130 );
				
				usedHeight = y - (lineHeight/2) + 30;
				if ( usedHeight < 0 ) //too far to the top
					usedHeight = 10;
				// If the box would overrun the bottom, it is moved above y instead.
				if (usedHeight + 20 + (lineHeight * messageStrings.capacity()) > height) //too far to the bottom
					usedHeight = (y - 28 - (lineHeight * messageStrings.capacity())); 
				
				// A single short line keeps the full text width plus 4. Otherwise the width is
				// that of the widest wrapped line.
				if ((messageStrings.capacity() > 1) || (lineWidth > maxLength)) {
					
					lineWidth = 1; //reset the text width
					
					for (int i = 0; i < messageStrings.capacity(); i++) { //find the widest line
						
						int destination = fontMetrics.stringWidth(((String) messageStrings.elementAt(i)));
						if ( destination > lineWidth )
							lineWidth = destination;
						
					}
				} else {
					lineWidth = lineWidth + 4;
				}
				
				g.setColor( new Color( 255, 255, 177) );
				g.fillRoundRect( usedWidth, usedHeight, lineWidth + 4, (lineHeight * messageStrings.capacity()) + 4, 4, 4 ); //tooltip text box
				g.setColor( Color.black ); //tooltip text
				
				for (int i = 0; i < messageStrings.capacity(); i++) { //draw the text onto the text box
				
					g.drawString(((String) messageStrings.elementAt(i)), usedWidth + 3, usedHeight - 2 + lineHeight + (lineHeight * i) );
				}
				
				lastX = mouseX;
				lastY = mouseY;
				
				return true;
			} 
		
		return false;
	}
	
	/**
	 * Hit-tests against the bounds from the last layout call, so a layout must come first.
	 * Undersized bounds are widened to 32 by 32 in place and stay that way until the next layout.
	 * This method redraws on every call.
	 */
	public boolean drawTooltipIfHovered(int width, int height, int mouseX, int mouseY, int x, int y, Graphics g) {
		
		if (bounds != null) {
			if (bounds.width < 32)
				bounds.width = 32;
			
			if (bounds.height < 32)
				bounds.height = 32;
		}
		
		if (visible && tooltipText != null)
			if (bounds.contains(mouseX, mouseY)) {
				
				int usedWidth, usedHeight; 
				
				int leading;
				int lineSpacing;
				int lineWidth = 1; //height and width used in the text box
				int lineHeight = 1; //text box measurements
				int maxLength = 120; //maximum line length
				Vector messageStrings;
				String splitRule = " ";
				
				g.setFont( new Font("Arial Black", Font.BOLD, 12 )); //font for the tooltip text
				
				FontMetrics fontMetrics = g.getFontMetrics(); //metrics (leading, line height, string width, etc)
				
				// split text 
				
				messageStrings = wrapText(fontMetrics, tooltipText, splitRule, maxLength); //split the text into a series of strings
				
				// calculate width and height;
				
				leading = fontMetrics.getLeading();
				
				lineHeight = fontMetrics.getHeight() - leading;
				lineSpacing = lineHeight/2 + fontMetrics.getAscent() + leading;
				
				lineHeight = lineSpacing - 4; //padding
				
				lineWidth = fontMetrics.stringWidth(tooltipText);
				
				//edge cases
				
				usedWidth = x - lineWidth/2 + 20;
				if ( usedWidth < 0 ) //too far to the left
					usedWidth = 10;
				if (usedWidth + 124 > width) //too far to the right
					usedWidth = ( width - 130 );
				
				usedHeight = y - (lineHeight/2) + 30;
				if ( usedHeight < 0 ) //too far to the top
					usedHeight = 10;
				if (usedHeight + 20 + (lineHeight * messageStrings.capacity()) > height) //too far to the bottom
					usedHeight = (y - 28 - (lineHeight * messageStrings.capacity())); 
				
				if ((messageStrings.capacity() > 1) || (lineWidth > maxLength)) {
					
					lineWidth = 1; //reset the text width
					
					for (int i = 0; i < messageStrings.capacity(); i++) { //find the widest line
						
						int destination = fontMetrics.stringWidth(((String) messageStrings.elementAt(i)));
						if ( destination > lineWidth )
							lineWidth = destination;
						
					}
				} else {
					lineWidth = lineWidth + 4;
				}
				
				g.setColor( new Color( 255, 255, 177) );
				g.fillRoundRect( usedWidth, usedHeight, lineWidth + 4, (lineHeight * messageStrings.capacity()) + 4, 4, 4 ); //tooltip text box
				g.setColor( Color.black ); //tooltip text
				
				for (int i = 0; i < messageStrings.capacity(); i++) { //draw the text onto the text box
				
					g.drawString(((String) messageStrings.elementAt(i)), usedWidth + 3, usedHeight - 2 + lineHeight + (lineHeight * i) );
				}
				
				return true;
			} 
		
		return false;
	}
	
	/**
	 * Works like drawTooltipIfHovered, but only for widgets in the given group or in group 0.
	 */
	public boolean drawTooltipForGroup(int groupId, int width, int height, int mouseX, int mouseY, int x, int y, Graphics g) {
		
		if (bounds != null) {
			if (bounds.width < 32)
				bounds.width = 32;
			
			if (bounds.height < 32)
				bounds.height = 32;
		}
				
		if (visible && tooltipText != null)
			if ((this.groupId == 0 || this.groupId == groupId) && bounds.contains(mouseX, mouseY)) {
				
				int usedWidth, usedHeight; 
				
				int leading;
				int lineSpacing;
				int lineWidth = 1; //height and width used in the text box
				int lineHeight = 1; //text box measurements
				int maxLength = 120; //maximum line length
				Vector messageStrings;
				String splitRule = " ";
				
				g.setFont( new Font("Arial Black", Font.BOLD, 12 )); //font for the tooltip text
				
				FontMetrics fontMetrics = g.getFontMetrics(); //metrics (leading, line height, string width, etc)
				
				// split text 
				
				messageStrings = wrapText(fontMetrics, tooltipText, splitRule, maxLength); //split the text into a series of strings
				
				// calculate width and height;
				
				leading = fontMetrics.getLeading();
				
				lineHeight = fontMetrics.getHeight() - leading;
				lineSpacing = lineHeight/2 + fontMetrics.getAscent() + leading;
				
				lineHeight = lineSpacing - 4; //padding
				
				lineWidth = fontMetrics.stringWidth(tooltipText);
				
				//edge cases
				
				usedWidth = x - lineWidth/2 + 20;
				if ( usedWidth < 0 ) //too far to the left
					usedWidth = 10;
				if (usedWidth + 124 > width) //too far to the right
					usedWidth = ( width - 130 );
				
				usedHeight = y - (lineHeight/2) + 30;
				if ( usedHeight < 0 ) //too far to the top
					usedHeight = 10;
				if (usedHeight + 20 + (lineHeight * messageStrings.capacity()) > height) //too far to the bottom
					usedHeight = (y - 28 - (lineHeight * messageStrings.capacity())); 
				
				if ((messageStrings.capacity() > 1) || (lineWidth > maxLength)) {
					
					lineWidth = 1; //reset the text width
					
		
					for (int i = 0; i < messageStrings.capacity(); i++) { //find the widest line
					
						int destination = fontMetrics.stringWidth(((String) messageStrings.elementAt(i)));
						if ( destination > lineWidth )
							lineWidth = destination;
						
					}
				} else {
					lineWidth = lineWidth + 4;
				}
				
				g.setColor( new Color( 255, 255, 177) );
				g.fillRoundRect( usedWidth, usedHeight, lineWidth + 4, (lineHeight * messageStrings.capacity()) + 4, 4, 4 ); //tooltip text box
				g.setColor( Color.black ); //tooltip text
				
				for (int i = 0; i < messageStrings.capacity(); i++) { //draw the text onto the text box
				
					g.drawString(((String) messageStrings.elementAt(i)), usedWidth + 3, usedHeight - 2 + lineHeight + (lineHeight * i) );
				}
				
				return true;
			} 
		
		return false;
	}
	
	/**
	 * Returns true when the point lies in the region at x, y. If either size is 32 or less, the
	 * region is a 32 by 32 square.
	 */
	public boolean containsPoint(int mouseX, int mouseY, int x, int y, int size1, int size2) {
		
		Rectangle viewRegion;
		
		if (size1 > 32 && size2 > 32) {
			viewRegion = new Rectangle(x, y, size1, size2);
		} else {
			viewRegion = new Rectangle(x, y, 32, 32);
		}
		
		if (viewRegion.inside(mouseX, mouseY))
		{					
			viewRegion = null;
			return true;
		}
		
		viewRegion = null;
		
		return false;
		
	}
	
	/**
	 * There are two hit rules. If the laid-out region is under 32 on either side, it becomes a 32
	 * by 32 square at its origin, tested against objectX and objectY in pixels. Otherwise mouseX
	 * and mouseY are compared directly with the edge fractions, so they must be in the same units.
	 */
	public boolean isHit(float mouseX, float mouseY, Rectangle vBase, int objectX, int objectY) { 
		
		Rectangle hitRegion = new Rectangle(0, 0, 0, 0);

		hitRegion.x = (int)(vBase.width * left) + vBase.x;
		hitRegion.y = (int)(vBase.height * top) + vBase.y;
		hitRegion.width = (int)(vBase.width * (right - left));
		hitRegion.height = (int)(vBase.height * (bottom - top));
		
		if (hitRegion.width < 32 || hitRegion.height < 32 ) {
			 
			hitRegion.width = 32;
			 hitRegion.height = 32;
			
			if (hitRegion.inside(objectX, objectY))
			{					
				hitRegion = null;
				return true;
			}
			
		} else 
		
			try {
				
				if (right > left && mouseX > left && mouseX < right && mouseY > top && mouseY < bottom) 
				{					
					hitRegion = null;
					return true;
		
				}
		
			} catch (Exception E) {
				E.printStackTrace();
			}		
		
		hitRegion = null;
		return false;
		
	}
	
	/**
	 * Splits the text on splitRule into tooltip lines and returns one String per line.
	 */
	private Vector wrapText( FontMetrics fontMetrics, String text, String splitRule, int maxLength ) {
		
		int index = 0; //current index in the stringVector
		
		final char blankCharacter = '~';
		
		// Capacity starts at 0 and grows by exactly 1 per addElement, so capacity() equals the
		// line count. The tooltip code relies on capacity() rather than size().
		Vector<String> stringVector = new Vector<String>(0, 1); //vector for string storage
		StringTokenizer st = new StringTokenizer(text, splitRule, false);
		
		while (st.hasMoreTokens())  //parse message string for letters and blanks
		{
			String word = st.nextToken(); //parsed word
			
			// A token that is exactly "~" ends the current line, and the next word starts a new
			// one.
			if ( word.equalsIgnoreCase(blankCharacter + "") )
				index = stringVector.capacity(); //start a new line
			else if ( stringVector.capacity() == index ) {
			
					stringVector.addElement(word); //first input
			} else
					if ( fontMetrics.stringWidth((stringVector.elementAt(index) + " " + word)) < maxLength ) {
						
						stringVector.setElementAt((stringVector.elementAt(index)) + " " + word, index);

					} else {
						
						index++;
						stringVector.addElement(word);
					}
		}
		
		return stringVector;
	}
}
