/*
 * Checks how IntentUtils writes and reads intents joined by relations. A sequence of a feedback
 * intention and a check on a play source is written to JSON and read back. Writing it again must
 * give the same tree, and the slots must read back typed. Two tests check refusals: an action with
 * no registered name, and an or over anything but self relations, both throw
 * IllegalArgumentException.
 */
package com.xiaomi.ai.api.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.domain.Feedback;
import com.xiaomi.ai.api.intent.domain.PlaySource;

import org.junit.Test;

public class IntentUtilsTest {

    /**
     * Builds a check intention whose keyword slot is an or of two values, only the first of which
     * carries a resolution, so the read-back can test the expression, the relation and the
     * resolution together.
     */
    private static Intention<?> checkPlaySource() {
        PlaySource playSource = new PlaySource();
        playSource.setAboutSlot(Slot.newInstance(PlaySource.ContentType.Artist));
        playSource.setKeyword(IntentUtils.or(Slot.newInstance("a", new Resolution("A")), Slot.newInstance("b")));
        return Intention.newInstance(new IntentionInfo("general", "play a or b", 0.9),
                new actions.CheckAction<>(playSource));
    }

    @Test
    public void intentsWithRelationRoundTrip() throws Exception {
        Intention<?> feedback = Intention.newInstance(new IntentionInfo("general", "bad answer", 0.8),
                new actions.ActivateAction<>(new Feedback<>(new Feedback.defect())));
        Intention<?> check = checkPlaySource();
        // andThen keeps the order of its arguments, so intents() later gives the feedback
        // intention at index 0 and the check at index 1.
        IntentsWithRelation relation = IntentUtils.andThen(new SelfRelation(feedback), new SelfRelation(check));

        JsonNode written = IntentUtils.writeIntentsWithRelation(relation);
        IntentsWithRelation read = IntentUtils.readIntentsWithRelation(written.toString());

        // Writing the read result again and comparing it with the first tree shows that reading
        // loses nothing the writer emits.
        assertEquals(written, IntentUtils.writeIntentsWithRelation(read));
        assertEquals("General.Feedback.ActivateAction<object@Feedback[defect]>", read.intents().get(0).signature());
        // the slots read back into the action they were written from
        Intention intention = read.intents().get(1);
        actions.CheckAction<?, ?> action = intention.slotAs();
        Slot<String> keyword = ((PlaySource) action.getObject()).getKeyword().get();
        // The or of "a" and "b" comes back as the single expression "a|b" with relation or, and
        // the resolution of the first value is kept.
        assertEquals("a|b", keyword.getExpression().get());
        assertEquals(ValueRelation.or, keyword.getRelation().get());
        assertEquals("A", keyword.getResolution().get().get(0).getValue());
    }

    @Test
    public void unknownActionNameIsRefused() {
        // WatchAction has no registered name, so both writing it and asking slots for its
        // signature throw IllegalArgumentException.
        Intention<?> unregistered = Intention.newInstance(new IntentionInfo("general", "watch", 0.5),
                new actions.WatchAction<>(new PlaySource()));
        assertThrows(IllegalArgumentException.class,
                () -> IntentUtils.writeIntentsWithRelation(new SelfRelation(unregistered)));
        assertThrows(IllegalArgumentException.class, () -> IntentUtils.slots("WatchAction<object@PlaySource>"));
    }

    @Test
    public void orJoinsOnlySelfRelations() {
        IntentsWithRelation sequence = IntentUtils.andThen(new SelfRelation(checkPlaySource()),
                new SelfRelation(checkPlaySource()));
        // or takes only SelfRelation arguments, so passing it a sequence built by andThen is
        // refused.
        assertThrows(IllegalArgumentException.class,
                () -> IntentUtils.or(new SelfRelation(checkPlaySource()), sequence));
    }
}
