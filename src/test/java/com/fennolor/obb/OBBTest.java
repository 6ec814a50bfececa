/*
 * Robolectric tests for OBB, which finds, checks and unpacks the Google Play main expansion file
 * named by the app's version code. Each test gets a temporary destination, a set amount of free
 * storage through ShadowStatFs, and an OBB already initialised with that destination. Tests build
 * the obb as a zip, start OBB's background work, and wait for its result lines under the
 * OBB_PROCESS log tag, draining the main looper so onPostExecute can run. Extraction flattens
 * entries into dest/package and records the version in lock.txt, which later decides whether
 * copying is needed.
 */
package com.fennolor.obb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OBBTest {
    /**
     * Each test gets its own temporary folder, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    private OBB obb;
    private File dest;
    private File obbFile;
    /**
     * Current version code; it names the obb file and is what lock.txt must hold.
     */
    private int version;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Free space is registered before InitObbFile runs, since that call checks it.
        setFreeBlocks(200000); // 4 KB blocks: about 800 MB
        dest = tmp.newFolder("dest");
        obb = new OBB(activity);
        obb.InitObbFile("key", dest.getPath());
        version = Utils.getCurVersionCode(activity);
        obbFile = obbOf(version);
    }

    /**
     * Registers the same count as total, free and available blocks for the external storage path.
     */
    private static void setFreeBlocks(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), blocks, blocks, blocks);
    }

    /**
     * Main expansion file path for version v, named the way the downloader library names it.
     */
    private File obbOf(int v) {
        return new File(Helpers.generateSaveFileName(activity, Helpers.getExpansionAPKFileName(activity, true, v)));
    }

    /**
     * Writes name/text pairs as STORED entries, which need size and CRC set before putNextEntry;
     * stored bytes also leave each text findable in the raw file, which the corruption test relies
     * on.
     */
    private void writeObb(String... nameText) throws IOException {
        obbFile.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obbFile));
        for (int i = 0; i < nameText.length; i += 2) {
            byte[] data = nameText[i + 1].getBytes("UTF-8");
            ZipEntry e = new ZipEntry(nameText[i]);
            e.setMethod(ZipEntry.STORED);
            e.setSize(data.length);
            CRC32 crc = new CRC32();
            crc.update(data);
            e.setCrc(crc.getValue());
            zip.putNextEntry(e);
            zip.write(data);
            zip.closeEntry();
        }
        zip.close();
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * True when any OBB_PROCESS log line contains the text.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OBB_PROCESS")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 s, draining the main looper each round; fails if
     * the text never appears.
     */
    private static void waitForLog(String text) throws InterruptedException {
        for (int i = 0; i < 400 && !logged(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("OBB never logged: " + text, logged(text));
    }

    /**
     * Drains the main looper, then requires the latest dialog to exist and be showing.
     */
    private static AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void initObbFileRemovesPreviousVersionOrWarnsOnLowSpace() throws Exception {
        // With ample space the previous version's file is removed and no dialog appears.
        File old = obbOf(version - 1);
        write(old, "old");
        obb.InitObbFile("key", dest.getPath());
        assertFalse(old.exists());
        assertNull(ShadowAlertDialog.getLatestDialog());

        write(old, "old");
        // 1000 blocks is about 4 MB: now a dialog appears and the old file is left alone.
        setFreeBlocks(1000);
        obb.InitObbFile("key", dest.getPath());
        shownDialog();
        assertTrue(old.exists());
    }

    @Test
    public void deliveredNeedsTheFileAndLockTxtSkipsTheCopy() throws Exception {
        // Delivered only once the current version's file exists.
        assertFalse(obb.expansionFilesDelivered());
        writeObb("main/a.txt", "alpha");
        assertTrue(obb.expansionFilesDelivered());

        // Copying is skipped only when lock.txt holds exactly the current version; missing,
        // non-numeric or other values all mean copy.
        File lock = new File(dest, "package/lock.txt");
        assertTrue(obb.shouldCopyFile());
        write(lock, "x");
        assertTrue(obb.shouldCopyFile());
        write(lock, Integer.toString(version + 1));
        assertTrue(obb.shouldCopyFile());
        write(lock, Integer.toString(version));
        assertFalse(obb.shouldCopyFile());
    }

    @Test
    public void downloadWithFilePresentValidatesThenExtracts() throws Exception {
        // a, b and c land flat in package whatever their folder, and main/../evil.txt must not
        // escape into dest.
        writeObb("main/a.txt", "alpha", "data/b.bin", "beta", "c.txt", "gamma", "main/../evil.txt", "evil");
        obb.downLoadObbFromGoogle();
        waitForLog("UncompressXAPKZipFile! onPostExecute:true");
        assertEquals("alpha", read(new File(dest, "package/a.txt")));
        assertEquals("beta", read(new File(dest, "package/b.bin")));
        assertEquals("gamma", read(new File(dest, "package/c.txt")));
        assertFalse(new File(dest, "evil.txt").exists());
        // After extraction lock.txt holds the version and the obb's folder is gone.
        assertEquals(Integer.toString(version), read(new File(dest, "package/lock.txt")));
        assertFalse(obbFile.getParentFile().exists());

        File dest2 = tmp.newFolder("dest2");
        // A second destination without lock.txt, so this run starts from scratch.
        obb.InitObbFile("key", dest2.getPath());
        writeObb("main/a.txt", "alpha", "main/b.txt", "beta");
        byte[] zip = Files.readAllBytes(obbFile.toPath());
        // "beta" sits in the file as raw bytes, so changing its first byte breaks that entry's
        // CRC.
        int at = new String(zip, "ISO-8859-1").indexOf("beta");
        zip[at] = 'B';
        Files.write(obbFile.toPath(), zip);
        obb.downLoadObbFromGoogle();
        waitForLog("validateXAPKZipFiles! onPostExecute:false");
        // Failed validation extracts nothing and keeps the obb.
        assertFalse(new File(dest2, "package").exists());
        assertTrue(obbFile.exists());
    }

    @Test
    public void checkOnlyNoNetworkAndAlarmReceiver() throws Exception {
        writeObb("main/a.txt", "alpha");
        // With true, validation runs alone: it passes, nothing is extracted and the file stays.
        obb.validateXAPKZipFiles(true);
        waitForLog("validateXAPKZipFiles! onPostExecute:true");
        assertFalse(logged("UncompressXAPKZipFile"));
        assertTrue(obbFile.exists());

        obbFile.delete();
        // No file and no active network: a dialog is shown and no download service is started.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        obb.downLoadObbFromGoogle();
        shownDialog();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The receiver is expected to start GooglePlayDownloadService with a pending intent
        // wrapping the alarm intent it received.
        Intent alarm = new Intent("downloader.alarm");
        new GooglePlayAlarmReceiver().onReceive(activity, alarm);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GooglePlayDownloadService.class.getName(), started.getComponent().getClassName());
        PendingIntent pi = started.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
        assertTrue(alarm.filterEquals(shadowOf(pi).getSavedIntent()));
    }
}
