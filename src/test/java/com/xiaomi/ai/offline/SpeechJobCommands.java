/*
 * Turns named text commands into actions on a connected speech client or on the app's device
 * state, and reports each result as text lines through the given consumer. run chooses a handler
 * by name. The query handlers take the shared client, stored by reflection in SpeechCommands'
 * static "client" field, and clear its queues. They make PCM through the engine's own synthesis
 * and stream it in 3200-byte chunks at real-time pace. Then they collect instructions until
 * Dialog.Finish or a quiet timeout. connect stops and replaces that shared client. The provider
 * and cloud commands set up their providers or server on first use and reuse them afterwards.
 */
package com.xiaomi.ai.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.xiaomi.ai.android.helper.MultiChannelHelper;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.core.Channel;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.provider.OfflineProvider;
import com.xiaomi.ai.offline.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import standin.server.SpeechCloudServer;

/**
 * The start's commands for the speech engine's other jobs (see Start): voice queries, duplex,
 * events and contexts, resources, proxy mode, wake-up, the provider, cloud sync, audio upload and
 * track files. They act on the client of the "client" command, or on one connected here.
 */
public final class SpeechJobCommands {
    /** 0.1 s of silence, 16 kHz 16-bit mono. */
    static final byte[] SILENCE = new byte[3200];
    /**
     * Becomes true once both content providers are registered, so later provider commands do not
     * register them again.
     */
    private static boolean sProviders;
    /**
     * The local cloud server. It is created by the first cloud command and kept for every later
     * one, and its URL is published as the xaee.speech.server system property.
     */
    private static SpeechCloudServer sCloud;

    private SpeechJobCommands() {
    }

