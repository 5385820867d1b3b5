// Stand-in for the maker's spec SDK namespace "PlaybackController" (media playback).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;

public class PlaybackController {
    @NamespaceName(namespace = "PlaybackController", name = "ContinuePlaying")
    public static class ContinuePlaying implements InstructionPayload {
        public ContinuePlaying() {
        }
    }

    @NamespaceName(namespace = "PlaybackController", name = "Next")
    public static class Next implements InstructionPayload {
        public Next() {
        }
    }

    @NamespaceName(namespace = "PlaybackController", name = "Pause")
    public static class Pause implements InstructionPayload {
        public Pause() {
        }
    }

    @NamespaceName(namespace = "PlaybackController", name = "Play")
    public static class Play implements InstructionPayload {
        public Play() {
        }
    }

    @NamespaceName(namespace = "PlaybackController", name = "Prev")
    public static class Prev implements InstructionPayload {
        public Prev() {
        }
    }

    @NamespaceName(namespace = "PlaybackController", name = "SetProperty")
    public static class SetProperty implements InstructionPayload {
        private String name;
        private String value;

        public SetProperty() {
        }

        public String getName() {
            return name;
        }

        public SetProperty setName(String name) {
            this.name = name;
            return this;
        }

        public String getValue() {
            return value;
        }

        public SetProperty setValue(String value) {
            this.value = value;
            return this;
        }
    }

    @NamespaceName(namespace = "PlaybackController", name = "StartOver")
    public static class StartOver implements InstructionPayload {
        public StartOver() {
        }
    }
}
