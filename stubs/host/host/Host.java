package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.lannedor.radioonline.receiver.MediaPlayerService;
import com.lannedor.radioonline.utils.RequestUrlConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import directory.DirectoryServer;

/**
 * Stand-in for the host's part of an Android device, under Robolectric: the network that reaches
 * the station directory (its stand-in, on this machine) and the media stack that plays streams.
 */
public class Host {

    private static DirectoryServer directory;
    private static MediaPlayer player;
    /** A live stream has no end: an hour is more than any run plays. */
    private static final int LIVE = 3600000;
    private static int directoryPort;

    /**
     * Starts the directory stand-in, once per class loader, and points the app at it through the
     * settings RequestUrlConstant reads; to run before the app's first request.
     */
    public static synchronized DirectoryServer startDirectory() throws IOException {
        if (directory == null) {
            directory = new DirectoryServer(directoryPort);
            directory.key = RequestUrlConstant.api_key;
            directoryPort = URI.create(directory.baseUrl()).getPort();
            System.setProperty("radioonline.api", directory.baseUrl());
            System.setProperty("radioonline.tunein", directory.baseUrl().replaceAll("/$", ""));
        }
        return directory;
    }

    /** Takes the directory off the network; startDirectory brings it back on the same address. */
    public static synchronized void stopDirectory() {
        directory.stop();
        directory = null;
    }

    /**
     * Every stream prepares at once, but for the unreachable ones, whose preparing ends in an I/O
     * error, as a stream server that doesn't answer does.
     */
    public static void streams(String... unreachable) {
        List<DataSource> failing = new ArrayList<>();
        for (String url : unreachable) {
            failing.add(DataSource.toDataSource(url));
        }
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (!failing.contains(source)) {
                return new ShadowMediaPlayer.MediaInfo(LIVE, 0);
            }
            shadowOf(player).postEventDelayed((failed, shadow) -> shadow.invokeErrorListener(
                    MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO), 0);
            return new ShadowMediaPlayer.MediaInfo(LIVE, -1);
        });
    }

    /** The media player made last. */
    public static MediaPlayer player() {
        return player;
    }

    /** Runs the service that the app asked to start, as the system would. */
    public static MediaPlayerService runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(MediaPlayerService.class, intent).create().startCommand(0, 1).get();
    }

    /** Runs the main looper, and lets background work go on, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