    /** Runs one command; false when it is not one of these. */
    public static boolean run(Application app, String name, String arg, Consumer<String> out) throws Exception {
        DeviceClock.start();
        // When the speech.log system property is true, Robolectric log output goes to standard
        // out, as in SpeechHost.device.
        if (Boolean.getBoolean("speech.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // Returning true means the command was handled; the default false lets the caller try its
        // own command set.
        switch (name) {
            case "connect":
                connect(app, arg, out);
                return true;
            case "switch":
                // The argument is stored verbatim. commit writes synchronously, so the value is
                // saved before it is echoed.
                app.getSharedPreferences("function_intervention", 0).edit().putString("xiaoai_edge_switch", arg).commit();
                out.accept("xiaoai_edge_switch=" + arg);
                return true;
            case "voice":
                voice(arg, out);
                return true;
            case "cancel":
                cancel(arg, out);
                return true;
            case "mute":
                mute(arg, out);
                return true;
            case "duplex":
                duplex(arg, out);
                return true;
            case "event":
                event(APIUtils.readEvent(arg), out);
                return true;
            case "resource":
                resource(arg, out);
                return true;
            case "wakeup":
                // The broadcast is limited to the app's own package. Idling the main looper
                // delivers it before the query origin is read back.
                app.sendBroadcast(new Intent("com.xiaomi.xaee.event.wakeup").putExtra("origin", arg)
                        .setPackage(app.getPackageName()));
                shadowOf(Looper.getMainLooper()).idle();
                out.accept("origin " + SpeechController.getInstance().getQueryOrigin());
                return true;
            case "provider":
                provider(app, arg, out);
                return true;
            case "cloud":
                cloud(app, arg, out);
                return true;
            case "uploads":
                // If the asrPcm directory does not exist, list returns null and Arrays.toString
                // prints "null".
                out.accept("recordings " + Arrays.toString(new File(app.getFilesDir(), "asrPcm").list()));
                for (String upload : MultiChannelHelper.getUploads()) {
                    out.accept("upload " + upload);
                }
                return true;
            case "tracks":
                File tracks = app.getExternalFilesDir("track");
                // getExternalFilesDir may return null, and list returns null for a missing
                // directory; in both cases nothing is printed. Each track file is printed whole as
                // UTF-8.
                String[] names = tracks == null ? null : tracks.list();
                for (String file : names == null ? new String[0] : names) {
                    out.accept("track " + file + " " + new String(Files.readAllBytes(new File(tracks, file).toPath()),
                            StandardCharsets.UTF_8));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * A device's app is signed: Android always gives the package's signing certificates, which
     * the app's sign-in reads.
     */
    public static void signed(Application app) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A signature is added only when the package is known and has no signing info yet, so
        // existing info is kept and repeat calls change nothing.
        if (info != null && info.signingInfo == null) {
            SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
            shadowOf(signing).setSignatures(new Signature[] {new Signature("30820122300d06092a864886f70d0101")});
            info.signingInfo = signing;
        }
    }

    /** The client of the "client" and "connect" commands. */
    static SpeechHost.Client client() throws ReflectiveOperationException {
        // The field is null until a client or connect command has stored a client.
        Field field = SpeechCommands.class.getDeclaredField("client");
        field.setAccessible(true);
        return (SpeechHost.Client) field.get(null);
    }

    /** A client whose configuration also holds the given keys (e.g. proxy mode, debug). */
    static SpeechHost.Client client(Application app, String... settings) throws Exception {
        // SpeechCommands' private bindTransport is run with the app before the new client is
        // built.
        java.lang.reflect.Method bind = SpeechCommands.class.getDeclaredMethod("bindTransport", Application.class);
        bind.setAccessible(true);
        bind.invoke(null, app);
        // Capability version 5 and no engine mode, as SpeechHost.Client defines them.
        SpeechHost.Client client = new SpeechHost.Client(app, 5, null);
        // Client builds its AivsConfig internally, so the extra keys go into the channel's own
        // config, read from Channel's mAivsConfig after construction.
        Field field = Channel.class.getDeclaredField("mAivsConfig");
        field.setAccessible(true);
        AivsConfig config = (AivsConfig) field.get(client.channel);
        for (String setting : settings) {
            switch (setting) {
                case "proxy":
                    config.putBoolean("connection.speech_only_offline", true);
                    break;
                case "debug":
                    config.putBoolean("enable.debug", true);
                    break;
                default:
                    // Any other setting must read env=N: the first four characters are dropped and
                    // the rest is parsed, so "env=2" puts aivs.env 2. A shorter string or a
                    // non-numeric rest throws.
                    config.putInt("aivs.env", Integer.parseInt(setting.substring("env=".length())));
                    break;
            }
        }
        return client;
    }

    private static void connect(Application app, String arg, Consumer<String> out) throws Exception {
        SpeechHost.Client old = client();
        // The earlier channel is stopped before it is replaced, so only one client stays
        // connected.
        if (old != null) {
            old.channel.stop();
        }
        // An empty argument gives no settings. Otherwise settings are split on whitespace, e.g.
        // "proxy debug".
        SpeechHost.Client client = client(app, arg.isEmpty() ? new String[0] : arg.split("\\s+"));
        Field field = SpeechCommands.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(null, client);
        // On failure the channel's error is printed.
        out.accept(client.connect() ? "connected" : "not connected: " + client.channel.getError());
    }

    /** The PCM that the engine's own synthesis (the TTS stand-in) speaks for a sentence. */
    static byte[] speech(SpeechHost.Client client, String text) throws Exception {
        // The queue is emptied first so that only this synthesis's audio is collected.
        client.binaries.clear();
        client.channel.postEvent(APIUtils.buildEvent(new SpeechSynthesizer.Synthesize(text)));
        SpeechJobsTest.untilFinish(client);
        // The 100 ms pause lets trailing binary frames arrive before the queue is drained.
        Thread.sleep(100);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        byte[] data;
        while ((data = client.binaries.poll()) != null) {
            pcm.write(data);
        }
        return pcm.toByteArray();
    }

    /** Sends PCM as a microphone would: 0.1 s chunks, in real time. */
    static void stream(SpeechHost.Client client, byte[] pcm) throws InterruptedException {
        // 3200 bytes is 0.1 s at 16 kHz, 2 bytes per sample. The last chunk can be shorter: 7000
        // bytes go out as 3200, 3200 and 600, with a 100 ms pause after each.
        for (int i = 0; i < pcm.length; i += 3200) {
            client.channel.postData(pcm, i, Math.min(3200, pcm.length - i));
            Thread.sleep(100);
        }
    }

    /** Instructions until Dialog.Finish, or until nothing comes for the given time. */
    static List<InstructionWrapper> until(SpeechHost.Client client, String last, long quietMs) throws InterruptedException {
        List<InstructionWrapper> got = new ArrayList<>();
        InstructionWrapper instruction;
        // poll returns null after quietMs with nothing new, which ends the loop. The matching last
        // instruction is kept in the result.
        while ((instruction = client.instructions.poll(quietMs, TimeUnit.MILLISECONDS)) != null) {
            got.add(instruction);
            if (last.equals(instruction.getInstruction().getFullName())) {
                break;
            }
        }
        return got;
    }

    private static SpeechHost.Client connected(Consumer<String> out) throws Exception {
        SpeechHost.Client client = client();
        // Returns null and says so when no client exists or its channel is down. Otherwise the
        // queues are cleared so that leftovers from an earlier command do not show up.
        if (client == null || !client.channel.isConnected()) {
            out.accept("no client connected (command: client or connect)");
            return null;
        }
        client.instructions.clear();
        client.binaries.clear();
        client.errors.clear();
        return client;
    }

    private static void print(SpeechHost.Client client, List<InstructionWrapper> got, Consumer<String> out) {
        for (InstructionWrapper instruction : got) {
            out.accept("instruction " + instruction.getOriginal());
        }
        // The client's errors are printed once, as a list, after the instructions.
        if (!client.errors.isEmpty()) {
            out.accept("client errors " + client.errors);
        }
    }

    /** A spoken query, from Recognize to Dialog.Finish. */
    private static void voice(String text, Consumer<String> out) throws Exception {
        SpeechHost.Client client = connected(out);
        if (client == null) {
            return;
        }
        // Synthesis runs, and its audio is collected, before Recognize is sent, so the query's
        // binaries begin empty.
        byte[] pcm = speech(client, text);
        out.accept("speaking " + pcm.length + " bytes of PCM");
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.Recognize()));
        stream(client, pcm);
        // 16000 bytes is 0.5 s of trailing silence, five chunks, before the stream is declared
        // finished.
        stream(client, new byte[16000]);
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.RecognizeStreamFinished()));
        print(client, until(client, "Dialog.Finish", 20000), out);
    }

