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

    private Optional<Slot<String>> name = Optional.empty();
    private Optional<Slot<String>> tag = Optional.empty();
    private Optional<Slot<String>> relativeName = Optional.empty();
    private Optional<Slot<String>> headNumber = Optional.empty();
    private Optional<Slot<String>> tailNumber = Optional.empty();
    private Optional<Slot<String>> text = Optional.empty();
    private Optional<Slot<PhoneCallType>> callType = Optional.empty();
    private Optional<Slot<CardType>> cardType = Optional.empty();
    private Optional<Slot<PlayType>> playType = Optional.empty();
    private Optional<Slot<PhoneContactsType>> phoneContactType = Optional.empty();
    private Optional<Slot<PhoneRecordType>> phoneRecordType = Optional.empty();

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
        return relativeName;
    }

    public PhoneCall<T> setRelativeName(Slot<String> relativeName) {
        this.relativeName = Optional.ofNullable(relativeName);
        return this;
    }

    public Optional<Slot<String>> getHeadNumber() {
        return headNumber;
    }

    public PhoneCall<T> setHeadNumber(Slot<String> headNumber) {
        this.headNumber = Optional.ofNullable(headNumber);
        return this;
    }

    public Optional<Slot<String>> getTailNumber() {
        return tailNumber;
    }

    public PhoneCall<T> setTailNumber(Slot<String> tailNumber) {
        this.tailNumber = Optional.ofNullable(tailNumber);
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
        return callType;
    }

    public PhoneCall<T> setCallType(Slot<PhoneCallType> callType) {
        this.callType = Optional.ofNullable(callType);
        return this;
    }

    public Optional<Slot<CardType>> getCardType() {
        return cardType;
    }

    public PhoneCall<T> setCardType(Slot<CardType> cardType) {
        this.cardType = Optional.ofNullable(cardType);
        return this;
    }

    public Optional<Slot<PlayType>> getPlayType() {
        return playType;
    }

    public PhoneCall<T> setPlayType(Slot<PlayType> playType) {
        this.playType = Optional.ofNullable(playType);
        return this;
    }

    public Optional<Slot<PhoneContactsType>> getPhoneContactType() {
        return phoneContactType;
    }

    public PhoneCall<T> setPhoneContactType(Slot<PhoneContactsType> phoneContactType) {
        this.phoneContactType = Optional.ofNullable(phoneContactType);
        return this;
    }

    public Optional<Slot<PhoneRecordType>> getPhoneRecordType() {
        return phoneRecordType;
    }

    public PhoneCall<T> setPhoneRecordType(Slot<PhoneRecordType> phoneRecordType) {
        this.phoneRecordType = Optional.ofNullable(phoneRecordType);
        return this;
    }

    public static PhoneCall read(JsonNode node, Optional<String> prop) {
        return readEntity(new PhoneCall<>(newEntityType(PhoneCall.class, prop)), node, prop);
    }

    public static JsonNode write(PhoneCall entity) {
        return writeEntity(entity);
    }
}
