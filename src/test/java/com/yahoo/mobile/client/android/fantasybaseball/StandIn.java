package com.yahoo.mobile.client.android.fantasybaseball;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Test support (not a test): the stand-in server of stubs/ (stubs/StandInServer.java), which answers
 * for every outside host that the app names. Tests that reach a server call {@link #ensureStarted()};
 * {@link #mark()} and {@link #logSince(long)} give the request lines it logged after a point.
 */
public final class StandIn {

    private StandIn() {
    }

    /** The repository root: the working folder of the test run, or a folder above it. */
    public static File root() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/StandInServer.java").isFile()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            throw new IllegalStateException("stubs/StandInServer.java not found above " + System.getProperty("user.dir"));
        }
        return dir;
    }

    /** target/stubs/server.log: the server's output, one line a request. */
    public static File log() {
        return new File(root(), "target/stubs/server.log");
    }

    /**
     * Waits until the stand-in server listens and its keystore is there. The build starts it before
     * the test JVM (pom.xml, execution "stand-in"; stubs/start runs that step too): the JVM takes
     * the keystore as its trust store at its first TLS use, so a server started from inside a test
     * would come too late. It also points HttpsURLConnection at the sandbox's TLS provider.
     */
    public static synchronized void ensureStarted() throws Exception {
        // As on a phone, HttpsURLConnection goes through the platform's provider (Conscrypt): the
        // JDK's default socket factory does not work inside Robolectric's sandbox.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        File keystore = new File(root(), "target/stubs/keystore.jks");
        for (int i = 0; i < 600 && !(answers() && keystore.isFile()); i++) {
            Thread.sleep(100);
        }
        if (!(answers() && keystore.isFile())) {
            throw new IllegalStateException("the stand-in server is not running: the build starts it "
                    + "(mvn test, or mvn exec:exec@stand-in); see " + log());
        }
    }

    /** Whether something listens on port 80 of this machine. */
    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A point in the log, for {@link #logSince(long)}. */
    public static long mark() {
        return log().length();
    }

    /** The request lines that the server logged after the mark. */
    public static List<String> logSince(long mark) throws IOException {
        byte[] all = Files.readAllBytes(log().toPath());
        if (mark > all.length) {
            return new ArrayList<String>();
        }
        String text = new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
        List<String> lines = new ArrayList<String>();
        for (String line : text.split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }
}
