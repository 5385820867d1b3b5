/*
 * Routes incoming service requests to handler objects, which are looked up by operation name. The
 * constructor keeps the service implementation and fills processMap_ with one handler for each
 * operation, using the same nine names the clients use. process receives the input and output
 * protocol pair for a request.
 */
package com.xiaomi.miliao.thrift;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiliaoSharedService$Processor {
  private static final Logger LOGGER = LoggerFactory.getLogger(MiliaoSharedService$Processor.class.getName());
  /**
   * The keys must match the operation names exactly as they appear in requests; a repeated put
   * with the same key would replace the earlier handler.
   */
  protected final HashMap<String,Object> processMap_ = new HashMap<String,Object>();
  private MiliaoSharedService$Iface iface_;

  public MiliaoSharedService$Processor(MiliaoSharedService$Iface iface) {
      this.iface_ = iface;

      processMap_.put("getName", new getName());
      processMap_.put("getCounters", new getCounters());
      processMap_.put("getCountersByCategory", new getCountersByCategory());
      processMap_.put("getCounterNames", new getCounterNames());
      processMap_.put("getCounter", new getCounter());
      processMap_.put("aliveSince", new aliveSince());
      processMap_.put("shutdown", new shutdown());
      processMap_.put("setLogLevel", new setLogLevel());
      processMap_.put("getPerfCounters", new getPerfCounters());
  }

  public boolean process(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    throw null;
  }

  private final class getName {
  }

  private final class getCounters {
  }

  private final class getCountersByCategory {
  }

  private final class getCounterNames {
  }

  private final class getCounter {
  }

  private final class aliveSince {
  }

  private final class shutdown {
  }

  private final class setLogLevel {
  }

  private final class getPerfCounters {
  }

}
