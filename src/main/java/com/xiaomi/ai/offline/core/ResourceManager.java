/*
 * Gathers offline resources from the engine's resource listener and feeds them to the speech
 * controllers. initResource queues four independent loads on the shared core pool; each takes a
 * string from the listener, usually parses it with the APIUtils object mapper, and pushes the
 * result into SpeechController's ASR or NLP controller. updateResource applies later pushes of the
 * same data by type code, and initGlobalConfig copies settings into the engine context. Only the
 * skill list is kept here, guarded by a version counter so a slow load cannot overwrite a newer
 * list.
 */
package com.xiaomi.ai.offline.core;

import android.os.Bundle;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.log.Logger;
import com.xiaomi.ai.offline.SpeechEngine;
import com.xiaomi.ai.offline.data.ContactData;
import com.xiaomi.ai.offline.data.SkillData;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.utils.GlobalThread;
import com.xiaomi.ai.offline.utils.OptionUtil;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

public class ResourceManager {
    private static final String TAG = "ResourceController";
    private SpeechEngineImpl mSpeechEngine;
    /**
     * Volatile so getSkillsList sees the latest reference without locking; every write happens
     * under this lock together with a version bump.
     */
    private volatile List<String> mSkillsList;
    /** Bumped on every write to mSkillsList, guarded by this. */
    private int mSkillsVersion;

    public ResourceManager(SpeechEngineImpl speechEngineImpl){
        mSpeechEngine = speechEngineImpl;
    }

