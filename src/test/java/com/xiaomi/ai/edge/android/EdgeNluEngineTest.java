package com.xiaomi.ai.edge.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.resource.Config;
import com.xiaomi.ai.edge.model.EdgeModelInitData;
import com.xiaomi.ai.edge.model.Query;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * N6: the Android wrapper reads the device's launcher apps and contacts into the NLU core and
 * parses a query.
 */
@RunWith(RobolectricTestRunner.class)
public class EdgeNluEngineTest {

    /** The device's contacts, as the contacts provider serves them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"1", "妈妈", "+8613800000001", 2});
            cursor.addRow(new Object[] {"1", "妈妈", "+8613800000002", 1});
            cursor.addRow(new Object[] {"2", "张三", "+8613800000003", 2});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void restoreDefaultPaths() {
        Config.setExtractPath("data");
        Config.setCachePath(new File("data/seriaCache"));
    }

    @Test
    public void loadsDeviceDataAndParsesAQuery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Config.setCachePath(app.getCacheDir());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ResolveInfo weibo = new ResolveInfo();
        weibo.activityInfo = new ActivityInfo();
        weibo.activityInfo.packageName = "com.sina.weibo";
        weibo.activityInfo.name = "com.sina.weibo.MainActivity";
        weibo.nonLocalizedLabel = "微博";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), weibo);

        EdgeNluEngine engine = EdgeNluEngine.getInstance(app);
        List<Instruction<?>> instructions = engine.parseQuery(new Query("你好"), new EdgeRequestEnv(), null);
        assertEquals("SpeechSynthesizer.Speak", instructions.get(instructions.size() - 1).getFullName());

        // the init data is cached once every domain took it
        EdgeModelInitData cached = null;
        for (int i = 0; i < 100 && (cached == null || cached.getData("smartApp") == null || cached.getData("phonecall") == null); i++) {
            Thread.sleep(50);
            cached = EdgeModelInitData.getCacheData();
        }
        assertEquals(List.of("妈妈", "张三"), List.of((String[]) cached.getData("phonecall")));
        assertTrue(cached.getData("smartApp").toString().contains("微博"));
    }
}
