/*
 * Static state shared across screens: the chosen USB interface, the banner switch, and the items
 * the file list uses for copy, paste and delete.
 */
package co.com.CyvaTor;

import android.content.Context;
import android.graphics.Typeface;

public class Main
{
	public static boolean muestraDenuncios=true;
	public static boolean primerVez;
	
	public static Context contexto;
	public static Item current, origen, destino, itemPaste;
	
	public static int finalHeight=0, finalWidth=0;
	
	static DeviceInterface deviceInterface;

	static Typeface fontPanel=null;

	static String textoImprimir = "";
}
