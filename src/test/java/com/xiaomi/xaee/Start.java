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
 * serve DIR|stop        the model server on 127.0.0.1 serves DIR (a sample menu with two resources is laid
 *                       out there if it has none) and the app's config URL points at it; stop ends it
 * publish VERSION       the served folder gets a menu of that version (e.g. 2024070101) and new resources
 * badmd5 NAME           the server announces a wrong MD5 for the served file NAME
 * slow KB               the server sends files at KB KiB/s
 * space MB              free space on the data partition
 * network wifi|data|none  the active network; wifi also tells the app's network callbacks
 * bind engine           binds the engine service (it preloads offline speech); the following calls
 *                       are a client's transactions on it
 * callback set|remove   transaction 9 (the client's callback binder) / 8
 * download start|suspend|continue|stop   transactions 1 / 2 / 3 / 4
 * update | size | exists | delete        transactions 5 / 10 / 6 / 7
 * await WORD [MS]       waits until the callback hears WORD (e.g. complete, fail)
 * job ID                JobScheduler runs job ID (18893101 silent update, 18893102 function control)
 * prefs                 the model versions, folders, load paths and function-control settings
 * files                 the files under the app's model folders
 * layout complete|incomplete|absent   model folders as a download left them (then restart)
 * restart               the app's process starts again (Application.onCreate)
 * models                plain model files in place and the load paths pointing at them
 * network on|off        the device's network for the speech engine (the cloud stays unreachable)
 * run-started           start the services the app asked to start (e.g. the preload service)
 * speech                the speech load settings and stages
 * session               an RPC client: register, connected, server version, unregister
 * client [tts]          connect a client through OfflineChannel (tts: TTS-only mode)
 * query TEXT            send Nlp.Request, print each instruction back
 * say TEXT              send SpeechSynthesizer.Synthesize, print instructions and PCM size
 * nlu "QUERY"           the NLU core as the speech engine's NlpEngine runs it: init once, then
 *                       solveIntention and solveAnswer; prints the intention and the instructions
 * context JSON          a context the next nlu queries carry (e.g. the screen's UIController.InteractionInfoList)
 * car                   the host's car build: the speech engine serves a car head unit
 * connect [proxy] [debug] [env=N]  connect a client with these settings (proxy: speech_only_offline)
 * switch O:R:E          the cloud's function switch offline:reject:eos (e.g. 1:0:1: no rejection)
 * voice TEXT            speak TEXT (PCM from the engine's TTS): Recognize, PCM, RecognizeStreamFinished
 * cancel TEXT           half of TEXT spoken, then SpeechRecognizer.Cancel
 * mute first|gap        Recognize and no audio / a little audio and then none (the ASR timeouts)
 * duplex A|B            DuplexRecognizeStarted, A and B spoken, DuplexRecognizeFinished
 * event JSON            send any event ({"header":{"namespace":..,"name":..},"payload":{..},"context":[..]})
 * resource apps|contacts|skills|top JSON   push a resource list (updateResource)
 * wakeup ORIGIN         broadcast com.xiaomi.xaee.event.wakeup with that origin
 * provider METHOD       call the offline provider (method_get_log_url, delete_zip, release_model)
 * cloud [NAME=TEXT]     put a hot-word/grammar/pattern part on the local cloud server; without
 *                       an argument, print the server's requests and the parts the app keeps
 * uploads               the saved recordings and the uploads handed to the SDK
 * tracks                the debug track files
 * launcher PKG=LABEL    an app on the device's launcher
 * contact NAME=NUMBER   a contact in the device's contacts provider (READ_CONTACTS granted)
 * nlu-engine "QUERY"    the NLU's Android wrapper (EdgeNluEngine, which reads the launcher apps and
 *                       contacts once): solveIntention and parseIntention; prints both
 * nlu-engine-asr        the wrapper's ASR normalisation data by category
 * dump                  dumpsys: the engine service's and its binder's dump, without and with DUMP
 * </pre>
 * Run: mvn -q test -Dtest=Start -Dcmd="ram 12;consent 1;state"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final List<String> exits = new ArrayList<>();
    private standin.server.ModelServer server;
    private EngineClient client;
    private XiaoaiEdgeEngineService engineService;

    @Test
    public void run() throws Exception {
        watchProcessExit();
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers with the process; Robolectric leaves it to the host.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class,
                app.getPackageName() + ".com.liulishuo.okdownload");
        com.xiaomi.ai.offline.SpeechJobCommands.signed(app);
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
            if (server != null) {
                server.stop();
            }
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
            case "serve":
                serve(arg);
                break;
            case "publish":
                ModelHost.serverFolder(server.folder(), Integer.parseInt(arg), 256);
                out("published menu " + arg);
                break;
            case "badmd5":
                java.nio.file.Files.write(new java.io.File(server.folder(), arg + ".md5").toPath(),
                        "0123456789abcdef0123456789abcdef".getBytes());
                break;
            case "slow":
                server.setBytesPerSecond(Long.parseLong(arg) * 1024);
                break;
            case "space":
                ModelHost.freeSpaceMb(Long.parseLong(arg));
                break;
            case "network":
                if ("wifi".equals(arg)) {
                    ModelHost.wifiAvailable(app);
                } else if ("data".equals(arg) || "none".equals(arg)) {
                    ModelHost.network(app, arg);
                } else {
                    com.xiaomi.ai.offline.SpeechCommands.run(app, c[0], arg, Start::out);
                }
                break;
            case "callback":
                if ("remove".equals(arg)) {
                    out("removeEdgeEngineCallBack=" + client.removeCallback());
                } else {
                    client.setCallback();
                }
                break;
            case "download":
                download(arg);
                break;
            case "update":
                client.checkUpdate();
                break;
            case "size":
                client.checkSize();
                break;
            case "exists":
                out("isModelIsExist=" + client.exists());
                break;
            case "delete":
                out("deleteModel=" + client.delete());
                break;
            case "await":
                String[] waitFor = arg.split("\\s+");
                awaitCallback(waitFor[0], waitFor.length > 1 ? Long.parseLong(waitFor[1]) : 30000);
                break;
            case "job":
                runJob(Integer.parseInt(arg));
                break;
            case "prefs":
                prefs(app);
                break;
            case "files":
                java.io.File resources = app.getDir("resource_updated", 0);
                if (resources.list().length == 0) {
                    out("no model files");
                }
                files(resources, "");
                break;
            case "layout":
                ModelHost.layoutModels(app, arg, "2024061201;2024061201");
                break;
            case "restart":
                ModelHost.restart(app);
                break;
            case "nlu":
                nlu(app, arg.replaceAll("^\"|\"$", ""));
                break;
            case "context":
                contexts.addAll(com.xiaomi.ai.api.common.APIUtils.readEvent(
                        "{\"header\":{\"namespace\":\"Nlp\",\"name\":\"Request\"},\"context\":[" + arg + "]}").getContexts());
                break;
            case "car":
                com.xiaomi.ai.offline.core.SpeechConfig.FEATURE.setCarDevice(true);
                break;
            case "launcher":
                String[] launcher = arg.split("=", 2);
                launcherApp(app, launcher[0], launcher[1]);
                break;
            case "contact":
                String[] contact = arg.split("=", 2);
                HostContacts.add(app, HostContacts.rows.size() + 1, contact[0], contact[1]);
                break;
            case "nlu-engine":
                nluEngine(app, arg.replaceAll("^\"|\"$", ""));
                break;
            case "nlu-engine-asr":
                nluEngine(app).getNormalizeDataForAsr(new com.xiaomi.ai.edge.common.model.EdgeRequestEnv())
                        .forEach((category, words) -> out("asr " + category + " " + words));
                break;
            case "dump":
                dump(app);
                break;
            default:
                if (!com.xiaomi.ai.offline.SpeechCommands.run(app, c[0], arg, Start::out)
                        && !com.xiaomi.ai.offline.SpeechJobCommands.run(app, c[0], arg, Start::out)) {
                    out("unknown command " + c[0]);
                }
        }
    }

    private boolean nluReady;
    private final List<com.xiaomi.ai.api.common.Context> contexts = new ArrayList<>();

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
        props.setContexts(contexts);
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

    /** An app on the device's launcher. */
    public static void launcherApp(Application app, String packageName, String label) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".MainActivity";
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /** The wrapper as another app (a phone's) uses it; that app chooses where the NLU caches its objects. */
    private static com.xiaomi.ai.edge.android.EdgeNluEngine nluEngine(Application app) {
        com.xiaomi.ai.edge.common.resource.Config.setCachePath(new java.io.File(app.getFilesDir(), "objectCache"));
        return com.xiaomi.ai.edge.android.EdgeNluEngine.getInstance(app);
    }

    private void nluEngine(Application app, String query) throws Exception {
        com.xiaomi.ai.edge.android.EdgeNluEngine engine = nluEngine(app);
        com.xiaomi.ai.edge.common.model.EdgeRequestEnv env = new com.xiaomi.ai.edge.common.model.EdgeRequestEnv();
        env.setAppId("YOUR_APP_ID");
        com.xiaomi.ai.edge.model.Intention intention = engine.solveIntention(new com.xiaomi.ai.edge.model.Query(query), env);
        out("intention domain=" + intention.getDomain() + " score=" + intention.getScore() + " intents="
                + (intention.getOriginIntention() == null ? null : com.xiaomi.ai.api.intent.IntentUtils.toJsonStringAllowNull(
                        intention.getOriginIntention().getIntentsWithRelation())));
        out("instructions " + com.xiaomi.ai.api.common.APIUtils.writeInstructions(engine.parseIntention(intention, env, null)));
    }

    /** The device's contacts provider: one row a phone number (contact_id, display_name, data4, data2). */
    public static class HostContacts extends android.content.ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        /** A mobile number of contact id; the first one opens the provider, READ_CONTACTS granted. */
        public static void add(Application app, int id, String name, String number) {
            if (rows.isEmpty()) {
                shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
                Robolectric.setupContentProvider(HostContacts.class, android.provider.ContactsContract.AUTHORITY);
            }
            rows.add(new Object[] {id, name, number, 2});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args,
                String sort) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[] {"contact_id", "display_name", "data4", "data2"});
            rows.forEach(cursor::addRow);
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** dumpsys (uid shell) dumps the running engine service and its binder, without and with DUMP. */
    private void dump(Application app) throws Exception {
        if (engineService == null) {
            bind(app, "engine");
        }
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SHELL_UID);
        for (boolean granted : new boolean[] {false, true}) {
            if (granted) {
                shadowOf(app).grantPermissions(android.Manifest.permission.DUMP);
            }
            java.io.StringWriter text = new java.io.StringWriter();
            java.io.PrintWriter writer = new java.io.PrintWriter(text, true);
            engineService.dump(java.io.FileDescriptor.out, writer, new String[0]);
            try {
                XiaoaiEdgeEngineNative.getInstance(app).dump(java.io.FileDescriptor.out, writer, new String[0]);
            } catch (SecurityException e) {
                writer.println(e);
            }
            out("dump " + (granted ? "with" : "without") + " DUMP:\n" + text);
        }
        org.robolectric.shadows.ShadowBinder.reset();
    }

    private void bind(Application app, String which) throws RemoteException {
        if ("engine".equals(which)) {
            Intent intent = new Intent().setComponent(new ComponentName(app, XiaoaiEdgeEngineService.class));
            engineService = Robolectric.buildService(XiaoaiEdgeEngineService.class, intent).create().get();
            IBinder binder = engineService.onBind(intent);
            client = new EngineClient(binder, event -> out("callback " + event));
            out("bound " + client.descriptor());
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

    private void serve(String arg) throws java.io.IOException {
        if ("stop".equals(arg)) {
            server.stop();
            out("server stopped");
            return;
        }
        java.io.File folder = new java.io.File(arg).getAbsoluteFile();
        if (!new java.io.File(folder, ModelHost.MENU).isFile()) {
            ModelHost.serverFolder(folder, 2024061201, 256);
        }
        server = new standin.server.ModelServer(folder).start(0);
        System.setProperty("xaee.config.server", server.url());
        java.io.File[] served = folder.listFiles();
        java.util.Arrays.sort(served);
        for (java.io.File file : served) {
            out("serving " + file.getName() + " size=" + file.length() + " md5=" + standin.server.ModelServer.md5(file));
        }
        out("server " + server.url());
    }

    private void download(String what) throws RemoteException {
        switch (what) {
            case "start":
                client.start();
                break;
            case "suspend":
                out("suspendDownloadOfflineModel=" + client.suspend());
                break;
            case "continue":
                out("continueDownloadOfflineModel=" + client.resume());
                break;
            case "stop":
                out("stopDownloadOfflineModel=" + client.stop());
                break;
            default:
                out("unknown download command " + what);
        }
    }

    private void awaitCallback(String word, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            String event;
            while ((event = client.heard.poll()) != null) {
                if (event.startsWith(word)) {
                    return;
                }
            }
            settle(50);
        }
        out("no " + word + " within " + millis + " ms");
    }

    private void runJob(int jobId) {
        com.xiaomi.xaee.update.JobScheduleService service =
                Robolectric.buildService(com.xiaomi.xaee.update.JobScheduleService.class).create().get();
        out("onStartJob=" + service.onStartJob(ModelHost.jobParameters(jobId, 86400000L)));
    }

    private static void prefs(Application app) {
        java.util.Map<String, ?> all = new java.util.TreeMap<>(
                android.preference.PreferenceManager.getDefaultSharedPreferences(app).getAll());
        for (java.util.Map.Entry<String, ?> entry : all.entrySet()) {
            out("pref " + entry.getKey() + "=" + entry.getValue());
        }
        for (String file : new String[]{"load_path.xml", "function_intervention"}) {
            java.util.Map<String, ?> values = new java.util.TreeMap<>(app.getSharedPreferences(file, 0).getAll());
            out(file + " " + values);
        }
        out("edge_switch_enable=" + global(app, "edge_switch_enable") + " model_ready=" + global(app, "model_ready"));
    }

    private static void files(java.io.File dir, String indent) {
        java.io.File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (java.io.File child : children) {
            out(indent + child.getName() + (child.isFile() ? " " + child.length() : "/"));
            if (child.isDirectory()) {
                files(child, indent + "  ");
            }
        }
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
