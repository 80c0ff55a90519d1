package com.drasano.gimbalproximity.core.service.rest;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersResponse;
import com.drasano.gimbalproximity.core.sighting.Sighting;

import org.springframework.web.client.RestTemplate;

/**
 * REST task that resolves a transmitter ID to Transmitter object.
 */
public final class ResolveTransmittersTask extends RestTask {

	/** 
	 * This method is executing in background and work with Spring API.
	 */ 
	@Override
	public final void send( Object requestParams, ResponseCallback responseHandler, RestTemplate restTemplate ) {
		ResolveTransmittersRequest request = (ResolveTransmittersRequest)requestParams;

		Sighting sighting = request.getSighting();
		String url;
		
		// Service id "FEFD" uses the gen4 resolution URL
		if ( sighting.getServiceId().equals( "FEFD" ) )
			url = gen4ResolveUrl( request.getPayload(), request.getReceiverUuid() );
		else
			url = transmitterResolveUrl( request.getPayload(), request.getReceiverUuid() );

		// Resolve transmitter
		ResolveTransmittersResponse response = restTemplate.getForObject( url, ResolveTransmittersResponse.class );

		// Attaches the original sighting so the callback can pair the transmitter with it.
		response.setSighting( request.getSighting() );

		responseHandler.onSuccess( response );
	}
}
