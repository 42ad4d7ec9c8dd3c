/*
 * Unchecked exception, a subtype of IllegalStateException with no fields of its own.
 */
package com.solvilix.watch.biz.review.exception;

public class NoMoreWordException extends IllegalStateException {
}
