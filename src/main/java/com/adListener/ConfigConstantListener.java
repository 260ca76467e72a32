/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.adListener;

public interface ConfigConstantListener {
}
