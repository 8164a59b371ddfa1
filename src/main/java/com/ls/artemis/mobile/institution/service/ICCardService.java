package com.ls.artemis.mobile.institution.service;

import com.selmenix.mobile.service.AbstractGeneralService;
import com.selmenix.mobile.service.message.ServiceMessageContext;
import com.selmenix.mobile.service.message.ServiceMessageParameter;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;

/**
 * Client for the IC card REST service. Each method wraps its arguments as named message parameters
 * and sends them through invokeMessage; the parameter names are what the server receives.
 */
public class ICCardService extends AbstractGeneralService {

	public static final String PORT = NetworkAddress.SERV_PORT;
	
	public static final String DOMAIN = NetworkAddress.SERV_IP_HOST;
	
	public static final String ICCARD_SERVICE = NetworkAddress.SERV_NAME_ICCARD;
	
	public ICCardService() {
		this(DOMAIN);
	}

	public ICCardService(String serviceUrl) {
		// Uses the shared IC card service name and port over the "rest" transport, on the given
		// host.
		super(serviceUrl, ICCARD_SERVICE, PORT, "rest");
	}

	public String readCardValue(String institutionName, int cardType, String requestJson) throws Exception {
		ServiceMessageParameter p1 = new ServiceMessageParameter("institutionName", String.class, institutionName);
		ServiceMessageParameter p2 = new ServiceMessageParameter("cardType", int.class, cardType);
		ServiceMessageParameter p3 = new ServiceMessageParameter("requestJson", String.class, requestJson);
		// A null-valued output parameter declares the single String reply, which invokeMessage
		// returns.
		ServiceMessageParameter p4 = new ServiceMessageParameter("responseJson", String.class, null);
		ServiceMessageContext smc = new ServiceMessageContext(null, "requestReadCardValue", new ServiceMessageParameter[]{p1,p2,p3}, new ServiceMessageParameter[]{p4});
		return (String) invokeMessage(smc);
	}

	public String rechargeICCardValue(String institutionName, int cardType, String[] transactionNo, String requestJson) throws Exception {
		ServiceMessageParameter p1 = new ServiceMessageParameter("institutionName", String.class, institutionName);
		ServiceMessageParameter p2 = new ServiceMessageParameter("cardType", int.class, cardType);
		// Sent under the name "tradeNos" even though the argument is called transactionNo.
		ServiceMessageParameter p3 = new ServiceMessageParameter("tradeNos", String[].class, transactionNo);
		ServiceMessageParameter p4 = new ServiceMessageParameter("requestJson", String.class, requestJson);
		ServiceMessageParameter p5 = new ServiceMessageParameter("responseJson", String.class, null);
		ServiceMessageContext smc = new ServiceMessageContext(null, "requestRechargeICCardValue", new ServiceMessageParameter[]{p1,p2,p3,p4}, new ServiceMessageParameter[]{p5});
		return (String) invokeMessage(smc);
	}

	public void confirmRechargeICCardValue(String institutionName,String[] tradeNo) throws Exception {
		ServiceMessageParameter p1 = new ServiceMessageParameter("institutionName", String.class, institutionName);
		ServiceMessageParameter p2 = new ServiceMessageParameter("tradeNos", String[].class, tradeNo);
		// No output parameters are declared, so nothing is read back from this call.
		ServiceMessageContext smc = new ServiceMessageContext(null, "confirmRechargeICCardValue", new ServiceMessageParameter[]{p1,p2}, null);
		invokeMessage(smc);
	}

}
