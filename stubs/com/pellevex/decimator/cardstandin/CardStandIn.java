/*
 * Plain stand-in for the card (the networked spectrum-analyzer device), which these machines lack;
 * it is not a rebuilt card. A TCP server on 127.0.0.1 that speaks the card's line protocol that
 * controller/comm/Message and MessageType encode: it keeps the card state it is sent (centre, span, RBW, averages, VBW,
 * attenuation, config, dithering, switch port, time config) and computes every reply from it: spectra
 * with a noise floor that follows RBW and attenuation plus a few carriers at fixed frequencies, IQ
 * blocks with complex tones, status, limits and so on. Carrier Watch ("dashboard") is never licensed.
 *
 * Usage: CardStandIn [-port N] [-web DIR] [-webport N] [-locked IP]
 *   -port     card port (default 9784)
 *   -web      serve DIR over HTTP on the card's web port (decimator.jar, manual.pdf, /decimator/)
 *   -webport  web port (default 80, the client's Settings.WEB_PORT)
 *   -locked   report that another user at IP holds the lock
 * Lines on standard input: "lock <ip>" and "unlock".
 */
package com.pellevex.decimator.cardstandin;

import com.pellevex.decimator.model.settings.CardId;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

public class CardStandIn implements Closeable {

    public static final double SAMPLING_FREQUENCY_HZ = 250e6;
    /** Points in every spectrum (odd, so one falls on the centre). */
    public static final int SPECTRUM_POINTS = 1001;
    /** Carriers at fixed absolute frequencies: {centre Hz, total power dBm, bandwidth Hz}. */
    public static final double[][] CARRIERS = {
        {1000.25e6, -35, 10e3},   // inside the client's default view, 1 GHz +/- 0.5 MHz
        {1210.0e6, -50, 20e3},
        {1545.0e6, -45, 2e6},     // inside the start-up view, 1550 MHz +/- 25 MHz
        {1562.5e6, -55, 500e3}};
    /** Limits: min span, max decimator span, max span, min and max centre frequency (Hz). */
    public static final double[] LIMITS_HZ = {10e3, 40e6, 100e6, 950e6, 2150e6};
    /** Attenuation range: low, step, high (dB). */
    public static final double[] ATTENUATION_RANGE = {0, 1, 30};
    public static final String[] SWITCH_PORT_NAMES = {"Copol", "Crosspol"};
    public static final int SERIAL_NUMBER = 4711;
    /** Carrier level drop per switch port above 1, so copol and crosspol differ. */
    private static final double PORT_ISOLATION_DB = 20;
    private static final double NOISE_FIGURE_DB = 10;
    private static final String LOCK_ERROR = "error:Device is locked by another user at ";

    // Card state, set by what the card is sent. Frequencies in Hz.
    private double _cf = 1e9, _span = 1e6, _rbw = 2500, _vbw = 2500, _overlap = 0.5, _attenuation = 0;
    private double _maxCaptureTime = 15;
    private int _numAverages = 10, _fftLength = 0, _switchPort = 1, _numBlocks = 1, _pointsPerBlock = 2560;
    private String _window = "Blackman-Harris", _referenceSelect = "Auto";
    private boolean _spectralInversion = false, _autoAttenuation = true, _dithering = true;
    // The lock holder's sweep, which a watching client follows.
    private double _otherCf = 1550e6, _otherSpan = 50e6, _otherRbw = 125e3;
    private String _lockedBy = null;
    private boolean _watch = false;
    private long _overRangeSamples = 0;

    private final int _requestedPort;
    private final Random _random = new Random(1);
    private ServerSocket _server;
    private HttpServer _web;
    private Client _client;

    public CardStandIn(int port) {
        _requestedPort = port;
    }