    /** Half a spoken query, then Cancel. */
    private static void cancel(String text, Consumer<String> out) throws Exception {
        SpeechHost.Client client = connected(out);
        if (client == null) {
            return;
        }
        byte[] pcm = speech(client, text);
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.Recognize()));
        // Half the PCM, rounded down to whole chunks: 20000 bytes gives 10000 / 3200 = 3, so 9600
        // bytes in three chunks.
        stream(client, Arrays.copyOf(pcm, pcm.length / 2 / 3200 * 3200));
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.Cancel()));
        out.accept("cancelled");
        // After Cancel, the wait for Dialog.Finish is only 3 s.
        print(client, until(client, "Dialog.Finish", 3000), out);
        out.accept("state " + SpeechController.getInstance().getMainState());
    }

    /**
     * Timeouts: "first" sends Recognize and no audio (first-PCM timeout); "gap" sends a
     * little audio and then nothing (PCM-gap timeout).
     */
    private static void mute(String which, Consumer<String> out) throws Exception {
        SpeechHost.Client client = connected(out);
        if (client == null) {
            return;
        }
        // Without the client's VAD the silence watchdog waits 60 s, so the first-PCM timer speaks.
        SpeechRecognizer.Recognize recognize = new SpeechRecognizer.Recognize();
        recognize.setAsr(new com.xiaomi.ai.api.Settings.AsrConfig().setVad(false));
        client.channel.postEvent(APIUtils.buildEvent(recognize));
        if ("gap".equals(which)) {
            // 6400 bytes is two chunks, 0.2 s, after which nothing more is sent.
            stream(client, new byte[6400]);
        }
        print(client, until(client, "Dialog.Finish", 8000), out);
        out.accept("state " + SpeechController.getInstance().getMainState());
    }

    /** "FIRST|SECOND" spoken in one continuous dialog, then DuplexRecognizeFinished. */
    private static void duplex(String texts, Consumer<String> out) throws Exception {
        SpeechHost.Client client = connected(out);
        if (client == null) {
            return;
        }
        List<byte[]> utterances = new ArrayList<>();
        // Texts are split on "|" and trimmed, so "a | b" gives two utterances, each synthesized
        // before the dialog starts.
        for (String text : texts.split("\\|")) {
            utterances.add(speech(client, text.trim()));
        }
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.DuplexRecognizeStarted()));
        for (byte[] pcm : utterances) {
            stream(client, pcm);
            // a pause long enough for the end-of-speech fallback (2 s)
            stream(client, new byte[80000]);
        }
        // One Dialog.Finish is expected per utterance, each awaited with a 15 s quiet limit.
        // Whatever arrives is printed even when fewer finishes come.
        for (int i = 0; i < utterances.size(); i++) {
            print(client, until(client, "Dialog.Finish", 15000), out);
        }
        client.channel.postEvent(APIUtils.buildEvent(new SpeechRecognizer.DuplexRecognizeFinished()));
        // Anything left after DuplexRecognizeFinished is collected with a 2 s quiet limit.
        print(client, until(client, "Dialog.Finish", 2000), out);
        out.accept("state " + SpeechController.getInstance().getMainState());
    }

    /** Any event as JSON; what comes back within two quiet seconds or up to Dialog.Finish. */
    private static void event(Event<?> event, Consumer<String> out) throws Exception {
        SpeechHost.Client client = connected(out);
        if (client == null) {
            return;
        }
        client.channel.postEvent(event);
        print(client, until(client, "Dialog.Finish", 2000), out);
    }

    /** "apps|contacts|skills|top JSON", as a client pushes its lists. */
    private static void resource(String arg, Consumer<String> out) throws Exception {
        SpeechHost.Client client = connected(out);
        if (client == null) {
            return;
        }
        String[] typeAndJson = arg.split("\\s+", 2);
        // apps maps to 1, contacts to 2, skills to 3 and top to 4. An unknown name gives 0,
        // because indexOf returns -1.
        int type = Arrays.asList("apps", "contacts", "skills", "top").indexOf(typeAndJson[0]) + 1;
        // updateResource runs on a worker while the main looper idles. An argument with no JSON
        // part makes the call throw when it reads typeAndJson[1].
        boolean sent = SpeechHost.whileLooping(() -> client.channel.updateResource(type, typeAndJson[1]), 10000);
        // The 500 ms pause lets the update spread through the engine before the result line.
        Thread.sleep(500);
        out.accept("resource " + type + (sent ? " sent" : " not sent"));
    }

    /** Call the offline provider as the voice assistant does; a log zip is opened and listed. */
    private static void provider(Application app, String method, Consumer<String> out) throws Exception {
        if (!sProviders) {
            // The offline authority and the app's file provider are both registered, so the file
            // URI in the reply can be opened.
            Robolectric.setupContentProvider(OfflineProvider.class, "com.xiaomi.xaee.offline");
            Robolectric.setupContentProvider(androidx.core.content.FileProvider.class, app.getPackageName() + ".fileprovider");
            sProviders = true;
        }
        Bundle reply = app.getContentResolver().call(Uri.parse("content://com.xiaomi.xaee.offline"), method, null, null);
        // Prints the reply's keys and fileUri, or "reply null" when the call returns no bundle.
        out.accept("reply " + (reply == null ? null : new ArrayList<>(reply.keySet()) + " " + reply.getString("fileUri")));
        String uri = reply == null ? null : reply.getString("fileUri");
        if (uri != null && !uri.isEmpty()) {
            // The URI is opened through the content resolver as a zip, and each entry's name and
            // uncompressed length are printed.
            try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(uri));
                 ZipInputStream zip = new ZipInputStream(in)) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    out.accept("zip entry " + entry.getName() + " " + zip.readAllBytes().length + " bytes");
                }
            }
        }
        // After release_model, a 500 ms pause comes before the stage states are logged.
        if ("release_model".equals(method)) {
            Thread.sleep(500);
            out.accept("state " + SpeechController.getInstance().getSpeechState().logAllStageState());
        }
    }

    /**
     * "NAME=TEXT" puts a part (hot_word, grammar, std_mode, num_mode) on the local cloud
     * server, started on first use, that the setting xaee.speech.server points the endpoints at;
     * with no argument, prints the server's requests and the parts the app keeps.
     */
    private static void cloud(Application app, String arg, Consumer<String> out) throws Exception {
        if (sCloud == null) {
            // The server serves from a new temporary folder; its URL goes into the system property
            // read by the endpoints.
            File folder = Files.createTempDirectory("speech-cloud").toFile();
            sCloud = new SpeechCloudServer(folder).start(0);
            System.setProperty("xaee.speech.server", sCloud.url());
            out.accept("cloud server " + sCloud.url());
        }
        if (!arg.isEmpty()) {
            // Splitting at the first "=" lets TEXT itself contain "="; "grammar=a=b" writes "a=b"
            // to grammar.txt. An argument with no "=" throws.
            String[] kv = arg.split("=", 2);
            Files.write(new File(sCloud.folder(), kv[0] + ".txt").toPath(), kv[1].getBytes(StandardCharsets.UTF_8));
            return;
        }
        // With no argument, the server's recorded requests are listed, then each of the four parts
        // as the app keeps it under its .txt name.
        for (String request : sCloud.requests()) {
            out.accept("server got " + request);
        }
        for (String part : new String[] {"hot_word", "grammar", "std_mode", "num_mode"}) {
            out.accept("local " + part + " = " + FileUtils.loadLocalData(app, part, ".txt"));
        }
    }
}
