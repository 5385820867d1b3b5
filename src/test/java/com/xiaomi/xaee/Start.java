package com.xiaomi.xaee;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric creates the Application from the manifest, then the commands of
 * -Dcmd (separated by ';') act as the system and client apps would, and what comes back is printed.
 *
 * <pre>
 * state                 the settings model_ready, XIAOAI_EDGE_ENABLE, xiaoai_cta_change and the scheduled jobs
 * set NAME=VALUE        put a global setting (e.g. the consent xiaoai_cta_change=1)
 * prop NAME=VALUE       set a system property (e.g. persist.sys.sc_allow_conn=true)
 * ram GB                the device's RAM
 * boot                  broadcast android.intent.action.BOOT_COMPLETED
 * consent 1|0           the consent page: set xiaoai_cta_change, broadcast miui.intent.action.xiaoai_cta_change
 * broadcast ACTION      broadcast any action
 * bind alive            bind the keep-alive service
 * started               the services the app has started since the last call
 * events                the analytics events recorded so far
 * sleep MS              let background work run
 * models                plain model files in place and the load paths pointing at them
 * network on|off        the device's network (the cloud stays unreachable)
 * bind engine           bind the engine service (it preloads offline speech)
 * run-started           start the services the app asked to start (e.g. the preload service)
 * speech                the speech load settings and stages
 * session               an RPC client: register, connected, server version, unregister
 * client [tts]          connect a client through OfflineChannel (tts: TTS-only mode)
 * query TEXT            send Nlp.Request, print each instruction back
 * say TEXT              send SpeechSynthesizer.Synthesize, print instructions and PCM size
 * nlu "QUERY"           the NLU core as the speech engine's NlpEngine runs it: init once, then
 *                       solveIntention and solveAnswer; prints the intention and the instructions
 * </pre>
 * Run: mvn -q test -Dtest=Start -Dcmd="ram 12;consent 1;state"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final List<String> exits = new ArrayList<>();

    @Test
    public void run() throws Exception {
        watchProcessExit();
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers with the process; Robolectric leaves it to the host.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class,
                app.getPackageName() + ".com.liulishuo.okdownload");
        out("app " + app.getPackageName() + " " + app.getClass().getName());
        String cmd = System.getProperty("cmd", "state");
        try {
            for (String one : cmd.split(";")) {
                String line = one.trim();
                if (!line.isEmpty()) {
                    out("> " + line);
                    run(app, line.split("\\s+", 2));
                    settle(300);
                }
            }
        } finally {
            System.setSecurityManager(null);
        }
    }

    private void run(Application app, String[] c) throws Exception {
        String arg = c.length > 1 ? c[1].trim() : "";
        switch (c[0]) {
            case "state":
                out("model_ready=" + global(app, "model_ready")
                        + " XIAOAI_EDGE_ENABLE=" + global(app, "XIAOAI_EDGE_ENABLE")
                        + " xiaoai_cta_change=" + global(app, "xiaoai_cta_change"));
                JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                List<String> jobs = new ArrayList<>();
                for (JobInfo job : scheduler.getAllPendingJobs()) {
                    jobs.add(job.getId() + " period=" + job.getIntervalMillis() + "ms");
                }
                out("jobs=" + jobs);
                break;
            case "set":
                String[] kv = arg.split("=", 2);
                Settings.Global.putString(app.getContentResolver(), kv[0], kv[1]);
                break;
            case "prop":
                String[] prop = arg.split("=", 2);
                ShadowSystemProperties.override(prop[0], prop[1]);
                break;
            case "ram":
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                memoryInfo.totalMem = Long.parseLong(arg) * 1024 * 1024 * 1024;
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
                break;
            case "boot":
                broadcast(app, Intent.ACTION_BOOT_COMPLETED);
                break;
            case "consent":
                Settings.Global.putString(app.getContentResolver(), "xiaoai_cta_change", arg);
                broadcast(app, "miui.intent.action.xiaoai_cta_change");
                break;
            case "broadcast":
                broadcast(app, arg);
                break;
            case "bind":
                bind(app, arg);
                break;
            case "started":
                Intent started;
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    out("started " + started + " extras=" + started.getExtras());
                }
                break;
            case "events":
                for (String event : com.xiaomi.onetrack.OneTrack.getRecordedEvents()) {
                    out("event " + event);
                }
                break;
            case "sleep":
                settle(Long.parseLong(arg));
                break;
            case "nlu":
                nlu(app, arg.replaceAll("^\"|\"$", ""));
                break;
            default:
                if (!com.xiaomi.ai.offline.SpeechCommands.run(app, c[0], arg, Start::out)) {
                    out("unknown command " + c[0]);
                }
        }
    }

    private boolean nluReady;

    private void nlu(Application app, String query) throws Exception {
        com.xiaomi.ai.edge.EdgeNluFacade facade = com.xiaomi.ai.edge.EdgeNluFacade.getInstance();
        if (!nluReady) {
            com.xiaomi.ai.edge.common.resource.Config.setExtractPath(new java.io.File(app.getFilesDir(), "nlp").getPath());
            com.xiaomi.ai.edge.common.resource.Config.setCachePath(new java.io.File(app.getFilesDir(), "objectCache"));
            facade.initEdge();
            facade.loadModelByLastData();
            nluReady = true;
        }
        com.xiaomi.ai.edge.common.model.EdgeRequestProps props = new com.xiaomi.ai.edge.common.model.EdgeRequestProps();
        props.setRequestEnv(new com.xiaomi.ai.edge.common.model.EdgeRequestEnv());
        props.setAsrScore(1d);
        props.setQuery(query);
        com.xiaomi.ai.edge.model.Intention intention = facade.solveIntention(props);
        out("query " + props.getQuery() + " general=" + com.xiaomi.ai.api.intent.IntentUtils.toJsonStringAllowNull(props.getGeneralIR()));
        if (intention == null || intention.getDomain() == null) {
            out("intention none (don't hit domain)");
            return;
        }
        out("intention domain=" + intention.getDomain() + " score=" + intention.getScore()
                + " intents=" + com.xiaomi.ai.api.intent.IntentUtils.toJsonStringAllowNull(intention.getOriginIntention().getIntentsWithRelation()));
        com.xiaomi.ai.edge.common.model.EdgeResponse response = facade.solveAnswer(intention, props);
        out("instructions " + (response == null ? "[]" : com.xiaomi.ai.api.common.APIUtils.writeInstructions(response.getInstructionList())));
    }

    private void bind(Application app, String which) throws RemoteException {
        if ("engine".equals(which)) {
            Intent intent = new Intent().setComponent(new ComponentName(app, XiaoaiEdgeEngineService.class));
            IBinder binder = Robolectric.buildService(XiaoaiEdgeEngineService.class, intent).create().get().onBind(intent);
            out("bound " + (binder == null ? "null" : binder.getInterfaceDescriptor()));
            return;
        }
        if (!"alive".equals(which)) {
            out("unknown service " + which);
            return;
        }
        Intent intent = new Intent().setComponent(new ComponentName(app,
                com.xiaomi.xaee.alive.XiaoaiEdgeEngineAliveService.class));
        ServiceController<com.xiaomi.xaee.alive.XiaoaiEdgeEngineAliveService> controller =
                Robolectric.buildService(com.xiaomi.xaee.alive.XiaoaiEdgeEngineAliveService.class, intent).create();
        IBinder binder = controller.get().onBind(intent);
        out("bound " + (binder == null ? "null" : binder.getInterfaceDescriptor()));
    }

    private static void broadcast(Application app, String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String global(Application app, String name) {
        return Settings.Global.getString(app.getContentResolver(), name);
    }

    /** Lets background threads finish and runs what they posted to the main thread. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        synchronized (exits) {
            for (String exit : exits) {
                out("process " + exit);
            }
            exits.clear();
        }
    }

    /** The app ends its process with System.exit in some paths; the host records it instead. */
    @SuppressWarnings("removal")
    private void watchProcessExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                synchronized (exits) {
                    exits.add("exit(" + status + ")");
                }
                throw new SecurityException("exit(" + status + ") stopped by the host");
            }
        });
    }

    private static void out(String line) {
        System.out.println(line);
    }
}