    /** Binds 127.0.0.1 on the port (0 for a free one) and starts accepting clients. */
    public void start() throws IOException {
        _server = new ServerSocket(_requestedPort, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "CardStandIn accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return _server.getLocalPort();
    }

    /** Reports another user at ip as the lock holder; null releases the lock. */
    public synchronized void setLockedBy(String ip) {
        if (ip == null && _lockedBy != null) {
            // The watching client continues from the lock holder's last settings.
            _cf = _otherCf;
            _span = _otherSpan;
            _rbw = _otherRbw;
        }
        _lockedBy = ip;
    }

    /** The number of averages the card was last configured with. */
    public synchronized int getNumAverages() {
        return _numAverages;
    }

    /** Over-range samples reported with every data block from now on (0 by default). */
    public synchronized void setOverRangeSamples(long samples) {
        _overRangeSamples = samples;
    }

    /** Sends the connected client an error line, as the card does when it reports a fault. */
    public void sendError(String text) {
        Client client;
        synchronized (this) {
            client = _client;
        }
        if (client != null) {
            client.send("error:" + text);
        }
    }

    /** Serves dir over HTTP on 127.0.0.1:port (0 for a free one); returns the port bound. */
    public int startWeb(File dir, int port) throws IOException {
        File root = dir.getCanonicalFile();
        _web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _web.createContext("/", exchange -> serveFile(root, exchange));
        _web.start();
        return _web.getAddress().getPort();
    }

    @Override
    public void close() {
        try {
            if (_server != null) {
                _server.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        if (_web != null) {
            _web.stop(0);
        }
        Client client;
        synchronized (this) {
            client = _client;
        }
        if (client != null) {
            client.close();
        }
    }

    private void acceptLoop() {
        while (!_server.isClosed()) {
            try {
                Socket socket = _server.accept();
                Client client = new Client(socket);
                Client old;
                synchronized (this) {
                    old = _client;
                    _client = client;
                    _watch = false;
                }
                if (old != null) {
                    // A new client takes over from the old one.
                    old.send("disconnect:Connection taken over by " + socket.getInetAddress().getHostAddress());
                    old.close();
                }
                Thread thread = new Thread(client::run, "CardStandIn client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // server closed
            }
        }
    }

    /** One connected client: its lines are answered one by one, in order. */
    private class Client {
        private final Socket _socket;
        private final DataOutputStream _out;

        Client(Socket socket) throws IOException {
            _socket = socket;
            _out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(_socket.getInputStream(), StandardCharsets.ISO_8859_1))) {
                send("connected");
                String line;
                while ((line = in.readLine()) != null) {
                    answer(line.trim(), this);
                }
            } catch (IOException e) {
                // the client closed or was taken over
            }
            close();
        }

        synchronized void send(String line) {
            send(line, null);
        }

        synchronized void send(String header, float[] data) {
            try {
                _out.write((header + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                if (data != null) {
                    for (float value : data) {
                        _out.writeFloat(value);
                    }
                }
                _out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                _socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void answer(String line, Client client) {
        int colon = line.indexOf(':');
        String command = colon < 0 ? line : line.substring(0, colon);
        String[] f = colon < 0 ? new String[0] : line.substring(colon + 1).split(",");
        if (command.equals("getData")) {
            sendData(f, client);
            return;
        }
        String reply;
        try {
            reply = reply(command, f);
        } catch (RuntimeException e) {
            reply = "error:Bad request " + command;
        }
        client.send(reply);
    }

    /** The one-line reply to every request but getData. */
    private synchronized String reply(String command, String[] f) {
        switch (command) {
            case "ping": return "ping";
            case "recover": return "connected";
            case "reset":
                _cf = 1e9; _span = 1e6; _rbw = 2500; _vbw = 2500; _numAverages = 10; _attenuation = 0; _switchPort = 1;
                return "reset:soft";
            case "status":
                return "status:3.1,2.2.0,0,0," + fmt(38 + _random.nextInt(40) / 10.0) + ",Valid,Valid," + SERIAL_NUMBER
                    + ",5.02,1.81,3.31,12.1,1.2";
            case "getLicensedFeatures": return "getLicensedFeatures:dashboard=0";
            case "getLimits": return "getLimits:" + join(LIMITS_HZ);
            case "getAttenuationRange": return "getAttenuationRange:" + join(ATTENUATION_RANGE);
            case "getAttenuation": return "getAttenuation:" + fmt(_attenuation);
            case "attenuation":
                double low = ATTENUATION_RANGE[0], step = ATTENUATION_RANGE[1];
                double steps = Math.round((Double.parseDouble(f[0]) - low) / step);
                _attenuation = Math.max(low, Math.min(ATTENUATION_RANGE[2], low + steps * step));
                return "attenuation:" + fmt(_attenuation);
            case "config":
                _spectralInversion = f[0].equals("1");
                _autoAttenuation = f[1].equals("1");
                _referenceSelect = f[2];
                return "config:" + bit(_spectralInversion) + "," + bit(_autoAttenuation) + "," + _referenceSelect;
            case "getConfig":
                return "getConfig:" + bit(_spectralInversion) + "," + bit(_autoAttenuation) + "," + _referenceSelect;
            case "configRbwSpectrum":
                setSpectrum(f);
                _numAverages = Math.max(1, Math.min(255, Integer.parseInt(f[5])));
                StringBuilder available = new StringBuilder();
                for (int k = -3; k <= 3; k++) {
                    available.append(',').append(fmt(_rbw * Math.pow(2, k)));
                }
                return command + ":" + fmt(_cf) + "," + fmt(_span) + "," + fmt(_rbw) + available;
            case "configVbwSpectrum":
                setSpectrum(f);
                _vbw = Double.parseDouble(f[5]);
                _numAverages = (int) Math.max(1, Math.min(255, Math.round(_rbw / _vbw)));
                return command + ":" + fmt(_cf) + "," + fmt(_span) + "," + fmt(_rbw) + "," + fmt(_vbw) + "," + _numAverages;
            case "configTime":
                _cf = Double.parseDouble(f[0]);
                _span = Double.parseDouble(f[1]);
                _numBlocks = Integer.parseInt(f[2]);
                _pointsPerBlock = Integer.parseInt(f[3]);
                return command + ":" + fmt(_cf) + "," + fmt(_span) + "," + fmt(SAMPLING_FREQUENCY_HZ) + "," + decimationRate();
            case "captureTime":
                double self = 0.01 + _numAverages * Math.ceil(_span / LIMITS_HZ[2]) / _rbw;
                return command + ":" + fmt(self) + "," + fmt(self + 0.05);
            case "setMaxCaptureTime":
                _maxCaptureTime = Math.max(1, Math.min(86400, Double.parseDouble(f[0])));
                return command + ":" + fmt(_maxCaptureTime);
            case "startCapture":
            case "startContinuous":
            case "stopContinuousAbort":
                return command;
            case "dithering":
                if (f.length > 0) {
                    _dithering = f[0].equals("1");
                }
                return "dithering:" + bit(_dithering);
            case "switchCount": return "switchCount:" + SWITCH_PORT_NAMES.length;
            case "getSwitchPort": return "getSwitchPort:" + _switchPort;
            case "switchPort":
                _switchPort = Math.max(1, Math.min(SWITCH_PORT_NAMES.length, Integer.parseInt(f[0])));
                return "switchPort:" + _switchPort;
            case "getSwitchPortNameList": return "getSwitchPortNameList:" + String.join(",", SWITCH_PORT_NAMES);
            case "lock": return _lockedBy == null ? "lock:0" : "lock:1," + _lockedBy;
            case "watchSuperUser":
                _watch = f[0].equals("1");
                return "watchSuperUser:" + bit(_watch);
            case "getState":
                boolean other = _lockedBy != null;
                return "getState:CENTER_FREQUENCY=" + fmt(other ? _otherCf : _cf) + ",SPAN=" + fmt(other ? _otherSpan : _span)
                    + ",RBW=" + fmt(other ? _otherRbw : _rbw) + ",VBW=" + fmt(_vbw) + ",NUM_AVERAGES=" + _numAverages
                    + ",ATTENUATION=" + fmt(_attenuation);
            default:
                return "error:Unknown command " + command;
        }
    }

    /** Centre, span, RBW, window, overlap and FFT length, common to both spectrum configs. */
    private void setSpectrum(String[] f) {
        _cf = Double.parseDouble(f[0]);
        _span = Double.parseDouble(f[1]);
        _rbw = Double.parseDouble(f[2]);
        _window = f[3];
        _overlap = Double.parseDouble(f[4]);
        _fftLength = Integer.parseInt(f[6]);
    }

    /** The largest power of two that keeps the output sample rate at least 1.25 spans. */
    private int decimationRate() {
        int rate = 1;
        while (rate < 65536 && SAMPLING_FREQUENCY_HZ / (rate * 2) >= 1.25 * _span) {
            rate *= 2;
        }
        return rate;
    }

    /** Answers getData with a header and floats, or with the lock error. */
    private void sendData(String[] f, Client client) {
        float[] data;
        long sleepMs;
        long overRange;
        synchronized (this) {
            overRange = _overRangeSamples;
            if (_lockedBy != null && !_watch) {
                client.send(LOCK_ERROR + _lockedBy);
                return;
            }
            boolean other = _lockedBy != null;
            if (f.length > 0 && f[0].equals("IQ Data")) {
                data = iq();
                sleepMs = (long) Math.max(20, 1000.0 * data.length / 2 * decimationRate() / SAMPLING_FREQUENCY_HZ);
            } else {
                boolean linear = f.length > 0 && f[0].equals("Linear");
                boolean peak = f.length > 1 && f[1].equals("Peak");
                data = other ? spectrum(_otherCf, _otherSpan, _otherRbw, linear, peak) : spectrum(_cf, _span, _rbw, linear, peak);
                sleepMs = 40;
            }
        }
        try {
            // Paces the replies like a capture would.
            Thread.sleep(sleepMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int samples = f.length > 0 && f[0].equals("IQ Data") ? data.length / 2 : data.length;
        client.send("getData:" + samples + "," + overRange + "," + 4L * data.length, data);
    }

    /** Noise power in mW in the given bandwidth. */
    private double noiseMw(double bandwidthHz) {
        return Math.pow(10, (-174 + NOISE_FIGURE_DB + _attenuation + 10 * Math.log10(bandwidthHz)) / 10);
    }

    /** Carrier power in mW on the current switch port. */
    private double carrierMw(double[] carrier) {
        return Math.pow(10, (carrier[1] - (_switchPort - 1) * PORT_ISOLATION_DB) / 10);
    }

    /** Where a carrier appears, mirrored about the centre when the spectrum is inverted. */
    private double carrierHz(double[] carrier, double cf) {
        return _spectralInversion ? 2 * cf - carrier[0] : carrier[0];
    }

    /** SPECTRUM_POINTS values over cf +/- span/2, in dBm or (linear) mW. */
    private float[] spectrum(double cf, double span, double rbw, boolean linear, boolean peak) {
        float[] values = new float[SPECTRUM_POINTS];
        double step = span / (SPECTRUM_POINTS - 1);
        // Each point sees the band of one RBW, or one point step when that is wider.
        double width = Math.max(rbw, step);
        double floor = noiseMw(rbw);
        for (int i = 0; i < SPECTRUM_POINTS; i++) {
            double f = cf - span / 2 + i * step;
            double noise = 0;
            for (int d = 0; d < (peak ? 4 : 1); d++) {
                double sum = 0;
                for (int a = 0; a < _numAverages; a++) {
                    sum -= Math.log(1 - _random.nextDouble());
                }
                noise = Math.max(noise, sum / _numAverages);
            }
            double mw = floor * noise;
            for (double[] carrier : CARRIERS) {
                double fc = carrierHz(carrier, cf);
                double overlap = Math.min(f + width / 2, fc + carrier[2] / 2) - Math.max(f - width / 2, fc - carrier[2] / 2);
                if (overlap > 0) {
                    mw += carrierMw(carrier) * overlap / carrier[2];
                }
            }
            values[i] = (float) (linear ? mw : 10 * Math.log10(mw));
        }
        return values;
    }

    /** numBlocks * pointsPerBlock interleaved I,Q samples: tones for the carriers in band plus noise. */
    private float[] iq() {
        double sampleRate = SAMPLING_FREQUENCY_HZ / decimationRate();
        int n = _numBlocks * _pointsPerBlock;
        float[] values = new float[2 * n];
        double sigma = Math.sqrt(noiseMw(sampleRate) / 2);
        for (int i = 0; i < n; i++) {
            values[2 * i] = (float) (sigma * _random.nextGaussian());
            values[2 * i + 1] = (float) (sigma * _random.nextGaussian());
        }
        for (double[] carrier : CARRIERS) {
            double offset = carrierHz(carrier, _cf) - _cf;
            if (Math.abs(offset) < sampleRate / 2) {
                double amplitude = Math.sqrt(carrierMw(carrier));
                double phase = 2 * Math.PI * _random.nextDouble();
                for (int i = 0; i < n; i++) {
                    double angle = phase + 2 * Math.PI * offset * i / sampleRate;
                    values[2 * i] += (float) (amplitude * Math.cos(angle));
                    values[2 * i + 1] += (float) (amplitude * Math.sin(angle));
                }
            }
        }
        return values;
    }

    private static void serveFile(File root, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path).getCanonicalFile();
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        byte[] body;
        int status = 200;
        if (file.toPath().startsWith(root.toPath()) && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else if (path.endsWith("/")) {
            body = ("<html><body>Card stand-in: " + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String fmt(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static String join(double[] values) {
        StringBuilder builder = new StringBuilder();
        for (double value : values) {
            builder.append(builder.length() > 0 ? "," : "").append(fmt(value));
        }
        return builder.toString();
    }

    private static String bit(boolean value) {
        return value ? "1" : "0";
    }

    public static void main(String[] args) throws IOException {
        int port = CardId.DEFAULT_PORT;
        int webPort = 80;
        String webDir = null;
        String locked = null;
        for (int i = 0; i < args.length; i += 2) {
            switch (i + 1 < args.length ? args[i] : "") {
                case "-port": port = Integer.parseInt(args[i + 1]); break;
                case "-web": webDir = args[i + 1]; break;
                case "-webport": webPort = Integer.parseInt(args[i + 1]); break;
                case "-locked": locked = args[i + 1]; break;
                default:
                    System.err.println("Usage: CardStandIn [-port N] [-web DIR] [-webport N] [-locked IP]");
                    System.exit(1);
            }
        }
        CardStandIn card = new CardStandIn(port);
        card.setLockedBy(locked);
        card.start();
        System.out.println("Card stand-in on 127.0.0.1:" + card.getPort());
        if (webDir != null) {
            System.out.println("Web folder " + webDir + " on http://127.0.0.1:" + card.startWeb(new File(webDir), webPort) + "/");
        }
        System.out.println("Commands: lock <ip>, unlock");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = stdin.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("lock") && words.length > 1) {
                card.setLockedBy(words[1]);
            } else if (words[0].equals("unlock")) {
                card.setLockedBy(null);
            }
        }
        // Keeps serving once standard input ends (e.g. started in the background).
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