    void loadSkills(){
        // The version is read before the listener is called, because that call and the parse may
        // be slow. Example: the load reads 0, updateResource then stores a new list and bumps the
        // version to 1, and when the load finishes it sees 0 != 1 and drops its older list.
        final int version;
        synchronized (this) {
            version = mSkillsVersion;
        }
        // Any step yielding null (no listener, a null string, a failed parse, a null skill list)
        // empties the Optional, so nothing is stored and the previous list stays.
        Optional.of(mSpeechEngine)
                .map(SpeechEngineImpl::getResourceListener)
                .map(SpeechEngine.SpeechResourceListener::onGetSkillList)
                .map(s -> {
                    try {
                        return APIUtils.getObjectMapper().readValue(s, SkillData.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                })
                .map(SkillData::getSkill)
                .ifPresent((skillList) -> {
                    synchronized (this) {
                        // Skip if a newer list was set while this load was running.
                        if (version == mSkillsVersion) {
                            mSkillsList = skillList;
                            mSkillsVersion++;
                        }
                    }
                });
        SLogger.i(TAG, "initResource: onGetSkillList=" + mSkillsList);
    }

    /**
     * Replaces the list unconditionally; the bump makes any loadSkills still running with an older
     * version discard its result.
     */
    void setSkillsList(List<String> skillsList){
        synchronized (this) {
            mSkillsList = skillsList;
            mSkillsVersion++;
        }
    }

    /**
     * Contacts go to both the NLP contact model and ASR model 2, the same targets updateResource
     * uses for type 2; a parse error is logged and leaves both models unchanged.
     */
    private void loadContacts(){
        Optional.of(mSpeechEngine)
                .map(SpeechEngineImpl::getResourceListener)
                .map(SpeechEngine.SpeechResourceListener::onGetContactList)
                .map(s -> {
                    try {
                        return APIUtils.getObjectMapper().readValue(s, ContactData.class);
                    } catch (IOException e) {
                        SLogger.e(TAG, SLogger.throwableToString(e));
                    }
                    return null;
                })
                .map(ContactData::getContacts)
                .ifPresent((list) -> {
                    SpeechController.getInstance().getNlpController().refreshContactModel(list);
                    SpeechController.getInstance().getAsrController().updateModel(2, list);
                });
    }

    /**
     * A missing "connection.global_config" key leaves the engine context untouched; otherwise the
     * string is read as an event whose payload is taken as a GlobalConfig, and its ASR, TTS and
     * client-info sections are each set with a null fallback. Only IOException is caught and
     * logged.
     */
    public void initGlobalConfig(AivsConfig config){
        final String configStr = config.getString("connection.global_config");
        if (configStr == null){
            return;
        }
        try {
            SLogger.i(TAG, "initGlobalConfig");
            final Settings.GlobalConfig globalConfig = (Settings.GlobalConfig) APIUtils.readEvent(configStr).getPayload();
            mSpeechEngine.getEngineContext().setAsrConfig(OptionUtil.getOrDefault(globalConfig.getAsr(), null));
            mSpeechEngine.getEngineContext().setTtsConfig(OptionUtil.getOrDefault(globalConfig.getTts(), null));
            mSpeechEngine.getEngineContext().setClientInfo(OptionUtil.getOrDefault(globalConfig.getClientInfo(), null));
        }catch (IOException e){
            SLogger.e(TAG, Logger.throwableToString(e));
        }
    }


    /**
     * Returns at once without waiting; the four tasks run on the pool in no fixed order. The catch
     * covers only submission, since an exception inside a task is held in its Future, which is not
     * kept.
     */
    public void initResource() {
        try {
            ExecutorService executor = GlobalThread.CORE_THREAD_POOL;
            executor.submit(this::loadSkills);
            executor.submit(this::loadContacts);
            // Top contacts update only ASR model 4, not the NLP model, matching updateResource
            // type 4.
            executor.submit(() -> {
                Optional.of(mSpeechEngine)
                        .map(SpeechEngineImpl::getResourceListener)
                        .map(SpeechEngine.SpeechResourceListener::onGetTopContactList)
                        .map(s -> {
                            try {
                                return APIUtils.getObjectMapper().readValue(s, ContactData.class);
                            } catch (IOException e) {
                                SLogger.e(TAG, SLogger.throwableToString(e));
                            }
                            return null;
                        })
                        .map(ContactData::getContacts)
                        .ifPresent((list) -> {
                            SpeechController.getInstance().getAsrController().updateModel(4, list);
                        });
            });

            executor.submit(() -> {
                Optional.of(mSpeechEngine)
                        .map(SpeechEngineImpl::getResourceListener)
                        .map(SpeechEngine.SpeechResourceListener::onGetAppList)
                        .ifPresent(s -> {
                            SpeechController.getInstance().getNlpController().refreshAppModel(s);
                        });
            });
        }catch (Exception ex){
            SLogger.e(TAG, SLogger.throwableToString(ex));
        }
    }

    public void updateResource(int type, String msg, Bundle extra){
        SLogger.i(TAG, "updateResource: type" + type + "msg: " + msg);
        switch (type){
            // 2: contacts, 4: top contacts
            case 2:
            case 4:
                ContactData contactData = null;
                try {
                    contactData = APIUtils.getObjectMapper().readValue(msg, ContactData.class);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                // A parse failure or a payload without contacts returns before any model is
                // touched.
                if (contactData == null || contactData.getContacts() == null){
                    return;
                }
                SpeechController.getInstance().getAsrController().updateModel(type, contactData.getContacts());
                // Only the full contact list also refreshes the NLP model.
                if (type == 2){
                    SpeechController.getInstance().getNlpController().refreshContactModel(contactData.getContacts());
                }
                break;
            // 1: app list
            case 1:
                SpeechController.getInstance().getNlpController().refreshAppModel(msg);
                break;
            // 3: skill list
            case 3:
                SkillData skillData = null;
                try {
                    skillData = APIUtils.getObjectMapper().readValue(msg, SkillData.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (skillData == null || skillData.getSkill() == null){
                    return;
                }
                // Going through setSkillsList bumps the version, so an initial load still in
                // flight will not overwrite this list.
                setSkillsList(skillData.getSkill());
                SLogger.i(TAG, "updateResource: " + mSkillsList);
                break;
        }
    }
    /**
     * Null until a load or update has stored a list; returns the stored reference, not a copy.
     */
    public List<String> getSkillsList() {
        return mSkillsList;
    }
}
