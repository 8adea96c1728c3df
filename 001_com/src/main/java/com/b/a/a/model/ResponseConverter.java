package com.b.a.a.model;

import okhttp3.Response;

/**
 * Response Converter: use to transform http response with specified type.
 *
 */
public interface ResponseConverter<T> {

   /**
    * RequestExecutor supplies ResponseUtils.ErrorParser, which yields a Response for any status.
    */
   T convert(Response httpResponse);
}
