/*
 * Issues the service's nine remote operations without blocking, each through a small request
 * object that extends TAsyncMethodCall. Every public method first calls checkReady on the
 * TAsyncClient base, then builds the matching *_call object from the caller's result handler, this
 * client and the shared protocolFactory. Each *_call passes the base constructor a flag saying
 * whether the operation is one-way. shutdown and setLogLevel pass true and the other seven pass
 * false, so only those two expect no reply.
 */
package com.xiaomi.miliao.thrift;

/**
 * Relies on the TAsyncClient base for the protocolFactory field and for checkReady, which refuses
 * to start a call while another call is still outstanding on this client.
 */
public class MiliaoSharedService$AsyncClient extends org.apache.thrift.async.TAsyncClient {
  /**
   * The factory given here is kept by the base as protocolFactory, and every operation method
   * below hands that same field to its call object.
   */
  public MiliaoSharedService$AsyncClient(org.apache.thrift.protocol.TProtocolFactory protocolFactory, org.apache.thrift.async.TAsyncClientManager clientManager, org.apache.thrift.transport.TNonblockingTransport transport) {
      super(protocolFactory, null, null);
  }

  public void getName(org.apache.thrift.async.AsyncMethodCallback<getName_call> resultHandler) throws org.apache.thrift.TException {
    // checkReady runs before the call object is built, so a client that is busy with an earlier
    // call is rejected before any new request state exists.
    checkReady();
    // The call object gets this client as its owner and the base's protocolFactory, from which the
    // base creates the protocol that the request is written with.
    new getName_call(resultHandler, this, protocolFactory);
    throw null;
  }

  public void getCounters(org.apache.thrift.async.AsyncMethodCallback<getCounters_call> resultHandler) throws org.apache.thrift.TException {
    checkReady();
    new getCounters_call(resultHandler, this, protocolFactory);
    throw null;
  }

  /**
   * Takes one string argument besides the handler; the other operations with arguments are
   * getCounter (key) and setLogLevel (level, subsystem).
   */
  public void getCountersByCategory(java.lang.String category, org.apache.thrift.async.AsyncMethodCallback<getCountersByCategory_call> resultHandler) throws org.apache.thrift.TException {
    checkReady();
    new getCountersByCategory_call(category, resultHandler, this, protocolFactory);
    throw null;
  }

  public void getCounterNames(org.apache.thrift.async.AsyncMethodCallback<getCounterNames_call> resultHandler) throws org.apache.thrift.TException {
    checkReady();
    new getCounterNames_call(resultHandler, this, protocolFactory);
    throw null;
  }

  public void getCounter(java.lang.String key, org.apache.thrift.async.AsyncMethodCallback<getCounter_call> resultHandler) throws org.apache.thrift.TException {
    checkReady();
    new getCounter_call(key, resultHandler, this, protocolFactory);
    throw null;
  }

  public void aliveSince(org.apache.thrift.async.AsyncMethodCallback<aliveSince_call> resultHandler) throws org.apache.thrift.TException {
    checkReady();
    new aliveSince_call(resultHandler, this, protocolFactory);
    throw null;
  }

  /**
   * Marked one-way by its call class, so the handler is not waiting on any result value from the
   * server.
   */
  public void shutdown(org.apache.thrift.async.AsyncMethodCallback<shutdown_call> resultHandler) throws org.apache.thrift.TException {
    checkReady();
    new shutdown_call(resultHandler, this, protocolFactory);
    throw null;
  }

  /**
   * Takes two strings and, like shutdown, is one-way, so no reply is read back.
   */
  public void setLogLevel(java.lang.String level, java.lang.String subsystem, org.apache.thrift.async.AsyncMethodCallback<setLogLevel_call> resultHandler) throws org.apache.thrift.TException {
    checkReady();
    new setLogLevel_call(level, subsystem, resultHandler, this, protocolFactory);
    throw null;
  }

  public void getPerfCounters(org.apache.thrift.async.AsyncMethodCallback<getPerfCounters_call> resultHandler) throws org.apache.thrift.TException {
    checkReady();
    new getPerfCounters_call(resultHandler, this, protocolFactory);
    throw null;
  }

  /**
   * Request object for getName; the final false tells the base to wait for and read a reply frame
   * after the request is written.
   */
  public static final class getName_call extends org.apache.thrift.async.TAsyncMethodCall {
    public getName_call(org.apache.thrift.async.AsyncMethodCallback resultHandler, org.apache.thrift.async.TAsyncClient client, org.apache.thrift.protocol.TProtocolFactory protocolFactory) throws org.apache.thrift.TException {
        super(client, protocolFactory, null, resultHandler, false);
    }

    /**
     * Hook that the TAsyncMethodCall base calls while it prepares the request frame, serializing
     * this call's arguments onto prot.
     */
    @Override
    public final void write_args(org.apache.thrift.protocol.TProtocol prot) throws org.apache.thrift.TException {
      throw null;
    }
  }

