package com.b.a.a.model;

import e.ab;

/**
 * Response Converter: use to transform http response with specified type.
 *
 */
public interface ResponseConverter<T> {

   /**
    * RequestExecutor supplies ResponseUtils.ErrorParser, which yields a Response for any status.
    */
   T convert(ab httpResponse);
}
