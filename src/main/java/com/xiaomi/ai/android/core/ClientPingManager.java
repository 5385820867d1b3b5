/*
 * Keeps a client-side heartbeat on the connection by posting a ClientPing event, waiting for an
 * instruction whose dialog id matches that event's id, and reporting a timeout to the
 * ConnectionCapability if none arrives in time. Each send arms a timeout task, and each matching
 * reply cancels it and schedules the next send after the interval. Pinging therefore loops once
 * startPingTask has sent the first ping. Both tasks run on one single-threaded scheduler and are
 * tracked in fields guarded by this object's lock.
 */
package com.xiaomi.ai.android.core;

import com.xiaomi.ai.android.capability.ConnectionCapability;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.log.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ClientPingManager {
    private static final String TAG = "ClientPingManager";

    /**
     * Supplies the config read in the constructor, posts the ping events, and is where the
     * ConnectionCapability is looked up for the CTA check and the timeout report.
     */
    private CapabilityProvider connection;

    private ScheduledFuture<?> pingTimeoutTask;
    private final int pingTimeoutSeconds;

    private int pingIntervalSeconds;
    private ScheduledFuture<?> pingIntervalTask;
    /**
     * Id of the most recently posted ping; only a reply carrying this exact id counts. It is
     * volatile because it is written by whichever thread sends the ping and read in updateStatus.
     */
    private volatile String currentPingId;
    private ScheduledExecutorService scheduler;

    public ClientPingManager(CapabilityProvider connection) {
        this.connection = connection;

        pingTimeoutSeconds = this.connection.getConfig().getInt("connection.client_ping_timeout");

        pingIntervalSeconds = this.connection.getConfig().getInt("connection.client_ping_interval");
        // One thread, so an interval task and a timeout task never run at the same time; only
        // their delays decide which runs first.
        scheduler = Executors.newScheduledThreadPool(1);
    }

    /**
     * Cancels both pending tasks with interruption and clears their fields, each under the lock;
     * the scheduler itself stays running.
     */
    public void release() {
        Logger.info(TAG, "release");
        synchronized (this) {
            if (pingIntervalTask != null) {
                pingIntervalTask.cancel(true);
                pingIntervalTask = null;
            }
        }

        synchronized (this) {
            if (pingTimeoutTask != null) {
                pingTimeoutTask.cancel(true);
                pingTimeoutTask = null;
            }
        }
    }

    public synchronized void updateStatus(final Instruction instruction) {

        // Instructions without a dialog id cannot be matched to a ping and are ignored.
        if (!instruction.getDialogId().isPresent()) {
            Logger.info(TAG, "updateStatus: dialog is null");
            return;
        }
        String instructionId = (String) instruction.getDialogId().get();

        Logger.debug(TAG, "updateStatus: CurrentId= " + currentPingId + ", instructionId= " + instructionId);
        // A reply to an older ping fails this check: if id A arrives after ping B was posted, B's
        // timeout stays armed.
        if (instructionId.equals(currentPingId)) {
            if (pingTimeoutTask != null) {
                Logger.debug(TAG, "updateStatus: PingTimeoutTask cancel");
                pingTimeoutTask.cancel(true);
                pingTimeoutTask = null;
            }

            if (pingIntervalTask != null) {
                Logger.debug(TAG, "updateStatus: PingIntervalTask cancel");
                pingIntervalTask.cancel(true);
                pingIntervalTask = null;
            }

            // The ping was answered: schedule the next one after the interval
            pingIntervalTask = scheduler.schedule(new PingIntervalRunnable(), pingIntervalSeconds, TimeUnit.SECONDS);

        } else {
            Logger.info(TAG, "updateStatus: fail. instruction Id=" + instructionId + " , currPingId=" + currentPingId);
        }
    }


    private void sendClientPing() {
        Event event = APIUtils.buildEvent(new Sys.ClientPing());
        // Recorded before posting so that updateStatus can already match the reply.
        currentPingId = event.getId();
        Logger.info(TAG, "send client ping" + currentPingId);
        // Armed before posting, so a reply that comes back at once finds the timeout to cancel.
        resetPingTimeout();
        connection.postEvent(event);
    }

    private void resetPingTimeout() {
        Logger.debug(TAG, "updatePingTimeoutTask");

        synchronized (this) {
            if (pingTimeoutTask != null) {
                Logger.debug(TAG, "updatePingTimeoutTask: PingTimeoutTask cancel");
                pingTimeoutTask.cancel(true);
                pingTimeoutTask = null;
            }

            if (pingIntervalTask != null) {
                Logger.debug(TAG, "updatePingTimeoutTask: PingIntervalTask cancel");
                // Without interrupting: this may be the interval task itself, which posts next.
                pingIntervalTask.cancel(false);
                pingIntervalTask = null;
            }

            // Replaces any earlier timeout, so only the newest ping can trigger onPingTimeout;
            // updateStatus cancels it when the matching reply arrives.
            pingTimeoutTask = scheduler.schedule(new PingTimeoutRunnable(), pingTimeoutSeconds, TimeUnit.SECONDS);
        }
    }

    public void startPingTask() {
        ConnectionCapability connectionCapability = connection.getCapability(ConnectionCapability.class);

        // A missing ConnectionCapability does not block pinging; only an explicit CTA refusal
        // does, and then no ping or timer is started.
        if (connectionCapability == null || connectionCapability.isAllowCTA()) {
            Logger.debug(TAG, "startPingTask");
            sendClientPing();
        } else {
            Logger.info(TAG, "startPingTask: CTA is not allow");
        }

    }

    private class PingIntervalRunnable implements Runnable {
        @Override
        public void run() {
            sendClientPing();
            Logger.debug(TAG, "PingIntervalRunnable Ping id = "+currentPingId);
        }
    }

    private class PingTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            Logger.info(TAG, "PingTimeoutRunnable: timeout");
            ConnectionCapability connectionCapability = connection.getCapability(ConnectionCapability.class);
            // The timeout only notifies and schedules no next ping; the loop resumes only through
            // startPingTask or a late reply matching currentPingId.
            if (connectionCapability != null) {
                connectionCapability.onPingTimeout();
            }
        }
    }
}
