/*
 * Drives the file browser activity under Robolectric against a small folder tree created under
 * external storage before each test. Helpers tap rows, pick options from each row's spinner and
 * answer dialogs. After any action that lists again, the tests wait until browser.adapter is a new
 * object and then stays unchanged for 300 ms. The expected titles follow Util.listarArchivos: the
 * storage roots first, then, inside a folder, only directories and txt or csv files, sorted
 * without regard to case and with dot-names skipped. Some tests also read or set static fields of
 * Main, such as textoImprimir and origen.
 */
package co.com.CyvaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    /**
     * Printed text is framed with CRLF line ends, while the file's own content keeps its plain \n.
     */
    private static final String CRLF = "\r\n";

    private File docs;
    private ListFilesVentana browser;

    @Before
    public void someFiles() throws Exception {
        // Docs sits directly under external storage, so from the roots it is reached by entering
        // "Internal memory of the phone" and then "Docs".
        docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        assertTrue(new File(docs, "sub").mkdirs());
        assertTrue(new File(docs, "Zeta").mkdirs());
        // Zeta is given a file, so deleting it has to remove a folder that is not empty.
        write(new File(docs, "Zeta/inside.txt"), "x");
        write(new File(docs, "b.txt"), "line1\nline2\n");
        write(new File(docs, "A.csv"), "id;name\n7;bob\n");
        // c.pdf and .hidden.txt are never listed: the first has neither accepted extension and the
        // second starts with a dot.
        write(new File(docs, "c.pdf"), "%PDF");
        write(new File(docs, ".hidden.txt"), "no");
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void openBrowser() {
        browser = Robolectric.buildActivity(ListFilesVentana.class).setup().get();
        // With null as the previous adapter, any non-null adapter counts as the first listing.
        listed(null);
    }

    /** Waits for a new listing, then for the ones it sets off. */
    private void listed(ListViewFiles before) {
        // A listing counts as new only when the adapter object differs from before, so callers
        // must capture browser.adapter before the action that lists again.
        Ui.until("the listing", () -> browser.adapter != null && browser.adapter != before);
        settle();
    }

    /**
     * Waits until no listing lands for 300 ms: one listing can set off another (the search box's
     * watcher lists again when procesar clears it), and none may land in the next test.
     */
    @After
    public void settle() {
        ListViewFiles last;
        do {
            // If no browser was opened, one quiet window passes and the loop ends, so this also
            // works as the @After step for tests that never open it.
            last = browser == null ? null : browser.adapter;
            // quiet is a deadline 300 ms ahead; if the adapter changed within it, the loop starts
            // a fresh window.
            long quiet = System.currentTimeMillis() + 300;
            Ui.until("a quiet moment", () -> System.currentTimeMillis() > quiet);
        } while (browser != null && browser.adapter != last);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Item item : browser.items2) {
            titles.add(item.titulo);
        }
        return titles;
    }

    private int position(String title) {
        int position = titles().indexOf(title);
        assertTrue(title + " is not listed in " + titles(), position >= 0);
        return position;
    }

    private void tap(String title) {
        // The index in browser.items2 is passed as both the ListView position and the id.
        int position = position(title);
        ((ListView) browser.findViewById(R.id.listFiles)).performItemClick(null, position, position);
        // Idling the main looper runs whatever the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters a folder and waits for its listing. */
    private void enter(String title) {
        ListViewFiles before = browser.adapter;
        tap(title);
        listed(before);
    }

    private void back() {
        ListViewFiles before = browser.adapter;
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back at the roots finishes the activity and no listing follows, so none is waited for.
        if (!browser.isFinishing()) {
            listed(before);
        }
    }

    private void openDocs() {
        openBrowser();
        enter("Internal memory of the phone");
        enter("Docs");
    }

    private List<String> offered(String title) {
        // The row is built with getView instead of being taken from the ListView, so its choices
        // can be read even when it is off screen.
        View row = browser.adapter.getView(position(title), null, browser.findViewById(R.id.listFiles));
        Spinner spinner = row.findViewById(R.id.spOptions);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            offered.add((String) spinner.getAdapter().getItem(i));
        }
        return offered;
    }

    /** Picks an option in a row's spinner, as a person does. */
    private void choose(String title, String option) {
        int index = offered(title).indexOf(option);
        // Index 0 holds the blank first entry, as every offered list in these tests shows, so only
        // a later index is a real option.
        assertTrue(option + " is not offered on " + title, index > 0);
        ListView list = browser.findViewById(R.id.listFiles);
        // getChildAt counts only the views on screen, so the list position is shifted by the first
        // visible position.
        View row = list.getChildAt(position(title) - list.getFirstVisiblePosition());
        ((Spinner) row.findViewById(R.id.spOptions)).setSelection(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the latest dialog's text box and presses Ok. */
    private static void answer(String text) {
        Ui.find(Ui.latest().getWindow().getDecorView(), EditText.class, null).setText(text);
        Ui.pressDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static void allFilesAccess(int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE app op for this app's uid through the AppOpsManager
        // shadow.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                RuntimeEnvironment.getApplication().getApplicationInfo().uid, "co.com.CyvaTor", mode);
    }

    @Test
    public void rowTwoAsksForAllFilesAccessThenOpensTheBrowser() {
        ShadowEnvironment.addExternalDir("emulated");
        // With the op errored, tapping the second menu row shows the permission dialog, and its Ok
        // opens the settings page for this package.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        ListView rows = menu.get().findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals("Grant Access Permissions to All Files", shadowOf(Ui.latest()).getTitle().toString());
        Ui.pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:co.com.CyvaTor", settings.getData().toString());

        // Once access is allowed, resuming the menu starts the browser without another tap, and a
        // later tap on the same row starts it directly.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        menu.pause().resume();
        assertEquals(ListFilesVentana.class.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(ListFilesVentana.class.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browsingListsFoldersAndTextFilesSortedAndBackGoesUp() {
        openBrowser();
        assertEquals("Internal memory of the phone", titles().get(0));
        enter("Internal memory of the phone");
        enter("Docs");
        // c.pdf and .hidden.txt are filtered out, and sorting without regard to case puts A.csv
        // before b.txt and sub before Zeta.
        assertEquals(Arrays.asList("A.csv", "b.txt", "sub", "Zeta"), titles());
        View row = browser.adapter.getView(position("b.txt"), null, browser.findViewById(R.id.listFiles));
        // b.txt holds "line1\nline2\n", which is 5 + 1 + 5 + 1 = 12 bytes.
        assertEquals("Size: 12 Bytes", ((TextView) row.findViewById(R.id.lblFileSpace)).getText().toString());

        back();
        assertTrue(titles().contains("Docs"));
        back();
        assertEquals("Internal memory of the phone", titles().get(0));
        // A third back press, made at the roots, leaves the browser instead of listing.
        back();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void openingATextOrCsvFileFramesItForPrinting() {
        openDocs();
        tap("b.txt");
        // The txt content is kept as it is, with three CRLF before it and four after, and the
        // browser then starts ListDevicesActivity.
        assertEquals(CRLF + CRLF + CRLF + "line1\nline2\n" + CRLF + CRLF + CRLF + CRLF, Main.textoImprimir);
        assertEquals(ListDevicesActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        choose("A.csv", "Open");
        // For the csv, each ";" becomes a space and the cells come out padded: "id;name" gives "id
        // name " and "7;bob" gives " 7 bob  ". Each row ends in CRLF, with four CRLF before the
        // table and six more after it.
        assertEquals(CRLF + CRLF + CRLF + CRLF + "id name " + CRLF + " 7 bob  " + CRLF + CRLF + CRLF + CRLF + CRLF + CRLF, Main.textoImprimir);
        assertEquals(ListDevicesActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newFolderIsCreatedAndListedOrRefusedWhereItCannotBe() {
        openBrowser();
        ListViewFiles before = browser.adapter;
        // New Folder at the roots listing creates the folder directly under external storage.
        Ui.press(browser, "New Folder");
        answer("AtTheRoot");
        listed(before);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AtTheRoot").isDirectory());

        enter("Internal memory of the phone");
        enter("Docs");
        before = browser.adapter;
        Ui.press(browser, "New Folder");
        answer("Nuevo");
        listed(before);
        assertTrue(new File(docs, "Nuevo").isDirectory());
        assertTrue(titles().contains("Nuevo"));

        Ui.press(browser, "New Folder");
        answer("Nuevo");
        // A name that already exists in the folder is refused with a message.
        assertEquals("The Folder could not be Created", Ui.latestMessage());

        enter("sub");
        // Deleting sub from disk while it is the folder on screen makes New Folder refuse at once,
        // before any name is asked for.
        assertTrue(new File(docs, "sub").delete());
        Ui.press(browser, "New Folder");
        assertEquals("Can not Create a Folder in this Location", Ui.latestMessage());
    }

    @Test
    public void eachRowOffersWhatItsFlagsAllow() {
        openBrowser();
        // Of the four row flags, the storage roots set only paste, so Copy, Delete and Rename are
        // missing; Open and Share appear on every row checked here.
        assertEquals(Arrays.asList("", "Open", "Paste", "Share"), offered("Internal memory of the phone"));
        enter("Internal memory of the phone");
        enter("Docs");
        // Folders have all four flags, and files lose only Paste, matching the flags that
        // Util.listarArchivos sets.
        assertEquals(Arrays.asList("", "Open", "Copy", "Paste", "Delete", "Rename", "Share"), offered("sub"));
        assertEquals(Arrays.asList("", "Open", "Copy", "Delete", "Rename", "Share"), offered("b.txt"));
    }

    @Test
    public void copyThenPasteCopiesAndPasteOnItselfIsRefused() {
        openDocs();
        choose("sub", "Paste");
        // Paste before any Copy is refused.
        assertEquals("Please Select a File to Copy", Ui.latestMessage());

        choose("b.txt", "Copy");
        ListViewFiles before = browser.adapter;
        choose("sub", "Paste");
        Ui.until("the copy", () -> Ui.shown("File was Copied Correctly"));
        listed(before);
        assertEquals("line1\nline2\n", read(new File(docs, "sub/b.txt")));

        choose("Zeta", "Copy");
        // Pasting a folder into itself is refused.
        choose("Zeta", "Paste");
        assertEquals("Please. Choose Another Folder Location to Copy", Ui.latestMessage());
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void deleteAsksThenRemovesTheWholeFolder() {
        openDocs();
        choose("Zeta", "Delete");
        // The confirmation names the row's full path, which listarArchivos stores in fileName.
        assertEquals("Delete this file?\n(" + browser.items2[position("Zeta")].fileName + ")", Ui.latestMessage());
        ListViewFiles before = browser.adapter;
        Ui.pressDialog(DialogInterface.BUTTON_POSITIVE);
        Ui.until("the delete", () -> Ui.shown("File was Delete Correctly"));
        listed(before);
        assertFalse(new File(docs, "Zeta").exists());
        assertFalse(titles().contains("Zeta"));
    }

    @Test
    public void renameRenamesTheFile() {
        openDocs();
        choose("b.txt", "Rename");
        ListViewFiles before = browser.adapter;
        answer("renamed.txt");
        listed(before);
        assertEquals("line1\nline2\n", read(new File(docs, "renamed.txt")));
        assertEquals(Arrays.asList("A.csv", "renamed.txt", "sub", "Zeta"), titles());

        choose("A.csv", "Rename");
        // An empty new name is refused.
        answer("");
        assertEquals("This File can not be Renamed", Ui.latestMessage());
    }

    @Test
    public void shareOffersTheChooserForAFileAndRefusesAFolder() {
        openDocs();
        choose("b.txt", "Share");
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());

        choose("sub", "Share");
        // A folder cannot be shared, and the refusal comes as a toast rather than a dialog.
        assertEquals("Please Select a Single File", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sync2RefusesAnExistingNameAndPastesIntoItemPaste() throws Exception {
        openDocs();
        // sub already holds a different b.txt, so the copy into it must stop and leave "older" in
        // place.
        write(new File(docs, "sub/b.txt"), "older");
        Main.origen = browser.items2[position("b.txt")];
        Main.destino = browser.items2[position("sub")];
        // Sync2 is run directly on the test thread, with its source and target set through Main's
        // static fields.
        Sync2 copy = new Sync2(browser.adapter);
        copy.op = 1;
        ListViewFiles before = browser.adapter;
        copy.run();
        assertTrue(Ui.shown("Error: There is Already a File with the Same Name"));
        listed(before);
        assertEquals("older", read(new File(docs, "sub/b.txt")));

        Main.origen = browser.items2[position("b.txt")];
        Main.itemPaste = browser.items2[position("Zeta")];
        Sync2 paste = new Sync2(browser.adapter);
        // Main.destino still points at sub, which would refuse the copy, so the file landing in
        // Zeta shows this run takes its target from Main.itemPaste.
        paste.op = 7;
        paste.run();
        assertTrue(Ui.shown("File was Copied Correctly"));
        assertEquals("line1\nline2\n", read(new File(docs, "Zeta/b.txt")));
    }

    @Test
    public void sizesChangeUnitOnlyAboveEachThreshold() {
        openDocs();
        // Each unit is used only above its threshold: 1024 stays Bytes and 1025 gives 1 KBytes.
        // 1048576, which is 1024 × 1024, shows 1024 KBytes, 1048577 shows 1 MBytes, and
        // 1073741825, one byte over 1024³, shows 1 GBytes.
        long[] sizes = {1024, 1025, 1048576, 1048577, 1073741825};
        String[] shown = {"Size: 1024 Bytes", "Size: 1 KBytes", "Size: 1024 KBytes", "Size: 1 MBytes", "Size: 1 GBytes"};
        for (int i = 0; i < sizes.length; i++) {
            Item file = new Item();
            file.titulo = "f";
            file.space = sizes[i];
            // A separate one-item adapter is enough to format a size, and it leaves the browser's
            // own listing untouched.
            View row = new ListViewFiles(browser, new Item[]{file}).getView(0, null, null);
            assertEquals(shown[i], ((TextView) row.findViewById(R.id.lblFileSpace)).getText().toString());
        }
    }
}
