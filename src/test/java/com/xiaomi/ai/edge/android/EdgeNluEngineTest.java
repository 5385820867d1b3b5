/*
 * Runs the Android NLU engine end to end under Robolectric. It seeds the emulated device with
 * contacts and a launcher app, parses one greeting query, then polls the cached init data until
 * the phone-call and smart-app domains have both taken the device data. Config paths are set
 * through static calls, so the test points the cache at the app's cache folder and restores the
 * defaults afterwards.
 */
package com.xiaomi.ai.edge.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.resource.Config;
import com.xiaomi.ai.edge.model.EdgeModelInitData;
import com.xiaomi.ai.edge.model.Query;
import com.xiaomi.xaee.Start;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Android wrapper reads the device's launcher apps and contacts into the NLU core and
 * parses a query.
 */
@RunWith(RobolectricTestRunner.class)
public class EdgeNluEngineTest {

    @After
    public void restoreDefaultPaths() {
        // Config is changed through static calls, so these defaults are put back to keep later
        // tests in the same JVM away from this test's cache folder.
        Config.setExtractPath("data");
        Config.setCachePath(new File("data/seriaCache"));
    }

    @Test
    public void loadsDeviceDataAndParsesAQuery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Config.setCachePath(app.getCacheDir());
        // the device's contacts (妈妈 with two numbers) and launcher apps
        Start.HostContacts.add(app, 1, "妈妈", "+8613800000001");
        Start.HostContacts.add(app, 1, "妈妈", "+8613800000002");
        Start.HostContacts.add(app, 2, "张三", "+8613800000003");
        Start.launcherApp(app, "com.sina.weibo", "微博");

        EdgeNluEngine engine = EdgeNluEngine.getInstance(app);
        List<Instruction<?>> instructions = engine.parseQuery(new Query("你好"), new EdgeRequestEnv(), null);
        // Only the last instruction is checked, so the greeting may produce other instructions
        // before the speech one.
        assertEquals("SpeechSynthesizer.Speak", instructions.get(instructions.size() - 1).getFullName());

        // the init data is cached once every domain took it
        EdgeModelInitData cached = null;
        // Polls at most 100 times, 50 ms apart (about 5 s), until the cached data holds both the
        // phonecall and the smartApp entries.
        for (int i = 0; i < 100 && (cached == null || cached.getData("smartApp") == null || cached.getData("phonecall") == null); i++) {
            Thread.sleep(50);
            cached = EdgeModelInitData.getCacheData();
        }
        // The two numbers under contact id 1 give one name, so phonecall lists each contact name
        // once, in id order.
        assertEquals(List.of("妈妈", "张三"), List.of((String[]) cached.getData("phonecall")));
        assertTrue(cached.getData("smartApp").toString().contains("微博"));
    }
}
