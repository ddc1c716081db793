/*
 * Shows the app's home menu: a six-row list whose row position decides which screen opens or which
 * dialog appears, with an optional ad banner above it. onCreate builds the parallel name and icon
 * lists and the click handler; onResume, on its first call, requests storage or media permissions,
 * and onRequestPermissionsResult sends the user to app settings if any were denied. For file
 * browsing on Android 11 and later the activity checks all-files access, sends the user to the
 * system settings screen when it is missing, and uses the pidioAllPermisos flag to reopen the file
 * list when the user comes back with access granted.
 */
package co.com.CyvaTor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private ListView listview;
    private ArrayList<String> names;
    private ArrayList<Integer> iconos;
    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Stays true until the first onResume of this instance, so the permission check runs once per
     * activity creation rather than every time the screen returns to the foreground.
     */
    boolean primerVez= true;
    /**
     * Set only by the all-files dialog's Ok button just before the settings screen opens; onResume
     * reads and clears it so the file list opens once on the return trip.
     */
    boolean pidioAllPermisos= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Main.muestraDenuncios is a static flag read once here; when it is false no banner is
        // built and the adView field stays null.
        if(Main.muestraDenuncios){
            addView();
        }



        //Creación objeto del la lista
        listview = (ListView) findViewById(R.id.listView);

        //Rellenar el ArrayList
        names = new ArrayList<>();
        // Row order is significant: the click listener picks the action by position, so row 0
        // opens the printer search and row 5 the exit dialog; inserting or moving a row means
        // renumbering those checks.
        names.add("1.) Search Connected USB Printers");
        names.add("2.) Search and Print Text File");
        names.add("3.) Write and Print Text");
        names.add("4.) Print Text Demos");
        names.add("5.) About This Application");
        names.add("6.) Exit App");

        //Agregar los iconos a la viste
        iconos= new ArrayList<>();
        // Must match names entry for entry, since the adapter reads iconos.get(position) for each
        // row counted from names.
        iconos.add(android.R.drawable.ic_menu_search);
        iconos.add(R.mipmap.folder77777);
        iconos.add(android.R.drawable.ic_menu_edit);
        iconos.add(R.mipmap.texto);
        iconos.add(android.R.drawable.ic_menu_info_details);
        iconos.add(android.R.drawable.ic_menu_close_clear_cancel);

        //Creación del ADAPTER
        final MyAdapter adapter = new MyAdapter(this, R.layout.list_item, names, iconos);
        listview.setAdapter(adapter);

        //ESCUCHAR EVENTOS EN EL LISTVIEW
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Separate if blocks rather than else-if, but each position matches exactly one of
                // them; positions outside 0 to 5 do nothing.
                if(position==0){

                    Intent i = new Intent(MainActivity.this, ListDevicesActivity.class);
                    startActivity(i);
                }
                if(position==1){
                    // From Android 11 (API level R) browsing text files across shared storage
                    // needs all-files access, which the user can only grant on a settings screen;
                    // older versions open the file list directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if(Environment.isExternalStorageManager()){
                            Intent i = new Intent(MainActivity.this, ListFilesVentana.class);
                            startActivity(i);
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                    // The flag is set before leaving for settings so that
                                    // onResume, which runs when the user returns, can check access
                                    // again and open the list without a second tap.
                                    pidioAllPermisos =true;
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:co.com.CyvaTor"));
                                    startActivity(intent);
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.setMessage("You need to grant Full File Access permission to view Txt files located throughout the Device's main storage location.");
                            alert.setIcon(android.R.drawable.ic_dialog_info);
                            alert.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                            alert.setTitle("Grant Access Permissions to All Files");
                            alert.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
                            alert.show();
                        }
                    }else{
                        Intent i = new Intent(MainActivity.this, ListFilesVentana.class);
                        startActivity(i);
                    }
                }
                if(position==2){
                    Intent i = new Intent(MainActivity.this, printTextActivity.class);
                    startActivity(i);
                }

                if(position==3){
                    Intent i = new Intent(MainActivity.this, PrintTextExamplesActivity.class);
                    startActivity(i);
                }

                if(position==4){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setMessage("Printer USB OTG" + "\nVersion Name: " + "1.4" + "\n" + "contact@mail.example\n2023");
                    alert.setTitle("Information");
                    alert.show();
                }
                if(position==5){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            // finish closes only this activity; it does not end the process.
                            finish();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setMessage("You want to exit the application?");
                    alert.setTitle("Information");
                    alert.show();
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            permissions = new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so this block performs the first-launch
        // permission request; on API levels 23 and below the request is skipped but primerVez is
        // still cleared.
        if(primerVez){
            if (Build.VERSION.SDK_INT > 23) {
                checkPermissions();
            }
            primerVez=false;
        }

        if (pidioAllPermisos){
            // Cleared before the check so a later resume does not reopen the list; if access is
            // still missing, nothing happens and the user must tap the row again.
            pidioAllPermisos=false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(Environment.isExternalStorageManager()){
                    Intent i = new Intent(MainActivity.this, ListFilesVentana.class);
                    startActivity(i);
                }
            }
        }



    }

    /**
     * Picks the permission set for the running API level, requests only those not yet granted, and
     * returns false when a request was made or true when everything is already held. On API 33
     * (TIRAMISU) and above the three READ_MEDIA permissions are checked, below that
     * WRITE_EXTERNAL_STORAGE; the local array shadows the permissions field, so the field plays no
     * part here.
     */
    private boolean checkPermissions() {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions= new String[] {
                    android.Manifest.permission.READ_MEDIA_AUDIO,
                    android.Manifest.permission.READ_MEDIA_IMAGES,
                    android.Manifest.permission.READ_MEDIA_VIDEO,

            };
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions= (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
        else {
            permissions= new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        List<String> listPermissionsNeeded = new ArrayList<>();

        // Example: on API 33 with only images granted, the list becomes audio and video, and only
        // those two are requested.
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The system answers asynchronously through onRequestPermissionsResult with this same
            // code 100.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
            return false;
        }

        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the answer to request code 100 is handled. The loop stops at the first denied
        // entry, so one non-cancelable dialog appears however many were refused, and its Ok button
        // opens this app's details page in system settings. Example: results granted, denied,
        // denied show the dialog at index 1 and stop.
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    new AlertDialog.Builder(this)
                            .setTitle("Permissions Required")
                                    .setMessage("\n\nPlease Establish Permissions to Use the Application\n\n\n"+
                                            "This App requires storage permissions to be granted to work correctly. Please grant permissions and try using the app again")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            })
                            .show();

                    break;
                }
            }

        }
    }
    /**
     * Returns an array as long as the requested-permissions list, holding each name whose granted
     * flag is set and null in the other slots; for requested A and B with only B granted the
     * result is null, B. Any exception, such as a failed lookup, is printed and leaves the result
     * null.
     */
    protected String[] getPermissionsByPackageName() {
        String packageName = getApplicationContext().getPackageName();
        String[] permissionsByPackageName = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
            permissionsByPackageName = new String[packageInfo.requestedPermissions.length];
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                if ((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    permissionsByPackageName[i] = packageInfo.requestedPermissions[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissionsByPackageName;
    }

    /**
     * Gathers every permission defined on the device by querying each permission group in turn;
     * the null entry appended to the group list makes queryPermissionsByGroup also return
     * permissions that belong to no group. Groups whose lookup throws NameNotFoundException
     * contribute nothing.
     */
    public static List<PermissionInfo> getAllPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PermissionInfo> allPermissions = new ArrayList<>();
        List<PermissionGroupInfo> lstGroups = pm.getAllPermissionGroups(0);
        lstGroups.add(null);
        for (PermissionGroupInfo group : lstGroups) {
            String name = group == null ? null : group.name;
            try {
                List<PermissionInfo> lstPermissions = pm.queryPermissionsByGroup(name, 0);
                allPermissions.addAll(lstPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                // Groups that can't be resolved are skipped.
            }
        }
        return allPermissions;
    }

    /**
     * Builds a standard banner in code, appends it to the lypropaganda LinearLayout and starts
     * loading an ad; it relies on setContentView having run first, since findViewById searches the
     * current layout.
     */
    public void addView(){
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.BANNER);
        LinearLayout sub= (LinearLayout)findViewById(R.id.lypropaganda);
        sub.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

    }

    /**
     * Holds the banner created by addView; it stays null when addView is never called.
     */
    AdView adView;
}
