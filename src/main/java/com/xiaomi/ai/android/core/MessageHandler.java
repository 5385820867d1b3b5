/*
 * Runs on the given looper's thread and routes each message by its what code. Instructions and
 * binary payloads go to the provider's instruction dispatcher, while errors go to the registered
 * ErrorCapability and then restart the connection.
 */
package com.xiaomi.ai.android.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.ai.android.capability.ErrorCapability;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.error.AivsError;
import com.xiaomi.ai.log.Logger;

public final class MessageHandler extends Handler {
    private CapabilityProvider connection;

    public MessageHandler(CapabilityProvider connection, Looper looper) {
        super(looper);
        this.connection = connection;
    }

    @Override
    public void handleMessage(Message msg) {
        // 1: instruction, 2: binary data, 3: error
        switch (msg.what) {
            // msg.obj must hold the type its code implies, or the cast throws on the looper
            // thread.
            case 1:
                connection.getInstructionDispatcher().handleInstruction((InstructionWrapper) msg.obj);
                break;
            case 2:
                connection.getInstructionDispatcher().handleBinaryData((byte[]) msg.obj);
                break;
            // Without a registered ErrorCapability the error is only logged and no restart
            // happens; codes other than these three fall through the switch and are ignored.
            case 3:
                ErrorCapability errorCapability = connection.getCapability(ErrorCapability.class);
                if(errorCapability == null ){
                    Logger.error("DownloadHandler", "handleMessage:ErrorCapability not register");
                    return;
                }
                errorCapability.onError((AivsError) msg.obj);
                connection.restart();
                break;
        }

    }
}
