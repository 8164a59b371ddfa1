/*
 * Response type for the offline material image query call, adding no fields of its own.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

/**
 * ALIPAY API: alipay.offline.material.image.query response.
 * 
 */
public class AlipayOfflineMaterialImageQueryResponse extends AlipayResponse {

	private static final long serialVersionUID = 8582592231277993547L;

}
