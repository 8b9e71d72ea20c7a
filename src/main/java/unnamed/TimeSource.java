package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * Trusted time from an NTP server. A sync keeps the server's time and the device's uptime at that
 * moment (in memory and in cacheClient's cache), so the current date does not follow changes of
 * the device clock. It holds until the device restarts.
 */
public final class TimeSource {
    public static final TimeSource instance = new TimeSource();
    public static final CacheClient cacheClient = new CacheClient();
    public static int timeoutMillis = 30000;
    public String ntpHost = "pool.ntp.org";
    private final Object lock = new Object();
    private final Client client = new Client();

    public static boolean isInitialized() {
        return cacheClient.load();
    }

    public static Date getCurrentDate() {
        synchronized (cacheClient) {
            cacheClient.load();
            return new Date(cacheClient.ntpTime + SystemClock.elapsedRealtime() - cacheClient.uptime);
        }
    }

    public Object getLock() {
        return lock;
    }

    public Client getClient() {
        return client;
    }

    public interface Cache {
        void put(String key, long value);

        long get(String key, long defaultValue);
    }

    public static final class CacheClient {
        public Cache cache;
        public long ntpTime;
        public long uptime;

        public synchronized void save(long ntpTime, long uptime) {
            this.ntpTime = ntpTime;
            this.uptime = uptime;
            if (cache != null) {
                cache.put("ntp_time", ntpTime);
                cache.put("uptime", uptime);
            }
        }

        // True when a sync of this boot is known; an uptime above the current one is of a boot before.
        public synchronized boolean load() {
            if (uptime == 0 && cache != null) {
                ntpTime = cache.get("ntp_time", 0);
                uptime = cache.get("uptime", 0);
            }
            return uptime > 0 && uptime <= SystemClock.elapsedRealtime();
        }
    }

    public final class Client {
        /**
         * One SNTP request to ntpHost; the server's transmit time plus half the round trip is the
         * time at the reply.
         */
        public void sync() throws IOException {
            String host;
            int timeout;
            synchronized (TimeSource.this) {
                host = ntpHost;
            }
            synchronized (lock) {
                timeout = timeoutMillis;
            }
            byte[] buffer = new byte[48];
            // NTP version 3, client mode
            buffer[0] = 0x1B;
            DatagramSocket socket = new DatagramSocket();
            try {
                socket.setSoTimeout(timeout);
                long requestUptime = SystemClock.elapsedRealtime();
                socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), 123));
                socket.receive(new DatagramPacket(buffer, buffer.length));
                long replyUptime = SystemClock.elapsedRealtime();
                long seconds = readUnsigned(buffer, 40) - 2208988800L;
                long millis = readUnsigned(buffer, 44) * 1000 / 0x100000000L;
                cacheClient.save(seconds * 1000 + millis + (replyUptime - requestUptime) / 2, replyUptime);
            } finally {
                socket.close();
            }
        }

        private long readUnsigned(byte[] buffer, int offset) {
            return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                    | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
        }
    }
}
