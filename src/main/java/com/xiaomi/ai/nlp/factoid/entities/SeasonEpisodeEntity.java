package com.xiaomi.ai.nlp.factoid.entities;

/**
 * A season or episode number; the type sets the slot ("season" or "episode"). A negative value
 * counts from the end (倒数第二集 is -2).
 */
public class SeasonEpisodeEntity extends NumberBasedEntity {
    private static final String entityTag = "<SeasonEpisode>";

    public enum Type {
        Season, Episode
    }

    private Type type;

    public SeasonEpisodeEntity(int start, int end, String text, double value) {
        super(start, end, text, value, value, true, false);
        setType(Type.Episode);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
        setSlot(type == Type.Season ? "season" : "episode");
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }
}
