/*
 * Static helpers for an Android app: decimal-string rounding, a timestamp id, an app folder on
 * external storage with a SQLite coordinates table inside it, video thumbnails, file copy and
 * delete, storage discovery, and simple alert dialogs. The largest path is listarArchivos, which
 * either lists storage roots (the default external storage plus USB mounts from getStorageList) or
 * one folder's entries. It fills the caller's Item list and returns a parallel FileObject list,
 * and it posts title and search-adapter updates through runOnUiThread. The static datos and texto
 * fields are written only by that posted task, so every listing call reuses them.
 */
package co.com.CyvaTor;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class Util {

	/**
	 * Rounds a plain decimal string by adding 5 one place past the kept digits and cutting off the
	 * rest. For example, "2.345" with 2 decimals gives 2.345 + 0.005 = "2.350", which becomes
	 * "2.35"; "1.5" with 0 decimals gives "2.0", which becomes "2". A string with no dot, or with
	 * at most numdecimales digits after it, is returned unchanged.
	 */
	public static String Redondear(String Num, int numdecimales) {
		if (Num.indexOf(".") == -1) {
			return Num;
		}

		if (Num.length() - (Num.indexOf(".") + 1) <= numdecimales) {
			return Num;
		} else {
			String numdecimal = "0.";
			for (int i = 0; i < numdecimales; i++) {
				numdecimal = numdecimal.concat("0");
			}

			numdecimal = numdecimal.concat("5");

			// BigDecimal keeps the sum exact, and toPlainString avoids exponent notation, so
			// counting characters after the dot gives the scale.
			String numres = new BigDecimal(Num).add(new BigDecimal(numdecimal)).toPlainString();
			if (numres.length() - (numres.indexOf(".") + 1) <= numdecimales) {
				return numres;
			} else {
				// With zero decimals the dot itself is dropped; otherwise the cut keeps the dot
				// plus numdecimales digits.
				if (numdecimales == 0) {
					String cadena = numres.substring(0, numres.indexOf("."));
					return cadena;
				} else {
					String cadena = numres.substring(0, numres.indexOf(".") + 1 + numdecimales);
					return cadena;
				}
			}

		}

	}
	
	/**
	 * Scratch state for the breadcrumb title built in listarArchivos; it is shared by all calls
	 * rather than being local.
	 */
	static String datos[], texto;

	/**
	 * Returns the "aceleration" folder under external storage, creating it and any missing parents
	 * first, so callers such as crearTablaCoordenadas can put files in it.
	 */
	public static File DirApp() {
		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/aceleration");
		
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	/**
	 * Like DirApp but uses mkdir, which creates only the last level, and returns nothing.
	 */
	public static void createFolder() {
		File folder = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/aceleration");
		
		if (!folder.exists()) {
			folder.mkdir();
		}
	}	

	/**
	 * Opens or creates Database.db in the app folder and makes sure the Coordenadas table exists;
	 * returns false if anything throws, true otherwise, and closes the database on both paths.
	 */
	public static boolean crearTablaCoordenadas() {
		boolean estado = true;
		SQLiteDatabase db = null;
		try {
			File dbfile = new File(DirApp(), "Database.db");
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			String sql1 = "\tCREATE TABLE IF NOT EXISTS Coordenadas (latitud float ,longitud float , tiempo BIGINT, fecha varchar(25) )";
			db.execSQL(sql1);

		} catch (Exception e) {
			estado = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return estado;
	}
	
	public static void guardarDatos(Vector<Double> listData){
	}

	/**
	 * The id is 14 digits of local time, day first (e.g. 05032024143000), so string order does not
	 * follow time order across days or months.
	 */
	public static String ObtenerFechaId() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmmss");
		return formatter.format(date);
	}

	
	/**
	 * Same rounding as Redondear, but the result is also right-padded with zeros up to
	 * numdecimales digits, e.g. "2.3" with 2 gives "2.30". A string with no dot is still returned
	 * as is, without padding.
	 */
	public static String RedondearFit(String Num, int numdecimales) {
		int numChar = 0;
		if (Num.indexOf(".") == -1) {
			return Num;
		}

		if (Num.length() - (Num.indexOf(".") + 1) <= numdecimales) {
			numChar = numdecimales - (Num.length() - (Num.indexOf(".") + 1));
			if (numChar > 0) {
				for (int i = 0; i < numChar; i++) {
					Num = Num + "0";
				}
			}
			return Num;

		} else {
			String numdecimal = "0.";
			for (int i = 0; i < numdecimales; i++) {
				numdecimal = numdecimal.concat("0");
			}

			numdecimal = numdecimal.concat("5");

			String numres = new BigDecimal(Num).add(new BigDecimal(numdecimal)).toPlainString();
			if (numres.length() - (numres.indexOf(".") + 1) <= numdecimales) {
				numChar = numdecimales
						- (numres.length() - (numres.indexOf(".") + 1));
				if (numChar > 0) {
					for (int i = 0; i < numChar; i++) {
						numres = numres + "0";
					}
				}
				return numres;
			} else {
				if (numdecimales == 0) {
					String cadena = numres.substring(0, numres.indexOf("."));
					return cadena;
				} else {
					String cadena = numres.substring(0, numres.indexOf(".")
							+ 1 + numdecimales);
					return cadena;
				}
			}
		}
	}

	/**
	 * Looks up the MediaStore video row whose _data column equals filePath and asks for its micro
	 * thumbnail. If several rows match, the last row's id wins because the loop overwrites id each
	 * time. The query uses the context's resolver, while the thumbnail call uses the cr argument.
	 * Returns null when the cursor is null or empty.
	 */
	public static Bitmap getVideoThumbnail(Context context, ContentResolver cr, String filePath) {

		ContentResolver crThumb = context.getContentResolver();
		int id = 0;
		String[] projection = new String[] { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID, };

		String selection = null;

		String arg = "_data" + " = ?";

		selection = arg;
		String[] selectionArgs = new String[] { filePath };
		String sortOrder = null;

		Cursor c = crThumb.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, selection, selectionArgs, sortOrder);
		if ((null != c) && (c.getCount() != 0)) {

			if (c.moveToFirst()) {
				int idCol = c.getColumnIndex(MediaStore.Video.Media._ID);
				int dataCol = c.getColumnIndex(MediaStore.Video.Media.DATA);
				do {
					id = c.getInt(idCol);
					String fileFullPath = c.getString(dataCol);
					System.out.println(id + " " + fileFullPath);
				} while (c.moveToNext());
			}
			c.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// ARGB_8888 without dithering keeps the full colour depth for the decoded thumbnail.
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			return MediaStore.Video.Thumbnails.getThumbnail(cr, id,
					MediaStore.Video.Thumbnails.MICRO_KIND, options);
		} else {
			if (c != null) c.close();
			return null;
		}

	}

	/**
	 * Builds the micro-size thumbnail straight from the file path through ThumbnailUtils, without
	 * a MediaStore lookup.
	 */
	public static Bitmap getVideoThumbnail(String m3uPath) {
		return ThumbnailUtils.createVideoThumbnail(m3uPath,
				MediaStore.Video.Thumbnails.MICRO_KIND);
	}

	/**
	 * Shows a dialog that cannot be dismissed by back or an outside tap; only the Ok button, which
	 * cancels it, closes it.
	 */
	public static void MostrarAlertDialog(Context context, String mensaje) {
		AlertDialog alertDialog;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.cancel();

							}
						});
		alertDialog = alertDialogBuilder.create();
		alertDialog.setMessage(mensaje);
		alertDialog.show();
	}

	/**
	 * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz". With no dot, lastIndexOf
	 * gives -1, so the whole name is returned.
	 */
	public static String getFileExt(String filename) {
		return filename.substring((filename.lastIndexOf(".") + 1),
				filename.length());
	}

	/**
	 * Recursively mirrors a file or folder tree. Folders are created with mkdir, so the target's
	 * parent must already exist for the top call. Files are copied through FileChannel.transferTo,
	 * and an existing target file is overwritten.
	 */
	public static void copyDirectoryOneLocationToAnotherLocation(
			File sourceLocation, File targetLocation) throws IOException {

		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}
			String[] children = sourceLocation.list();

			for (int i = 0; i < sourceLocation.listFiles().length; i++) {

				copyDirectoryOneLocationToAnotherLocation(new File(
						sourceLocation, children[i]), new File(targetLocation,
						children[i]));
			}
		} else {

			// Both streams are closed even when the copy fails.
			try (FileInputStream in = new FileInputStream(sourceLocation);
					FileOutputStream out = new FileOutputStream(targetLocation)) {
				FileChannel inChannel = in.getChannel();
				FileChannel outChannel = out.getChannel();
				inChannel.transferTo(0, inChannel.size(), outChannel);
			}
		}
	}

	/**
	 * Deletes depth-first, because File.delete fails on a directory that still has children.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteRecursive(child);
			}
		}
		fileOrDirectory.delete();

	}

	/**
	 * option 0 lists storage roots; any other value lists the entries of path that match the
	 * search box. Each listed entry adds one Item to fileList and one FileObject to the returned
	 * vector, in the same order, so an index into one matches the other.
	 */
	public static Vector<FileObject> listarArchivos(final int option,
			final String path, final String search, 
			final Vector<Item> fileList, final ListFilesVentana contexto, 
			final EditText txtTitulo, final HorizontalScrollView scroll,
			final AutoCompleteTextView txtSearch) {


		Vector<FileObject> fileObjectList = new Vector<FileObject>();
		final ArrayList<String> name = new ArrayList<String>();

		if (option == 0) {

			File root1 = new File(Environment.getExternalStorageDirectory(),
					"/");
			if (root1.exists()) {

				FileObject fileObj1 = new FileObject();
				fileObj1.name = root1.getAbsolutePath();
				fileObjectList.add(fileObj1);

				Item fileInfo = new Item();
				// Root entries are flagged esUnidad, allow paste only, and show usable and free
				// space instead of a size.
				fileInfo.titulo = "Internal memory of the phone";
				fileInfo.usableSpace = root1.getUsableSpace();
				fileInfo.freeSpace = root1.getFreeSpace();
				fileInfo.space = 0L;
				fileInfo.isDirectory = true;
				fileInfo.imagen = R.mipmap.file;
				fileInfo.showIconCopy = false;
				fileInfo.showIconPaste = true;
				fileInfo.showIconDelete = false;
				fileInfo.showIconRenameFolder = false;
				fileInfo.fileName = fileObj1.name;
				fileInfo.esUnidad = true;
				fileList.add(fileInfo);
				name.add(fileInfo.titulo);

			}

			int contUSB = 0;
			// Only StorageInfo paths containing "usb" or "USB" become extra roots, numbered USB1,
			// USB2 in the order getStorageList returns them.
			List<StorageInfo> storage = getStorageList(contexto);
			for (StorageInfo storageInfo : storage) {
				if (storageInfo.path.contains("usb")
						|| storageInfo.path.contains("USB")) {
					File root = new File(storageInfo.path, "/");
					if (root.exists()) {

						contUSB++;

						FileObject fileObj = new FileObject();
						fileObj.name = root.getAbsolutePath();
						fileObjectList.add(fileObj);

						Item fileInfo = new Item();
						fileInfo.titulo = "  USB" + contUSB;
						fileInfo.usableSpace = root.getUsableSpace();
						fileInfo.freeSpace = root.getFreeSpace();
						fileInfo.space = 0L;
						fileInfo.isDirectory = true;
						fileInfo.imagen = R.mipmap.file;
						fileInfo.showIconCopy = false;
						fileInfo.showIconPaste = true;
						fileInfo.showIconDelete = false;
						fileInfo.showIconRenameFolder = false;
						fileInfo.fileName = fileObj.name;
						fileInfo.esUnidad = true;
						fileList.add(fileInfo);
						name.add(fileInfo.titulo);

					}


				}
			}
			// Widget changes must run on the UI thread; name is final and fully built before this
			// task is posted.
			contexto.runOnUiThread(new Runnable() {
				public void run() {
					txtTitulo.setText(" -----> Search List of Files in Memory <----- ");
					scroll.fullScroll(View.FOCUS_RIGHT);
					txtSearch.setAdapter(new ArrayAdapter<String>(contexto,
							R.layout.list_item_file2, name
									.toArray(new String[name.size()])));
				}

			});
		} else {

			File root = new File(path);
			root.canRead();

			final String fileNameList[] = root.list();

			if (fileNameList != null) {
				
				contexto.runOnUiThread(new Runnable() {
					public void run() {

						// Builds a breadcrumb from the path. For "/storage/emulated/0" the split
						// gives "", "storage", "emulated", "0"; the empty first part is skipped,
						// so the title becomes " >> storage >> emulated >> 0".
						datos = path.split("/");

						texto = "";

						for (int i = 0; i < datos.length; i++) {
							if (!datos[i].equals("")) {
								if (i == 0) {
									texto = datos[i];
								} else {
									texto = texto + " >> " + datos[i];
								}
							}
						}

						txtTitulo.setText(texto);

						scroll.smoothScrollTo(scroll.getWidth(), 0);

						txtSearch.setAdapter(new ArrayAdapter<String>(
								contexto, R.layout.list_item_file2,
								fileNameList));
					}
				});

				// Case-insensitive sort so the listing order ignores letter case.
				Arrays.sort(fileNameList, 0, fileNameList.length,
						String.CASE_INSENSITIVE_ORDER);

				for (String fileName : fileNameList) {
					// Names starting with a dot are skipped.
					if (!fileName.startsWith(".")) {

						// Four upper- and lower-case pairings of name and search text; together
						// they make a case-insensitive substring test, and an empty search text
						// matches every name.
						if ((fileName.toString().toUpperCase()
								.contains(txtSearch.getText().toString()
										.toLowerCase())
								|| (fileName.toString().toUpperCase()
										.contains(txtSearch.getText()
												.toString()
												.toUpperCase())
										|| (fileName.toString()
												.toLowerCase()
												.contains(txtSearch
														.getText()
														.toString()
														.toLowerCase()) || fileName
												.toString()
												.toLowerCase()
												.contains(txtSearch.getText().toString().toUpperCase()))))) {

							FileObject fileObj = new FileObject();
							fileObj.name = fileName;

							String path2 = "";

							// Avoids a doubled separator when path already ends with one.
							if (path.endsWith(File.separator)) {
								path2 = path + fileObj.name;
							} else {
								path2 = path + File.separator
										+ fileObj.name;
							}

							Item fileInfo = new Item();

							fileInfo.titulo = fileName;

							File f = new File(path2);

							// Folders get size 0 and may take a paste; files report their length
							// and may not.
							if (f.isDirectory()) {
								fileInfo.space = 0L;
							} else {
								fileInfo.space = f.length();
							}

							File childFile = new File(path2);
							if (childFile.isDirectory()) {
								fileObj.isDirectory = true;
								fileInfo.showIconCopy = true;
								fileInfo.showIconPaste = true;
								fileInfo.showIconDelete = true;
								fileInfo.showIconRenameFolder = true;
							} else {
								fileObj.isDirectory = false;
								fileInfo.showIconCopy = true;
								fileInfo.showIconPaste = false;
								fileInfo.showIconDelete = true;
								fileInfo.showIconRenameFolder = true;
							}

							fileObj.path = path;

							fileInfo.path = path;
							fileInfo.fileName = path2;
							fileInfo.isDirectory = fileObj.isDirectory;

							if (path2.endsWith(".apk")
									|| path2.endsWith(".APK")) {
								fileInfo.imagen = R.mipmap.file;
							}

							if (path2.endsWith(".wav")
									|| path2.endsWith(".WAV")) {
								fileInfo.imagen = R.mipmap.file;
							}

							if (path2.endsWith(".wma")
									|| path2.endsWith(".WMA")) {
								fileInfo.imagen = R.mipmap.file;
							}

							if (path2.endsWith(".mp3")
									|| path2.endsWith(".MP3")) {
								fileInfo.imagen = R.mipmap.file;
							}

							if (path2.endsWith(".amr")
									|| path2.endsWith(".AMR")) {
								fileInfo.imagen = R.mipmap.file;
							}

							if (path2.endsWith(".mp4")
									|| path2.endsWith(".MP4")) {

								fileInfo.imagen = R.mipmap.file;
								fileInfo.esVideo = true;

							}

							if (path2.endsWith(".ogg")
									|| path2.endsWith(".OGG")) {
								fileInfo.imagen = R.mipmap.file;
							}

							if (path2.endsWith(".png")
									|| path2.endsWith(".PNG")) {
								fileInfo.esImagen = true;
							}

							if (path2.endsWith(".jpg")
									|| path2.endsWith(".JPG")) {
								fileInfo.esImagen = true;
							}

							if (path2.endsWith(".html")
									|| path2.endsWith(".HTML")) {
								fileInfo.imagen = R.mipmap.file;
							}
							if (path2.endsWith(".htm")
									|| path2.endsWith(".HTM")) {
								fileInfo.imagen = R.mipmap.file;
							}

							// Only .txt gets its own icon; .txt and .csv also record ext on the
							// FileObject.
							if (path2.endsWith(".txt")
									|| path2.endsWith(".TXT")) {
								fileInfo.imagen = R.mipmap.filegrsi;
								fileObj.ext = ".txt";
							}

							if (path2.endsWith(".csv")
									|| path2.endsWith(".CSV")) {
								fileInfo.imagen = R.mipmap.file;
								fileObj.ext = ".csv";
							}
							
							if (path2.endsWith(".db")
									|| path2.endsWith(".DB")) {
								fileInfo.imagen = R.mipmap.file;
							}

							if (path2.endsWith(".3gp")
									|| path2.endsWith(".3GP")) {

								fileInfo.imagen = R.mipmap.file;
								fileInfo.esVideo = true;

							}

							// Only folders and text/csv files are listed
							if (f.isDirectory() || path2.endsWith(".txt") || path2.endsWith(".TXT") || path2.endsWith(".csv") || path2.endsWith(".CSV")) {
								fileList.add(fileInfo);
								fileObjectList.add(fileObj);
							}

						} else {
							continue;
						}

					} else {
						continue;
					}
				}

			}

		}

		return fileObjectList;
	}

	/**
	 * One storage location found by getStorageList; number counts removable locations from 1 and
	 * is -1 for non-removable default storage.
	 */
	public static class StorageInfo {

		public final String path;
		public final boolean readonly;
		public final boolean removable;
		public final int number;

		StorageInfo(String path, boolean readonly, boolean removable,
				int number) {
			this.path = path;
			this.readonly = readonly;
			this.removable = removable;
			this.number = number;
		}

		/**
		 * Non-removable storage is "Internal Memory Card"; removable storage is "Memory Card", or
		 * "Memory Card N" when number is above 1. " (Read only)" is appended when readonly is set.
		 */
		public String getDisplayName() {
			StringBuilder res = new StringBuilder();
			if (!removable)
				res.append("Internal Memory Card");
			else if (number > 1)
				res.append("Memory Card " + number);
			else
				res.append("Memory Card");
			if (readonly)
				res.append(" (Read only)");
			return res.toString();
		}
	}

	// Default external storage plus USB mounts found in /proc/mounts
	public static List<StorageInfo> getStorageList(Context context) {

		// The default storage is added first, and only if it is mounted read-write or read-only.
		// If it is removable it takes number 1, so the first USB mount becomes 2; otherwise the
		// first USB mount is 1.
		List<StorageInfo> list = new ArrayList<StorageInfo>();
		String def_path = Environment.getExternalStorageDirectory().getPath();
		boolean def_path_removable = Environment
				.isExternalStorageRemovable();
		String def_path_state = Environment.getExternalStorageState();
		boolean def_path_available = def_path_state
				.equals(Environment.MEDIA_MOUNTED)
				|| def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		boolean def_path_readonly = Environment
				.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED_READ_ONLY);

		// Mount points already added; this stops the default path or a repeated /proc/mounts line
		// from appearing twice.
		HashSet<String> paths = new HashSet<String>();
		int cur_removable_number = 1;

		if (def_path_available) {
			paths.add(def_path);
			list.add(0, new StorageInfo(def_path, def_path_readonly,
					def_path_removable, def_path_removable ? cur_removable_number++ : -1));
		}

		BufferedReader buf_reader = null;
		try {
			buf_reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			// Each /proc/mounts line is "device mountpoint fstype options ..."; the tokens are
			// read in that order, and the comma-separated options show read-only mounts as "ro".
			while ((line = buf_reader.readLine()) != null) {
				if (line.contains("usb")) {
					StringTokenizer tokens = new StringTokenizer(line, " ");
					String unused = tokens.nextToken(); //device
					String mount_point = tokens.nextToken(); //mount point
					// A mount point already listed is not added again.
					if (paths.contains(mount_point)) continue;
					unused = tokens.nextToken(); //file system
					List<String> flags = Arrays.asList(tokens.nextToken().split(",")); //flags
					boolean readonly = flags.contains("ro");

					// Secure, asec, obb, device-mapper and tmpfs mounts are skipped even when the
					// line mentions usb.
					if (line.contains("/mnt/secure") 
						|| (line.contains("/mnt/asec")) 
						|| (line.contains("/mnt/obb"))
						|| (line.contains("/dev/mapper"))
						|| line.contains("tmpfs")) {
						continue;
					}

					paths.add(mount_point);
					list.add(new StorageInfo(mount_point, readonly, true,
							cur_removable_number++));

				}
			}

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();	
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (buf_reader != null) {
				try {
					buf_reader.close();
				} catch (IOException ex) {
				}
			}
		}
		return list;
	}

	/**
	 * Like MostrarAlertDialog, but with the title "Message". The window feature is requested
	 * before show, since features must be set before the dialog's content is created.
	 */
	public static void MostrarAlertDialog2(Context context, String mensaje) {
		AlertDialog alertDialog;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setCancelable(false).setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});
		alertDialog = alertDialogBuilder.create();
		alertDialog.setMessage(mensaje);
		alertDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		alertDialog.setTitle("Message");
		alertDialog.show();
	}
	
	/**
	 * Builds the same dialog as MostrarAlertDialog2: not cancelable, an Ok button, the title
	 * "Message", and the left-icon feature.
	 */
	public static void MostrarAlertDialog4(Context context, String mensaje) {
		AlertDialog alertDialog;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setCancelable(false).setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});
		alertDialog = alertDialogBuilder.create();
		alertDialog.setMessage(mensaje);
		alertDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		alertDialog.setTitle("Message");
		alertDialog.show();
	}

}
