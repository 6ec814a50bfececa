/*
 * Robolectric tests for the BI log uploader, started through NXBiLogUtil.bilogInit with two URLs,
 * the game id "g7" and "1001". Local GameServers on the two ports decide which URL is reachable,
 * and each sent line arrives prefixed with the game id and "|". Lines not yet sent wait in the
 * SharedPreferences named by UploadLog.TAG, which tests read to see what is still pending. restart
 * clears the static context by reflection so a later init behaves like a new process. A file named
 * use_old_bilog.txt switches to LogService, which holds lines while the screen is off and sends
 * them after unlock.
 */
package com.fennolor.sdk.bilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fennolor.nx.bilogutil.NXBiLogUtil;
import com.fennolor.sdk.bilog.UploadLogLib.LogService;
import com.fennolor.sdk.bilog.UploadLogLib.UploadLog;
import com.fennolor.stubserver.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {
    /**
     * Both URLs point at local ports; each test starts servers on one, both or neither to choose
     * which is reachable.
     */
    private static final String URL_A = "http://127.0.0.1:18081/clientBiLog";
    private static final String URL_B = "http://127.0.0.1:18082/clientBiLog";
    /**
     * Servers started by a test, all stopped in tearDown.
     */
    private final List<GameServer> servers = new ArrayList<GameServer>();
    private Application app;
    private SharedPreferences store;
    private File oldModeFlag;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = app.getSharedPreferences(UploadLog.TAG, 0);
        // Its presence selects the old service-based mode; tearDown deletes it.
        oldModeFlag = new File(app.getExternalFilesDir(null), "use_old_bilog.txt");
        restart();
    }

    @After
    public void tearDown() {
        for (GameServer s : servers) s.stop();
        oldModeFlag.delete();
    }

    /** A new process: UploadLog keeps its context statically and inits only once per process. */
    private static void restart() throws Exception {
        Field f = UploadLog.class.getDeclaredField("mContext");
        f.setAccessible(true);
        f.set(null, null);
    }

    private GameServer server(int port) throws Exception {
        GameServer s = new GameServer(port);
        s.start();
        servers.add(s);
        return s;
    }

    private void init() {
        // "g7" is the prefix every expected line carries.
        NXBiLogUtil.bilogInit(app, URL_A, URL_B, "g7", "1001");
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, draining the main looper each round, then
     * asserts.
     */
    private static void waitFor(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 100 && !c.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(c.call());
    }

    @Test
    public void immediateModeSendsLinesWithGameId() throws Exception {
        final GameServer a = server(18081);
        init();
        UploadLog.getInstance().logMsg("login|1");
        // The two-argument form leaves its first argument out of the sent line, as the expected
        // "g7|pay|2" shows.
        UploadLog.getInstance().logMsg("5", "pay|2");
        waitFor(() -> a.biLogLines().size() == 2);
        assertEquals(Arrays.asList("g7|login|1", "g7|pay|2"), a.biLogLines());
        // Sent lines are removed from the store.
        waitFor(() -> store.getAll().isEmpty());
    }

    @Test
    public void hostComesFromTheUrlsAuthority() throws Exception {
        // logHost keeps only host and port, dropping the path.
        NXBiLogUtil.bilogInit(app, "http://127.0.0.1:18081/bi/v2/clientBiLog", URL_B, "g7", "1001");
        Field host = UploadLog.class.getDeclaredField("logHost");
        host.setAccessible(true);
        assertEquals("127.0.0.1:18081", host.get(UploadLog.getInstance()));
    }

    @Test
    public void deadFirstUrlFallsBackToSecondAndSwaps() throws Exception {
        // Only B is up, so the first line goes there; once A also starts, the next line still goes
        // to B and A gets no request, so B is now tried first.
        final GameServer b = server(18082);
        init();
        UploadLog.getInstance().logMsg("one");
        waitFor(() -> b.biLogLines().size() == 1);
        GameServer a = server(18081);
        UploadLog.getInstance().logMsg("two");
        waitFor(() -> b.biLogLines().size() == 2);
        assertEquals(Arrays.asList("g7|one", "g7|two"), b.biLogLines());
        assertEquals(0, a.requestCount("/clientBiLog"));
    }

    @Test
    public void unsentLineIsKeptAndSentAfterRestart() throws Exception {
        init();
        UploadLog.getInstance().logMsg("kept");
        // With no server the synchronous send fails and the line stays stored as the only value.
        assertFalse(UploadLog.getInstance().syncSendLog());
        assertEquals(Arrays.asList("kept"), new ArrayList<Object>(store.getAll().values()));
        Thread.sleep(200);
        restart();
        final GameServer a = server(18081);
        init();
        // The new init is expected to resend stored lines with no new logMsg.
        waitFor(() -> a.biLogLines().contains("g7|kept") && store.getAll().isEmpty());
    }

    @Test
    public void oldModeServiceSendsStoredLines() throws Exception {
        final GameServer a = server(18081);
        UploadLog log = UploadLog.getInstance();
        // Logged before init and before the flag exists; the final list shows it is never sent.
        log.logMsg("early");
        assertTrue(oldModeFlag.createNewFile());
        // The binder is registered by hand so that bindService from init connects to this service.
        LogService service = Robolectric.setupService(LogService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LogService.class), service.onBind(null));
        init();
        shadowOf(Looper.getMainLooper()).idle();
        // While the screen is off lines are held: three send periods pass with no request.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // An empty line must not be stored, as checked below.
        log.logMsg("");
        log.logMsg("old");
        shadowOf(Looper.getMainLooper()).idleFor(3 * LogService.SEND_PERIOD, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertEquals(0, a.requestCount("/clientBiLog"));
        // Unlocking is expected to resume sending the stored lines.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store.getAll().containsValue(""));
        waitFor(() -> store.getAll().isEmpty());
        assertEquals(Arrays.asList("g7|old"), a.biLogLines());
        log.unInit();
    }
}
