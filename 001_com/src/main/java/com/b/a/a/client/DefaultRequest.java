package com.b.a.a.client;

import com.b.a.a.model.Request2;

/**
 * Default Request
 */
public class DefaultRequest extends Request2 {
}
