// Stand-in for the maker's spec SDK namespace "Template" (payload types and enums).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class Template {
    @NamespaceName(namespace = "Template", name = "AdjustProgress")
    public static class AdjustProgress implements InstructionPayload {

        public AdjustProgress() {
        }
    }

    public static class AndroidApp {

        public AndroidApp() {
        }
    }

    public static class AndroidIntent {

        public AndroidIntent() {
        }
    }

    public static class AppControl {

        public AppControl() {
        }
    }

    public static class AppEntity {

        public AppEntity() {
        }
    }

    @NamespaceName(namespace = "Template", name = "Application")
    public static class Application implements InstructionPayload {

        public Application() {
        }
    }

    public static class Image {

        public Image() {
        }
    }

    public static class ImageSource {

        public ImageSource() {
        }
    }

    public static class Launcher {

        public Launcher() {
        }
    }

    public static class LocalTarget {

        public LocalTarget() {
        }
    }

    public static class Query {

        public Query() {
        }
    }

    @NamespaceName(namespace = "Template", name = "SetDisplayProperty")
    public static class SetDisplayProperty implements InstructionPayload {

        public SetDisplayProperty() {
        }
    }

    @NamespaceName(namespace = "Template", name = "SwitchPanel")
    public static class SwitchPanel implements InstructionPayload {

        public SwitchPanel() {
        }
    }

    @NamespaceName(namespace = "Template", name = "Time")
    public static class Time implements InstructionPayload {

        public Time() {
        }
    }

    public enum TimeType {
        DATE, TIME
    }

    public static class Title {

        public Title() {
        }
    }

    @NamespaceName(namespace = "Template", name = "Toast")
    public static class Toast implements InstructionPayload {

        public Toast() {
        }
    }
}
