package com.xiaomi.aiservice.script.compile;

import java.io.Serializable;

/**
 * One compiled node of an MA script (statement or expression), evaluated in a context.
 */
public interface MaExpr extends Serializable {
    Object eval(MaContext context);
}
