/*
 * Holds a file entry's name, path, extension, directory flag and image id.
 */
package co.com.CyvaTor;

public class FileObject {

	public String name;
	public boolean isDirectory;
	public String path;
	public String ext;
	public int imagen;
	public String gpath;
    
	public FileObject(){}
}
