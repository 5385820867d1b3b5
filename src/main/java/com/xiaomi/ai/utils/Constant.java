/*
 * Shared string keys: the namespace and name pairs that ContextUtil looks for in request contexts,
 * and the fixed labels that IntentionUtil puts on the nonsense intention.
 */
package com.xiaomi.ai.utils;

public class Constant {

    public static final String GENERAL = "General";
    public static final String NLP = "Nlp";
    public static final String NONSENSE_CATEGORY = "Nonsense";
    public static final String NONSENSE_SUB_CATEGORY = "Nonsense";
    public static final String NONSENSE_DOMAIN = "nonsense";
    public static final String NONSENSE_NONHUNMAN_NAME = "ActivateAction<object@NonSense[nonHuman]>";
    public static final String REQUESTSTATE = "RequestState";
    public static final String OFFLINESESSION = "OfflineSession";
}
