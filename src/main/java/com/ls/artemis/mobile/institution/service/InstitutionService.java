/*
 * Service client on the general service base, built by default with an empty URL.
 */
package com.ls.artemis.mobile.institution.service;

import com.selmenix.mobile.service.AbstractGeneralService;

public class InstitutionService extends AbstractGeneralService {

	public InstitutionService() {
		this("");
	}

	public InstitutionService(String serviceUrl) {
		// Both the service name and the port are passed as null.
		super(serviceUrl, null, null);
	}
}
