/*
 * Holds reply templates keyed by outcome, mostly reasons why setting an alarm or reminder failed.
 * Several templates contain %s placeholders that the getter overloads fill through String.format.
 * Templates without placeholders are plain text and ignore any arguments passed.
 */
package com.xiaomi.ai.domain.alarm.common;

public enum Type {
    SUCCESS("设置成功"),
    CANCEL_OPERATION("已取消%s"),
    LACK_OF_TIME("小爱还是没明白你想要设置的时间，先退下去反思了"),
    PAST_DATETIME("抱歉，我只能定未来时间的%s"),
    NOT_SET("那好，小爱就不给你设%s了"),
    ABUSE_NOT_SET("不定就不定呗，干嘛火气这么大"),
    TOO_SHORT("抱歉，不支持设置太短时间的%s，可以试试设置十五秒及以上的%s"),
    TOO_LONG("抱歉，小爱只支持10年以内的%s"),
    TOO_LONG_AGO("抱歉，小爱不支持操作10年以前的%s"),
    NOT_SUPPORT_MULTI_CREATE("抱歉，暂不支持一次添加多个%s"),
    NOT_SUPPORT_STOP_ALERT("暂不支持该操作"),
    NOT_SUPPORT_MIAI_RECENT_SET_REMINDER("帮你打开日历应用啦"),

    ILLEGAL_DATE("抱歉，我不能设置这个日期的循环提醒"),
    UNSUPPORT_CIRCLE("小爱还在学习设置这样的循环%s，过段时间再来问我吧"),
    CYCLE_CIRCLE_NOT_SUPPORTED("抱歉，小爱不支持循环闹钟或提醒"),
    TV_NOT_SUPPORT_CYCLE_CIRCLE("抱歉，电视不支持循环闹钟或提醒"),

    TV_REQUIRE_LOGIN("你的电视还没有登陆小米账号哦"),

    AUDIO_REQUEST_TIMEOUT_EXCEPTION("对不起，小爱走神了，请稍后重新尝试"),
    AUDIO_NO_RESOURCE("抱歉，我没有这样的音频资源"),
    AUDIO_NOT_BINDED("抱歉，不能为你创建这样的%s，需要绑定账号后才能使用这样的音频资源"),

    ACCOUNT_NOT_BOUND("请先在小爱音箱App中绑定QQ音乐帐号，就能创建这样的音乐闹钟啦"),

    ACCOUNT_EXPIRED("QQ音乐登录过期，请先在小爱音箱App中重新登录，就能创建这样的音乐闹钟啦"),

    ACCOUNT_FAILURE("QQ音乐登录失效，请先在小爱音箱App中重新登录，就能创建这样的音乐闹钟啦"),

    AUDIO_TIMEOUT_EXCEPTION("对不起，小爱走神了，请稍后重新尝试"),

    CURRENT_NOT_PLAYING("当前没有在播放歌曲，暂时不能为你创建这样的闹钟"),
    /**
     * The ${APP_NICK_NAME} token is not a format specifier, so every getter returns it unchanged.
     */
    CANT_GET_CURRENT_AUDIO_INFO("${APP_NICK_NAME}没有查询到当前播放的歌曲信息，暂时不能为你创建这样的闹钟"),
    NOT_SUPPORT_CURRENT_AUDIO_TYPE("当前播放的不是音乐，暂时不能为你创建这样的闹钟，请换一首歌再来试试吧"),

    COLLECTIONS_EMPTY("暂时不能为你创建这样的闹钟，你的收藏歌单没有歌曲，快先添加一些音乐吧"),

    SONGLIST_EMPTY("暂时不能为你创建这样的闹钟，你的歌单%s没有歌曲，快先添加一些音乐吧"),

    COLLECTIONS_NO_AVAILABLE_MUSIC("暂时不能为你创建这样的闹钟，你的收藏歌单没有可播放的歌曲，快先添加一些吧"),

    SONGLIST_NO_AVAILABLE_MUSIC("暂时不能为你创建这样的闹钟，你的歌单%s没有可播放的歌曲，快先添加一些吧"),

    SONGLIST_NOT_FOUND("暂时不能为你创建这样的闹钟，没有找到歌单%s，换一个试试吧"),

    NOT_SUPPORT_VIDEO_ALARM_BY_VOICE("请在手机小爱音箱App中设置视频闹钟哦"),

    NOT_SUPPORT_NON_MUSIC_ALARM("暂不支持这种类型的闹钟，设置一个音乐闹钟试试吧"),
    ;


    private String toSpeak;

    Type(String speak) {
        toSpeak = speak;
    }

    public String getToSpeak(String word1, String word2) {
        return String.format(toSpeak, word1, word2);
    }

    /**
     * Returns the raw template with any %s still in place.
     */
    public String getToSpeakNew() {
        return toSpeak;
    }

    /**
     * Passes word twice, so a two-slot template such as TOO_SHORT fills both slots with the same
     * word.
     */
    public String getToSpeak(String word) {
        return String.format(toSpeak, word, word);
    }

    /**
     * With a two-slot template such as TOO_SHORT, String.format throws
     * MissingFormatArgumentException because only one argument is supplied.
     */
    public String getToSpeakNew(String word) {
        return String.format(toSpeak, word);
    }

    public String getToSpeakNew(String word1, String word2) {
        return String.format(toSpeak, word1, word2);
    }
}
