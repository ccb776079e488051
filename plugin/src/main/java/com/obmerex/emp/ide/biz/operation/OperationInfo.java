/*
 * Holds the id, name, common flow id and description of a new operation.
 */
package com.obmerex.emp.ide.biz.operation;

/**
 * 新增业务逻辑信息
 */
public class OperationInfo {
	public String opId;
	public String opName;
	public String commonFlowId;
	public String desc;
}
