/*
 * Plain row model with an icon id, title, reference, subtitle and an extension that defaults to
 * empty.
 */
package co.com.CyvaTor;

import java.io.Serializable;

public class ItemListView implements Serializable {

	private static final long serialVersionUID = 6L;

	public int icono;
	public String titulo;  
	public String referencia;
	public String subTitulo;
	public String extension = "";
	
	public ItemListView(){}
}