  public static final class getCounters_call extends org.apache.thrift.async.TAsyncMethodCall {
    public getCounters_call(org.apache.thrift.async.AsyncMethodCallback resultHandler, org.apache.thrift.async.TAsyncClient client, org.apache.thrift.protocol.TProtocolFactory protocolFactory) throws org.apache.thrift.TException {
        super(client, protocolFactory, null, resultHandler, false);
    }

    @Override
    public final void write_args(org.apache.thrift.protocol.TProtocol prot) throws org.apache.thrift.TException {
      throw null;
    }
  }

  /**
   * Receives the category string alongside the handler; the argument order follows the public
   * getCountersByCategory method above.
   */
  public static final class getCountersByCategory_call extends org.apache.thrift.async.TAsyncMethodCall {
    public getCountersByCategory_call(java.lang.String category, org.apache.thrift.async.AsyncMethodCallback resultHandler, org.apache.thrift.async.TAsyncClient client, org.apache.thrift.protocol.TProtocolFactory protocolFactory) throws org.apache.thrift.TException {
        super(client, protocolFactory, null, resultHandler, false);
    }

    @Override
    public final void write_args(org.apache.thrift.protocol.TProtocol prot) throws org.apache.thrift.TException {
      throw null;
    }
  }

  public static final class getCounterNames_call extends org.apache.thrift.async.TAsyncMethodCall {
    public getCounterNames_call(org.apache.thrift.async.AsyncMethodCallback resultHandler, org.apache.thrift.async.TAsyncClient client, org.apache.thrift.protocol.TProtocolFactory protocolFactory) throws org.apache.thrift.TException {
        super(client, protocolFactory, null, resultHandler, false);
    }

    @Override
    public final void write_args(org.apache.thrift.protocol.TProtocol prot) throws org.apache.thrift.TException {
      throw null;
    }
  }

  /**
   * Receives the key string first, in the same position that getCounter passes it.
   */
  public static final class getCounter_call extends org.apache.thrift.async.TAsyncMethodCall {
    public getCounter_call(java.lang.String key, org.apache.thrift.async.AsyncMethodCallback resultHandler, org.apache.thrift.async.TAsyncClient client, org.apache.thrift.protocol.TProtocolFactory protocolFactory) throws org.apache.thrift.TException {
        super(client, protocolFactory, null, resultHandler, false);
    }

    @Override
    public final void write_args(org.apache.thrift.protocol.TProtocol prot) throws org.apache.thrift.TException {
      throw null;
    }
  }

  public static final class aliveSince_call extends org.apache.thrift.async.TAsyncMethodCall {
    public aliveSince_call(org.apache.thrift.async.AsyncMethodCallback resultHandler, org.apache.thrift.async.TAsyncClient client, org.apache.thrift.protocol.TProtocolFactory protocolFactory) throws org.apache.thrift.TException {
        super(client, protocolFactory, null, resultHandler, false);
    }

    @Override
    public final void write_args(org.apache.thrift.protocol.TProtocol prot) throws org.apache.thrift.TException {
      throw null;
    }
  }

  /**
   * The final true marks shutdown as one-way, so the base treats the call as finished once the
   * request is written and reads no response.
   */
  public static final class shutdown_call extends org.apache.thrift.async.TAsyncMethodCall {
    public shutdown_call(org.apache.thrift.async.AsyncMethodCallback resultHandler, org.apache.thrift.async.TAsyncClient client, org.apache.thrift.protocol.TProtocolFactory protocolFactory) throws org.apache.thrift.TException {
        super(client, protocolFactory, null, resultHandler, true);
    }

    @Override
    public final void write_args(org.apache.thrift.protocol.TProtocol prot) throws org.apache.thrift.TException {
      throw null;
    }
  }

  /**
   * Also passes true, so setLogLevel is one-way in the same way as shutdown.
   */
  public static final class setLogLevel_call extends org.apache.thrift.async.TAsyncMethodCall {
    public setLogLevel_call(java.lang.String level, java.lang.String subsystem, org.apache.thrift.async.AsyncMethodCallback resultHandler, org.apache.thrift.async.TAsyncClient client, org.apache.thrift.protocol.TProtocolFactory protocolFactory) throws org.apache.thrift.TException {
        super(client, protocolFactory, null, resultHandler, true);
    }

    @Override
    public final void write_args(org.apache.thrift.protocol.TProtocol prot) throws org.apache.thrift.TException {
      throw null;
    }
  }

  /**
   * Passes false like the other query calls, so a reply is expected.
   */
  public static final class getPerfCounters_call extends org.apache.thrift.async.TAsyncMethodCall {
    public getPerfCounters_call(org.apache.thrift.async.AsyncMethodCallback resultHandler, org.apache.thrift.async.TAsyncClient client, org.apache.thrift.protocol.TProtocolFactory protocolFactory) throws org.apache.thrift.TException {
        super(client, protocolFactory, null, resultHandler, false);
    }

    @Override
    public final void write_args(org.apache.thrift.protocol.TProtocol prot) throws org.apache.thrift.TException {
      throw null;
    }
  }

}
