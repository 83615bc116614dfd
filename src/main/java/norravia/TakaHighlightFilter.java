package norravia;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class TakaHighlightFilter extends RGBImageFilter {

	Color	target;
	int		percent;

	/**
	 * brighter moves toward white, otherwise toward black.
	 */
	public TakaHighlightFilter( boolean brighter, int percent ) {
		this( brighter ? Color.white : Color.black, percent );
	}

	public TakaHighlightFilter( Color color, int percent ) {
		target = color;
		this.percent = percent;
		canFilterIndexColorModel = true;
	}

	int move( int c, int t ) {
		return c + ( t - c ) * percent / 100;
	}

	// Moves red, green and blue toward the target by percent; alpha stays.
	public int filterRGB( int x, int y, int rgb ) {
		int r = move( ( rgb >> 16 ) & 0xff, target.getRed() );
		int g = move( ( rgb >> 8 ) & 0xff, target.getGreen() );
		int b = move( rgb & 0xff, target.getBlue() );
		return ( rgb & 0xff000000 ) | ( r << 16 ) | ( g << 8 ) | b;
	}
}
