/*
 * Dispatches named text commands that drive the offline speech engine under Robolectric, printing
 * each result line through out. Two pieces of state persist across calls: whether the transport
 * service has been bound, which is done once, and the current client. query and say send events
 * through that client, and a new client command stops the old client's channel before replacing
 * it. query and say only send after client has connected; session opens a raw connection, prints
 * what it learns and stops it again within the same call.
 */
package com.xiaomi.ai.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.xiaomi.ai.android.rpcserver.server.TransportService;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.core.SpeechController;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.robolectric.Robolectric;

/**
 * The start's speech commands (see Start): the host and a client app around the offline speech
 * engine.
 */
public final class SpeechCommands {
    /**
     * Set by the client command and null before it; static, so it persists across run calls.
     */
    private static SpeechHost.Client client;
    /**
     * Set after the first bind, so later session and client commands do not bind again.
     */
    private static boolean bound;

    private SpeechCommands() {
    }

    /** Runs one command; false when it is not a speech command. */
    @SuppressWarnings("unchecked")
    public static boolean run(Application app, String name, String arg, Consumer<String> out) throws Exception {
        // Each known name returns true once handled; any other name returns false, leaving the
        // caller to try its own commands.
        switch (name) {
            case "models":
                out.accept("models in " + SpeechHost.models(app));
                return true;
            case "network":
                // Only the exact argument "on" passes true; any other value, null included, passes
                // false.
                SpeechHost.network(app, "on".equals(arg));
                return true;
            case "run-started":
                Intent intent;
                // getNextStartedService removes each recorded intent as it returns it, so the loop
                // ends once every started service has been run, including any started while this
                // runs.
                while ((intent = shadowOf(app).getNextStartedService()) != null) {
                    ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                    // An intent that no service resolves is reported and skipped; the loop goes
                    // on.
                    if (info == null) {
                        out.accept("no service for " + intent);
                        continue;
                    }
                    // Loaded by the class name from the resolved service info; this unchecked cast
                    // is why the method suppresses the warning.
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                    out.accept("start " + type.getName() + " for " + intent.getAction());
                    // IntentService subclasses go through the intent-service controller and others
                    // through the plain one; each is created and given one start command with
                    // flags 0 and start id 1.
                    if (IntentService.class.isAssignableFrom(type)) {
                        Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().startCommand(0, 1);
                    } else {
                        Robolectric.buildService(type, intent).create().startCommand(0, 1);
                    }
                }
                return true;
            case "speech":
                // A setting that was never written prints as null.
                out.accept("speech_resident_state=" + global(app, "speech_resident_state")
                        + " speech_load_state=" + global(app, "speech_load_state")
                        + " speech_capability=" + global(app, "speech_capability"));
                out.accept("stages " + SpeechController.getInstance().getSpeechState().logAllStageState());
                return true;
            case "session":
                bindTransport(app);
                Bundle parameters = new Bundle();
                // The same capability version, 5, that the client command passes.
                parameters.putInt("capability.version", 5);
                SpeechHost.RawClient raw = new SpeechHost.RawClient(app, parameters);
                out.accept("register " + raw.transport.getTag());
                // start returns an Object: only Boolean TRUE counts as connected, and anything
                // else is printed as the error.
                Object result = raw.start();
                out.accept(Boolean.TRUE.equals(result) ? "connected" : "error " + result);
                out.accept("serverVersion " + raw.transport.getServerVersion());
                // Stopped within the same command, so session leaves no connection open behind it.
                raw.transport.stop();
                out.accept("unregistered");
                return true;
            case "client":
                bindTransport(app);
                // The earlier client's channel is stopped before the client is replaced.
                if (client != null) {
                    client.channel.stop();
                }
                // The argument tts selects the TTS connection mode; any other argument leaves the
                // mode null.
                client = new SpeechHost.Client(app, 5, "tts".equals(arg) ? "connection.mode_tts" : null);
                out.accept(client.connect() ? "connected" : "not connected: " + client.channel.getError());
                return true;
            case "query":
                // The argument text is sent as an NLP request event; say below sends it as a
                // synthesis request instead.
                request(APIUtils.buildEvent(new Nlp.Request(arg)), out);
                return true;
            case "say":
                request(APIUtils.buildEvent(new SpeechSynthesizer.Synthesize(arg)), out);
                return true;
            default:
                return false;
        }
    }

    private static void bindTransport(Application app) {
        if (!bound) {
            SpeechHost.bindable(app);
            bound = true;
        }
    }

    /** Sends an event through the client and prints what comes back, up to Dialog.Finish. */
    private static void request(Event<?> event, Consumer<String> out) throws Exception {
        // Without a connected client, nothing is sent.
        if (client == null || !client.channel.isConnected()) {
            out.accept("no client connected (command: client)");
            return;
        }
        // Cleared first so that the byte count below covers only this request's audio.
        client.binaries.clear();
        client.channel.postEvent(event);
        InstructionWrapper instruction;
        // Waits up to 20 seconds for each instruction; a 20-second silence ends the loop even
        // before Dialog.Finish arrives.
        while ((instruction = client.instructions.poll(20, TimeUnit.SECONDS)) != null) {
            out.accept("instruction " + instruction.getOriginal());
            if ("Dialog.Finish".equals(instruction.getInstruction().getFullName())) {
                break;
            }
        }
        int pcm = 0;
        int chunks = 0;
        for (byte[] data : client.binaries) {
            // A null chunk adds zero bytes but still counts as a chunk: chunks of 640 bytes, null
            // and 320 bytes print "pcm 960 bytes in 3 chunks".
            pcm += data == null ? 0 : data.length;
            chunks++;
        }
        out.accept("pcm " + pcm + " bytes in " + chunks + " chunks");
        // Reports when the client recorded any error, or when it is no longer marked connected.
        if (!client.errors.isEmpty() || !client.connected) {
            out.accept("client error " + client.channel.getError());
        }
    }

    private static String global(Application app, String name) {
        return Settings.Global.getString(app.getContentResolver(), name);
    }
}
