/*
 * Calls a remote IC card service over "rest" to read a card's value, recharge it and confirm the
 * recharge. Each method wraps its arguments as named, typed input parameters in a
 * ServiceMessageContext, naming the remote operation, and passes it to the inherited
 * invokeMessage. Read and recharge also declare a String output parameter "responseJson" and
 * return the call's result cast to String. Confirm declares no outputs and ignores the result. The
 * no-argument constructor points the service at the host taken from NetworkAddress.
 */
package com.ls.artemis.mobile.institution.service;

import com.selmenix.mobile.service.AbstractGeneralService;
import com.selmenix.mobile.service.message.ServiceMessageContext;
import com.selmenix.mobile.service.message.ServiceMessageParameter;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;

public class ICCardService extends AbstractGeneralService {

	/**
	 * The port, host and service name are copied from NetworkAddress when the class loads and are
	 * passed to the superclass on construction.
	 */
	public static final String PORT = NetworkAddress.SERV_PORT;
	
	public static final String DOMAIN = NetworkAddress.SERV_IP_HOST;
	
	public static final String ICCARD_SERVICE = NetworkAddress.SERV_NAME_ICCARD;
	
	public ICCardService() {
		this(DOMAIN);
	}

	public ICCardService(String serviceUrl) {
		// The superclass gets the given URL together with the fixed service name, port and the
		// "rest" transport label.
		super(serviceUrl, ICCARD_SERVICE, PORT, "rest");
	}

	public String readCardValue(String institutionName, int cardType, String requestJson) throws Exception {
		ServiceMessageParameter institutionParam = new ServiceMessageParameter("institutionName", String.class, institutionName);
		// cardType is declared with the primitive int.class, not Integer.class, and the value is
		// autoboxed into the parameter.
		ServiceMessageParameter cardTypeParam = new ServiceMessageParameter("cardType", int.class, cardType);
		ServiceMessageParameter requestParam = new ServiceMessageParameter("requestJson", String.class, requestJson);
		// This output parameter has a null value and only names and types the field expected back
		// from the server.
		ServiceMessageParameter responseParam = new ServiceMessageParameter("responseJson", String.class, null);
		ServiceMessageContext smc = new ServiceMessageContext(null, "requestReadCardValue", new ServiceMessageParameter[]{institutionParam,cardTypeParam,requestParam}, new ServiceMessageParameter[]{responseParam});
		// Casting the Object result to String throws ClassCastException if the call returns some
		// other type.
		return (String) invokeMessage(smc);
	}

	public String rechargeICCardValue(String institutionName, int cardType, String[] transactionNo, String requestJson) throws Exception {
		ServiceMessageParameter institutionParam = new ServiceMessageParameter("institutionName", String.class, institutionName);
		ServiceMessageParameter cardTypeParam = new ServiceMessageParameter("cardType", int.class, cardType);
		ServiceMessageParameter tradeNosParam = new ServiceMessageParameter("tradeNos", String[].class, transactionNo);
		ServiceMessageParameter requestParam = new ServiceMessageParameter("requestJson", String.class, requestJson);
		ServiceMessageParameter responseParam = new ServiceMessageParameter("responseJson", String.class, null);
		ServiceMessageContext smc = new ServiceMessageContext(null, "requestRechargeICCardValue", new ServiceMessageParameter[]{institutionParam,cardTypeParam,tradeNosParam,requestParam}, new ServiceMessageParameter[]{responseParam});
		return (String) invokeMessage(smc);
	}

	public void confirmRechargeICCardValue(String institutionName,String[] tradeNo) throws Exception {
		ServiceMessageParameter institutionParam = new ServiceMessageParameter("institutionName", String.class, institutionName);
		ServiceMessageParameter tradeNosParam = new ServiceMessageParameter("tradeNos", String[].class, tradeNo);
		// Passing null for the outputs declares that this operation returns nothing, so the result
		// of invokeMessage is dropped.
		ServiceMessageContext smc = new ServiceMessageContext(null, "confirmRechargeICCardValue", new ServiceMessageParameter[]{institutionParam,tradeNosParam}, null);
		invokeMessage(smc);
	}

}
