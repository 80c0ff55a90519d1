/*
 * Builds one RestTemplate set up for JSON over the given Apache client and shares it with every
 * RestClient it creates. The constructor fixes the converters, error handler and request factory
 * once. createService then wraps that same template and the UserAgentBuilder in a new
 * SpringRestClient on each call, so all clients share one configuration and one connection pool.
 */
package com.zalsavo.faar.service.rest.privateapi;

import com.ralrelix.android.http.JsonHttpMessageConverter;
import com.zalsavo.faar.json.JsonMapper;
import com.drasano.gimbalproximity.json.mapper.JsonMapperFactory;
import com.zalsavo.faar.service.ServerErrorHandler;
import com.zalsavo.faar.service.rest.SpringRestClient;
import com.zalsavo.faar.service.util.JsonConverter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public final class HttpRestServiceFactory implements RestServiceFactory {
    private final RestTemplate restTemplate;
    private final DefaultHttpClient httpClient;
    private final UserAgentBuilder userAgentBuilder;

    public HttpRestServiceFactory(DefaultHttpClient httpClient, UserAgentBuilder userAgentBuilder) {
        this.httpClient = httpClient;
        this.userAgentBuilder = userAgentBuilder;

        JsonMapper mapper = JsonMapperFactory.getMapper();
        JsonHttpMessageConverter httpMessageConverter = new JsonHttpMessageConverter(mapper);

        List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
        converters.add(httpMessageConverter);

        this.restTemplate = new RestTemplate();
        // Replaces the template's default converters, so only the JSON converter reads and writes
        // bodies.
        restTemplate.setMessageConverters(converters);
        // ServerErrorHandler receives the stock Spring handler and a JSON converter built from its
        // own mapper lookup.
        restTemplate.setErrorHandler(new ServerErrorHandler(new DefaultResponseErrorHandler(),
                new JsonConverter(JsonMapperFactory.getMapper())));

        // Sends every request through the supplied client, so that client's credentials, timeouts
        // and interceptors apply.
        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory(this.httpClient));
    }

    @Override
    public final RestClient createService() {
        return new SpringRestClient(restTemplate, userAgentBuilder);
    }
}
