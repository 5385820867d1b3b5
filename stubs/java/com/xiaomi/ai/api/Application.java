// Stand-in for the maker's spec SDK namespace "Application" (applications: operate, check, hints).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class Application {
    public enum ApplicationOp {
        OPEN, CLOSE, INSTALL, UNINSTALL, UNKNOWN
    }

    public enum HintTag {
        EXECUTE, NOT_INSTALLED, NOT_SUPPORTED, TOO_MANY, UNKNOWN
    }

    public static class AppDetailV1 {

        public AppDetailV1() {
        }
    }

    public static class AppExtra {

        public AppExtra() {
        }
    }

    public static class AppItem {

        public AppItem() {
        }
    }

    public static class AppsItemOfCheckAppUpgradeFailedEvent {

        public AppsItemOfCheckAppUpgradeFailedEvent() {
        }
    }

    public static class CheckAppItem {

        public CheckAppItem() {
        }
    }

    @NamespaceName(namespace = "Application", name = "CheckApps")
    public static class CheckApps implements InstructionPayload {

        public CheckApps() {
        }
    }

    @NamespaceName(namespace = "Application", name = "CheckAppsFailed")
    public static class CheckAppsFailed implements EventPayload {

        public CheckAppsFailed() {
        }
    }

    @NamespaceName(namespace = "Application", name = "CheckAuths")
    public static class CheckAuths implements InstructionPayload {

        public CheckAuths() {
        }
    }

    public static class Hint {

        public Hint() {
        }
    }

    @NamespaceName(namespace = "Application", name = "Operate")
    public static class Operate implements InstructionPayload {

        public Operate() {
        }
    }
}
