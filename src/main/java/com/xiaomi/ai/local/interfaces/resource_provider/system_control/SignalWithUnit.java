package com.xiaomi.ai.local.interfaces.resource_provider.system_control;

/**
 * An entry of GetSignalWithUnitResponse: a Signal, printed the same way.
 */
public class SignalWithUnit extends Signal {
}
