package com.xiaomi.miliao.thrift;

/**
 * MiliaoSharedService Interface
 * 
 */
public interface MiliaoSharedService$Iface {

}
