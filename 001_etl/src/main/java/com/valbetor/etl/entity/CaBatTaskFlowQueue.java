package com.valbetor.etl.entity;

/**
 * 调度流程队列记录
 */
public class CaBatTaskFlowQueue {
}
