package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import com.google.gson.Gson;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxReflectionHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The host's part of a run: starts the backend stand-in with the given config and A/B files, creates
 * AppActivity through Robolectric, then makes the calls of the calls file as the game's scripts make
 * them through the engine's reflection bridge, one a line: a JSON array of class, static method and
 * the arguments as text. The main looper runs between calls, in step with real time. Run it with
 * mvn -q test -Dtest=Launcher -Dcalls=FILE -Dconfig=FILE -Dabtest=FILE [-Dsettle=ms].
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start(new File(System.getProperty("config")), new File(System.getProperty("abtest")));
        long settle = Long.getLong("settle", 12000);
        Robolectric.buildActivity(AppActivity.class).setup();
        runLooper(settle);
        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath())) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] call = new Gson().fromJson("[" + line + "]", String[].class);
            String[] args = Arrays.copyOfRange(call, 2, call.length);
            System.out.println("call: " + call[0] + "." + call[1] + Arrays.toString(args));
            try {
                System.out.println("  returns: " + Cocos2dxReflectionHelper.callStaticMethod(call[0], call[1], args));
            } catch (Exception e) {
                System.out.println("  fails: " + (e.getCause() != null ? e.getCause() : e));
            }
            runLooper(300);
        }
        runLooper(settle);
        System.out.println("backend received:");
        for (String[] request : backend.received) {
            System.out.println("  " + request[0] + " " + request[1]);
        }
        backend.stop();
    }

    private static void runLooper(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
