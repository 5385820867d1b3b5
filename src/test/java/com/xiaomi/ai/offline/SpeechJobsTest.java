package com.xiaomi.ai.offline;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.core.InstructionWrapper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {
    @Test
    public void textQuery() throws Exception {
        ShadowLog.stream = System.out;
        Application app = SpeechHost.device(true);
        SpeechHost.bindable(app);
        SpeechHost.Client client = new SpeechHost.Client(app, 5, null);
        assertTrue(client.connect());
        client.channel.postEvent(APIUtils.buildEvent(new Nlp.Request("你好")));
        InstructionWrapper w;
        while ((w = client.instructions.poll(20, TimeUnit.SECONDS)) != null) {
            System.out.println("GOT " + w.getOriginal());
            if ("Dialog.Finish".equals(w.getInstruction().getFullName())) break;
        }
    }
}
