/*
 * A panel that draws up to four text lines on top of either an optional image or a plain
 * background fill, chosen by the graphicable flag.
 */
package norravia;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class TakaGraphicLabel extends Panel {

	String[] text = new String[4];
	boolean graphicable = true;
	Image	img = null;
	int		imgX = 0, imgY = 0;

	public void setText( String labelName ) {
		setText( labelName, 0 );
	}

	/**
	 * idx must be 0 to 3, or the array access throws.
	 */
	public void setText( String labelName, int idx ) {
		text[idx] = labelName;
	}

	String getText() {
		return getText( 0 );
	}

	String getText( int idx ) {
		return text[idx];
	}

	public void setGraphicable( boolean flag ) {
		graphicable = flag;
	}

	public void setImage( Image i, int x, int y ) {
		img = i;
		imgX = x;
		imgY = y;
	}
	
	public void paint( Graphics g ) {
		
		if( graphicable ) {
			if( img != null ) {
				g.drawImage( img, imgX, imgY, this );
			}
		} else {
			g.setColor( getBackground() );
			g.fillRect( 0, 0, getSize().width, getSize().height );
		}

		g.setFont( getFont() );
		g.setColor( getForeground() );
		for(int i=0; i<4; i++) {
			if( text[i] != null && !text[i].isEmpty() ) g.drawString( text[i], 15, 22 + 25 * i );
		}

		// Shares the fourth line's baseline and shows only on panels taller than 100 pixels.
		if( getSize().height > 100 )
			g.drawString( "X", 540, 97 );
	}

	/**
	 * Skipping the default clear keeps old content wherever the image does not cover.
	 */
	public void update( Graphics g ) {
		paint(g);
	}
}
