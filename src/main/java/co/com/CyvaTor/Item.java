/*
 * Mutable record for one list row, with display text, selection and file-path fields, flags for
 * the action icons to show, media and drive flags, and three storage-space counts that default to
 * zero.
 */
package co.com.CyvaTor;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class Item implements Serializable {

	private static final long serialVersionUID = 6L;

	public String titulo;
	public String subTitulo;
	public boolean seleccionado;
	public String codigo;
	public boolean isDirectory;
	public String path;
	public String fileName;
	public int imagen;
	public Drawable icon;
	public boolean showIconDelete;
	public boolean showIconCopy;
	public boolean showIconPaste;
	public boolean showIconRenameFolder;
	public boolean esImagen = false;
	public boolean esVideo = false;
	public long usableSpace = 0;
	public long freeSpace = 0;
	public long space = 0;
	public boolean esUnidad = false;

	public Item(){}
}
