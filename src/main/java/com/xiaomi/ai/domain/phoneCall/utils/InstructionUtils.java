/*
 * Wraps payloads into client instructions. The header's namespace and name come from the payload
 * class's NamespaceName annotation, read once per class through a bounded cache and reused
 * afterwards. Each build then assigns a new random id and the caller's dialog id, and can record
 * one instruction that must succeed first. The speak and toast helpers only fill payloads and do
 * not wrap them into instructions.
 */
package com.xiaomi.ai.domain.phoneCall.utils;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionHeader;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstructionUtils {
    private static final Logger logger = LoggerFactory.getLogger(InstructionUtils.class);


    /**
     * Maps a payload class to its namespace and name pair; up to 100 classes are kept, and
     * eviction only costs a repeated annotation read.
     */
    private static LoadingCache<Class<?>, Tuple<String, String>> cache;

    static {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        builder.maximumSize(100);

        cache = builder.build(new CacheLoader<Class<?>, Tuple<String, String>>() {
            @Override
            public Tuple<String, String> load(Class<?> key) {
                // Only an annotation declared directly on the class counts, not one inherited from
                // a superclass.
                NamespaceName annotation = key.getDeclaredAnnotation(NamespaceName.class);

                if (annotation == null) {
                    throw new IllegalArgumentException("No HeaderInfo annotation for class " + key);
                }

                return new Tuple<>(annotation.namespace(), annotation.name());
            }
        });
    }


    public static <T extends InstructionPayload> Instruction<T> build(String dialogId, T payload, Instruction<?> dependence) {
        Tuple<String, String> names;
        try {
            // When the lookup throws ExecutionException, the failure is logged with the dialog id
            // and null is returned in place of an instruction.
            names = cache.get(payload.getClass());
        } catch (ExecutionException e) {
            logger.error(dialogId + " get head from class failed", e);
            return null;
        }
        InstructionHeader header = new InstructionHeader(names.getFirst(), names.getSecond());

        header.setDialogId(dialogId);
        header.setId(InstructionUtils.genRequestId());
        Instruction<T> ret = new Instruction<>(header, payload);
        ret.setDialogId(dialogId);

        ret.getHeader().setDialogId(dialogId);
        // A null dependence leaves the dependency list unset; otherwise the list holds exactly
        // that one instruction.
        if (dependence != null) {
            ret.setDependenceSuccess(Collections.singletonList(dependence));
        }
        return ret;
    }

    public static SpeechSynthesizer.Speak buildSpeak(String text, boolean needCache) {
        SpeechSynthesizer.Speak speak = new SpeechSynthesizer.Speak();
        speak.setText(text);
        speak.setNeedCache(needCache);
        return speak;
    }

    public static Template.Toast buildToast(String text, String query) {
        Template.Toast toast = new Template.Toast();
        toast.setQuery(query);
        toast.setText(text);
        return toast;
    }

    private static class Tuple<T, K> {
        private T first;
        private K second;

        public Tuple(T first, K second) {
            this.first = first;
            this.second = second;
        }

        public T getFirst() {
            return this.first;
        }

        public K getSecond() {
            return this.second;
        }
    }


    /**
     * Concatenates the two 64-bit halves of a random UUID as unsigned hex without leading zeros,
     * so ids are at most 32 characters and may be shorter; for example, a high half of 0xabc
     * contributes only three characters.
     */
    private static String genRequestId() {
        UUID uid = UUID.randomUUID();
        return Long.toHexString(uid.getMostSignificantBits()) + Long.toHexString(uid.getLeastSignificantBits());
    }
}
