/*
 * Unchecked exception that carries a failed JSON data request, a JSON parsing error or a plain
 * message, so that these can pass through methods that declare no checked exceptions.
 */
package com.ixtabex.poi.android.provider;

import com.ixtabex.poi.android.data.json.JsonDataRequestFailedException;

import org.json.JSONException;

public class JsonDataProviderRuntimeException extends RuntimeException{

    private static final long serialVersionUID = -1296391852776430669L;
    
    public JsonDataProviderRuntimeException(JsonDataRequestFailedException jdrEx){
        super(jdrEx);
    }
    
    public JsonDataProviderRuntimeException(String message){
        super(message);
    }

    public JsonDataProviderRuntimeException(JSONException jEx) {
        super(jEx);
    }

}
