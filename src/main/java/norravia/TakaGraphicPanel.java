package norravia;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class TakaGraphicPanel extends Panel {

	Image	img = null;

	public void setImage( Image i ) {
		img = i;
	}

	public void paint( Graphics g ) {
		if( img != null ) g.drawImage( img, 0, 0, this );
	}

	/**
	 * Skips the default clear, so the frames do not flicker.
	 */
	public void update( Graphics g ) {
		paint(g);
	}
}
