/*
 * Synchronous counterpart of the async client, splitting each operation into a send_ half and,
 * where a reply exists, a recv_ half. Each public method runs send_ and then recv_ in that order
 * on the same instance, so two requests must not interleave on one client. Every send_ method
 * advances the shared seqid_ counter first. shutdown and setLogLevel only send, matching the
 * one-way flag their async calls use.
 */
package com.xiaomi.miliao.thrift;

/**
 * Implements both the generic TServiceClient contract (input and output protocol accessors) and
 * the service's own Iface.
 */
public class MiliaoSharedService$Client implements org.apache.thrift.TServiceClient, com.xiaomi.miliao.thrift.MiliaoSharedService$Iface {
  public MiliaoSharedService$Client(org.apache.thrift.protocol.TProtocol prot) {
      this(null, null);
  }

  public MiliaoSharedService$Client(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot) {
      iprot_ = null;
      oprot_ = null;
  }

  protected org.apache.thrift.protocol.TProtocol iprot_;

  protected org.apache.thrift.protocol.TProtocol oprot_;

  /**
   * Raised by one in each send_ method before the request goes out, so the first request from a
   * new client carries 1, the next 2, and so on; Thrift puts this sequence id in the message
   * header to pair a reply with its request.
   */
  protected int seqid_;

  public org.apache.thrift.protocol.TProtocol getInputProtocol() {
    return null;
  }

  public org.apache.thrift.protocol.TProtocol getOutputProtocol() {
    return null;
  }

  /**
   * The recv_ call has to follow its own send_ directly, because it reads the next reply from the
   * same connection.
   */
  public java.lang.String getName() throws org.apache.thrift.TException {
    send_getName();
    return recv_getName();
  }

  public void send_getName() throws org.apache.thrift.TException {
    // The increment comes first, so even a send that goes no further has already used up a
    // sequence number.
    seqid_++;
    throw null;
  }

  public java.lang.String recv_getName() throws org.apache.thrift.TException {
    throw null;
  }

  public java.util.Map<java.lang.String,java.lang.Long> getCounters() throws org.apache.thrift.TException {
    send_getCounters();
    return recv_getCounters();
  }

  public void send_getCounters() throws org.apache.thrift.TException {
    seqid_++;
    throw null;
  }

  public java.util.Map<java.lang.String,java.lang.Long> recv_getCounters() throws org.apache.thrift.TException {
    throw null;
  }

  public java.util.Map<java.lang.String,java.lang.Long> getCountersByCategory(java.lang.String category) throws org.apache.thrift.TException {
    send_getCountersByCategory(category);
    return recv_getCountersByCategory();
  }

  public void send_getCountersByCategory(java.lang.String category) throws org.apache.thrift.TException {
    seqid_++;
    throw null;
  }

  public java.util.Map<java.lang.String,java.lang.Long> recv_getCountersByCategory() throws org.apache.thrift.TException {
    throw null;
  }

  public java.util.List<java.lang.String> getCounterNames() throws org.apache.thrift.TException {
    send_getCounterNames();
    return recv_getCounterNames();
  }

  public void send_getCounterNames() throws org.apache.thrift.TException {
    seqid_++;
    throw null;
  }

  public java.util.List<java.lang.String> recv_getCounterNames() throws org.apache.thrift.TException {
    throw null;
  }

  /**
   * Returns a primitive long, so the reply value cannot be absent; the same holds for aliveSince.
   */
  public long getCounter(java.lang.String key) throws org.apache.thrift.TException {
    send_getCounter(key);
    return recv_getCounter();
  }

  public void send_getCounter(java.lang.String key) throws org.apache.thrift.TException {
    seqid_++;
    throw null;
  }

  public long recv_getCounter() throws org.apache.thrift.TException {
    throw null;
  }

  public long aliveSince() throws org.apache.thrift.TException {
    send_aliveSince();
    return recv_aliveSince();
  }

  public void send_aliveSince() throws org.apache.thrift.TException {
    seqid_++;
    throw null;
  }

  public long recv_aliveSince() throws org.apache.thrift.TException {
    throw null;
  }

  /**
   * No recv_ step: the method returns once the request has been sent, which matches the one-way
   * marking of shutdown.
   */
  public void shutdown() throws org.apache.thrift.TException {
    send_shutdown();
  }

  public void send_shutdown() throws org.apache.thrift.TException {
    seqid_++;
    throw null;
  }

  /**
   * Send-only like shutdown; the caller gets no confirmation back.
   */
  public void setLogLevel(java.lang.String level, java.lang.String subsystem) throws org.apache.thrift.TException {
    send_setLogLevel(level, subsystem);
  }

  public void send_setLogLevel(java.lang.String level, java.lang.String subsystem) throws org.apache.thrift.TException {
    seqid_++;
    throw null;
  }

  /**
   * Unlike the other map results, the values here are typed as Object, so callers must check each
   * value's type themselves.
   */
  public java.util.Map<java.lang.String,java.lang.Object> getPerfCounters() throws org.apache.thrift.TException {
    send_getPerfCounters();
    return recv_getPerfCounters();
  }

  public void send_getPerfCounters() throws org.apache.thrift.TException {
    seqid_++;
    throw null;
  }

  public java.util.Map<java.lang.String,java.lang.Object> recv_getPerfCounters() throws org.apache.thrift.TException {
    throw null;
  }

}
