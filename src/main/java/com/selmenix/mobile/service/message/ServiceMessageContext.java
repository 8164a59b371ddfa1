/*
 * Carries one service call: its operation name, lists of input and output parameters, and a state
 * object built from the invoker. The arrays are copied into owned lists at construction, and those
 * lists are then handed out directly, so callers add or change parameters through the returned
 * lists.
 */
package com.selmenix.mobile.service.message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 服务消息上下文: 操作名, 输入参数, 输出参数与执行状态.
 * 
 */
public class ServiceMessageContext {
	private String operationName;
	/**
	 * Never null: a null array leaves the matching list empty.
	 */
	private List<ServiceMessageParameter> arguments = new ArrayList<ServiceMessageParameter>();
	private List<ServiceMessageParameter> results = new ArrayList<ServiceMessageParameter>();
	private ServiceMessageState messageState;

	/**
	 * 创建服务消息上下文.
	 * @param invoker 调用者, 可为null
	 * @param operationName 操作名
	 * @param arguments 输入参数, 可为null
	 * @param results 输出参数, 可为null
	 */
	public ServiceMessageContext(String invoker, String operationName,
			ServiceMessageParameter[] arguments, ServiceMessageParameter[] results){
		this.operationName = operationName;
		// Each context creates its own state from the invoker name.
		this.messageState = new ServiceMessageState(invoker);
		if (arguments != null) {
			// addAll copies the elements, so later writes into the caller's array don't reach this
			// list.
			this.arguments.addAll(Arrays.asList(arguments));
		}
		if (results != null) {
			this.results.addAll(Arrays.asList(results));
		}
	}

	public String getOperationName() {
		return operationName;
	}

	public List<ServiceMessageParameter> getArguments() {
		return arguments;
	}

	public List<ServiceMessageParameter> getResults() {
		return results;
	}

	/**
	 * @return 第一个输出参数, 没有输出参数时为null
	 */
	public ServiceMessageParameter getResult() {
		// E.g. results [r1, r2] give r1.
		return results.isEmpty() ? null : results.get(0);
	}

	public ServiceMessageState getMessageState() {
		return messageState;
	}
}
