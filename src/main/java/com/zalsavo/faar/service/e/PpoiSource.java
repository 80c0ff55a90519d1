package com.zalsavo.faar.service.e;

import com.zalsavo.faar.service.ServiceCallback;

public interface PpoiSource {
    void fetchPpois(ServiceCallback<String> callback);
}
