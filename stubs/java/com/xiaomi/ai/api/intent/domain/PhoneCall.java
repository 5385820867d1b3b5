// Stand-in for the maker's spec SDK entity com.xiaomi.ai.api.intent.domain.PhoneCall: a phone call.
package com.xiaomi.ai.api.intent.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.EntityType;
import com.xiaomi.ai.api.intent.IntentionEntity;
import com.xiaomi.ai.api.intent.Slot;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.common.Optional;

public class PhoneCall<T extends EntityType> extends IntentionEntity<T, general> {
    public enum CardType {
        Default, CardOne, CardTwo
    }

    public enum PhoneCallType {
        Voice, Video
    }

    public enum PhoneContactsType {
        Appellation, Celebrity, Number, Organization
    }

    public enum PhoneRecordType {
        Default, Call, Callout, Missed
    }

    public enum PlayType {
        HandFree
    }

    public static class contacts implements EntityType {
    }

    public static class back implements EntityType {
    }

    public static class message implements EntityType {
    }

    public static class record_ implements EntityType {
    }

    public static class redial implements EntityType {
    }

    // Slots are written and read under their field names, so these are the slot keys the callers
    // read ("object.card_type", "object.phone_record_type", "object.play_type").
    private Optional<Slot<String>> name = Optional.empty();
    private Optional<Slot<String>> tag = Optional.empty();
    private Optional<Slot<String>> relative_name = Optional.empty();
    private Optional<Slot<String>> head_number = Optional.empty();
    private Optional<Slot<String>> tail_number = Optional.empty();
    private Optional<Slot<String>> text = Optional.empty();
    private Optional<Slot<PhoneCallType>> call_type = Optional.empty();
    private Optional<Slot<CardType>> card_type = Optional.empty();
    private Optional<Slot<PlayType>> play_type = Optional.empty();
    private Optional<Slot<PhoneContactsType>> phone_contact_type = Optional.empty();
    private Optional<Slot<PhoneRecordType>> phone_record_type = Optional.empty();

    public PhoneCall(T entityType) {
        super(entityType);
    }

    public Optional<Slot<String>> getName() {
        return name;
    }

    public PhoneCall<T> setName(Slot<String> name) {
        this.name = Optional.ofNullable(name);
        return this;
    }

    public Optional<Slot<String>> getTag() {
        return tag;
    }

    public PhoneCall<T> setTag(Slot<String> tag) {
        this.tag = Optional.ofNullable(tag);
        return this;
    }

    public Optional<Slot<String>> getRelativeName() {
        return relative_name;
    }

    public PhoneCall<T> setRelativeName(Slot<String> relativeName) {
        this.relative_name = Optional.ofNullable(relativeName);
        return this;
    }

    public Optional<Slot<String>> getHeadNumber() {
        return head_number;
    }

    public PhoneCall<T> setHeadNumber(Slot<String> headNumber) {
        this.head_number = Optional.ofNullable(headNumber);
        return this;
    }

    public Optional<Slot<String>> getTailNumber() {
        return tail_number;
    }

    public PhoneCall<T> setTailNumber(Slot<String> tailNumber) {
        this.tail_number = Optional.ofNullable(tailNumber);
        return this;
    }

    public Optional<Slot<String>> getText() {
        return text;
    }

    public PhoneCall<T> setText(Slot<String> text) {
        this.text = Optional.ofNullable(text);
        return this;
    }

    public Optional<Slot<PhoneCallType>> getCallType() {
        return call_type;
    }

    public PhoneCall<T> setCallType(Slot<PhoneCallType> callType) {
        this.call_type = Optional.ofNullable(callType);
        return this;
    }

    public Optional<Slot<CardType>> getCardType() {
        return card_type;
    }

    public PhoneCall<T> setCardType(Slot<CardType> cardType) {
        this.card_type = Optional.ofNullable(cardType);
        return this;
    }

    public Optional<Slot<PlayType>> getPlayType() {
        return play_type;
    }

    public PhoneCall<T> setPlayType(Slot<PlayType> playType) {
        this.play_type = Optional.ofNullable(playType);
        return this;
    }

    public Optional<Slot<PhoneContactsType>> getPhoneContactType() {
        return phone_contact_type;
    }

    public PhoneCall<T> setPhoneContactType(Slot<PhoneContactsType> phoneContactType) {
        this.phone_contact_type = Optional.ofNullable(phoneContactType);
        return this;
    }

    public Optional<Slot<PhoneRecordType>> getPhoneRecordType() {
        return phone_record_type;
    }

    public PhoneCall<T> setPhoneRecordType(Slot<PhoneRecordType> phoneRecordType) {
        this.phone_record_type = Optional.ofNullable(phoneRecordType);
        return this;
    }

    public static PhoneCall read(JsonNode node, Optional<String> prop) {
        return readEntity(new PhoneCall<>(newEntityType(PhoneCall.class, prop)), node, prop);
    }

    public static JsonNode write(PhoneCall entity) {
        return writeEntity(entity);
    }
}
