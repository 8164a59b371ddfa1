/*
 * Response type for the offline material image modify call, adding no fields of its own.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

/**
 * ALIPAY API: alipay.offline.material.image.modify response.
 * 
 */
public class AlipayOfflineMaterialImageModifyResponse extends AlipayResponse {

	private static final long serialVersionUID = 7516695262443639864L;

}
