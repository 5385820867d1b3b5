package com.xiaomi.aiservice.script.compile;

import java.io.Serializable;

/**
 * A value that is worked out when a script reads its name: reading a name bound to an Evaluable
 * gives eval(context) of the context the read happens in.
 */
public interface Evaluable extends Serializable {
    Object eval(MaContext context);
}
