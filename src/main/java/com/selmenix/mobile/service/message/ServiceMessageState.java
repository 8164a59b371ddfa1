package com.selmenix.mobile.service.message;

import java.util.Date;

/**
 * 消息执行状态信息保存类.
 * 
 */
public class ServiceMessageState {
	
	/**
	 * fillState(String, String) compares against this code. Any other non-null code is treated as
	 * failure.
	 */
	public static final String SUCCEED_CODE = "1000";
	public static final String ERROR_CODE = "9999";
	
	private Date beginTime;
	private Date endTime;
	private Exception exception = null;
	private String invoker = null;
	private String executeState = null;
	private String executeStateDescribe = "";
	/**
	 * This stays -1 until setExecuteTime is called.
	 */
	private long executeTime = -1;
	
	public ServiceMessageState(){
		
	}
	
	public ServiceMessageState(String invoker){
		this();
		this.invoker = invoker;
	}

	/**
	 * @return the beginTime
	 */
	public Date getBeginTime() {
		return beginTime;
	}

	/**
	 * @param beginTime the beginTime to set
	 */
	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	/**
	 * @return the endTime
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * @return the executeTime
	 */
	public long getExecuteTime() {
		return executeTime;
	}

	/**
	 * @param executeTime the executeTime to set
	 */
	public void setExecuteTime(long executeTime) {
		this.executeTime = executeTime;
	}

	/**
	 * 设置执行者.
	 * @param invoker
	 */
	public void setInvoker(String invoker){
		this.invoker = invoker;
	}
	
	/**
	 * 获取执行者.
	 * @return {@code java.lang.String}
	 */
	public String getInvoker(){
		return invoker;
	}

	/**
	 * 根据异常信息填写状态值.
	 * @param cause
	 */
	public void fillState(Exception cause){
		// A null cause records SUCCEED_CODE with the description "succeed".
		setException(cause);
		setExecuteState(getExceptionState(cause));
		setExecuteStateDescribe(getExceptionStateDescribe(cause));
	}

	/**
	 * 按状态值填写信息.
	 * @param state
	 * @param stateDescribe
	 */
	public void fillState(String state, String stateDescribe){
		setExecuteState(state);
		setExecuteStateDescribe(stateDescribe);
		// The exception is derived from the code, so it is set last, after the state fields it
		// mirrors.
		setException(getStateException(state, stateDescribe));
	}

	protected Exception getStateException(String state, String stateDescribe){
		// A null state counts as success and yields no exception. A failure exception carries only
		// the description text.
		return state != null && !state.equals(SUCCEED_CODE) ? new Exception(stateDescribe) : null;
	}

	protected String getExceptionState(Exception cause){
		return cause != null ? ERROR_CODE : SUCCEED_CODE;
	}

	protected String getExceptionStateDescribe(Exception cause){
		return cause != null ? cause.getMessage() : "succeed";
	}

	protected void setException(Exception e){
		this.exception = e;
	}
	
	/**
	 * 获取异常实例.
	 * @return {@code java.lang.Exception}
	 */
	public Exception getException(){
		return exception;
	}

	protected void setExecuteState(String state){
		this.executeState = state;
	}
	
	/**
	 * 获取执行状态码.
	 * @return {@code java.lang.String}
	 */
	public String getExecuteState(){
		return executeState;
	}

	protected void setExecuteStateDescribe(String stateDescribe){
		this.executeStateDescribe = stateDescribe;
	}
	
	/**
	 * 获取状态信息描述.
	 * @return {@code java.lang.String}
	 */
	public String getExecuteStateDescribe(){
		return executeStateDescribe;
	}
	
	/**
	 * 判断是否执行成功.
	 * @return {@code java.lang.Boolean}
	 */
	public boolean executeSucceed(){
		// Success is judged only by the exception, never by executeState. A state set directly
		// through setExecuteState does not change this.
		return exception == null;
	}
}
