/*
 * Crops a rectangle out of a base image and chains the crop with a highlight filter into an image
 * producer. That producer is kept in a field and read back through getImageProducer. Each
 * constructor builds it at once, and each getHighlight call replaces it.
 */
package norravia;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

public class TakaColorChanger {

	Image baseImage;
	ImageProducer takaImageProducer;

	int		BRIGHTER		=	0x00;
	int		DARKER			=	0x01;
	/**
	 * These are the defaults used by the first constructor and the four-argument getHighlight;
	 * setHighlight changes them but does not rebuild the stored producer.
	 */
	int		hlmode			=	BRIGHTER;
	int		hlpercent		=	50;
	
	public TakaColorChanger( Image image, int x, int y, int w, int h ) {
		baseImage = image;
		getHighlight( x, y, w, h, hlmode, hlpercent );
	}
	
	public TakaColorChanger( Image image, int x, int y, int w, int h, Color color, int percent ) {
		baseImage = image;
		getHighlight( x, y, w, h, color, percent );
	}

	ImageProducer getImageProducer() {
		return takaImageProducer;
	}

	public void setHighlight( int mode, int percent ) {
		hlmode = mode;
		hlpercent = percent;
	}

	Image getHighlight( int x, int y, int w, int h ) {
		return getHighlight( x, y, w, h, hlmode, hlpercent );
	}

	/**
	 * Only a mode equal to BRIGHTER (0) passes true, so DARKER and any other value are handled
	 * alike.
	 */
	Image getHighlight( int x, int y, int w, int h, int mode, int percent ) {
		return getHighlight( x, y, w, h,
							new TakaHighlightFilter( mode==BRIGHTER, percent ) );
	}

	Image getHighlight( int x, int y, int w, int h, Color modeColor, int percent ) {
		return getHighlight( x, y, w, h,
							new TakaHighlightFilter( modeColor, percent ) );
	}

	Image getHighlight( int x, int y, int w, int h, ImageFilter filter ) {
		// The crop runs first, so the highlight filter sees only the w-by-h region, with pixels
		// shifted to start at 0,0.
		ImageFilter cropfilter = new CropImageFilter( x, y, w, h );
		ImageProducer prod = new FilteredImageSource( baseImage.getSource(), cropfilter );
		return makeImage( prod , filter );
	}
	
	Image makeImage( Image orig, ImageFilter filter ) {
		return makeImage( orig.getSource(), filter );
	}
	
	// Only the filtered producer is kept; the returned image is always null.
	Image makeImage( ImageProducer prod, ImageFilter filter ) {
		takaImageProducer = new FilteredImageSource( prod, filter );
		return null;
	}

}
