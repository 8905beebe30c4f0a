/*
 * Static helpers for a MIDP Graphics context: alpha-aware rectangle fills, one-pixel borders,
 * aligned and outlined text in a shared cached font, per-channel color scaling, short and int
 * array splicing, big-endian reads from byte arrays, and integer sine, cosine and angle lookups.
 * The font and fontHeight fields are shared state written only by setFontSize, which the static
 * initializer calls before angleTable is assigned, so stringWidth and drawOutlinedText find a font
 * from the start. sinPercent, cosPercent and angleFromRatio all read angleTable, which has entries
 * for indexes 0 to 90, by folding any angle into that range.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil
{
	public static Font font;

	public static int fontHeight;

	/**
	 * Read by sinPercent and cosPercent with a quadrant fold and sign, and scanned by
	 * angleFromRatio; indexes 0 to 90 are valid.
	 */
	private static final byte[] angleTable;

	public final static void fillRect( Graphics g, int x, int y, int w, int h, int argb )
	{
		// A fully opaque alpha byte uses the fast native fill; alpha 0 falls through both branches
		// and draws nothing.
		if( ( argb & 0xFF000000 ) == 0xFF000000 )
		{
			g.setColor( argb );
			g.fillRect( x, y, w, h );
		}
		else
		{

			if( ( argb & 0xFF000000 ) != 0 )
			{
				// Other alpha values build a w*h ARGB buffer so drawRGB can blend it, with
				// processAlpha set to true.
				int[] pixels = new int[w * h];
				pixels[0] = argb;
				int len = 1;

				// fill by doubling the already copied part
				while( len < pixels.length )
				{
					// The copied block doubles each pass and is clipped to the tail. Example
					// w*h=5: copy 1 gives 2, copy 2 gives 4, copy 1 fills index 4.
					System.arraycopy( pixels, 0, pixels, len, len + len > pixels.length ? pixels.length - len : len );
					len <<= 1;
				}

				g.drawRGB( pixels, 0, w, x, y, w, h, true );
			}

		}

	}

	public final static void drawBorder( Graphics g, int x, int y, int w, int h, int borderWidth, int borderColor )
	{
		// Four one-pixel strips, each w-1 or h-1 long, so the corners are drawn once.
		GraphicsUtil.fillRect( g, x, y, w - 1, 1, borderColor );
		GraphicsUtil.fillRect( g, x + w - 1, y, 1, h - 1, borderColor );
		GraphicsUtil.fillRect( g, x + 1, y + h - 1, w - 1, 1, borderColor );
		GraphicsUtil.fillRect( g, x, y + 1, 1, h - 1, borderColor );
	}

	public final static void setFontSize( int sizeInPixel )
	{
		// Rebuilds the font only when the requested size differs from the cached one, so repeated
		// calls with one size cost nothing.
		if( font == null || font.getSize() != sizeInPixel )
		{
			font = Font.getFont( 0, 0, sizeInPixel );
			fontHeight = font.getHeight();
		}

	}

	public final static int stringWidth( String text )
	{
		return font.stringWidth( text );
	}

	public final static int measureWidth( short[] text )
	{
		int len = 0;
		for( int i = 0; i < text.length; i++ )
		{
			short ch = text[i];
			// Fixed-width estimate: 12 for values above 0x61, otherwise 6. Example {0x41, 0x62}
			// gives 18.
			if( ch > 0x61 )
			{
				len += 12;
			}
			else
			{
				len += 6;
			}

		}

		return len;
	}

	/**
	 * Copies the half-open range [min, max), and each bad bound throws with the offending value.
	 */
	public final static short[] subArray( short[] source, int min, int max )
	{
		if( min < 0 )
		{
			throw new StringIndexOutOfBoundsException( min );
		}

		if( max > source.length )
		{
			throw new StringIndexOutOfBoundsException( max );
		}

		if( min > max )
		{
			throw new StringIndexOutOfBoundsException( max - min );
		}

		short[] result = new short[max - min];
		System.arraycopy( source, min, result, 0, max - min );
		return result;
	}

	public final static void drawOutlinedText( Graphics g, String text, int textColor, int outerColor, int x,
			int y, int width, int height, int outlineDirections, int alignment )
	{
		if( text == null || text.equals( "" ) )
		{
			return;
		}

		int textWidth = font.stringWidth( text );
		// Bit 0x10 anchors at the top and 0x20 at the bottom, and otherwise the text is centered
		// vertically; 0x4 and 0x8 do the same for left and right.
		int drawY = ( alignment & 0x10 ) != 0 ? y :
				( ( alignment & 0x20 ) != 0 ? y + height - fontHeight : y +
						( height - fontHeight >> 1 ) );
		int mask = outlineDirections;
		int drawX = ( alignment & 0x4 ) != 0 ? x : ( ( alignment & 0x8 ) != 0 ? x + width - textWidth :
				x + ( width - textWidth >> 1 ) );

		if( !text.equals( "" ) )
		{
			g.setFont( font );

			if( mask != 0 )
			{
				g.setColor( outerColor );

				// Low mask bits are consumed first over the 3x3 neighbourhood, row by row, with
				// bit 4 at the center offset. Example 0x145 sets bits 0, 2, 6 and 8, the four
				// diagonal corners.
				for( int dy = drawY - 1; dy <= drawY + 1; dy++ )
				{
					for( int dx = drawX - 1; dx <= drawX + 1; dx++ )
					{
						if( ( mask & 0x1 ) != 0 )
						{
							// Anchor 20 is Graphics.TOP | Graphics.LEFT, matching the top-left
							// coordinates computed above.
							g.drawString( text, dx, dy, 20 );
						}

						mask >>= 1;
					}

				}

			}

			g.setColor( textColor );
			g.drawString( text, drawX, drawY, 20 );
		}

	}

	public final static int scaleColor( int textColor, int alpha )
	{
		// Each RGB channel is multiplied by alpha/256 and the result is forced opaque. Example
		// 0x808080 with alpha 128 gives 0xFF404040. Alpha 256 or above returns the input
		// unchanged, alpha byte included.
		if( alpha < 256 )
		{
			return ( 0xFF000000 | ( textColor & 0xFF ) * alpha >> 8 & 0xFF | ( textColor >> 8 & 0xFF ) * alpha >> 8 << 8 & 0xFF00 | ( textColor >>
					16 & 0xFF ) * alpha >> 8 << 16 & 0xFF0000 );
		}
		else
		{
			return textColor;
		}

	}

	public final static short[] insert( short[] source, int position, int value )
	{
		int len       = source.length;
		short[] result = new short[len + 1];
		System.arraycopy( source, 0, result, 0, position );
		// The int value is truncated to 16 bits.
		result[position] = ( short ) value;
		System.arraycopy( source, position, result, position + 1, len - position );
		return result;
	}

	public final static int[] insertGap( int[] source, int position, int width )
	{
		int len         = source.length;
		int[] result = new int[len + width];
		System.arraycopy( source, 0, result, 0, position );

		// A positive width opens a gap of width zeros at position. A negative width drops -width
		// elements starting at position. Example: length 5, position 1, width -2 copies
		// source[3..4] to result[1..2], giving length 3.
		if( width > 0 )
		{
			System.arraycopy( source, position, result, position + width, len - position );
		}
		else
		{
			System.arraycopy( source, position - width, result, position, len + width - position );
		}

		return result;
	}

	public final static short readShort( byte[] source, int index )
	{
		// Big-endian: source[index] is the high byte.
		return ( short ) ( ( source[index] << 8 & 0xFF00 ) | ( source[index + 1] &
				0xFF ) );
	}

	public final static int readInt( byte[] source, int index )
	{
		// Big-endian 32-bit read; the terms are disjoint bytes, so their OR order does not matter.
		return ( ( source[index] << 24 & 0xFF000000 ) | ( source[index + 3] &
				0xFF ) | ( source[index + 1] << 16 & 0xFF0000 ) | ( source[index + 2] << 8 & 0xFF00 ) );
	}

	public final static int angleFromRatio( int y, int x )
	{
		// A zero y returns 90 and so avoids the division.
		if( y == 0 )
		{
			return 90;
		}

		// Ratio in percent, e.g. x=1, y=2 gives 50. The result is the first index whose entry is
		// at least that, or 90.
		int perc = Math.abs( x ) * 100 / Math.abs( y );

		for( int i = 0; i < 90; i++ )
		{
			if( perc <= angleTable[i] )
			{
				return i;
			}

		}

		return 90;
	}

	public final static int sinPercent( int index )
	{
		// Adding 720 keeps the modulo non-negative for index down to -720. Example: index -30
		// gives 330, which returns -angleTable[30].
		int angle       = ( index + 720 ) % 360;

		if( angle <= 90 )
		{
			return angleTable[angle];
		}

		if( angle <= 180 )
		{
			return angleTable[180 - angle];
		}

		if( angle <= 270 )
		{
			return -angleTable[angle - 180];
		}

		if( angle <= 360 )
		{
			return -angleTable[360 - angle];
		}

		return 0;
	}

	public final static int cosPercent( int index )
	{
		// The same folding as sinPercent, shifted by a quarter turn. Example: index 100 gives
		// angle 100, which returns -angleTable[10].
		int angle = ( index + 720 ) % 360;

		if( angle <= 90 )
		{
			return angleTable[90 - angle];
		}

		if( angle <= 180 )
		{
			return -angleTable[angle - 90];
		}

		if( angle <= 270 )
		{
			return -angleTable[270 - angle];
		}

		if( angle <= 360 )
		{
			return angleTable[angle - 270];
		}

		return 0;
	}

	static
	{
		setFontSize( 8 );
		angleTable = ( new byte[] { 0, 1, 3, 5, 6, 8, 10, 12, 13, 15, 17, 19, 20, 22, 24, 25, 27, 29, 30, 32, 34, 35,
									37, 39, 40, 42, 43, 45, 46, 48, 50, 51, 52, 54, 55, 57, 58, 60, 61, 62, 64, 65, 66,
									68, 69, 70, 71, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89,
									89, 90, 91, 92, 92, 93, 93, 94, 95, 95, 96, 96, 97, 97, 97, 98, 98, 98, 99, 99, 99,
									99, 99, 99, 99, 99, 100 } );
	}

}
