package com.drasano.gimbalproximity.core.service.protocol.parser;

import com.drasano.gimbalproximity.ProximityErrorCode;
import com.drasano.gimbalproximity.core.service.protocol.ServerError;
import com.drasano.gimbalproximity.json.mapper.JsonMapperFactory;

/**
 * Reads the {code, reason} body of a 4xx answer.
 */
public class ServerErrorParser {

	/**
	 * A body that is not such JSON gives PROXIMITY_UNKNOWN_TYPE with the body as the reason.
	 */
	public ServerError parse(String body) {
		try {
			return JsonMapperFactory.getMapper().readValue(ServerError.class, body);
		} catch (Exception e) {
			ServerError error = new ServerError();
			error.setCode(ProximityErrorCode.PROXIMITY_UNKNOWN_TYPE.getCode());
			error.setReason(body);
			return error;
		}
	}
}
